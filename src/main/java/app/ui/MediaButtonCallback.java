/*
 * Maps headset and media-session buttons onto TastiCuffieService actions. Play, pause and the hook
 * button go to onHeadsetButton, next reads out a preview of the headset chat's last message, and
 * previous stops all voice output. onMediaButtonEvent decodes raw button intents, while the
 * onPlay, onPause and skip overrides handle the same actions when they arrive as transport
 * controls.
 */
package app.ui;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.telravan.assistant.odoo.TastiCuffieService;

public final class MediaButtonCallback extends MediaSession.Callback {
  public final TastiCuffieService service;

  public MediaButtonCallback(TastiCuffieService tastiCuffieService) {
    this.service = tastiCuffieService;
  }

  @Override
  public final boolean onMediaButtonEvent(Intent intent) {
    KeyEvent keyEvent;
    // The typed getParcelableExtra overload exists only from API 33, so older versions need the
    // untyped one.
    if (Build.VERSION.SDK_INT >= 33) {
      keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT", KeyEvent.class);
    } else {
      keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
    }
    // Only ACTION_DOWN (0) is acted on, so a single press is not handled twice, once on down and
    // once on up.
    if (keyEvent != null && keyEvent.getAction() == 0) {
      int keyCode = keyEvent.getKeyCode();
      // 79 headset hook, 85 play/pause, 87 next, 88 previous, 126 play, 127 pause
      if (!(keyCode == 79 || keyCode == 85)) {
        if (keyCode == 87) {
          TastiCuffieService tastiCuffieService = this.service;
          Chat findHeadsetChat = tastiCuffieService.findHeadsetChat();
          if (findHeadsetChat == null) {
            return true;
          }
          // Speaking is posted to the main handler. SpeakRunnable in mode 0 replaces a blank
          // preview with a fallback sentence.
          tastiCuffieService.mainHandler.post(new SpeakRunnable(tastiCuffieService, AssistantHelpers.lastMessagePreview(tastiCuffieService, findHeadsetChat.id), 0));
          return true;
        } else if (keyCode == 88) {
          TextToSpeech textToSpeech = VoiceController.tts;
          VoiceController.stopAllOutput();
          return true;
        } else if (keyCode != 126 && keyCode != 127) {
          return true;
        }
      }
      TastiCuffieService.onHeadsetButton(this.service);
    }
    // Returning true without calling super consumes every button intent, unhandled keys included,
    // so the base class does not also dispatch it to onPlay, onPause or the skip callbacks.
    return true;
  }

  @Override
  public final void onPause() {
    TastiCuffieService.onHeadsetButton(this.service);
  }

  @Override
  public final void onPlay() {
    TastiCuffieService.onHeadsetButton(this.service);
  }

  @Override
  public final void onSkipToNext() {
    TastiCuffieService tastiCuffieService = this.service;
    Chat findHeadsetChat = tastiCuffieService.findHeadsetChat();
    if (findHeadsetChat != null) {
      tastiCuffieService.mainHandler.post(new SpeakRunnable(tastiCuffieService, AssistantHelpers.lastMessagePreview(tastiCuffieService, findHeadsetChat.id), 0));
    }
  }

  @Override
  public final void onSkipToPrevious() {
    TextToSpeech textToSpeech = VoiceController.tts;
    VoiceController.stopAllOutput();
  }
}
