/*
 * Click handler for the chat bubble's controls; the mode given at construction picks one action on
 * the shared ChatBubbleService. Mode 0 opens the chat settings screen and then stops the bubble,
 * mode 1 opens the image picker, and any other mode discards the attachment waiting to be sent.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatConfigActivity;

public final class BubbleClickListener2 implements View.OnClickListener {
  public final ChatBubbleService service;

  public BubbleClickListener2(ChatBubbleService chatBubbleService, int mode) {
    this.mode = mode;
    this.service = chatBubbleService;
  }

  public final int mode;

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      case 0: {
        ChatBubbleService chatBubbleService = this.service;
        // The service is not an Activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK to launch
        // a screen from it.
        chatBubbleService.startActivity(new Intent(chatBubbleService, ChatConfigActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AssistantHelpers.stopBubble(chatBubbleService);
        break;
      }
      case 1: {
        ChatBubbleService chatBubbleService = this.service;
        chatBubbleService.openImagePicker(false);
        break;
      }
      default: {
        ChatBubbleService chatBubbleService = this.service;
        chatBubbleService.pendingAttachment = null;
        View preview = chatBubbleService.attachmentPreview;
        if (preview != null) {
          ViewParent parent = preview.getParent();
          ViewGroup group = null;
          // The preview is detached only when its parent is a LinearLayout; with any other parent
          // it stays in place, but the field below is cleared either way.
          if (parent instanceof LinearLayout) {
            group = (LinearLayout) parent;
          }
          if (group != null) {
            group.removeView(preview);
          }
        }
        chatBubbleService.attachmentPreview = null;
        break;
      }
    }
  }
}
