/*
 * Implements one Function1 whose behaviour is picked by `kind`, with `first` and `second` holding
 * the two values captured at construction and `p` the value passed to `invoke`. Cases 0 and 1
 * resume wake-word listening after a reply. Case 0 queues the heard text to a chat, and case 1
 * uses the heard phrase to switch to another chat. The remaining cases react to a chosen model,
 * relay progress steps, or build list, profile and post views. The default case dispatches headset
 * speech. Every branch returns Unit.INSTANCE, and each branch casts `first`, `second` and `p` to
 * its own types.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.DispatchTask;
import app.labels.LabelFunction;
import app.runner.TaskRunner;

import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.SocialActivity;
import com.telravan.assistant.odoo.TastiCuffieService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;

// Sintesi di tanti ".. -> Unit" diversi, come lambda.

public final class ScreenActionCallback implements Function1 {

    /**
     * Their runtime types depend on `kind`: each case casts them differently, so a pair that does
     * not match the chosen case throws ClassCastException only when invoke runs, not at
     * construction.
     */
    public final Object first, second;
    /**
     * Values 0 to 7 have their own case. Any other value falls to the default branch, which
     * expects a TastiCuffieService and a Chat.
     */
    public final int kind;

    /**
     * Argument order is first, kind, second, which differs from the order the fields are declared
     * in.
     */
    public ScreenActionCallback(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    /**
     * Breaking cases reach the final return, so every branch returns Unit.INSTANCE whatever `p`
     * is.
     */
    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            // Case 0 expects a Context, a Ref.ObjectRef whose element is a Chat, and the heard
            // String or null.
            case 0: {
                final Context ctx = (Context) first;
                final Ref.ObjectRef chatRef = (Ref.ObjectRef) second;
                final String heard = (String) p;
                // Both flags are cleared and the registered callback, if any, runs before the text
                // is examined, so listening resumes even when nothing was heard.
                WakeWordListener.paused = false;
                WakeWordListener.muted = false;
                final Function0 cb = WakeWordListener.callback;
                if (cb != null) cb.invoke();
                // Null or blank text queues nothing. The chat is read from chatRef.element at this
                // point, so a chat stored in the ref after construction is the one used.
                if (heard != null && !StringsKt.isBlank(heard)) {
                    SpeechQueue.enqueue(ctx, ((Chat) chatRef.element).id, heard, null);
                }
                // The next listen is scheduled 300 ms later on both paths.
                WakeWordListener.scheduleNext(ctx, 300L);
                break;
            }
            // Case 1 uses the heard phrase only to pick a chat. What gets queued is the `second`
            // string, not the heard text.
            case 1: {
                final Context ctx = (Context) first;
                final String gerund = (String) second;
                final String heard = (String) p;
                WakeWordListener.paused = false;
                WakeWordListener.muted = false;
                final Function0 cb = WakeWordListener.callback;
                if (cb != null) cb.invoke();
                final Chat trovato = (heard == null || StringsKt.isBlank(heard)) ? null : AssistantHelpers.matchChatByPhrase(ctx, heard);
                // A match on the "marvin" id counts as no match. For example, blank speech gives
                // trovato null, then altra null, and the refusal sentence is spoken instead.
                final Chat altra = (trovato == null || "marvin".equals(trovato.id)) ? null : trovato;
                if (altra != null) {
                    final String id = altra.id;
                    // The chosen id is saved before the bubble starts. apply() writes in the
                    // background, so the call does not wait for the disk.
                    ctx.getSharedPreferences("soway_deposito", android.content.Context.MODE_PRIVATE).edit().putString("ultima_innestata", id).apply();
                    WakeWordListener.addEntry("↪ innesto su " + altra.name + " (chiesto)");
                    // A failure to start the bubble is swallowed: the createFailure result is
                    // discarded, so the phrase is still queued and listening still restarts.
                    try {
                        AssistantHelpers.startBubble(ctx, altra.id);
                    } catch (Throwable throwable) {
                        ResultKt.createFailure(throwable);
                    }
                    SpeechQueue.enqueue(ctx, altra.id, gerund, null);
                } else {
                    VoiceController.handleUserText(ctx, "Lasciamo perdere, allora.");
                }
                WakeWordListener.scheduleNext(ctx, 300L);
                break;
            }
            // Case 2 does nothing unless the model accepts video. In that case a TaskRunner of
            // kind 26, carrying the chat, is posted to the activity's UI thread.
            case 2: {
                final CentralinoActivity act = (CentralinoActivity) first;
                final Chat chat = (Chat) second;
                final ModelInfo it = (ModelInfo) p;
                final boolean visione = it.acceptsVideo();
                if (visione) {
                    act.runOnUiThread(new TaskRunner(act, 26, chat));
                }
                return Unit.INSTANCE;
            }
            // Case 3 does not touch the TextView here. Each step string is wrapped with it in an
            // ActionTask2 of kind 6 and handed to the service's postMessageTask.
            case 3: {
                final ChatBubbleService svc = (ChatBubbleService) first;
                final TextView testoPassi = (TextView) second;
                final String passo = (String) p;
                svc.postMessageTask(new ActionTask2(testoPassi, 6, passo));
                break;
            }
            // Case 4 writes the picked model id into the field and shows a toast saying whether
            // that model also accepts images.
            case 4: {
                final EditText scelta = (EditText) first;
                final ChatConfigActivity act = (ChatConfigActivity) second;
                final ModelInfo m = (ModelInfo) p;
                scelta.setText(m.modelId);
                AssistantToolsKt.showToast(act, m.modelId + (m.acceptsImage() ? ": accetta anche immagini" : ": solo testo"));
                break;
            }
            // Case 5 fills `corpo` with the people-chat section: a description, a main button, a
            // fingerprint card and an address-book card, in that order.
            case 5: {
                final ChatListActivity act = (ChatListActivity) first;
                final ArrayList pubblicabili = (ArrayList) second;
                final LinearLayout corpo = (LinearLayout) p;
                corpo.addView(AssistantToolsKt.buildDescription(act, "Le conversazioni fra persone. Cifrate da capo a fondo: chi legge quello che scrivi non e' la stessa cosa che leggerebbe una chat con un modello."));
                // The button label depends only on whether `pubblicabili` is empty. Both labels
                // use the same ChatListNavigation of kind 1.
                corpo.addView(AssistantToolsKt.buildPrimaryButton(act, pubblicabili.isEmpty() ? "Aggiungi qualcuno" : "Apri PeopleChat", new ChatListNavigation(act, 1)), AssistantToolsKt.buildTopSpacedParams(act, 10));
                // The key pair is ensured before the fingerprint is read. A blank fingerprint
                // shows the "non disponibile" text instead.
                DeviceKeys.ensureKeyPair();
                final String impronta = DeviceKeys.fingerprint(null);
                // The default connection decides both the status line and whether a publish button
                // appears. It is read again further down for the address book.
                final Connection gest = AssistantHelpers.defaultConnection(act);
                final TextView setImpronta = new TextView(act);
                setImpronta.setTextSize(12f);
                setImpronta.setTextColor(AppTheme.colorTextSecondary);
                setImpronta.setPadding(0, AssistantToolsKt.dpToPx(act, 6), 0, 0);
                // This status view is created early but added to the card last, so it sits below
                // the publish button. The same view is also given to that button's ActionTask.
                setImpronta.setText(gest == null ? "Serve un gestionale collegato per pubblicarla." : "Non ancora pubblicata su " + gest.name + ".");
                final android.widget.LinearLayout scheda = AssistantToolsKt.buildCard(act);
                final TextView etichetta = new TextView(act);
                etichetta.setText("La tua impronta");
                etichetta.setTextSize(14f);
                etichetta.setTypeface(etichetta.getTypeface(), Typeface.BOLD);
                etichetta.setTextColor(AppTheme.colorText);
                scheda.addView(etichetta);
                final TextView valore = new TextView(act);
                valore.setText(StringsKt.isBlank(impronta) ? "non disponibile su questo telefono" : impronta);
                valore.setTextSize(15f);
                valore.setTextColor(AppTheme.colorPrimary);
                valore.setPadding(0, AssistantToolsKt.dpToPx(act, 4), 0, 0);
                // Making the value selectable lets the user copy the fingerprint to compare it.
                valore.setTextIsSelectable(true);
                scheda.addView(valore);
                final TextView avviso = new TextView(act);
                avviso.setText("Confrontala a voce con chi ti scrive: se non coincide, non e' il suo telefono che ti sta parlando.");
                avviso.setTextSize(11f);
                avviso.setTextColor(AppTheme.colorTextSecondary);
                avviso.setPadding(0, AssistantToolsKt.dpToPx(act, 3), 0, AssistantToolsKt.dpToPx(act, 2));
                scheda.addView(avviso);
                if (gest != null) {
                    scheda.addView(AssistantToolsKt.buildPrimaryButton(act, "Pubblica su " + gest.name, new ActionTask(setImpronta, act, gest, 4)), AssistantToolsKt.buildTopSpacedParams(act, 8));
                }
                scheda.addView(setImpronta);
                corpo.addView(scheda, AssistantToolsKt.buildTopSpacedParams(act, 10));
                final Connection verso = AssistantHelpers.defaultConnection(act);
                final android.widget.LinearLayout rubrica = AssistantToolsKt.buildCard(act);
                final TextView titoloRubrica = new TextView(act);
                titoloRubrica.setText("Chi c'e' in rubrica");
                titoloRubrica.setTextSize(14f);
                titoloRubrica.setTypeface(titoloRubrica.getTypeface(), Typeface.BOLD);
                titoloRubrica.setTextColor(AppTheme.colorText);
                rubrica.addView(titoloRubrica);
                final android.widget.LinearLayout lista = new android.widget.LinearLayout(act);
                lista.setOrientation(android.widget.LinearLayout.VERTICAL);
                rubrica.addView(lista, AssistantToolsKt.buildTopSpacedParams(act, 6));
                // Without a connection, or with a blank mcpToken, a static note fills the list,
                // and no fetch or "Apri la rubrica" button is added.
                if (verso == null || StringsKt.isBlank(verso.mcpToken)) {
                    final TextView setLista = new TextView(act);
                    setLista.setText("Serve un gestionale collegato.");
                    setLista.setTextSize(12f);
                    setLista.setTextColor(AppTheme.colorTextSecondary);
                    lista.addView(setLista);
                } else {
                    final TextView setLista = new TextView(act);
                    setLista.setText("Chiedo la rubrica…");
                    setLista.setTextSize(12f);
                    setLista.setTextColor(AppTheme.colorTextSecondary);
                    lista.addView(setLista);
                    // The placeholder goes in first. The fetch then runs on a new thread with
                    // DispatchTask of kind 16, which is given the `lista` container.
                    new Thread(new DispatchTask(act, verso, lista, 16)).start();
                    rubrica.addView(AssistantToolsKt.buildPrimaryButton(act, "Apri la rubrica", new ChatListNavigation(act, 2)), AssistantToolsKt.buildTopSpacedParams(act, 8));
                }
                corpo.addView(rubrica, AssistantToolsKt.buildTopSpacedParams(act, 10));
                break;
            }
            // Case 6 adds one card per Chat in `lista`, in iteration order, after a single
            // description line.
            case 6: {
                final ChatListActivity act = (ChatListActivity) first;
                final List lista = (List) second;
                final LinearLayout corpo = (LinearLayout) p;
                corpo.addView(AssistantToolsKt.buildDescription(act, "Ognuna ha le sue fonti, le sue istruzioni e il suo modello."));
                for (Iterator iterator = lista.iterator(); iterator.hasNext(); ) {
                    final Chat chat = (Chat) iterator.next();
                    final LinearLayout card = AssistantToolsKt.buildCard(act);
                    card.setPadding(AssistantToolsKt.dpToPx(act, 14), AssistantToolsKt.dpToPx(act, 10), AssistantToolsKt.dpToPx(act, 10), AssistantToolsKt.dpToPx(act, 10));
                    final String id = chat.id;
                    final String luceRossa = chat.bluetoothName;
                    final String capelli = chat.wakeWord;
                    final String bocca = chat.model;
                    final List naso = chat.tools;
                    // Le chat di sistema non si possono cancellare.
                    final boolean profumo = id.equals("marvin") || id.equals("soway") || StringsKt.startsWith(id, "casa_", false);
                    final LinearLayout riga = new LinearLayout(act);
                    riga.setOrientation(LinearLayout.HORIZONTAL);
                    riga.setGravity(Gravity.CENTER_VERTICAL);
                    final LinearLayout testo = new LinearLayout(act);
                    testo.setOrientation(LinearLayout.VERTICAL);
                    final TextView titolo = new TextView(act);
                    String nome2 = chat.name;
                    if (StringsKt.isBlank(nome2)) {
                        nome2 = "Senza nome";
                    }
                    titolo.setText(nome2);
                    titolo.setTextSize(15.5f);
                    titolo.setTypeface(titolo.getTypeface(), Typeface.BOLD);
                    titolo.setTextColor(AppTheme.colorText);
                    titolo.setMaxLines(1);
                    titolo.setEllipsize(TextUtils.TruncateAt.END);
                    testo.addView(titolo);
                    // The subtitle parts in `occhi` are, in order: sources joined by ", " (or
                    // "nessuna fonte"), tool count, model, wake word and headset name. They are
                    // then joined by " · ".
                    List f = AssistantHelpers.connectionsForChat(act, chat);
                    final List occhi = new ArrayList();
                    final String dove = f.isEmpty() ? "nessuna fonte" : CollectionsKt.joinToString(f, ", ", "", "", -1, "...", new LabelFunction(11));
                    occhi.add(dove);
                    if (naso.isEmpty() == false) {
                        // "<source id>:" alone marks a source with none on, and is no tool.
                        int accesi = 0;
                        // Entries ending in ":" are skipped. For example, ["a:", "a:x", "b:y"]
                        // gives "2 strumenti", and ["a:"] alone still adds "0 strumenti" because
                        // the list is not empty.
                        for (Object voce : naso) {
                            if (!((String) voce).endsWith(":")) {
                                accesi++;
                            }
                        }
                        occhi.add(accesi + " strumenti");
                    }
                    if (StringsKt.isBlank(bocca) == false) {
                        // Only the part after the last '/' is shown, with the whole value as
                        // fallback. For example, "org/model-7b" shows "model-7b" and "gpt" shows
                        // "gpt".
                        occhi.add(StringsKt.substringAfterLast(bocca, '/', bocca));
                    }
                    if (StringsKt.isBlank(capelli) == false) {
                        occhi.add("🗣 \"" + capelli + "\"");
                    }
                    if (StringsKt.isBlank(luceRossa) == false) {
                        occhi.add("🎧 " + luceRossa);
                    }
                    final TextView sotto = new TextView(act);
                    // A limit of -1 means no item is dropped. The single-line ellipsis is what
                    // shortens a long subtitle on screen.
                    sotto.setText(CollectionsKt.joinToString(occhi, " · ", "", "", -1, "...", null));
                    sotto.setTextSize(12f);
                    sotto.setTextColor(AppTheme.colorPrimary);
                    sotto.setPadding(0, AssistantToolsKt.dpToPx(act, 3), 0, 0);
                    sotto.setMaxLines(1);
                    sotto.setEllipsize(TextUtils.TruncateAt.END);
                    testo.addView(sotto);
                    // The preview row is added only when the preview text is not blank, so cards
                    // may have two or three text lines.
                    String ultima = AssistantHelpers.lastMessagePreview(act, chat.id);
                    if (StringsKt.isBlank(ultima) == false) {
                        final TextView anteprima = new TextView(act);
                        anteprima.setText(ultima);
                        anteprima.setTextSize(12f);
                        anteprima.setTextColor(AppTheme.colorTextSecondary);
                        anteprima.setPadding(0, AssistantToolsKt.dpToPx(act, 2), 0, 0);
                        anteprima.setMaxLines(1);
                        anteprima.setEllipsize(TextUtils.TruncateAt.END);
                        testo.addView(anteprima);
                    }
                    // Width 0 with weight 1 gives the text column all the space the buttons leave,
                    // so long titles are cut rather than pushing the buttons off.
                    riga.addView(testo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    // The play and settings buttons use ChatListAction kinds 0 and 1 on every
                    // card. The delete button (kind 2) is added below only for chats not flagged
                    // by `profumo`.
                    riga.addView(act.createButton(AppTheme.colorPrimary, "▶", new ChatListAction(act, chat, 0)));
                    riga.addView(act.createButton(AppTheme.colorText, "⚙", new ChatListAction(act, chat, 1)));
                    if (profumo == false) {
                        riga.addView(act.createButton(AppTheme.colorError, "🗑", new ChatListAction(act, chat, 2)));
                    }
                    card.addView(riga, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    corpo.addView(card, AssistantToolsKt.buildTopSpacedParams(act, 10));
                }
                return Unit.INSTANCE;
            }
            // Case 7 removes the loading view from its parent, but only when that parent is a
            // LinearLayout. It then renders the parsed response into act.body.
            case 7: {
                final TextView animazione = (TextView) first;
                final SocialActivity act = (SocialActivity) second;
                final String risposta = (String) p;
                final ViewParent parent = animazione.getParent();
                final ViewGroup bacheca = (ViewGroup) (parent instanceof LinearLayout ? (LinearLayout) parent : null);
                if (bacheca != null) {
                    bacheca.removeView(animazione);
                }
                final List elementi = SocialActivity.parseItems(risposta);
                // An empty parse shows a single hint message. Otherwise each JSONObject becomes a
                // post card, appended in list order with `true` as the second argument.
                if (elementi.isEmpty()) {
                    final ViewGroup bacheca2 = act.body;
                    bacheca2.addView(act.newMessageView("Non hai ancora scritto niente qui. Il primo tasto apre un articolo nuovo."));
                } else {
                    for (Iterator iterator2 = elementi.iterator(); iterator2.hasNext(); ) {
                        final JSONObject post = (JSONObject) iterator2.next();
                        final ViewGroup bacheca3 = act.body;
                        bacheca3.addView(act.buildPostCard(post, true));
                    }
                }
                return Unit.INSTANCE;
            }
            // Default case: non-blank text starts a thread right away (start true, isDaemon false)
            // that runs an ActionTask of kind 11 with the service, chat and text. Null or blank
            // text is answered aloud with "Non ho capito." through handleUserText.
            default: {
                final TastiCuffieService svc = (TastiCuffieService) first;
                final Chat chat = (Chat) second;
                final String heard = (String) p;
                if (heard != null && !StringsKt.isBlank(heard)) {
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask(svc, chat, heard, 11));
                } else {
                    VoiceController.handleUserText(svc, "Non ho capito.");
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
