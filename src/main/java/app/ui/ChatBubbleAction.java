/*
 * Runs one of five actions on a ChatBubbleService, chosen by the kind fixed at construction, and
 * returns Unit.INSTANCE so it can serve as a Kotlin Function0 callback. Kinds 0 and 1 post a task
 * to the bubble view. Kind 2 builds the chat list panel inside panelView, and kind 3 removes
 * panelView and clears the field. Every other kind stops the bubble through AssistantHelpers. The
 * posted work in kinds 0 and 1 is silently dropped while bubbleView is null, and kind 2 does
 * nothing while panelView is null.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.view.Gravity;

import com.telravan.assistant.odoo.ChatBubbleService;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ChatBubbleAction implements Function0 {
    /**
     * Read only by the switch in invoke, so one instance always repeats the same action.
     */
    public final int kind;
    public final ChatBubbleService activity;

    public ChatBubbleAction(ChatBubbleService chatBubbleService, int i) {
        this.kind = i;
        this.activity = chatBubbleService;
    }

    @Override
    public final Object invoke() {
        int i2 = this.kind;
        // Every branch assigns Unit.INSTANCE, so a null is never returned.
        Object unit = null;
        ChatBubbleService chatBubbleService = this.activity;
        switch (i2) {
            case 0:
                // The volume is read when invoke runs, and that snapshot goes to the posted task,
                // so later changes to lastVolume don't reach it.
                float f = WakeWordListener.lastVolume;
                View view = chatBubbleService.bubbleView;
                if (view != null) {
                    view.post(new ChatBubbleUpdateTask(chatBubbleService, f));
                }
                unit = Unit.INSTANCE;
                break;
            case 1:
                View view2 = chatBubbleService.bubbleView;
                if (view2 != null) {
                    // Posted rather than run directly, so the task runs later on the view's
                    // message queue.
                    view2.post(new ChatBubbleTask(chatBubbleService, 3));
                }
                unit = Unit.INSTANCE;
                break;
            case 2:
                // Builds the chat list panel and inserts it into the bubble panel.
                ViewGroup viewGroup = chatBubbleService.panelView;
                if (viewGroup == null) {
                    viewGroup = null;
                }
                // With no open panel nothing is built, but the action still returns Unit.
                if (viewGroup != null) {
                    // Chats are reloaded each time the panel opens, so the rows match the stored
                    // list at that moment.
                    List<Chat> loadChats = AssistantHelpers.loadChats(chatBubbleService);
                    LinearLayout linearLayout = new LinearLayout(chatBubbleService);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackground(chatBubbleService.roundedBackground(AppTheme.colorSurfaceVariant, 12));
                    linearLayout.setPadding(chatBubbleService.dp(8), chatBubbleService.dp(8), chatBubbleService.dp(8), chatBubbleService.dp(8));
                    TextView textView = new TextView(chatBubbleService);
                    textView.setText("Le mie chat");
                    textView.setTextSize(12.0f);
                    textView.setTextColor(AppTheme.colorTextSecondary);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setPadding(chatBubbleService.dp(4), 0, 0, chatBubbleService.dp(6));
                    linearLayout.addView(textView);
                    LinearLayout linearLayout2 = new LinearLayout(chatBubbleService);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    for (Chat chat : loadChats) {
                        LinearLayout linearLayout3 = new LinearLayout(chatBubbleService);
                        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayout3.setPadding(chatBubbleService.dp(6), chatBubbleService.dp(7), chatBubbleService.dp(6), chatBubbleService.dp(7));
                        TextView textView2 = new TextView(chatBubbleService);
                        String id = chat.id;
                        String wakeWord = chat.wakeWord;
                        Chat chat2 = chatBubbleService.currentChat;
                        // A chat counts as current when its id equals currentChat's id. While
                        // currentChat is null, the comparison is against null, which marks no row
                        // unless a chat id is itself null.
                        boolean isCurrent = Intrinsics.areEqual(id, chat2 != null ? chat2.id : null);
                        String str = "";
                        String str2 = isCurrent ? "\u25cf  " : "";
                        String name = chat.name;
                        // A blank or empty wake word adds no suffix, so the row shows only the
                        // optional marker and the name.
                        if (!StringsKt.isBlank(wakeWord)) {
                            str = a7.n_2.k("   \u00b7  \"", wakeWord, "\"");
                        }
                        textView2.setText(str2 + name + str);
                        textView2.setTextSize(13.5f);
                        String id2 = chat.id;
                        Chat chat3 = chatBubbleService.currentChat;
                        // Currentness is recomputed the same way as isCurrent to choose the
                        // colour: colorPrimary for the current chat, colorText for the others.
                        textView2.setTextColor(Intrinsics.areEqual(id2, chat3 != null ? chat3.id : null) ? AppTheme.colorPrimary : AppTheme.colorText);
                        textView2.setOnClickListener(new BubbleClickListener(chatBubbleService, chat));
                        // Width 0 with weight 1 makes the name take all the room left after the
                        // gear button, which keeps its natural width.
                        linearLayout3.addView(textView2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        linearLayout3.addView(chatBubbleService.createIconButton("\u2699", new ActionTask2(chatBubbleService, 4, chat)));
                        linearLayout2.addView(linearLayout3);
                    }
                    // An empty list gets a hint row instead, so the scroll area is never blank.
                    if (loadChats.isEmpty()) {
                        TextView textView3 = new TextView(chatBubbleService);
                        textView3.setText("Nessuna chat ancora. Il tasto qui sotto ne crea una.");
                        textView3.setTextSize(12.0f);
                        textView3.setTextColor(AppTheme.colorTextSecondary);
                        textView3.setPadding(chatBubbleService.dp(4), chatBubbleService.dp(4), chatBubbleService.dp(4), chatBubbleService.dp(8));
                        linearLayout2.addView(textView3);
                    }
                    ScrollView scrollView = new ScrollView(chatBubbleService);
                    scrollView.addView(linearLayout2);
                    // The list scrolls inside a fixed 190 dp height at full width, so a long list
                    // can't push the two links below it out of the panel.
                    linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, chatBubbleService.dp(190)));
                    TextView textView4 = new TextView(chatBubbleService);
                    textView4.setText("＋  Nuova chat");
                    textView4.setTextSize(13.0f);
                    textView4.setTextColor(AppTheme.colorPrimary);
                    textView4.setPadding(chatBubbleService.dp(6), chatBubbleService.dp(8), chatBubbleService.dp(6), chatBubbleService.dp(4));
                    textView4.setOnClickListener(new BubbleClickListener2(chatBubbleService, 0));
                    linearLayout.addView(textView4);
                    TextView textView5 = new TextView(chatBubbleService);
                    textView5.setText("↩  Chiudi l'elenco");
                    textView5.setTextSize(12.0f);
                    textView5.setTextColor(AppTheme.colorTextSecondary);
                    textView5.setPadding(chatBubbleService.dp(6), chatBubbleService.dp(6), chatBubbleService.dp(6), 0);
                    // The close link's listener receives both the panel and this list container,
                    // created with selector 4.
                    textView5.setOnClickListener(new ActionClickListener(viewGroup, 4, linearLayout));
                    linearLayout.addView(textView5);
                    // Inserted at child index 2 of panelView. ViewGroup.addView throws
                    // IndexOutOfBoundsException if the panel holds fewer than two children at this
                    // point.
                    viewGroup.addView(linearLayout, 2);
                }
                unit = Unit.INSTANCE;
                break;
            case 3:
                chatBubbleService.removeViewSafely(chatBubbleService.panelView);
                // Clearing the field after removal makes later kind 2 calls skip building until a
                // new panel is assigned.
                chatBubbleService.panelView = null;
                unit = Unit.INSTANCE;
                break;
            default:
                AssistantHelpers.stopBubble(chatBubbleService);
                unit = Unit.INSTANCE;
                break;
        }
        return unit;
    }
}
