/*
 * Shows a dashboard of six numbered setup steps. Each step is a card with a description, a status
 * line and one button, and its status is worked out from saved connections, chats and agent
 * preferences. renderCards clears the container and rebuilds every card through addCard, which
 * appends to that same container. onCreate creates the container with showSettingsPage and renders
 * once, and onResume renders again so statuses reflect changes made on other screens. Android
 * calls onResume right after onCreate, so the first display is built twice; the clear at the start
 * of renderCards keeps the cards from doubling.
 */
package com.telravan.assistant.odoo;



import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import app.listeners.ViewActionRunner;

import app.ui.AgentPrefs;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.DashboardAction;
import app.ui.TaskStatus;

import tuples.Pair2;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.NoWhenBranchMatchedException;


public final class DashboardActivity extends Activity {
    /**
     * Card container returned by showSettingsPage; it is null until onCreate, and renderCards and
     * addCard both throw if they run earlier.
     */
    public LinearLayout dentro;

    /**
     * Starts the activity of the given class from this one with a plain explicit Intent.
     */
    public final void openScreen(Class cls) {
        startActivity(new Intent(this, cls));
    }

    public final void renderCards() {
        LinearLayout linearLayout = this.dentro;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        int i = 0;
        // Clearing first lets each onResume rebuild the cards without duplicating them.
        linearLayout.removeAllViews();
        // Each render reloads preferences, connections and chats, so the cards show the current
        // saved data rather than values cached in the activity.
        AgentPrefs agentPrefs = new AgentPrefs(this);
        List<Connection> caricaConnessioni = AssistantHelpers.loadConnections(this);
        List<Chat> chats = AssistantHelpers.loadChats(this);
        ArrayList<Connection> arrayList = new ArrayList<>();
        Iterator<Connection> it = caricaConnessioni.iterator();
        while (it.hasNext()) {
            Connection next = it.next();
            // arrayList collects only the active connections; steps 1 and 2 are judged from it.
            if (next.isActive()) {
                arrayList.add(next);
            }
        }
        // Any connection with credentials and a positive expiredAt is counted here, active or not.
        // expiredAt is when the access was found expired, not a future deadline.
        ArrayList<Connection> arrayList2 = new ArrayList<>();
        for (Connection connection : caricaConnessioni) {
            if (connection.hasCredentials() && connection.expiredAt > 0L) {
                arrayList2.add(connection);
            }
        }
        LinearLayout linearLayout2 = this.dentro;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout2.addView(AssistantToolsKt.buildSectionTitle(this, "Come si mette in piedi"));
        LinearLayout linearLayout3 = this.dentro;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout3.addView(AssistantToolsKt.buildDescription(this, "In quest'ordine: prima uno spazio, poi da dove arrivano gli strumenti, poi le chat che li usano. Il resto viene dopo."));
        // The first step is done only once a SoWay space is among the linked connections.
        boolean spazioCollegato = false;
        // Only active connections count for the SoWay step, so a space that is saved but inactive
        // leaves the step to do.
        for (Connection connection : arrayList) {
            if (connection.type == ConnectionType.SOWAY) {
                spazioCollegato = true;
                break;
            }
        }
        TaskStatus taskStatus = spazioCollegato ? TaskStatus.FATTO : TaskStatus.DA_FARE;
        String str = spazioCollegato ? "collegato" : "nessuno spazio collegato";
        addCard(1, "Il tuo spazio SoWay", "Serve un account: e' il posto dove vivono i tuoi dati, i tuoi strumenti e i tuoi permessi. Se non ce l'hai, si crea in due minuti.", taskStatus, str, new Pair2("Accedi o registrati", new DashboardAction(this, 0)));
        // Expired access wins over active connections. With three active and one expired, the card
        // shows the warning state and "1 da rifare: l'accesso e' scaduto"; the count of active
        // connections shows only when none is expired.
        TaskStatus taskStatus2 = !arrayList2.isEmpty() ? TaskStatus.ATTENZIONE : !arrayList.isEmpty() ? TaskStatus.FATTO : TaskStatus.DA_FARE;
        String m3154 = (!arrayList2.isEmpty() ? arrayList2.size() + " da rifare: l'accesso e' scaduto" : !arrayList.isEmpty() ? arrayList.size() + " collegate" : "ancora nessuna");
        addCard(2, "Connetti", "Le fonti degli strumenti: il tuo SoWay, un Odoo tuo come la palestra, e i siti WordPress di cui sei amministratore. Una chat sceglie poi quali usare fra queste.", taskStatus2, m3154, new Pair2("Apri", new DashboardAction(this, 1)));
        // One configured chat is enough to mark the step done.
        boolean chatPronta = false;
        for (Chat chat : chats) {
            if (chat.isConfigured()) {
                chatPronta = true;
                break;
            }
        }
        TaskStatus taskStatus3 = chatPronta ? TaskStatus.FATTO : TaskStatus.DA_FARE;
        // Both non-empty texts use chats.size(), so four chats with one configured read "4
        // pronte". With none configured, they read "4 da completare: manca il modello".
        String stringPlus = chats.isEmpty() ? "nessuna chat" : chatPronta ? chats.size() + " pronte" : chats.size() + " da completare: manca il modello";
        addCard(3, "Chat", "Ogni chat sceglie le sue fonti, quali strumenti concederle, come deve comportarsi e con che modello ragiona. Puoi darle una parola che la sveglia e un paio di cuffie che la comandano: cambi parola e cambia insieme cosa sa fare.", taskStatus3, stringPlus, new Pair2("Apri", new DashboardAction(this, 2)));
        // Without pairing, the agent step is optional rather than to do. The "attivo" preference,
        // read with false as default, only changes the wording after "accoppiato".
        TaskStatus taskStatus4 = agentPrefs.isConfigured() ? TaskStatus.FATTO : TaskStatus.FACOLTATIVO;
        String str2 = agentPrefs.isConfigured() ? "accoppiato".concat(agentPrefs.prefs.getBoolean("attivo", false) ? ", attivo" : ", fermo") : "non accoppiato";
        addCard(4, "Agente", "Il telefono diventa un dispositivo del tuo gestionale: risponde solo a chi lo possiede e parte in sola osservazione. Serve per farlo lavorare quando non lo stai guardando.", taskStatus4, str2, new Pair2("Apri", new DashboardAction(this, 3)));
        // Sites count by type alone, active or not, unlike the checks for the SoWay and connection
        // steps.
        boolean haSiti = false;
        for (Connection connection2 : caricaConnessioni) {
            if (connection2.type == ConnectionType.WORDPRESS || connection2.type == ConnectionType.WWW_NETWORK) {
                haSiti = true;
                break;
            }
        }
        TaskStatus taskStatus5 = haSiti ? TaskStatus.FATTO : TaskStatus.FACOLTATIVO;
        // Counts the matching connections into i. The ++i < 0 test throws if the int count would
        // wrap past its maximum.
        for (Connection connection2 : caricaConnessioni) {
            if ((connection2.type == ConnectionType.WORDPRESS || connection2.type == ConnectionType.WWW_NETWORK) && ++i < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        // A count of zero gives "nessun sito"; otherwise 2, for example, gives "2 siti".
        String str3 = i == 0 ? "nessun sito" : i + " siti";
        addCard(5, "Siti WordPress", "I siti con WP GPT Automation installato: quelli di cui sei amministratore e quelli della rete WwW dove hai un'area tua. Si aggiungono da Connetti, come ogni altra fonte, e li' si sceglie quali funzioni concedere.", taskStatus5, str3, new Pair2("Apri", new DashboardAction(this, 4)));
        // The "^ true" negates isBlank, so an empty or whitespace-only default model shows "niente
        // di predefinito" instead.
        String str4 = StringsKt.isBlank(agentPrefs.getChatModel()) ^ true ? agentPrefs.getChatModel() : "niente di predefinito";
        // This step is always marked optional, whatever the model setting.
        addCard(6, "Configurazione", "Il cervello predefinito per le chat nuove, e come portare SoWay anche sul computer e nel browser.", TaskStatus.FACOLTATIVO, str4, new Pair2("Apri", new DashboardAction(this, 5)));
    }

    /**
     * Builds one card and appends it to dentro with 10dp top spacing. The card holds a number
     * badge and a bold title in a row, the description, a status line, and an outline button
     * labelled with the pair's first value. The button's click runs a ViewActionRunner built on
     * the whole pair.
     */
    public final void addCard(int i, String str, String str2, TaskStatus taskStatus, String str3, Pair2 pair2) {
        ViewGroup linearLayout = AssistantToolsKt.buildCard(this);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView2 = new TextView(this);
        textView2.setText(String.valueOf(i));
        textView2.setTextSize(13.0f);
        // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
        textView2.setTypeface(textView2.getTypeface(), 1);
        textView2.setTextColor(AppTheme.accent);
        textView2.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.surface, 14, null));
        textView2.setGravity(Gravity.CENTER);
        textView2.setPadding(AssistantToolsKt.dpToPx(this, 11), AssistantToolsKt.dpToPx(this, 5), AssistantToolsKt.dpToPx(this, 11), AssistantToolsKt.dpToPx(this, 5));
        linearLayout2.addView(textView2);
        TextView textView3 = new TextView(this);
        textView3.setText(str);
        textView3.setTextSize(17.0f);
        textView3.setTypeface(textView3.getTypeface(), 1);
        textView3.setTextColor(AppTheme.textPrimary);
        textView3.setPadding(AssistantToolsKt.dpToPx(this, 10), 0, 0, 0);
        linearLayout2.addView(textView3);
        linearLayout.addView(linearLayout2);
        TextView textView4 = new TextView(this);
        textView4.setText(str2);
        textView4.setTextSize(13.0f);
        textView4.setTextColor(AppTheme.textSecondary);
        textView4.setPadding(0, AssistantToolsKt.dpToPx(this, 8), 0, 0);
        linearLayout.addView(textView4);
        TextView textView5 = new TextView(this);
        // Status line: symbol and colour follow the step's state.
        String status;
        // The prefix follows the enum ordinal: 0 a check mark, 1 a bullet, 2 an exclamation mark,
        // 3 the word "facoltativo". Any other ordinal throws NoWhenBranchMatchedException.
        switch (taskStatus.ordinal()) {
            case 0:
                status = "✓  " + str3;
                break;
            case 1:
                status = "•  " + str3;
                break;
            case 2:
                status = "!  " + str3;
                break;
            case 3:
                status = "facoltativo  ·  " + str3;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        textView5.setText(status);
        textView5.setTextSize(12.5f);
        int color;
        // Ordinal 0 uses the success colour, 1 and 2 share the warning colour, and 3 uses the
        // secondary text colour.
        switch (taskStatus.ordinal()) {
            case 0:
                color = AppTheme.success;
                break;
            case 1:
            case 2:
                color = AppTheme.warning;
                break;
            case 3:
                color = AppTheme.textSecondary;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        textView5.setTextColor(color);
        textView5.setPadding(0, AssistantToolsKt.dpToPx(this, 8), 0, 0);
        linearLayout.addView(textView5);
        String label = (String) pair2.first;
        ViewActionRunner viewActionRunner = new ViewActionRunner(pair2, 6);
        linearLayout.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildOutlineButton(this, label, AppTheme.accent, viewActionRunner)), AssistantToolsKt.buildTopSpacedParams(this, 10));
        LinearLayout linearLayout3 = this.dentro;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout3.addView(linearLayout, AssistantToolsKt.buildTopSpacedParams(this, 10));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AssistantHelpers.setupActivity(this);
        // showSettingsPage supplies the container that renderCards fills, so it must come before
        // the first render.
        this.dentro = AssistantToolsKt.showSettingsPage(this, "SoWay", null);
        renderCards();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Rendering is skipped only if the container was never set; otherwise, returning to this
        // screen rebuilds every card from the latest saved data.
        if (this.dentro != null) {
            renderCards();
        }
    }
}
