/*
 * Keeps VoiceController's shared speech state in step with the TextToSpeech engine. Start and
 * range events set speaking, the offset and the level, and then invoke any pending reply action.
 * Done and error clear speaking and reset the level.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import kotlin.ranges.RangesKt;

public final class TtsProgressListener extends UtteranceProgressListener {

    @Override
    public final void onDone(final String utteranceId) {
        final TextToSpeech tts = VoiceController.tts;
        // On done, the offset moves to the end of spokenText. On error, it stays where the last
        // range put it.
        VoiceController.spokenOffset = VoiceController.spokenText.length();
        VoiceController.speaking = false;
        final TextToSpeech tts1 = VoiceController.tts;
        VoiceController.resetLevel();
    }

    @Override
    public final void onError(final String utteranceId) {
        final TextToSpeech tts = VoiceController.tts;
        VoiceController.speaking = false;
        final TextToSpeech tts1 = VoiceController.tts;
        VoiceController.resetLevel();
    }

    @Override
    public final void onRangeStart(final String utteranceId, final int start, final int end, final int frame) {
        final TextToSpeech tts = VoiceController.tts;
        VoiceController.spokenOffset = end;
        // For example, a range of 7 characters gives 7/14 + 0.45 = 0.95. A range of 14 or more
        // reaches the 1.0 cap, and a zero or negative length counts as 1, giving about 0.52.
        final int length = end - start;
        // Longer spoken ranges give a higher level, kept between 0.35 and 1.
        VoiceController.level = RangesKt.coerceIn((length < 1 ? 1 : length) / 14.0f + 0.45f, 0.35f, 1.0f);
        final ChatBubbleAction pendingReply = VoiceController.pendingReply;
        if (pendingReply != null) {
            pendingReply.invoke();
        }
    }

    @Override
    public final void onStart(final String utteranceId) {
        final TextToSpeech tts = VoiceController.tts;
        VoiceController.speaking = true;
        VoiceController.spokenOffset = 0;
        VoiceController.level = 0.55f;
        final ChatBubbleAction pendingReply = VoiceController.pendingReply;
        if (pendingReply != null) {
            pendingReply.invoke();
        }
    }
}
