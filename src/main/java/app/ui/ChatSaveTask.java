/*
 * Validates and saves the chat settings form when run as a no-argument callback. It first reads
 * the name and refuses to save if the name is empty or too close to another stored chat's name. A
 * name counts as too close if its letters are equal, if its sorted letters are equal, or if it is
 * only a few edits away. Otherwise it parses the remaining fields with defaults and bounds and
 * copies the activity's current config with those values. It then saves the copy and either
 * rebuilds the form for a new chat or finishes the activity.
 */
package app.ui;

import android.widget.EditText;

import collections.CollectionOps;
import com.telravan.assistant.odoo.ChatConfigActivity;

import java.util.HashSet;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Keeps references to the form's inputs so that invoke reads their text at the moment the save
 * runs, not when the task is built.
 */
public final class ChatSaveTask implements Function0 {
    public final EditText nameField;
    public final ChatConfigActivity activity;
    public final HashSet existingChats;
    public final EditText descriptionField;
    public final EditText modelField;
    public final EditText tagsField;
    public final EditText urlField;
    public final EditText userField;
    public final EditText passwordField;
    public final EditText keyField;
    public final EditText maxTokensField;
    public final EditText timeoutField;
    public final EditText temperatureField;
    public final EditText historyField;
    public final EditText promptField;

    public ChatSaveTask(EditText nameField, ChatConfigActivity activity, HashSet existingChats, EditText descriptionField, EditText modelField, EditText tagsField, EditText urlField,
                        EditText userField, EditText passwordField, EditText keyField, EditText maxTokensField, EditText timeoutField, EditText temperatureField, EditText historyField, EditText promptField) {
        this.nameField = nameField;
        this.activity = activity;
        this.existingChats = existingChats;
        this.descriptionField = descriptionField;
        this.modelField = modelField;
        this.tagsField = tagsField;
        this.urlField = urlField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.keyField = keyField;
        this.maxTokensField = maxTokensField;
        this.timeoutField = timeoutField;
        this.temperatureField = temperatureField;
        this.historyField = historyField;
        this.promptField = promptField;
    }

    @Override
    public final Object invoke() {
        // Trimmed so that a name made only of spaces counts as empty and is rejected here.
        String nomeScelto = nameField.getText().toString().trim();
        if (nomeScelto.length() == 0) {
            AssistantToolsKt.showToast(activity, "Dai un nome a questa chat");
        } else {
            // The chat being edited is skipped in the scan below, so saving it again under its own
            // name never reports itself as a duplicate.
            String mioId = activity.config.id;
            String myLetters = AssistantHelpers.lettersOnly(nomeScelto);
            String duplicate = null;
            // Look for another chat whose name is equal, has the same signature, or is only a few edits away
            if (!StringsKt.isBlank(myLetters)) {
                // Sorting the characters gives an order-free signature: "rota" and "tora" both
                // become "aort" and count as the same name.
                List myWordSet = CollectionsKt.sorted(StringsKt.toList(myLetters));
                String mySignature = CollectionOps.joinToString(myWordSet, "", null, null, null, 62);
                for (Chat otherChat : AssistantHelpers.loadChats(activity)) {
                    String otherId = otherChat.id;
                    String otherName = otherChat.name;
                    if (!Intrinsics.areEqual(otherId, mioId)) {
                        String otherLetters = AssistantHelpers.lettersOnly(otherName);
                        // Other chats whose names hold no letters cannot match and are passed
                        // over.
                        if (!StringsKt.isBlank(otherLetters)) {
                            boolean sameWords;
                            if (!otherLetters.equals(myLetters)) {
                                List otherWordSet = CollectionsKt.sorted(StringsKt.toList(otherLetters));
                                String otherSignature = CollectionOps.joinToString(otherWordSet, "", null, null, null, 62);
                                sameWords = otherSignature.equals(mySignature);
                            } else {
                                sameWords = true;
                            }
                            if (!sameWords) {
                                // The allowed number of edits grows with length: one edit if the
                                // shorter letter string has 4 letters or fewer, otherwise two. For
                                // "casa" against "cosa" the distance is 1, which is within 1, so
                                // it is a duplicate. For "ufficio" against "uffici" the distance
                                // is 1, which is within 2, so it is also a duplicate.
                                int shorterLen = Math.min(myLetters.length(), otherLetters.length());
                                int cutoff = shorterLen <= 4 ? 1 : 2;
                                int distance = AssistantHelpers.levenshtein(myLetters, otherLetters);
                                if (distance > cutoff) continue;
                            }
                            // The first match stops the scan, so the toast names only one
                            // conflicting chat.
                            duplicate = otherName;
                            break;
                        }
                    }
                }
            }
            if (duplicate != null) {
                AssistantToolsKt.showToast(
                        activity,
                        "\"" + duplicate + "\" si chiama gia' cosi', o quasi. Scegli un nome che si distingua anche detto a voce: non basta cambiare una lettera o aggiungere un numero."
                );
            } else {
                Chat config = activity.config;
                List existing = CollectionsKt.toList(existingChats);
                String descrizione = descriptionField.getText().toString().trim();
                String modello = modelField.getText().toString().trim();
                String tags = tagsField.getText().toString().trim();
                String url = urlField.getText().toString().trim();
                String user = userField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String apiKey = keyField.getText().toString().trim();
                // An empty or non-numeric entry falls back to 4, and any number is clamped to
                // 1..16, so "40" is saved as 16 and "0" as 1.
                String maxTokensStr = StringsKt.trim(maxTokensField.getText().toString()).toString();
                Integer maxTokensOr = StringsKt.toIntOrNull(maxTokensStr);
                int maxTokensRaw = maxTokensOr != null ? maxTokensOr : 4;
                int maxTokens = RangesKt.coerceIn(maxTokensRaw, 1, 16);
                String timeoutStr = StringsKt.trim(timeoutField.getText().toString()).toString();
                Integer timeoutOr = StringsKt.toIntOrNull(timeoutStr);
                // The timeout follows the same pattern: default 1000, clamped to 100..10000, so
                // "50" becomes 100.
                int timeoutRaw = timeoutOr != null ? timeoutOr : 1_000;
                int timeoutMs = RangesKt.coerceIn(timeoutRaw, 100, 10_000);
                String tempStr = StringsKt.trim(temperatureField.getText().toString()).toString();
                Double temperatureParsed = StringsKt.toDoubleOrNull(tempStr);
                // A blank or unparsable temperature is stored as -1.0, and no range is applied to
                // a parsed value.
                double temperature = temperatureParsed != null ? temperatureParsed : -1.0;
                String historyStr = StringsKt.trim(historyField.getText().toString()).toString();
                Integer historyTurnsOr = StringsKt.toIntOrNull(historyStr);
                // History turns default to 0 and are not clamped, so a negative number is saved as
                // typed.
                int historyTurns = historyTurnsOr != null ? historyTurnsOr : 0;
                String contextText = promptField.getText().toString().trim();
                Chat modificata = Chat.copy(config, nomeScelto, existing, null, modello, tags, url, user, password, apiKey, maxTokens, timeoutMs, descrizione, temperature, historyTurns, contextText, null, null, null, 983_049);
                // Saved before the creating flag is read, so the toast still tells whether this
                // was a new chat.
                activity.saveConfig(modificata);
                String msg = activity.creating ? "Chat creata" : "Salvato";
                AssistantToolsKt.showToast(activity, msg);
                // A newly created chat keeps the screen open: the flag is cleared and the form is
                // rebuilt, so the next save takes the edit path and closes the activity.
                if (activity.creating) {
                    activity.creating = false;
                    activity.buildForm();
                } else {
                    activity.finish();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
