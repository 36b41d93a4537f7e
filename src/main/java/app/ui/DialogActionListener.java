/*
 * Acts as the click handler for several list dialogs, choosing its behaviour by kind and casting
 * target and payload to the types that branch needs. The which argument is the tapped row and is
 * used as an index into the list the dialog was built from. That list must therefore keep the same
 * order as the shown items.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Toast;

import com.telravan.assistant.odoo.AccessoriActivity;
import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.LettoreService;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.WakeWordService;

import errors.ErrorHandler;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 4 each have their own case, and any other value
     * shares a clip.
     */
    public final int kind;
    /**
     * The type of target and payload depends on kind, so a mismatch only fails, with a
     * ClassCastException, when the dialog is clicked.
     */
    public final Object payload;
    public final Object target;

    public DialogActionListener(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                AccessoriActivity accessoriActivity = (AccessoriActivity) this.target;
                List items = (List) this.payload;
                // The tapped row picks the accessory category for which a device is chosen next.
                AccessoryType cat = (AccessoryType) items.get(which);
                List<e9.e_2> pairedObdDevices = ObdClient.getPairedDevices(accessoriActivity);
                // With no paired devices there is nothing to list, so the system Bluetooth
                // settings are opened to pair one; a failure to open them is reported, not thrown.
                if (pairedObdDevices.isEmpty()) {
                    Toast.makeText(accessoriActivity, "Nessun dispositivo accoppiato: accoppialo prima dalle impostazioni Bluetooth", Toast.LENGTH_SHORT).show();
                    try {
                        accessoriActivity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    } catch (Throwable error) {
                        ErrorHandler.report(error);
                    }
                } else {
                    List<Device> accessories = AssistantHelpers.loadAccessories(accessoriActivity);
                    // Collects the addresses of already saved accessories into a set, so each
                    // paired device can be checked quickly.
                    ArrayList knownAddresses = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(accessories, 10));
                    int size = accessories.size();
                    for (int index = 0; index < size; index++) {
                        knownAddresses.add(accessories.get(index).mac);
                    }
                    Set knownSet = CollectionsKt.toSet(knownAddresses);
                    ArrayList<Object> elements = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairedObdDevices, 10));
                    Iterator<e9.e_2> it = pairedObdDevices.iterator();
                    while (it.hasNext()) {
                        e9.e_2 pair = (e9.e_2) it.next();
                        // Each pair holds a name first and an address second; a device whose
                        // address is already saved gets a marker, e.g. a device named X is listed
                        // as "X (gia' qui)".
                        elements.add(knownSet.contains((String) pair.getSecond()) ? (String) pair.getFirst() + " (gia' qui)" : (String) pair.getFirst());
                    }
                    ArrayList labels = elements;
                    Object[] array = labels.toArray(new String[0]);
                    AlertDialog.Builder alertBuilder = AssistantToolsKt.newAlertBuilder(accessoriActivity);
                    String str = cat.label().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(str, "toLowerCase(...)");
                    // The labels keep the order of pairedObdDevices, so the handler given that
                    // same list can map the next tap back to its device.
                    AssistantToolsKt.showStyledDialog(alertBuilder.setTitle("Quale " + str + "?").setItems((CharSequence[]) array, (DialogInterface.OnClickListener) new DialogClickHandler(pairedObdDevices, accessoriActivity, cat, 1)).setNegativeButton("Annulla", null));
                }
                break;
            case 1:
                ArrayList streams = (ArrayList) this.target;
                ChatBollaActivity chatBollaActivity = (ChatBollaActivity) this.payload;
                String first = (String) ((Pair) streams.get(which)).getFirst();
                String second = (String) ((Pair) streams.get(which)).getSecond();
                FoundItem streamInfo = StreamUrlParser.parseStreamUrl(second);
                // When the URL does not parse into a known item, playback falls back to the FLUSSO
                // mode.
                ReadingMode mode = streamInfo != null ? streamInfo.genre : ReadingMode.FLUSSO;
                AssistantHelpers.startPlayer(chatBollaActivity, second, mode.name(), first);
                chatBollaActivity.removeResultCard();
                break;
            case 2:
                EditText url = (EditText) this.target;
                ChatBollaActivity chatBollaActivity2 = (ChatBollaActivity) this.payload;
                String text = url.getText().toString().trim();
                // Blank or whitespace-only input is ignored, so no retry is sent with an empty
                // message.
                if (text.length() > 0) {
                    chatBollaActivity2.retryLastMessage(text);
                }
                break;
            case 3:
                ConfigActivity configActivity = (ConfigActivity) this.target;
                ArrayList wakeModels = (ArrayList) this.payload;
                // The first element is the model key written to preferences; a blank key is
                // announced below as going back to transcription, otherwise the toast quotes the
                // second element.
                String chiave = (String) ((Pair) wakeModels.get(which)).getFirst();
                Intrinsics.checkNotNullParameter(chiave, "chiave");
                configActivity.getSharedPreferences("soway_deposito", 0).edit().putString("modello_sveglia", chiave).apply();
                // Stopping and then starting the wake-word service restarts it after the new key
                // is written; apply() saves asynchronously but updates the in-memory preferences
                // at once.
                AssistantToolsKt.stopWakeWordService(configActivity);
                AssistantToolsKt.startWakeWordService(configActivity);
                AssistantToolsKt.showToast(configActivity, StringsKt.isBlank((CharSequence) ((Pair) wakeModels.get(which)).getFirst()) ? "Torno alla trascrizione" : "Ora ti sente dire \"" + ((Pair) wakeModels.get(which)).getSecond() + "\"");
                configActivity.buildContent();
                break;
            case 4:
                ConfigActivity configActivity2 = (ConfigActivity) this.target;
                List voiceEntries = (List) this.payload;
                String nome = (String) ((Pair) voiceEntries.get(which)).getFirst();
                Intrinsics.checkNotNullParameter(nome, "nome");
                configActivity2.getSharedPreferences("soway_deposito", 0).edit().putString("voce_scelta", nome).apply();
                TextToSpeech tts = VoiceController.tts;
                // The shared speech engine is shut down after the voice name is saved, and a
                // sample phrase is then spoken.
                VoiceController.shutdownTts();
                VoiceController.speak(configActivity2, "Da adesso parlo cos\u00ec.");
                configActivity2.buildContent();
                break;
            // Any kind other than 0 to 4 shares a clip: the payload is the clip, and the target is
            // the activity that starts the chooser.
            default:
                ReelActivity reelActivity = (ReelActivity) this.target;
                Clip clip = (Clip) this.payload;
                Context context = reelActivity;
                String title = clip.title;
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", title);
                    // Trimming drops surrounding whitespace, e.g. a title "News" with an empty
                    // link gives "News" rather than "News\n".
                    intent.putExtra("android.intent.extra.TEXT", StringsKt.trim(title + "\n" + clip.link).toString());
                    context.startActivity(Intent.createChooser(intent, "Condividi"));
                } catch (Throwable error) {
                    ErrorHandler.report(error);
                }
                break;
        }
    }
}
