/*
 * Runnable that carries one deferred step for the floating chat bubble; the mode given at
 * construction picks the step, and it runs against the shared ChatBubbleService. The steps toggle
 * the panel, scroll the message list, show an attachment preview, refresh the voice orb, or leave
 * the bubble for the full chat screen. Steps that touch service views check them for null first.
 */
package app.ui;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ScrollView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

public final class ChatBubbleTask implements Runnable {
  public final ChatBubbleService service;

  public ChatBubbleTask(ChatBubbleService chatBubbleService, int mode) {
    this.mode = mode;
    this.service = chatBubbleService;
  }

  public final int mode;

  @Override
  public void run() {
    Chat chat;
    switch (this.mode) {
      case 0: {
        ChatBubbleService chatBubbleService = this.service;
        try {
          chatBubbleService.togglePanel();
          break;
        } catch (Throwable e) {
          // A failure while toggling is caught and wrapped, and the wrapped value is never used,
          // so the task ends without rethrowing.
          ResultKt.createFailure(e);
          break;
        }
      }
      case 1: {
        // Modes 1, 4, 5 and 6 run this same scroll, which is skipped when no scroll view exists.
        ScrollView scrollView = this.service.scrollView;
        if (scrollView != null) {
          scrollView.fullScroll(130);
          break;
        }
        break;
      }
      case 2: {
        ChatBubbleService chatBubbleService = this.service;
        try {
          // Without an open panel the panel is opened instead, and togglePanel shows the preview
          // as it builds it.
          if (chatBubbleService.panelView == null) {
            chatBubbleService.togglePanel();
            break;
          } else {
            chatBubbleService.showAttachmentPreview();
            break;
          }
        } catch (Throwable e) {
          ResultKt.createFailure(e);
          break;
        }
      }
      case 3: {
        VoiceOrbView voiceOrbView = this.service.bubbleView;
        if (voiceOrbView != null) {
          TextToSpeech textToSpeech = VoiceController.tts;
          // Pushes the current VoiceController.level to the orb; nothing happens when there is no
          // bubble view.
          voiceOrbView.setLivelloVoce(VoiceController.level);
          break;
        }
        break;
      }
      case 4: {
        ScrollView scrollView = this.service.scrollView;
        if (scrollView != null) {
          scrollView.fullScroll(130);
          break;
        }
        break;
      }
      case 5: {
        ScrollView scrollView = this.service.scrollView;
        if (scrollView != null) {
          scrollView.fullScroll(130);
          break;
        }
        break;
      }
      case 6: {
        ScrollView scrollView = this.service.scrollView;
        if (scrollView != null) {
          scrollView.fullScroll(130);
          break;
        }
        break;
      }
      default: {
        ChatBubbleService chatBubbleService = this.service;
        Chat currentChat = chatBubbleService.currentChat;
        // Falls back to the first stored chat when none is open. With no chats at all, the screen
        // opens without a chat extra.
        if (currentChat == null) {
          chat = (Chat) CollectionsKt.firstOrNull(chatBubbleService.loadChats());
        } else {
          chat = currentChat;
        }
        // NEW_TASK is required to start an activity from a service. CLEAR_TOP closes any
        // activities above an existing chat screen in the task instead of stacking another one.
        Intent intent = new Intent(chatBubbleService, ChatBollaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (chat != null) {
          intent.putExtra("chat", chat.id);
        }
        try {
          chatBubbleService.startActivity(intent);
        } catch (Throwable e) {
          ResultKt.createFailure(e);
        }
        // This runs after the try block, so the bubble is stopped even when the chat screen failed
        // to start.
        AssistantHelpers.stopBubble(chatBubbleService);
        break;
      }
    }
  }
}
