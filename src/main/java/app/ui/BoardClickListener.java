/*
 * Click handler for board items that passes its stored text to BachecaActivity.openUrl on every
 * tap. The mode is stored and switched on, but every branch, including default, makes the same
 * call with the same fields, so the listener behaves the same for any mode value.
 */
package app.ui;

import android.view.View;

import com.telravan.assistant.odoo.BachecaActivity;

public final class BoardClickListener implements View.OnClickListener {
  public final BachecaActivity activity;
  public final String text;

  public BoardClickListener(BachecaActivity bachecaActivity, String text, int mode) {
    this.mode = mode;
    this.activity = bachecaActivity;
    this.text = text;
  }

  public final int mode;

  @Override
  public void onClick(View view) {
    // Each case reads the activity and text captured at construction and computes nothing at click
    // time, so the text must already be the final target when the listener is built.
    switch (this.mode) {
      case 0: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
      case 1: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
      case 2: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
      case 3: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
      case 4: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
      default: {
        BachecaActivity bachecaActivity = this.activity;
        String text = this.text;
        bachecaActivity.openUrl(text);
        break;
      }
    }
  }
}
