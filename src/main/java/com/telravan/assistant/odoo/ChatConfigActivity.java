/*
 * Builds and runs the settings screen that creates a new chat or edits an existing one. onCreate
 * loads the chat named by the intent's "chat" extra, or starts one from the stored defaults. It
 * then sets container and calls buildForm, which clears the container and rebuilds every view from
 * config. The edited values stay in the views and in a local source set until the save button's
 * ChatSaveTask collects them. Picking an icon (result code 55) writes a cropped PNG, saves the
 * chat and rebuilds the form, and picking headphones may first go through the Bluetooth permission
 * request with code 88.
 */
package com.telravan.assistant.odoo;


import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionTask2;
import app.ui.AgentPrefs;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.AssistantToolsKt;
import app.ui.Chat;
import app.ui.ChatConfigAction;
import app.ui.ChatSaveTask;
import app.ui.ChatTask;
import app.ui.Connection;
import app.ui.DialogClickHandler;
import app.ui.MultiActionTask;
import app.ui.ToggleListener;
import app.ui.ToolsLoader;

import filters.ModelCapabilityFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;


public final class ChatConfigActivity extends Activity {
    /**
     * Vertical layout that holds every form view; onCreate assigns it before the first buildForm,
     * and each method here checks it for null and throws if it is still unset.
     */
    public LinearLayout container;
    /**
     * Stays true unless onCreate finds an existing chat. It chooses the page title and the save
     * button's label, hides the per-connection tool summaries, and lets saveConfig keep an unnamed
     * chat unsaved.
     */
    public boolean creating = true;
    /**
     * Replaced in onCreate by the chat the intent names, or by a new one with the default settings.
     */
    public Chat config = new Chat(null, "", null, null, null, null, null, null, 0.0d, 0, null, 1048573);
    /**
     * Keyed by connection id; buildForm uses the size of the stored list as the total shown in a
     * connection's tool summary, and shows "?" or omits the count when the id has no entry.
     */
    public final HashMap modelsByConnection = new HashMap();

    public static final int defaultMode;

    static {
        defaultMode = 0;
    }

    /**
     * Adds a labelled model field for one capability (audio, images or video) plus a button
     * labelled "Scegli fra quelli che " + capability, e.g. "Scegli fra quelli che sentono". The
     * button's task gets the endpoint and key field views themselves, not their text, together
     * with the capability filter and the new field. The returned field is handed to ChatSaveTask
     * by buildForm.
     */
    public static final EditText addModelField(final ChatConfigActivity activity, final EditText endpointField, final EditText keyField, String label, String value, Function1 filter, String capability) {
        LinearLayout linearLayout = activity.container;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout.addView(AssistantToolsKt.buildSubtitle(activity, label));
        // The hint says an empty field means the text model is used for this capability.
        final EditText modelField = AssistantToolsKt.buildInputField(activity, "vuoto = come il testo", value, 0, 12);
        ViewGroup viewGroup = activity.container;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup.addView(modelField);
        ViewGroup viewGroup2 = activity.container;
        if (viewGroup2 != null) {
            // Spacing of 6 keeps the picker button close to the field it fills.
            viewGroup2.addView(AssistantToolsKt.buildOutlineButton(activity, "Scegli fra quelli che ".concat(capability), AppTheme.colorPrimary, new MultiActionTask(endpointField, activity, keyField, filter, capability, modelField, 0)), AssistantToolsKt.buildTopSpacedParams(activity, 6));
            return modelField;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dentro");
        throw null;
    }

    /**
     * Rebuilds the whole form from config and the stored connections, so it can be called again
     * after config changes (as onActivityResult does) without duplicating views.
     */
    public final void buildForm() {
        LinearLayout linearLayout = this.container;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // Clearing first is what makes a repeated call replace the form instead of appending a
        // second copy.
        linearLayout.removeAllViews();
        List<Connection> connections = AssistantHelpers.loadConnections(this);
        ArrayList arrayList = new ArrayList();
        for (Connection connection : connections) {
            // A connection is offered only if both its active flag and isActive() are true; a
            // connection named in config.sources that fails either test gets no checkbox.
            if (connection.active && connection.isActive()) {
                arrayList.add(connection);
            }
        }
        LinearLayout linearLayout2 = this.container;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout2.addView(AssistantToolsKt.buildSubtitle(this, "Nome della chat"));
        final EditText nameField = AssistantToolsKt.buildInputField(this, "Es. Il blog, La palestra, Ricerche", this.config.name, 0, 12);
        LinearLayout linearLayout3 = this.container;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout3.addView(nameField);
        LinearLayout linearLayout4 = this.container;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout4.addView(AssistantToolsKt.buildSectionTitle(this, "Da dove prende gli strumenti"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup = this.container;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup.addView(AssistantToolsKt.buildDescription(this, "Scegli una o piu' connessioni. Gli strumenti di tutte finiscono in questa chat."));
        // With no usable connection the form still continues; only a red notice replaces the
        // checkbox list.
        if (arrayList.isEmpty()) {
            ViewGroup viewGroup2 = this.container;
            if (viewGroup2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            TextView textView = new TextView(this);
            textView.setText("Nessuna connessione collegata. Aggiungine una dalla sezione Connessioni.");
            textView.setTextSize(13.5f);
            textView.setTextColor(AppTheme.colorError);
            viewGroup2.addView(textView);
        }
        // Working copy of the chat's sources: each checkbox's ToggleListener gets this set, and
        // the same set is passed to ChatSaveTask. config.sources is not modified while the form is
        // being edited.
        final HashSet hashSet = new HashSet(this.config.sources);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            final Connection connection2 = (Connection) it.next();
            String connectionId = connection2.id;
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(connection2.name + "  ·  " + connection2.type.label());
            checkBox.setTextSize(15.0f);
            checkBox.setTextColor(AppTheme.colorText);
            // Boxes start checked for connections already in the source set, matched by connection
            // id.
            checkBox.setChecked(hashSet.contains(connectionId));
            checkBox.setOnCheckedChangeListener(new ToggleListener(hashSet, connection2, this, 0));
            ViewGroup viewGroup3 = this.container;
            if (viewGroup3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dentro");
                throw null;
            }
            viewGroup3.addView(checkBox);
            // The per-connection tool summary is shown only when editing an existing chat
            if (hashSet.contains(connectionId) && !this.creating) {
                ViewGroup viewGroup4 = this.container;
                if (viewGroup4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dentro");
                    throw null;
                }
                LinearLayout linearLayout5 = new LinearLayout(this);
                linearLayout5.setOrientation(LinearLayout.VERTICAL);
                linearLayout5.setBackground(AssistantToolsKt.buildRoundedBackground(this, AppTheme.colorSurface, 10, null));
                linearLayout5.setPadding(AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 10), AssistantToolsKt.dpToPx(this, 12), AssistantToolsKt.dpToPx(this, 10));
                String connectionName = connection2.name;
                // The summary has three forms. With no tool selection and no known count it reads
                // "Tutti gli strumenti di Blog". With no selection but a stored list of 12 it
                // reads "Tutti i 12 strumenti di Blog". With 3 chosen tools and no known count it
                // reads "3 strumenti scelti su ?".
                Set chosenTools = AssistantHelpers.toolsForSource(this.config, connectionId);
                List list = (List) this.modelsByConnection.get(connectionId);
                Integer toolCount = list != null ? Integer.valueOf(list.size()) : null;
                TextView textView2 = new TextView(this);
                String summary = chosenTools == null && toolCount == null ? "Tutti gli strumenti di " + connectionName : chosenTools == null ? "Tutti i " + toolCount + " strumenti di " + connectionName : chosenTools.size() + " strumenti scelti su " + (toolCount != null ? toolCount : "?");
                textView2.setText(summary);
                textView2.setTextSize(13.0f);
                textView2.setTextColor(AppTheme.colorText);
                linearLayout5.addView(textView2);
                // Each selected connection gets its own "Scegli quali" button, whose ToolsLoader
                // receives that connection.
                linearLayout5.addView(AssistantToolsKt.buildOutlineButton(this, "Scegli quali", AppTheme.colorPrimary, new ToolsLoader(this, connection2, 0)), AssistantToolsKt.buildTopSpacedParams(this, 6));
                viewGroup4.addView(linearLayout5, AssistantToolsKt.buildTopSpacedParams(this, 2));
            }
        }
        LinearLayout linearLayout6 = this.container;
        if (linearLayout6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        linearLayout6.addView(AssistantToolsKt.buildSectionTitle(this, "Come deve comportarsi"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup5 = this.container;
        if (viewGroup5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup5.addView(AssistantToolsKt.buildDescription(this, "Le istruzioni che questa chat riceve sempre. Chi e', con che tono risponde, cosa deve o non deve fare."));
        final EditText personaField = AssistantToolsKt.buildInputField(this, "Es. Sei l'assistente del blog. Scrivi in italiano, tono diretto…", this.config.persona, 0, 4);
        ViewGroup viewGroup6 = this.container;
        if (viewGroup6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup6.addView(personaField);
        ViewGroup viewGroup7 = this.container;
        if (viewGroup7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup7.addView(AssistantToolsKt.buildSectionTitle(this, "Con che cervello ragiona"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup8 = this.container;
        if (viewGroup8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup8.addView(AssistantToolsKt.buildDescription(this, "Endpoint compatibile OpenAI e modello. Ogni chat puo' avere il suo: una che deve solo rispondere non ha bisogno dello stesso di una che ragiona."));
        ViewGroup viewGroup9 = this.container;
        if (viewGroup9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup9.addView(AssistantToolsKt.buildSubtitle(this, "Endpoint"));
        // Endpoint, key and model fields are kept in locals because the provider, model-list and
        // save buttons below take the views themselves.
        final EditText endpointField = AssistantToolsKt.buildInputField(this, "https://api.groq.com/openai/v1", this.config.endpoint, 16, 8);
        ViewGroup viewGroup10 = this.container;
        if (viewGroup10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup10.addView(endpointField);
        ViewGroup viewGroup11 = this.container;
        if (viewGroup11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup11.addView(AssistantToolsKt.buildSubtitle(this, "Chiave"));
        final EditText keyField = AssistantToolsKt.buildInputField(this, "gsk-… / sk-…", this.config.apiKey, 129, 8);
        ViewGroup viewGroup12 = this.container;
        if (viewGroup12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup12.addView(keyField);
        ViewGroup viewGroup13 = this.container;
        if (viewGroup13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup13.addView(AssistantToolsKt.buildSubtitle(this, "Modello"));
        final EditText modelField = AssistantToolsKt.buildInputField(this, "openai/gpt-oss-120b", this.config.model, 0, 12);
        ViewGroup viewGroup14 = this.container;
        if (viewGroup14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup14.addView(modelField);
        ViewGroup viewGroup15 = this.container;
        if (viewGroup15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // The provider button gets the endpoint field so it can act on that field.
        viewGroup15.addView(AssistantToolsKt.buildOutlineButton(this, "Scegli il fornitore", AppTheme.colorPrimary, new ActionTask2(this, 7, endpointField)), AssistantToolsKt.buildTopSpacedParams(this, 8));
        ViewGroup viewGroup16 = this.container;
        if (viewGroup16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // The model-list button gets the endpoint, key and model fields together.
        viewGroup16.addView(AssistantToolsKt.buildOutlineButton(this, "Vedi i modelli dell'endpoint", AppTheme.colorPrimary, new ChatTask(endpointField, keyField, this, modelField, 7)), AssistantToolsKt.buildTopSpacedParams(this, 8));
        ViewGroup viewGroup17 = this.container;
        if (viewGroup17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup17.addView(AssistantToolsKt.buildSectionTitle(this, "E per audio, immagini e video"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup18 = this.container;
        if (viewGroup18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup18.addView(AssistantToolsKt.buildDescription(this, "Lascia vuoto per usare lo stesso del testo. Servono quando questa chat deve sentire una registrazione, guardare una foto o un video: sono capacita' che non tutti i modelli hanno, e si pagano diverse."));
        // Each media model uses a different ModelCapabilityFilter argument and capability phrase,
        // so the three picker buttons offer different model lists.
        EditText audioModelField = addModelField(this, endpointField, keyField, "Modello per l'audio", this.config.audioModel, new ModelCapabilityFilter(8), "sentono");
        EditText imageModelField = addModelField(this, endpointField, keyField, "Modello per le immagini", this.config.imageModel, new ModelCapabilityFilter(9), "vedono le immagini");
        EditText videoModelField = addModelField(this, endpointField, keyField, "Modello per il video", this.config.videoModel, new ModelCapabilityFilter(10), "vedono i video");
        ViewGroup viewGroup19 = this.container;
        if (viewGroup19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup19.addView(AssistantToolsKt.buildDescription(this, "In videochiamata non mandiamo un video ma dei fotogrammi in fila: i modelli vedono immagini, e trenta al secondo sarebbero trenta immagini quasi uguali da pagare. Quanti ne mandi e ogni quanto li prendi dicono insieme quanto indietro guarda: 4 fotogrammi ogni 1000 ms sono gli ultimi 4 secondi; 4 ogni 250 ms sono l'ultimo secondo, ma piu' fitto."), AssistantToolsKt.buildTopSpacedParams(this, 8));
        ViewGroup viewGroup20 = this.container;
        if (viewGroup20 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // Frame count and interval are shown with String.valueOf, so a stored 0 appears as "0"
        // rather than an empty field.
        final EditText frameCountField = AssistantToolsKt.buildInputField(this, "Quanti fotogrammi per turno (consigliato 4)", String.valueOf(this.config.videoFrameCount), 2, 8);
        viewGroup20.addView(frameCountField, AssistantToolsKt.buildTopSpacedParams(this, 6));
        ViewGroup viewGroup21 = this.container;
        if (viewGroup21 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        final EditText frameIntervalField = AssistantToolsKt.buildInputField(this, "Uno ogni quanti millisecondi (consigliato 1000)", String.valueOf(this.config.videoIntervalMs), 2, 8);
        viewGroup21.addView(frameIntervalField, AssistantToolsKt.buildTopSpacedParams(this, 6));
        // A negative temperature means "not set": the field stays empty
        double temperature = this.config.temperature;
        final EditText temperatureField = AssistantToolsKt.buildInputField(this, "Temperatura (vuoto = decide il server)", temperature >= 0.0d ? String.valueOf(temperature) : "", 8194, 8);
        ViewGroup viewGroup22 = this.container;
        if (viewGroup22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup22.addView(temperatureField, AssistantToolsKt.buildTopSpacedParams(this, 8));
        int maxTokens = this.config.maxTokens;
        // A cap of zero or less shows as an empty field, which the hint describes as no limit on
        // the reply's tokens.
        final EditText maxTokensField = AssistantToolsKt.buildInputField(this, "Tetto ai token della risposta (vuoto = nessuno)", maxTokens > 0 ? String.valueOf(maxTokens) : "", 2, 8);
        ViewGroup viewGroup23 = this.container;
        if (viewGroup23 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup23.addView(maxTokensField, AssistantToolsKt.buildTopSpacedParams(this, 8));
        ViewGroup viewGroup24 = this.container;
        if (viewGroup24 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup24.addView(AssistantToolsKt.buildSectionTitle(this, "Come la svegli"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup25 = this.container;
        if (viewGroup25 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // The description says a wake word or headset given to this chat is removed from any other
        // chat.
        viewGroup25.addView(AssistantToolsKt.buildDescription(this, "Una parola detta a voce, e un paio di cuffie i cui tasti la comandano. Valgono per questa chat sola: se le assegni a un'altra, a questa vengono tolte."));
        ViewGroup viewGroup26 = this.container;
        if (viewGroup26 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup26.addView(AssistantToolsKt.buildSubtitle(this, "Parola di sveglia"));
        // Starts from config.wakeWord; for the chat with id "marvin", saveConfig also makes the
        // chat's name the global wake word.
        final EditText wakeWordField = AssistantToolsKt.buildInputField(this, "Es. soway, blog, palestra", this.config.wakeWord, 0, 12);
        ViewGroup viewGroup27 = this.container;
        if (viewGroup27 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup27.addView(wakeWordField);
        ViewGroup viewGroup28 = this.container;
        if (viewGroup28 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup28.addView(AssistantToolsKt.buildSectionTitle(this, "La sua faccia"), AssistantToolsKt.buildTopSpacedParams(this, 18));
        ViewGroup viewGroup29 = this.container;
        if (viewGroup29 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup29.addView(AssistantToolsKt.buildDescription(this, "L'immagine che si vede dentro la bolla che galleggia. Senza, compare l'iniziale del nome. Viene ritagliata al centro e rimpicciolita: una foto della galleria va benissimo."));
        ViewGroup viewGroup30 = this.container;
        if (viewGroup30 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        // The button reads "Cambia immagine" once config.icon is non-blank. After onActivityResult
        // stores a new icon and rebuilds the form, the label switches.
        String iconButtonText = StringsKt.isBlank(this.config.icon) ? "Scegli un'immagine" : "Cambia immagine";
        ChatConfigAction chatConfigAction = new ChatConfigAction(this, 1);
        // The two buttons use ChatConfigAction with arguments 1 and 2, and the headphone row below
        // uses 3 and 0.
        viewGroup30.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildOutlineButton(this, iconButtonText, AppTheme.colorPrimary, chatConfigAction), AssistantToolsKt.buildOutlineButton(this, "Togli", AppTheme.colorError, new ChatConfigAction(this, 2))), AssistantToolsKt.buildTopSpacedParams(this, 6));
        ViewGroup viewGroup31 = this.container;
        if (viewGroup31 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup31.addView(AssistantToolsKt.buildSubtitle(this, "Cuffie Bluetooth"));
        ViewGroup viewGroup32 = this.container;
        if (viewGroup32 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        TextView textView3 = new TextView(this);
        // A blank device name shows "Nessuna" in the secondary colour; otherwise name and MAC
        // appear, e.g. "Cuffie  (AA:BB:CC:DD:EE:FF)".
        textView3.setText(StringsKt.isBlank(this.config.bluetoothName) ? "Nessuna" : this.config.bluetoothName + "  (" + this.config.bluetoothMac + ")");
        textView3.setTextSize(14.0f);
        textView3.setTextColor(StringsKt.isBlank(this.config.bluetoothName) ? AppTheme.colorTextSecondary : AppTheme.colorText);
        textView3.setPadding(0, AssistantToolsKt.dpToPx(this, 4), 0, 0);
        viewGroup32.addView(textView3);
        ViewGroup viewGroup33 = this.container;
        if (viewGroup33 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
        viewGroup33.addView(AssistantToolsKt.buildHorizontalRow(this, AssistantToolsKt.buildOutlineButton(this, "Scegli le cuffie", AppTheme.colorPrimary, new ChatConfigAction(this, 3)), AssistantToolsKt.buildOutlineButton(this, "Togli", AppTheme.colorError, new ChatConfigAction(this, 0))), AssistantToolsKt.buildTopSpacedParams(this, 8));
        LinearLayout linearLayout7 = this.container;
        if (linearLayout7 != null) {
            // ChatSaveTask receives every input view and the working source set, so it reads the
            // current on-screen values, not config. The label is "Crea la chat" while creating and
            // "Salva" otherwise.
            linearLayout7.addView(AssistantToolsKt.buildPrimaryButton(this, this.creating ? "Crea la chat" : "Salva", new ChatSaveTask(nameField, this, hashSet, personaField, endpointField, keyField, modelField, audioModelField, imageModelField, videoModelField, frameCountField, frameIntervalField, temperatureField, maxTokensField, wakeWordField)), AssistantToolsKt.buildTopSpacedParams(this, 22));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dentro");
            throw null;
        }
    }

    /**
     * Persists the chat and only then makes it the in-memory config; a chat still being created
     * and not yet named stays in memory until "Crea la chat". For the chat with id "marvin"
     * the global wake word follows the chat name. The case-insensitive check skips the write when
     * the two differ only in case.
     */
    public final void saveConfig(Chat chat) {
        if (!this.creating || !chat.name.isEmpty()) AssistantHelpers.saveChat(this, chat);
        String name = chat.name;
        this.config = chat;
        if (Intrinsics.areEqual(chat.id, "marvin")) {
            if (!AssistantHelpers.getWakeWord(this).equalsIgnoreCase(name)) {
                AssistantHelpers.setWakeWord(this, name);
            }
        }
    }

    /**
     * Lists the phone's bonded Bluetooth devices in a dialog. Before that it may have to ask for
     * the permission, and it stops with a toast when the adapter is missing or turned off.
     */
    public final void pickHeadphones() {
        // The result of this request arrives in onRequestPermissionsResult with code 88
        if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
            // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older versions skip
            // straight to the adapter; here the method stops and is run again from
            // onRequestPermissionsResult if the user grants it.
            requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 88);
            return;
        }
        Object systemService = getSystemService("bluetooth");
        // A failed cast or missing service gives a null adapter, which is reported as a phone
        // without Bluetooth.
        BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (adapter == null) {
            AssistantToolsKt.showToast(this, "Questo telefono non ha il Bluetooth");
            return;
        }
        if (!adapter.isEnabled()) {
            AssistantToolsKt.showToast(this, "Accendi il Bluetooth e riprova");
            return;
        }
        List<BluetoothDevice> pairedDevices;
        try {
            // getBondedDevices can throw when the permission is missing. The catch shows a toast
            // and uses an empty list, so the no-devices toast below follows as well.
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            pairedDevices = bondedDevices != null ? new ArrayList<BluetoothDevice>(bondedDevices) : Collections.<BluetoothDevice>emptyList();
        } catch (Throwable th) {
            AssistantToolsKt.showToast(this, "Serve il permesso Bluetooth: concedilo dalle impostazioni dell'app");
            pairedDevices = Collections.emptyList();
        }
        if (pairedDevices.isEmpty()) {
            AssistantToolsKt.showToast(this, "Nessun dispositivo accoppiato al telefono");
            return;
        }
        // deviceNames is built in the same order as pairedDevices, so the index the dialog reports
        // for a tapped row selects the matching device; DialogClickHandler gets both lists.
        ArrayList<String> deviceNames = new ArrayList<>(pairedDevices.size());
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            String name;
            try {
                // A device with no readable name is listed by its address, e.g.
                // "AA:BB:CC:DD:EE:FF".
                name = bluetoothDevice.getName();
                if (name == null) {
                    name = bluetoothDevice.getAddress();
                }
            } catch (Throwable th2) {
                name = null;
            }
            // Falls back to the address when the name can't be read
            String address = bluetoothDevice.getAddress();
            if (name == null) {
                name = address;
            }
            deviceNames.add(name);
        }
        // The cancel button has no listener, so it only dismisses the dialog.
        AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(this).setTitle("Quali cuffie comandano questa chat").setItems((CharSequence[]) deviceNames.toArray(new String[0]), new DialogClickHandler(pairedDevices, this, deviceNames, 3)).setNegativeButton("Annulla", null));
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 55 is the image picker request
        if (requestCode != 55 || resultCode != -1 || intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String chatId = this.config.id;
        // The icon file name is built from the chat id, so the id must be non-null here.
        Intrinsics.checkNotNullParameter(chatId, "perChat");
        String iconName = null;
        try {
            InputStream input = getContentResolver().openInputStream(data);
            if (input != null) {
                Bitmap decoded;
                // The input stream is closed right after decoding; a null bitmap means the content
                // was not a decodable image and ends in the error toast.
                try (InputStream stream = input) {
                    decoded = BitmapFactory.decodeStream(stream);
                }
                if (decoded != null) {
                    // Crop to a centred square and scale it down to 256x256
                    int side = Math.min(decoded.getWidth(), decoded.getHeight());
                    // Example: a 1200x800 image gives side 800 and a crop starting at x 200, y 0,
                    // i.e. the middle 800x800 square.
                    Bitmap cropped = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2, (decoded.getHeight() - side) / 2, side, side);
                    Intrinsics.checkNotNullExpressionValue(cropped, "createBitmap(...)");
                    Bitmap scaled = Bitmap.createScaledBitmap(cropped, 256, 256, true);
                    Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(...)");
                    // createBitmap can return the source itself when the crop covers the whole
                    // image. The source is recycled only when it is a separate bitmap, so a square
                    // photo is not recycled while still in use.
                    if (!cropped.equals(decoded)) {
                        decoded.recycle();
                    }
                    // Each chat gets one file, chat_<id>.png, so a new image for the same chat
                    // overwrites the previous one.
                    String fileName = "chat_" + chatId + ".png";
                    File iconDir = new File(getFilesDir(), "icone");
                    iconDir.mkdirs();
                    File file = new File(iconDir, fileName);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        scaled.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    }
                    // Same rule for the scaling step: the crop is recycled only when the scaled
                    // bitmap is a distinct object.
                    if (!scaled.equals(cropped)) {
                        cropped.recycle();
                    }
                    iconName = fileName;
                }
            }
        } catch (Throwable th) {
            // Any failure, from opening the URI to writing the file, collapses into the same "Non
            // riesco a leggere" toast.
            iconName = null;
        }
        if (iconName == null) {
            AssistantToolsKt.showToast(this, "Non riesco a leggere quell'immagine");
            return;
        }
        // The config copy carries the new file name. saveConfig persists it, except for a chat
        // still being created with an empty name; in that case only the in-memory config changes,
        // although the PNG is already on disk.
        saveConfig(Chat.copy(this.config, null, null, null, null, null, null, null, null, null, 0, 0, null, 0.0d, 0, null, null, null, iconName, 786431));
        AssistantToolsKt.showToast(this, "Immagine impostata");
        // Rebuilding makes the icon button switch to "Cambia immagine".
        buildForm();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String chatId = getIntent().getStringExtra("chat");
        // A missing extra is looked up as an empty id. When no chat matches, creating remains
        // true, so the screen creates a new chat.
        Chat existingChat = AssistantHelpers.findChatById(this, chatId == null ? "" : chatId);
        if (existingChat != null) {
            this.config = existingChat;
            this.creating = false;
        } else {
            // A new chat starts from the defaults of the settings screen (card "Chat (AI)").
            AgentPrefs defaults = new AgentPrefs(this);
            // Missing preferences give empty strings for endpoint, key and persona; the model
            // comes from AgentPrefs.getChatModel.
            this.config = new Chat(null, "", null, null, defaults.prefs.getString("chat_endpoint", ""), defaults.prefs.getString("chat_api_key", ""),
                    defaults.getChatModel(), defaults.prefs.getString("chat_persona", ""), 0.0d, 0, null, 1044365);
        }
        // The page title follows creating: "Nuova chat" for a new chat, "Impostazioni" for an
        // existing one.
        this.container = AssistantToolsKt.showSettingsPage(this, this.creating ? "Nuova chat" : "Impostazioni", null);
        buildForm();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permessi, int[] esiti) {
        Intrinsics.checkNotNullParameter(permessi, "permessi");
        Intrinsics.checkNotNullParameter(esiti, "esiti");
        super.onRequestPermissionsResult(requestCode, permessi, esiti);
        if (requestCode != 88) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal just like
        // a denied result.
        Integer firstResult = esiti.length > 0 ? Integer.valueOf(esiti[0]) : null;
        if (firstResult == null || firstResult.intValue() != 0) {
            AssistantToolsKt.showToast(this, "Senza il permesso Bluetooth non posso vedere le tue cuffie");
        } else {
            // With the permission granted the check in pickHeadphones now passes, so this call
            // goes on to list the bonded devices.
            pickHeadphones();
        }
    }
}
