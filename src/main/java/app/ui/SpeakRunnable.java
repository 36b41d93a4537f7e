/*
 * Runnable that hands text to VoiceController.handleUserText for a TastiCuffieService. In mode 0
 * it first replaces blank text, meaning empty or whitespace only, with a fixed Italian sentence,
 * while other modes pass the text unchanged.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

import com.telravan.assistant.odoo.TastiCuffieService;

import kotlin.text.StringsKt;

public final class SpeakRunnable implements Runnable {
  public final TastiCuffieService service;
  public final String text;

  public SpeakRunnable(TastiCuffieService service, String text, int mode) {
    this.mode = mode;
    this.service = service;
    this.text = text;
  }

  public final int mode;

  @Override
  public void run() {
    switch (this.mode) {
      case 0: {
        TastiCuffieService tastiCuffieService = this.service;
        String text = this.text;
        TextToSpeech textToSpeech = VoiceController.tts;
        // MediaButtonCallback posts this mode with a last-message preview, so a chat with nothing
        // to preview still passes a sentence on.
        if (StringsKt.isBlank(text)) {
          text = "Non c'è ancora niente da rileggere.";
        }
        VoiceController.handleUserText(tastiCuffieService, text);
        break;
      }
      default: {
        TastiCuffieService tastiCuffieService = this.service;
        String text = this.text;
        VoiceController.handleUserText(tastiCuffieService, text);
        break;
      }
    }
  }
}
