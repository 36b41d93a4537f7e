/*
 * Routes clicks from many screens through one OnClickListener. The kind fixed at construction
 * picks a branch of the switch in onClick, and target and data are cast to the types that branch
 * expects, so a wrong pairing only shows up as a ClassCastException when the view is clicked. The
 * branches mostly hand work to the activity or helper they receive: search tabs, the floating chat
 * bubble, voice input, voice-note recording, image viewing, a settings popup menu and camera
 * switching. Any kind outside 0 to 10 falls to the default branch, which expects a SocialActivity
 * and a JSONObject.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.listeners.ViewActionRunner;

import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ChatPersonaActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.LettoreService;
import com.telravan.assistant.odoo.PortaleActivity;
import com.telravan.assistant.odoo.SocialActivity;

import java.io.File;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; it selects the branch of onClick and so decides how target and data are
     * cast.
     */
    public final int kind;
    public final Object target;
    public final Object data;

    /**
     * The argument order (target, kind, data) differs from the field order, so call sites pass the
     * kind second.
     */
    public ActionClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object result;
        // Starts at 1 and is read only by kind 5, where it records whether the body was visible
        // before the click.
        int visible = 1;
        switch (this.kind) {
            case 0:
                CercaActivity cercaActivity = (CercaActivity) this.target;
                // The new search type and the cleared tag are stored before the tabs and tag
                // filter are rebuilt, so both redraw from the new state, and the search is
                // scheduled only after that.
                cercaActivity.currentType = (SearchMode) this.data;
                cercaActivity.currentTag = "";
                cercaActivity.buildTypeTabs();
                cercaActivity.updateTagFilter();
                cercaActivity.scheduleSearch(true);
                break;
            case 1:
                ChatBollaActivity chatBollaActivity = (ChatBollaActivity) this.target;
                FoundItem data = (FoundItem) this.data;
                // Without overlay permission the branch shows a toast, opens the system
                // overlay-permission screen for this package and ends without playing anything, so
                // the user has to tap again after granting it.
                if (!Settings.canDrawOverlays(chatBollaActivity)) {
                    AssistantToolsKt.showToast(chatBollaActivity, "Serve il permesso 'Mostra sopra le altre app'");
                    chatBollaActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + chatBollaActivity.getPackageName())));
                    break;
                } else if (data.genre == ReadingMode.ELENCO) {
                    AssistantToolsKt.showToast(chatBollaActivity, "Leggo l'elenco…");
                    // ELENCO items are read off the UI thread: Kotlin's thread helper starts a
                    // non-daemon thread with default priority that runs ActionTask2 kind 3 on the
                    // item.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(chatBollaActivity, 3, data));
                } else {
                    // Every other genre goes straight to the player with the URL, the genre's enum
                    // name and the title, and the result card is removed afterwards.
                    AssistantHelpers.startPlayer(chatBollaActivity, data.url, data.genre.name(), data.title);
                    chatBollaActivity.removeResultCard();
                }
                break;
            case 2:
                TextView textView = (TextView) this.target;
                ChatBollaActivity bollaActivity = (ChatBollaActivity) this.data;
                TextToSpeech tts = VoiceController.tts;
                // Acts as a toggle: a tap while the recognizer is listening releases it instead of
                // starting a second session.
                if (VoiceController.listening) {
                    VoiceController.releaseRecognizer();
                } else {
                    // The wake-word listener is stopped before recognition starts, and whether it
                    // had been running is passed to ChatBubbleResultCallback together with the
                    // button.
                    boolean wasRunning = WakeWordListener.running;
                    if (wasRunning) {
                        WakeWordListener.stop();
                    }
                    // Highlights the button with the primary colour and corner radius 22 while
                    // listening.
                    textView.setBackground(AssistantToolsKt.buildRoundedBackground(bollaActivity, AppTheme.colorPrimary, 22, null));
                    // Replaces whatever WakeWordListener callback was set before with
                    // ViewActionRunner kind 3 bound to this button.
                    WakeWordListener.callback = new ViewActionRunner(textView, 3);
                    VoiceController.startListening(bollaActivity, new ChatBollaAction(bollaActivity, 3), new ChatBubbleResultCallback(textView, bollaActivity, wasRunning));
                }
                break;
            case 3:
                ChatBubbleService chatBubbleService = (ChatBubbleService) this.target;
                EditText input = (EditText) this.data;
                chatBubbleService.sendMessage(input);
                break;
            case 4:
                LinearLayout linearLayout = (LinearLayout) this.target;
                LinearLayout msg = (LinearLayout) this.data;
                // Removes only the message row passed as data from the container passed as target.
                linearLayout.removeView(msg);
                break;
            case 5:
                LinearLayout body = (LinearLayout) this.target;
                TextView arrow = (TextView) this.data;
                // Worked case: if the body is visible (0, View.VISIBLE) before the click, visible
                // stays 1, so the body becomes GONE (8) and the arrow shows ›. Otherwise visible
                // drops to 0, the body is shown and the arrow shows ˅.
                if (body.getVisibility() != 0) {
                    visible = 0;
                }
                body.setVisibility(visible != 0 ? 8 : 0);
                arrow.setText(visible != 0 ? "›" : "˅");
                break;
            case 6:
                ChatPersonaActivity activity = (ChatPersonaActivity) this.target;
                TextView recordButton = (TextView) this.data;
                int started = 0;
                // A null recorder means nothing is being recorded, so this tap starts a recording;
                // otherwise the tap stops the current one.
                if (activity.recorder == null) {
                    // Without RECORD_AUDIO the branch only requests it with request code 5702.
                    // started stays 0, so the button is not restyled and the user must tap again
                    // once the permission is granted.
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 5702);
                    } else {
                        File cacheDir = activity.getCacheDir();
                        // Each recording gets a new file in the cache directory named from the
                        // current time in milliseconds, as nota_<millis>.m4a.
                        File file = new File(cacheDir, "nota_" + System.currentTimeMillis() + ".m4a");
                        MediaRecorder recorder = null;
                        try {
                            // From API 31 the recorder is built with the activity as its context;
                            // older versions use the no-argument constructor.
                            if (Build.VERSION.SDK_INT >= 31) {
                                recorder = new MediaRecorder(activity);
                            } else {
                                recorder = new MediaRecorder();
                            }
                            recorder.setAudioSource(1);
                            recorder.setOutputFormat(2);
                            recorder.setAudioEncoder(3);
                            recorder.setAudioEncodingBitRate(48000);
                            recorder.setOutputFile(file.getAbsolutePath());
                            recorder.prepare();
                            recorder.start();
                            // The recorder and file are stored on the activity only after start
                            // succeeds. A failed attempt therefore leaves recorder null, and the
                            // next tap tries again.
                            activity.recorder = recorder;
                            activity.recordingFile = file;
                            result = Boolean.TRUE;
                        } catch (Throwable th) {
                            // A recorder that was created but failed during setup, prepare or
                            // start is released here, so it does not keep holding its resources.
                            if (recorder != null) {
                                recorder.release();
                            }
                            result = w8.a_2.h(th);
                        }
                        // Whatever e9.g_2.a returns for result decides the outcome. A non-null
                        // Throwable produces a toast with its message, and result is forced to
                        // FALSE before the Boolean cast below.
                        Throwable error = e9.g_2.a(result);
                        if (error != null) {
                            AssistantToolsKt.showToast(activity, "Non riesco a registrare: " + error.getMessage());
                            result = Boolean.FALSE;
                        }
                        started = ((Boolean) result).booleanValue() ? 1 : 0;
                    }
                    if (started != 0) {
                        ChatPersonaActivity.styleRecordButton(recordButton, activity, true);
                        // On success the button is restyled as recording, and UiCallback kind 2 is
                        // posted on it to run 60000 ms (one minute) later.
                        recordButton.postDelayed(new UiCallback(activity, 2, recordButton), 60000L);
                    }
                } else {
                    // The activity stops the recording first, and only then is the button restyled
                    // as idle.
                    activity.stopRecording();
                    ChatPersonaActivity.styleRecordButton(recordButton, activity, false);
                }
                break;
            case 7:
                Message message = (Message) this.target;
                ChatPersonaActivity personaActivity = (ChatPersonaActivity) this.data;
                String path = message.path;
                // A path rejected by StringsKt.isBlank counts as absent, and the click then does nothing.
                if (StringsKt.isBlank(path)) {
                    path = null;
                }
                if (path != null) {
                    try {
                        // The file is exposed through the FileProvider whose authority is the
                        // package name plus ".fileprovider", so the viewer receives a content URI
                        // rather than a file path.
                        result = FileProvider.getUriForFile(personaActivity, personaActivity.getPackageName() + ".fileprovider", new File(path));
                    } catch (Throwable th2) {
                        result = w8.a_2.h(th2);
                    }
                    // A result that is an e9.f counts as no URI, and then nothing is opened.
                    Uri uri = (Uri) (!(result instanceof e9.f) ? result : null);
                    if (uri != null) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            personaActivity.startActivity(viewIntent);
                        } catch (Throwable th3) {
                            // A failure to start a viewer, for example when no app handles images,
                            // is passed to w8.a_2.h and its return value is ignored, so the click
                            // ends quietly.
                            w8.a_2.h(th3);
                        }
                    }
                    break;
                }
                break;
            case 8:
                ConnessioniActivity connessioniActivity = (ConnessioniActivity) this.target;
                Connection connection = (Connection) this.data;
                // Opens PortaleActivity with the extra fonte set to the connection id and dove set
                // to "abbonamento".
                connessioniActivity.startActivity(new Intent(connessioniActivity, (Class<?>) PortaleActivity.class).putExtra("fonte", connection.id).putExtra("dove", "abbonamento"));
                break;
            case 9:
                Activity menuActivity = (Activity) this.target;
                ImageView anchor = (ImageView) this.data;
                final PopupMenu popupMenu = new PopupMenu(menuActivity, anchor);
                // Item ids and display order are separate. "Chi segui" has id 5 but order 0, so it
                // is listed first while MenuNavigationListener still receives id 5; ids 1 to 4
                // follow in orders 1 to 4.
                popupMenu.getMenu().add(0, 5, 0, "Chi segui");
                popupMenu.getMenu().add(0, 1, 1, "Impostazioni");
                popupMenu.getMenu().add(0, 2, 2, "Autorizzazioni");
                popupMenu.getMenu().add(0, 3, 3, "Agente");
                popupMenu.getMenu().add(0, 4, 4, "Inizializza");
                popupMenu.setOnMenuItemClickListener(new MenuNavigationListener(menuActivity));
                popupMenu.show();
                break;
            case 10:
                TextView switchedTo = (TextView) this.target;
                CameraPreview owner = (CameraPreview) this.data;
                // The button is disabled before the camera reopens, and ViewUpdateTask kind 2 is
                // posted to it 900 ms later. The facing flag is flipped before close and open, so
                // the reopened camera uses the other side.
                switchedTo.setEnabled(false);
                owner.front = !owner.front;
                owner.close();
                owner.open();
                switchedTo.postDelayed(new ViewUpdateTask(switchedTo, 2), 900L);
                break;
            default:
                // Reached by any kind other than 0 to 10; opens the edit dialog for the account
                // JSON passed as data.
                SocialActivity socialActivity = (SocialActivity) this.target;
                JSONObject acc = (JSONObject) this.data;
                socialActivity.showEditDialog(acc);
                break;
        }
    }
}
