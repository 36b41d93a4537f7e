/*
 * Builds the assistant's settings screen as six cards stacked inside the container returned by the
 * settings page helper. Current values come from the shared "soway_deposito" preferences and from
 * the AgentPrefs object. Each card pairs input widgets with buttons, and each button's action
 * object receives those widgets, so the saving is done by the actions rather than here. onCreate
 * creates the container and then calls buildContent, which clears it and rebuilds every card, so
 * the container must exist before any rebuild. addProviderRow adds the per-content-type model rows
 * and returns their fields to the chat card's save action.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.ActionTask2;
import app.ui.AgentPrefs;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.ConfigAction;
import app.ui.ConfigActions;
import app.ui.ConfigActionTask;
import app.ui.ConfigSaveAction;
import app.ui.ContentType;
import app.ui.DebugSettingsAction;
import app.ui.DeferredAction;
import app.ui.LearnedWord;
import app.ui.MultiActionTask;
import app.ui.SowayUtils;
import app.ui.WakeWordDetector;

import screen.SnapshotFormatter;

import core.Pair2;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;



import listeners.VoiceSwitchListener;
import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Settings activity whose whole UI is produced in code by buildContent. It keeps only the lazily
 * loaded prefs and the container that the cards go into.
 */
public final class ConfigActivity extends Activity {
    /**
     * Created on first getPrefs call, not at construction, with a ConfigActions instance as the
     * initializer. Whatever that initializer yields must be an AgentPrefs, because getPrefs casts
     * it.
     */
    public final Lazy prefsLazy = LazyKt.lazy(new ConfigActions(this, 6));
    /**
     * Set in onCreate and read by every card-building step, so buildContent must not run before
     * onCreate has assigned it.
     */
    public LinearLayout contentLayout;

    /**
     * The lazy value is cast, so the stored value must be an AgentPrefs.
     */
    public final AgentPrefs getPrefs() {
        return (AgentPrefs) this.prefsLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first for an Activity; the page helper below then needs a
        // fully created activity to attach its views to.
        super.onCreate(savedInstanceState);
        // Keeps the inner layout returned by the page helper, so the cards land in it rather than
        // in the activity root.
        this.contentLayout = AssistantToolsKt.showSettingsPage(this, "Configurazione", null);
        buildContent();
    }

    /**
     * Rebuilds the whole page from the stored values. Because the first step empties the
     * container, calling it again replaces the cards instead of stacking duplicates.
     */
    public final void buildContent() {
        LinearLayout scroll = this.contentLayout;
        // Clearing first is what makes a rebuild idempotent. Without it every call would append
        // another full set of six cards.
        scroll.removeAllViews();
        LinearLayout scroll2 = this.contentLayout;
        // First card: default chat settings. Its fields are captured by the buttons at the end of
        // the card, so they must all be created before those buttons.
        LinearLayout linearLayoutBuildCard = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle = new TextView(this);
        textViewBuildSubtitle.setText("Chat (AI)");
        textViewBuildSubtitle.setTextSize(17.0f);
        // Style 1 is the platform's bold constant. It is applied to the current typeface so each
        // card heading keeps its font family.
        textViewBuildSubtitle.setTypeface(textViewBuildSubtitle.getTypeface(), 1);
        textViewBuildSubtitle.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard.addView(textViewBuildSubtitle);
        TextView textView = new TextView(this);
        textView.setText("Il cervello che una chat NUOVA si trova gia' impostato. Le chat che hai gia' non cambiano: ognuna tiene il suo.");
        textView.setTextSize(12.5f);
        textView.setTextColor(AppTheme.colorTextSecondary);
        textView.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 10));
        linearLayoutBuildCard.addView(textView);
        linearLayoutBuildCard.addView(AssistantToolsKt.buildSubtitle(this, "Endpoint (compatibile OpenAI)"));
        // getString returns the default when the key is absent. The null check on the next line
        // still guarantees the field receives a non-null string.
        String savedEndpoint = getPrefs().prefs.getString("chat_endpoint", "");
        EditText etEndpoint = AssistantToolsKt.buildInputField(this, "https://api.groq.com/openai/v1", savedEndpoint == null ? "" : savedEndpoint, 16, 8);
        linearLayoutBuildCard.addView(etEndpoint);
        linearLayoutBuildCard.addView(AssistantToolsKt.buildSubtitle(this, "Chiave"));
        String savedKey = getPrefs().prefs.getString("chat_api_key", "");
        EditText etKey = AssistantToolsKt.buildInputField(this, "gsk-… / sk-…", savedKey == null ? "" : savedKey, 129, 8);
        linearLayoutBuildCard.addView(etKey);
        linearLayoutBuildCard.addView(AssistantToolsKt.buildSubtitle(this, "Modello"));
        // The model comes from AgentPrefs rather than straight from the preferences, so any
        // default or fallback it applies shows up here.
        EditText etModel = AssistantToolsKt.buildInputField(this, "openai/gpt-oss-120b", getPrefs().getChatModel(), 0, 12);
        linearLayoutBuildCard.addView(etModel);
        // The provider picker gets the endpoint field itself, so it can write into that field
        // directly.
        Button btnProviders = AssistantToolsKt.buildOutlineButton(this, "Scegli il fornitore", AppTheme.colorPrimary, new DebugSettingsAction(this, etEndpoint, 1));
        linearLayoutBuildCard.addView(btnProviders, AssistantToolsKt.buildTopSpacedParams(this, 8));
        // Each content-type row shares the endpoint and key fields with the main model, so its
        // model lookup uses whatever the user has typed there. The returned field is kept for the
        // save action below.
        EditText etAudio = addProviderRow(linearLayoutBuildCard, this, etEndpoint, etKey, "Audio (vuoto = come il testo)", "es. google/gemini-2.5-flash-lite", ContentType.AUDIO, new SnapshotFormatter(15), "sentono");
        EditText etImages = addProviderRow(linearLayoutBuildCard, this, etEndpoint, etKey, "Immagini (vuoto = come il testo)", "es. google/gemma-4-31b-it", ContentType.IMMAGINI, new SnapshotFormatter(16), "vedono le immagini");
        EditText etVideo = addProviderRow(linearLayoutBuildCard, this, etEndpoint, etKey, "Video (vuoto = come il testo)", "es. qwen/qwen3.7-flash", ContentType.VIDEO, new SnapshotFormatter(17), "vedono i video");
        linearLayoutBuildCard.addView(AssistantToolsKt.buildSubtitle(this, "Istruzioni predefinite"));
        String savedPersona = getPrefs().prefs.getString("chat_persona", "");
        EditText etPersona = AssistantToolsKt.buildInputField(this, "Es. Rispondi in italiano, tono diretto…", savedPersona == null ? "" : savedPersona, 0, 4);
        linearLayoutBuildCard.addView(etPersona);
        // The single save action receives all seven fields (endpoint, key, model, persona, audio,
        // images, video). A field that is not passed here would not be saved by this button.
        Button btnSave = AssistantToolsKt.buildPrimaryButton(this, "Salva", new DeferredAction(this, etEndpoint, etKey, etModel, etPersona, etAudio, etImages, etVideo, 0));
        // Fetching the model list reads the live endpoint and key fields and targets the main
        // model field. This lets the user try an unsaved endpoint.
        Button btnFetch = AssistantToolsKt.buildOutlineButton(this, "Vedi i modelli", AppTheme.colorPrimary, new ConfigActionTask(etEndpoint, etKey, this, etModel));
        linearLayoutBuildCard.addView(AssistantToolsKt.buildHorizontalRow(this, btnSave, btnFetch), AssistantToolsKt.buildTopSpacedParams(this, 12));
        // The card is attached only after all its children exist. It is the first card, so it is
        // added without top spacing.
        scroll2.addView(linearLayoutBuildCard);
        LinearLayout scroll3 = this.contentLayout;
        LinearLayout linearLayoutBuildCard4 = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle2 = new TextView(this);
        textViewBuildSubtitle2.setText("Chi sei tu");
        textViewBuildSubtitle2.setTextSize(17.0f);
        textViewBuildSubtitle2.setTypeface(textViewBuildSubtitle2.getTypeface(), 1);
        textViewBuildSubtitle2.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard4.addView(textViewBuildSubtitle2);
        TextView textView2 = new TextView(this);
        textView2.setText("Finisce in cima a ogni conversazione, insieme a data, ora, lingua e modello del telefono - quelli li sa da s\u00e9. Resta su questo telefono: non viene preso dagli account n\u00e9 dalla rubrica.");
        textView2.setTextSize(12.5f);
        textView2.setTextColor(AppTheme.colorTextSecondary);
        textView2.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 10));
        linearLayoutBuildCard4.addView(textView2);
        linearLayoutBuildCard4.addView(AssistantToolsKt.buildSubtitle(this, "Nome e cognome"));
        // The personal details are read straight from "soway_deposito" under three keys: name,
        // preferred form of address and address. They are not read from AgentPrefs.
        String savedName = getSharedPreferences("soway_deposito", 0).getString("mio_nome", "");
        EditText etName = AssistantToolsKt.buildInputField(this, "Mario Rossi", savedName == null ? "" : savedName, 0, 12);
        linearLayoutBuildCard4.addView(etName);
        linearLayoutBuildCard4.addView(AssistantToolsKt.buildSubtitle(this, "Come vuoi che ti chiami"));
        String savedAppellativo = getSharedPreferences("soway_deposito", 0).getString("mio_appellativo", "");
        EditText etAppellativo = AssistantToolsKt.buildInputField(this, "Teo", savedAppellativo == null ? "" : savedAppellativo, 0, 12);
        linearLayoutBuildCard4.addView(etAppellativo);
        linearLayoutBuildCard4.addView(AssistantToolsKt.buildSubtitle(this, "Indirizzo (per meteo, distanze, orari)"));
        String savedIndirizzo = getSharedPreferences("soway_deposito", 0).getString("mio_indirizzo", "");
        EditText etIndirizzo = AssistantToolsKt.buildInputField(this, "Via e città", savedIndirizzo == null ? "" : savedIndirizzo, 0, 12);
        linearLayoutBuildCard4.addView(etIndirizzo);
        // One save action receives all three personal fields together.
        linearLayoutBuildCard4.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildPrimaryButton(this, "Salva", new ConfigActionTask(this, etName, etAppellativo, etIndirizzo))));
        // From here on, every card is added with 16 of top spacing to separate it from the one
        // above.
        scroll3.addView(linearLayoutBuildCard4, AssistantToolsKt.buildTopSpacedParams(this, 16));
        LinearLayout scroll4 = this.contentLayout;
        LinearLayout linearLayoutBuildCard5 = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle3 = new TextView(this);
        textViewBuildSubtitle3.setText("Porta SoWay su PC e browser");
        textViewBuildSubtitle3.setTextSize(17.0f);
        textViewBuildSubtitle3.setTypeface(textViewBuildSubtitle3.getTypeface(), 1);
        textViewBuildSubtitle3.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard5.addView(textViewBuildSubtitle3);
        TextView textView3 = new TextView(this);
        textView3.setText("Gli agenti sono lo stesso strumento su superfici diverse. Quello sul computer sa usare il terminale, i file e il Claude che hai gia' installato li'; quello nel browser vede le pagine che hai aperto. Si scaricano dalla pagina del tuo spazio, e si accoppiano con un codice come hai fatto col telefono.");
        textView3.setTextSize(12.5f);
        textView3.setTextColor(AppTheme.colorTextSecondary);
        textView3.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 10));
        linearLayoutBuildCard5.addView(textView3);
        // This card only shows text and a single button that opens the agents page.
        linearLayoutBuildCard5.addView(AssistantToolsKt.buildPrimaryButton(this, "Apri la pagina degli agenti", new ConfigActions(this, 5)));
        scroll4.addView(linearLayoutBuildCard5, AssistantToolsKt.buildTopSpacedParams(this, 16));
        LinearLayout scroll5 = this.contentLayout;
        LinearLayout linearLayoutBuildCard6 = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle4 = new TextView(this);
        textViewBuildSubtitle4.setText("Il centralino");
        textViewBuildSubtitle4.setTextSize(17.0f);
        textViewBuildSubtitle4.setTypeface(textViewBuildSubtitle4.getTypeface(), 1);
        textViewBuildSubtitle4.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard6.addView(textViewBuildSubtitle4);
        TextView textView4 = new TextView(this);
        textView4.setText("Una chat che non risponde: ascolta e passa la frase a quella giusta. Serve quando non ti ricordi quale parola sveglia cosa.");
        textView4.setTextSize(12.5f);
        textView4.setTextColor(AppTheme.colorTextSecondary);
        textView4.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 10));
        linearLayoutBuildCard6.addView(textView4);
        linearLayoutBuildCard6.addView(AssistantToolsKt.buildSubtitle(this, "Come si chiama (\u00e8 anche la parola che lo sveglia)"));
        // The switchboard name field starts from the helper's wake word, not from a preference
        // read here.
        EditText etSwitchName = AssistantToolsKt.buildInputField(this, "Centralino", AssistantHelpers.getWakeWord(this), 0, 12);
        linearLayoutBuildCard6.addView(etSwitchName);
        linearLayoutBuildCard6.addView(AssistantToolsKt.buildSubtitle(this, "Formula per cambiare chat"));
        // When no formula is stored, "innestati su" is used both as the default value and as the
        // placeholder.
        String savedFormula = getSharedPreferences("soway_deposito", 0).getString("formula_innesto", "innestati su");
        EditText etSwitchFormula = AssistantToolsKt.buildInputField(this, "innestati su", savedFormula == null ? "innestati su" : savedFormula, 0, 12);
        linearLayoutBuildCard6.addView(etSwitchFormula);
        TextView hintSwitch = new TextView(this);
        hintSwitch.setText("Esempio: \"innestati su Casa e accendi la luce\". La preposizione puo' cambiare, quello che conta e' la formula.");
        hintSwitch.setTextSize(12.0f);
        hintSwitch.setTextColor(AppTheme.colorTextSecondary);
        hintSwitch.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard6.addView(hintSwitch);
        // The switchboard is the chat with the fixed id "marvin". A null result drives the "not
        // created yet" status below.
        Chat mainChat = AssistantHelpers.findChatById(this, "marvin");
        // Looks for another chat already woken by the switchboard's word
        Iterator<Chat> it = AssistantHelpers.loadChats(this).iterator();
        // Ends up null when the loop runs out of chats, or holds the first chat whose wake word
        // clashes.
        Chat conflict;
        while (true) {
            if (!it.hasNext()) {
                conflict = null;
                break;
            }
            conflict = it.next();
            String id = conflict.id;
            String chatWord = conflict.wakeWord;
            // The switchboard chat itself and chats with a blank wake word can never clash, so
            // they are skipped.
            if ("marvin".equals(id) || StringsKt.isBlank(chatWord)) {
                continue;
            }
            // The clash check compares against the stored switchboard word, defaulting to
            // "Marvin". It does not use the name field shown above.
            String switchboardWord = getSharedPreferences("soway_deposito", 0).getString("parola_centralino", "Marvin");
            if (switchboardWord == null) {
                switchboardWord = "Marvin";
            }
            // The comparison ignores case. For example, a chat "Casa" with wake word "marvin"
            // clashes with the default "Marvin" and is kept in conflict.
            if (chatWord.equalsIgnoreCase(switchboardWord)) {
                break;
            }
        }
        TextView textViewBuildSubtitle5 = new TextView(this);
        String status;
        // The cases are checked in priority order: missing switchboard chat, then clash, then
        // blank word, then active.
        if (mainChat == null) {
            status = "Non ancora creato: serve almeno una chat con un modello.";
        } else {
            String mainWord = mainChat.wakeWord;
            // A clash outranks a blank word, so the warning names the clashing chat even if the
            // switchboard's own word is also empty.
            if (conflict != null) {
                status = "\u26a0 \"" + conflict.wakeWord + "\" sveglia gi\u00e0 la chat \"" + conflict.name + "\". Finch\u00e9 \u00e8 cos\u00ec il centralino resta muto: scegli un'altra parola.";
            } else if (StringsKt.isBlank(mainWord)) {
                status = "\u26a0 Il centralino non ha una parola: non lo sveglia nessuno.";
            } else {
                status = "Attivo: d\u00ec \"" + mainWord + "\" e poi quello che vuoi.";
            }
        }
        textViewBuildSubtitle5.setText(status);
        textViewBuildSubtitle5.setTextSize(12.5f);
        // The normal text colour is used only when there is no clash and the switchboard exists
        // with a non-blank word, which is exactly the "Attivo" case. Every other status uses the
        // error colour.
        textViewBuildSubtitle5.setTextColor((conflict == null && mainChat != null && mainChat.wakeWord != null && !StringsKt.isBlank(mainChat.wakeWord)) ? AppTheme.colorTextSecondary : AppTheme.colorError);
        textViewBuildSubtitle5.setPadding(0, AssistantToolsKt.dpToPx(this, 2), 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard6.addView(textViewBuildSubtitle5);
        // Save gets the formula and name fields; the trailing 0 selects the variant used for this
        // card.
        linearLayoutBuildCard6.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildPrimaryButton(this, "Salva", new ConfigSaveAction(this, etSwitchFormula, etSwitchName, 0))));
        TextView textViewBuildSubtitle6 = new TextView(this);
        textViewBuildSubtitle6.setText("Come ti sente");
        textViewBuildSubtitle6.setTextSize(15.0f);
        textViewBuildSubtitle6.setTypeface(textViewBuildSubtitle6.getTypeface(), 1);
        textViewBuildSubtitle6.setTextColor(AppTheme.colorText);
        textViewBuildSubtitle6.setPadding(0, AssistantToolsKt.dpToPx(this, 18), 0, AssistantToolsKt.dpToPx(this, 4));
        linearLayoutBuildCard6.addView(textViewBuildSubtitle6);
        TextView textViewBuildSubtitle7 = new TextView(this);
        textViewBuildSubtitle7.setText("Trascrivendo tutto, il telefono ascolta e scrive ogni cosa che sente, per ore: funziona, ma consuma e perde il microfono contro le altre app. Con un modello invece riconosce il SUONO di una parola sola, e la trascrizione parte dopo, per pochi secondi.");
        textViewBuildSubtitle7.setTextSize(12.5f);
        textViewBuildSubtitle7.setTextColor(AppTheme.colorTextSecondary);
        textViewBuildSubtitle7.setPadding(0, 0, 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard6.addView(textViewBuildSubtitle7);
        // The stored wake mode is either blank (continuous transcription), "mia", "mia:" followed
        // by a learned word, or a key of the preset map. It is null-coalesced to blank.
        String stringOrNull = getSharedPreferences("soway_deposito", 0).getString("modello_sveglia", "");
        if (stringOrNull == null) {
            stringOrNull = "";
        }
        TextView textViewBuildSubtitle8 = new TextView(this);
        if (StringsKt.isBlank(stringOrNull)) {
            textViewBuildSubtitle8.setText("Adesso: trascrizione continua");
        } else {
            StringBuilder sb = new StringBuilder("Adesso: \"");
            // The prefix test must come before the exact "mia" test only for clarity; "mia" alone
            // does not start with "mia:". For example, "mia:ciao" is shown as "ciao".
            if (StringsKt.startsWith(stringOrNull, "mia:", false)) {
                stringOrNull = StringsKt.removePrefix(stringOrNull, "mia:");
            } else if (stringOrNull.equals("mia")) {
                stringOrNull = "le tue parole";
            } else {
                // Preset keys are shown with their label from the map. An unknown key is shown
                // unchanged.
                String presetLabel = (String) WakeWordDetector.WAKE_WORDS.get(stringOrNull);
                if (presetLabel != null) {
                    stringOrNull = presetLabel;
                }
            }
            sb.append(stringOrNull);
            sb.append("\" dal suono");
            textViewBuildSubtitle8.setText(sb.toString());
        }
        textViewBuildSubtitle8.setTextSize(13.0f);
        textViewBuildSubtitle8.setTextColor(AppTheme.colorText);
        textViewBuildSubtitle8.setPadding(0, 0, 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard6.addView(textViewBuildSubtitle8);
        // The learned words drive three things: the picker options, the "all together" entry and
        // the training button label.
        List<LearnedWord> list = SowayUtils.loadLearnedWords(this);
        // The option list starts with the blank key, which means continuous transcription, so that
        // choice is always first.
        List listM = CollectionsKt.listOf(new kotlin.Pair("", "Trascrizione continua (come prima)"));
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (LearnedWord learnedWord : list) {
            // Each learned word becomes a "mia:"-prefixed key, which matches the prefix handling
            // in the status text above.
            arrayList.add(new kotlin.Pair("mia:" + learnedWord.parola, "\"" + learnedWord.parola + "\" \u2014 la tua, imparata qui"));
        }
        ArrayList optionsSelected = (ArrayList) CollectionsKt.plus(listM, arrayList);
        List options;
        // The "mia" entry, meaning all learned words at once, is offered only when there are at
        // least two. With one word it would duplicate that word's own entry.
        if (list.size() > 1) {
            options = CollectionsKt.listOf(new kotlin.Pair("mia", "Tutte le tue " + list.size() + " insieme"));
        } else {
            options = EmptyList.INSTANCE;
        }
        // The order so far is blank, then each learned word, then the optional "mia". For example,
        // learned words ciao and ehi give keys "", "mia:ciao", "mia:ehi", "mia".
        ArrayList optionsWithMine = (ArrayList) CollectionsKt.plus(optionsSelected, options);
        // WAKE_WORDS is a LinkedHashMap, so the presets are appended in their insertion order,
        // after the user's own words.
        LinkedHashMap map = WakeWordDetector.WAKE_WORDS;
        ArrayList arrayList2 = new ArrayList(map.size());
        Iterator it2 = map.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            arrayList2.add(new kotlin.Pair(entry.getKey(), entry.getValue()));
        }
        ArrayList optionsAll = (ArrayList) CollectionsKt.plus(optionsWithMine, arrayList2);
        // The picker receives the combined key and label pairs. Option 13 selects which task
        // variant handles the choice.
        linearLayoutBuildCard6.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildPrimaryButton(this, "Scegli come svegliarlo", new ActionTask2(this, 13, optionsAll))));
        TextView hintTrain = new TextView(this);
        hintTrain.setText("Quelle pronte sono addestrate su voci sintetiche: funzionano, ma su una voce qualsiasi. La tua la impara da te, in questa stanza, e non esce dal telefono.");
        hintTrain.setTextSize(12.0f);
        hintTrain.setTextColor(AppTheme.colorTextSecondary);
        hintTrain.setPadding(0, AssistantToolsKt.dpToPx(this, 6), 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard6.addView(hintTrain);
        String trainLabel;
        // The button label changes with the count, e.g. "Le tue parole (2)" once two words are
        // learned.
        if (list.isEmpty()) {
            trainLabel = "Insegnagli la tua parola";
        } else {
            trainLabel = "Le tue parole (" + list.size() + ")";
        }
        // The training screen is reached through ConfigActions variant 4.
        linearLayoutBuildCard6.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildOutlineButton(this, trainLabel, AppTheme.colorPrimary, new ConfigActions(this, 4))));
        scroll5.addView(linearLayoutBuildCard6, AssistantToolsKt.buildTopSpacedParams(this, 16));
        LinearLayout scroll6 = this.contentLayout;
        LinearLayout linearLayoutBuildCard7 = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle9 = new TextView(this);
        textViewBuildSubtitle9.setText("Con che voce parla");
        textViewBuildSubtitle9.setTextSize(17.0f);
        textViewBuildSubtitle9.setTypeface(textViewBuildSubtitle9.getTypeface(), 1);
        textViewBuildSubtitle9.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard7.addView(textViewBuildSubtitle9);
        TextView textView5 = new TextView(this);
        textView5.setText("Le voci installate su questo telefono. Quelle di qualita' alta suonano meglio ma alcune hanno bisogno della rete: se l'assistente deve rispondere anche senza linea, scegline una che non la chiede.");
        textView5.setTextSize(12.5f);
        textView5.setTextColor(AppTheme.colorTextSecondary);
        textView5.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 8));
        linearLayoutBuildCard7.addView(textView5);
        Switch switchXttsSwitch = new Switch(this);
        switchXttsSwitch.setText("Voce dal server (XTTS) invece che dal telefono");
        switchXttsSwitch.setTextSize(14.0f);
        switchXttsSwitch.setTextColor(AppTheme.colorText);
        // The switch starts from the stored server-voice flag, which defaults to off.
        switchXttsSwitch.setChecked(getSharedPreferences("soway_deposito", 0).getBoolean("voce_dal_server", false));
        switchXttsSwitch.setPadding(0, AssistantToolsKt.dpToPx(this, 6), 0, AssistantToolsKt.dpToPx(this, 2));
        // The listener is attached after setChecked, so the initial state set above does not fire
        // it.
        switchXttsSwitch.setOnCheckedChangeListener(new VoiceSwitchListener(this, 1));
        linearLayoutBuildCard7.addView(switchXttsSwitch);
        TextView textViewBuildSubtitle10 = new TextView(this);
        textViewBuildSubtitle10.setText("Se il server non risponde si torna al telefono da solo, senza dire niente: una voce diversa dal solito e' meglio di un assistente muto.");
        textViewBuildSubtitle10.setTextSize(12.0f);
        textViewBuildSubtitle10.setTextColor(AppTheme.colorTextSecondary);
        textViewBuildSubtitle10.setPadding(0, 0, 0, AssistantToolsKt.dpToPx(this, 6));
        linearLayoutBuildCard7.addView(textViewBuildSubtitle10);
        String savedBridgeUrl = getSharedPreferences("soway_deposito", 0).getString("ponte_voce", "");
        EditText etBridgeUrl = AssistantToolsKt.buildInputField(this, "http://192.168.1.51:8099", StringsKt.trimEnd(StringsKt.trim(savedBridgeUrl == null ? "" : savedBridgeUrl).toString(), new char[] {'/'}), 16, 8);
        linearLayoutBuildCard7.addView(etBridgeUrl);
        String savedBridgeSpeaker = getSharedPreferences("soway_deposito", 0).getString("voce_del_ponte", "");
        EditText etBridgeSpeaker = AssistantToolsKt.buildInputField(this, "nome della voce (vuoto = quella predefinita)", StringsKt.trim(savedBridgeSpeaker == null ? "" : savedBridgeSpeaker).toString(), 0, 12);
        linearLayoutBuildCard7.addView(etBridgeSpeaker);
        // Save and test both receive the same URL and speaker fields; variants 1 and 2 pick the
        // behaviour.
        Button btnSaveBridge = AssistantToolsKt.buildPrimaryButton(this, "Salva il ponte", new ConfigSaveAction(this, etBridgeUrl, etBridgeSpeaker, 1));
        // The test button uses the values currently typed in the fields, which may not be saved
        // yet.
        Button viewBuildOutlineButton = AssistantToolsKt.buildOutlineButton(this, "Prova", AppTheme.colorPrimary, new ConfigSaveAction(this, etBridgeUrl, etBridgeSpeaker, 2));
        linearLayoutBuildCard7.addView(AssistantToolsKt.buildHorizontalRow(this, btnSaveBridge, viewBuildOutlineButton), AssistantToolsKt.buildTopSpacedParams(this, 6));
        TextView textViewBuildSubtitle11 = new TextView(this);
        textViewBuildSubtitle11.setText("Le voci del telefono");
        textViewBuildSubtitle11.setTextSize(15.0f);
        textViewBuildSubtitle11.setTypeface(textViewBuildSubtitle11.getTypeface(), 1);
        textViewBuildSubtitle11.setTextColor(AppTheme.colorText);
        textViewBuildSubtitle11.setPadding(0, AssistantToolsKt.dpToPx(this, 14), 0, AssistantToolsKt.dpToPx(this, 4));
        linearLayoutBuildCard7.addView(textViewBuildSubtitle11);
        // A blank choice means the system voice, as the label below shows.
        String stringOrDefault = getSharedPreferences("soway_deposito", 0).getString("voce_scelta", "");
        String chosenVoice = stringOrDefault == null ? "" : stringOrDefault;
        TextView textViewBuildSubtitle12 = new TextView(this);
        // The label shows the raw stored voice name, or a fixed phrase when it is blank.
        textViewBuildSubtitle12.setText(StringsKt.isBlank(chosenVoice) ? "quella di sistema" : chosenVoice);
        textViewBuildSubtitle12.setTextSize(13.0f);
        textViewBuildSubtitle12.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard7.addView(textViewBuildSubtitle12);
        // The three phone-voice buttons share ConfigActions and differ only by variant 0, 1 and 2.
        Button btnPick = AssistantToolsKt.buildPrimaryButton(this, "Scegli la voce", new ConfigActions(this, 0));
        Button btnType = AssistantToolsKt.buildOutlineButton(this, "Prova", AppTheme.colorPrimary, new ConfigActions(this, 1));
        Button viewBuildOutlineButton2 = AssistantToolsKt.buildOutlineButton(this, "Sistema", AppTheme.colorPrimary, new ConfigActions(this, 2));
        linearLayoutBuildCard7.addView(AssistantToolsKt.buildHorizontalRow(this, btnPick, btnType, viewBuildOutlineButton2), AssistantToolsKt.buildTopSpacedParams(this, 10));
        scroll6.addView(linearLayoutBuildCard7, AssistantToolsKt.buildTopSpacedParams(this, 16));
        LinearLayout scroll7 = this.contentLayout;
        LinearLayout linearLayoutBuildCard8 = AssistantToolsKt.buildCard(this);
        TextView textViewBuildSubtitle13 = new TextView(this);
        textViewBuildSubtitle13.setText("Modalit\u00e0 debug della voce");
        textViewBuildSubtitle13.setTextSize(17.0f);
        textViewBuildSubtitle13.setTypeface(textViewBuildSubtitle13.getTypeface(), 1);
        textViewBuildSubtitle13.setTextColor(AppTheme.colorText);
        linearLayoutBuildCard8.addView(textViewBuildSubtitle13);
        TextView textView6 = new TextView(this);
        textView6.setText("Accesa, la bolla mostra un riquadro con quello che il microfono sta sentendo. Serve quando la parola di sveglia non scatta: le cause sono tre e da fuori sembrano uguali - il microfono non ascolta, ascolta ma trascrive un'altra cosa, oppure trascrive giusto e non la riconosciamo noi. Il riquadro dice quale.");
        textView6.setTextSize(12.5f);
        textView6.setTextColor(AppTheme.colorTextSecondary);
        textView6.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, AssistantToolsKt.dpToPx(this, 10));
        linearLayoutBuildCard8.addView(textView6);
        // The debug flag is read once here. Both the status label and the toggle button are built
        // from this snapshot.
        boolean debugOn = getSharedPreferences("soway_deposito", 0).getBoolean("debug_voce", false);
        TextView textViewBuildSubtitle14 = new TextView(this);
        textViewBuildSubtitle14.setText(debugOn ? "accesa" : "spenta");
        textViewBuildSubtitle14.setTextSize(13.0f);
        textViewBuildSubtitle14.setTextColor(debugOn ? AppTheme.colorSuccess : AppTheme.colorTextSecondary);
        linearLayoutBuildCard8.addView(textViewBuildSubtitle14);
        linearLayoutBuildCard8.addView(AssistantToolsKt.buildSubtitle(this, "Secondi di trascrizione da tenere in vista"));
        // Seconds default to 30 when not stored. The int is turned into text for the field.
        EditText etDebugSeconds = AssistantToolsKt.buildInputField(this, "30", String.valueOf(getSharedPreferences("soway_deposito", 0).getInt("debug_secondi", 30)), 2, 8);
        linearLayoutBuildCard8.addView(etDebugSeconds);
        // The toggle captures the state read at build time, so its action receives the state
        // before the switch, and its label says the opposite of the current state.
        Button btnToggle = AssistantToolsKt.buildPrimaryButton(this, debugOn ? "Spegni" : "Accendi", new ConfigAction(0, this, etDebugSeconds, debugOn));
        // Saving the seconds is separate from toggling, so changing the number alone does not
        // switch debug on.
        Button viewBuildOutlineButton3 = AssistantToolsKt.buildOutlineButton(this, "Salva i secondi", AppTheme.colorPrimary, new DebugSettingsAction(this, etDebugSeconds, 0));
        linearLayoutBuildCard8.addView(AssistantToolsKt.buildHorizontalRow(this, btnToggle, viewBuildOutlineButton3), AssistantToolsKt.buildTopSpacedParams(this, 12));
        scroll7.addView(linearLayoutBuildCard8, AssistantToolsKt.buildTopSpacedParams(this, 16));
    }

    /**
     * Adds a label, a model field and a picker button for one content type to the given card, and
     * returns the field so the caller can pass it to the save action.
     */
    public static final EditText addProviderRow(LinearLayout $this$addProviderRow, ConfigActivity configActivity, EditText etEndpoint, EditText etKey, String label, String modelPlaceholder, ContentType type, Function1 onModels, String verbPhrase) {
        $this$addProviderRow.addView(AssistantToolsKt.buildSubtitle(configActivity, label));
        SharedPreferences sharedPreferences = configActivity.getSharedPreferences("soway_deposito", 0);
        // Locale.ROOT keeps the key independent of the device language. For example, AUDIO always
        // gives "modello_audio", even under locales with special casing rules.
        String lowerCase = type.name().toLowerCase(Locale.ROOT);
        String savedModel = sharedPreferences.getString("modello_" + lowerCase, "");
        // A blank stored value leaves the field empty, which the row label presents as "same as
        // text".
        EditText etModel = AssistantToolsKt.buildInputField(configActivity, modelPlaceholder, savedModel != null ? savedModel : "", 0, 12);
        $this$addProviderRow.addView(etModel);
        // The picker reads the shared endpoint and key fields when pressed and gets the callback
        // that handles the model list. The verb phrase appears both in the button text and in the
        // task.
        $this$addProviderRow.addView(AssistantToolsKt.buildOutlineButton(configActivity, "Scegli fra quelli che " + verbPhrase, AppTheme.colorPrimary, new MultiActionTask(etEndpoint, configActivity, etKey, onModels, verbPhrase, etModel, 2)), AssistantToolsKt.buildTopSpacedParams(configActivity, 6));
        // Only the model field is returned; the label and button stay owned by the card.
        return etModel;
    }

}
