/*
 * A no-argument action shared by several controls of the chat configuration screen; the kind given
 * at construction picks the branch. Kind 0 saves a copy of the config with empty strings in two
 * argument positions. Kind 1 opens the system document picker for an image. Kind 2 deletes the
 * stored icon file and saves the config with an empty string in its last string position. Any
 * other kind asks the activity to pick headphones. The editing branches save first and then
 * rebuild the form, so the form always shows what was stored.
 */
package app.ui;

import android.content.Intent;

import app.ui.core.ResultUtils;
import kotlin.Unit;
import app.ui.errors.ErrorHandler;

import com.telravan.assistant.odoo.ChatConfigActivity;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ChatConfigAction implements Function0 {

    public final int kind;
    public final ChatConfigActivity activity;

    public ChatConfigAction(ChatConfigActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit result = Unit.INSTANCE;
        ChatConfigActivity text = this.activity;

        switch (kind) {
            case 0:
                // Builds the new config from the one currently held by the activity; which fields
                // the empty strings replace is decided by the copy call.
                Chat updatedChat = Chat.copy(
                        text.config, null, null, null, null, null, null, null,
                        null, null, 0, 0, null, 0.0,
                        0, null, "", "",
                        null, 851967
                );
                text.saveConfig(updatedChat);
                text.buildForm();
                return result;

            case 1: {
                // The open-document action with the openable category lists only documents that
                // can be opened as streams, and the image type narrows these to images.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                // The read grant lets the app read the URI that the picker returns.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Object outcome;
                try {
                    ChatConfigActivity activity = text;
                    // Request code 55 is what the activity's result handling must match to receive
                    // the chosen image.
                    activity.startActivityForResult(intent, 55);
                    outcome = result;
                } catch (Throwable t) {
                    // A failure, for example when no activity can handle the intent, becomes a
                    // failure result instead of propagating, so the check below shows a toast
                    // instead of crashing.
                    outcome = ErrorHandler.failure(t);
                }
                Throwable error = ResultUtils.exceptionOrNull(outcome);
                if (error != null) {
                    AssistantToolsKt.showToast(text, "Non riesco ad aprire la galleria");
                }
                return result;
            }

            case 2:
                String iconName = text.config.icon;
                // A null icon name throws here, before any file work.
                Intrinsics.checkNotNullParameter(iconName, "nome");
                // A blank name means there is no file to delete, but the config is still cleared
                // below.
                if (!StringsKt.isBlank(iconName)) {
                    try {
                        java.io.File filesDir = text.getFilesDir();
                        File dir = new File(filesDir, "icone");
                        // mkdirs makes sure the icons directory exists; deleting a file that is
                        // missing just returns false, so a stale name does not stop the flow.
                        dir.mkdirs();
                        File iconFile = new File(dir, iconName);
                        iconFile.delete();
                    } catch (Throwable t) {
                        // File errors are reported but do not prevent the config from being
                        // cleared.
                        ErrorHandler.failure(t);
                    }
                }
                Chat updatedChat2 = Chat.copy(
                        text.config, null, null, null, null, null, null, null,
                        null, null, 0, 0, null, 0.0,
                        0, null, null, null,
                        "", 786431
                );
                text.saveConfig(updatedChat2);
                text.buildForm();
                // The toast comes after the save and the rebuild, so the form already shows no
                // icon when it appears.
                AssistantToolsKt.showToast(text, "Tolta");
                return result;

            default: {
                // Every kind other than 0, 1 and 2 lands here, including negative values.
                text.pickHeadphones();
                return result;
            }
        }
    }
}
