/*
 * Builds a sorted list of the device's text-to-speech voices once the engine reports
 * initialisation, passes it to a callback, then shuts that engine down. Each entry pairs a voice
 * name with a label giving its locale, quality and any need for a network connection.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import errors.ErrorHandler;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Set;
import kotlin.jvm.functions.Function1;

public final class VoiceListLoader implements TextToSpeech.OnInitListener {
    public final Function1 callback;
    public final Ref.ObjectRef ttsHolder;

    public VoiceListLoader(Function1 voicesCallback, Ref.ObjectRef ref) {
        this.callback = voicesCallback;
        this.ttsHolder = ref;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        ArrayList entries = new ArrayList();
        Ref.ObjectRef ref = this.ttsHolder;
        // Status 0 is TextToSpeech.SUCCESS; on any other status the callback still runs, with an
        // empty list.
        if (status == 0) {
            try {
                TextToSpeech textToSpeech = (TextToSpeech) ref.element;
                if (textToSpeech != null) {
                    Set<Voice> voices = textToSpeech.getVoices();
                    if (voices != null) {
                        for (Voice voice : voices) {
                            String string = voice.getLocale().toString();
                            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                            // Quality 400 or more is labelled high, 300 or more medium and
                            // anything lower basic, e.g. "it_IT · alta, richiede rete" for a
                            // high-quality network voice.
                            entries.add(new Pair(voice.getName(), string + " \u00b7 " + (voice.getQuality() >= 400 ? "alta" : voice.getQuality() >= 300 ? "media" : "base") + (voice.isNetworkConnectionRequired() ? ", richiede rete" : "")));
                        }
                    }
                }
            } catch (Throwable error) {
                ErrorHandler.report(error);
            }
        }
        CollectionsKt.sortWith(entries, new SortComparator(15).thenComparing(new SortComparator(14)));
        // The callback gets the list before shutdown; an error while reading voices only leaves
        // the list shorter.
        this.callback.invoke(entries);
        try {
            TextToSpeech textToSpeech2 = (TextToSpeech) ref.element;
            if (textToSpeech2 != null) {
                textToSpeech2.shutdown();
            }
        } catch (Throwable error) {
            ErrorHandler.report(error);
        }
    }
}
