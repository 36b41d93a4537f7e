package app.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.Failure;
import core.ResultUtils;
import errors.ErrorHandler;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Sends one user turn in the background: loads this chat's stored history, appends the new
 * messages, runs the agent, then saves the history unless the turn was cancelled and posts the UI
 * refresh.
 */
public final class ChatSendTask implements Function0 {
    public final ChatBollaActivity activity;
    public final String text;
    public final String imageUrl;
    public final String question;
    public final int generation;
    public final TextView outputView;

    public ChatSendTask(ChatBollaActivity activity, String text, String imageUrl, String question, int generation, TextView outputView) {
        this.activity = activity;
        this.text = text;
        this.imageUrl = imageUrl;
        this.question = question;
        this.generation = generation;
        this.outputView = outputView;
    }

    @Override
    public Object invoke() {
        try {
            ChatBollaActivity owner = this.activity;
            String txt = this.text;
            String image = this.imageUrl;
            String q = this.question;
            int gen = this.generation;
            TextView renderRef = this.outputView;
            Chat chat = owner.chat;
            if (chat == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chat");
                throw null;
            }
            String id = chat.id;
            Intrinsics.checkNotNullParameter(id, "chatId");

            Object maybeHistory;
            try {
                // Reads the chat's history by id from the "soway_conversazioni" preferences; a
                // missing entry yields "[]".
                SharedPreferences sp = owner.getSharedPreferences("soway_conversazioni", 0);
                String jsonStr = sp.getString(id, "[]");
                maybeHistory = new JSONArray(jsonStr);
            } catch (Throwable t) {
                maybeHistory = ErrorHandler.createFailure(t);
            }
            Object safeHistory = new JSONArray();
            // If the history can't be read or parsed, the send goes on with an empty history
            // instead of aborting.
            JSONArray history = (JSONArray) (maybeHistory instanceof Failure ? safeHistory : maybeHistory);

            String parziale = VoiceController.lastSpokenText;
            // The interruption note is added only when both the last spoken text and txt are
            // non-blank; it is a system message flagged sw_interno, and the quoted text is the
            // last spoken text passed through StringsKt.takeLast(..., 600).
            if (!StringsKt.isBlank(parziale) && !StringsKt.isBlank(txt)) {
                String msgInterruzione = "L'utente ti ha interrotto mentre leggevi la risposta. Ha sentito solo:\n\"" + StringsKt.takeLast(parziale, 600) + "\"\nNon ripetere quella parte e non scusarti.";
                history.put(new JSONObject()
                        .put("role", "system")
                        .put("sw_interno", true)
                        .put("content", msgInterruzione));
            }

            JSONObject userMsg = new JSONObject().put("role", "user");
            if (image != null) {
                String fallbackQ = "Cosa vedi in questa immagine?";
                // An empty question gets a default prompt only when an image is attached; a
                // text-only turn keeps the empty string.
                if (q.length() == 0) q = fallbackQ;

                // With an image, the content is an array holding a text part and an image_url
                // part; without one it is a plain string.
                userMsg.put("content", new JSONArray()
                        .put(new JSONObject().put("type", "text").put("text", q))
                        .put(new JSONObject().put("type", "image_url")
                                .put("image_url", new JSONObject().put("url", image))));
            } else {
                userMsg.put("content", q);
            }
            history.put(userMsg);

            ObjectRef ragione = new ObjectRef();
            ObjectRef vista = new ObjectRef();
            vista.element = new StringBuilder();
            ObjectRef bolla = new ObjectRef();
            ObjectRef render = new ObjectRef();
            render.element = new StringBuilder();
            ArrayList<String> lavori = new ArrayList<>();

            Object rispostaOrErr;
            try {
                // The chat is read again here and must still be set, or the uninitialized check
                // throws.
                Chat current = owner.chat;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("chat");
                    throw null;
                }
                // A turn with a picture goes to the image model.
                rispostaOrErr = ChatAgent.runChat(owner, image != null ? AssistantHelpers.withImageModel(owner, current) : current, history,
                        new ChatBollaCallback(owner, renderRef, owner, 0),
                        new ChatBollaFragmentCallback(owner, vista, ragione, renderRef, owner),
                        new UiMessageHandler(owner, render, bolla, lavori, renderRef, owner),
                        new ChatBubbleCallback(owner, bolla, render, ragione, vista, renderRef, owner),
                        new ChatBollaCallback(owner, renderRef, owner, 1),
                        new ChatBollaChangedCheck(owner, gen));
            } catch (Throwable e) {
                rispostaOrErr = ErrorHandler.createFailure(e);
            }

            Throwable err = ResultUtils.exceptionOrNull(rispostaOrErr);
            // A failed run becomes readable text starting with "Non ce l'ho fatta: " followed by
            // the error message, so the refresh always gets a string.
            String conclusione = (String) (err != null
                    ? "Non ce l'ho fatta: " + err.getMessage() : rispostaOrErr);

            // A turn is cancelled if the result is exactly " annullata" (with the leading space)
            // or if messageCount has moved past gen. Cancelled turns are not saved, but the
            // refresh still runs and receives the flag.
            boolean annullata = Intrinsics.areEqual(conclusione, " annullata") || owner.messageCount != gen;
            if (!annullata) {
                owner.saveConversation(history);
            }
            owner.runOnUiThread(new BubbleRefreshRunnable(renderRef, annullata, ragione, lavori, owner, vista, conclusione));

            return Unit.INSTANCE;
        } catch (Throwable t) {
            // Any throwable, checked JSON errors included, is rethrown unwrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones such as JSONException included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
