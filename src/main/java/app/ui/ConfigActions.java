/*
 * Runs one action of the configuration screen, chosen by the mode given at construction. Modes 0
 * to 5 ask the phone for its voice list, speak a sample line through VoiceController, clear the
 * chosen voice, play a sample through the server, open MarvinActivity, or open the agent web page,
 * each returning Unit; any other mode instead returns a new AgentPrefs for the activity.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import app.callbacks.VoiceReplyRunnable;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.MarvinActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ConfigActions implements Function0 {
    public final int mode;

    public final ConfigActivity activity;

    public ConfigActions(ConfigActivity configActivity, int mode) {
        this.mode = mode;
        this.activity = configActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                AssistantToolsKt.showToast(this.activity, "Chiedo l'elenco al telefono…");
                ChatCallback chatCallback = new ChatCallback(this.activity, 6);
                Ref.ObjectRef ref = new Ref.ObjectRef();
                // The engine is put in a ref because its init listener is built before the engine
                // exists; VoiceListLoader reads the ref later, when initialisation completes.
                ref.element = new TextToSpeech(this.activity.getApplicationContext(), new VoiceListLoader(chatCallback, ref));
                break;
            case 1:
                VoiceController.handleUserText(this.activity, "Ciao, sono la voce di Velmora.");
                break;
            case 2:
                // Stores an empty string rather than removing the key; buildContent then redraws
                // the screen with the cleared choice.
                this.activity.getSharedPreferences("soway_deposito", 0).edit().putString("voce_scelta", "").apply();
                VoiceController.shutdownTts();
                this.activity.buildContent();
                break;
            case 3:
                ConfigActivity configActivity = this.activity;
                // The boolean outcome is carried inside VoiceReplyRunnable so it is handled on the
                // UI thread.
                boolean played = AssistantToolsKt.playBridgeVoice(configActivity, "Ciao, sono la voce del server.");
                configActivity.runOnUiThread(new VoiceReplyRunnable(played, this.activity, 2));
                break;
            case 4:
                this.activity.startActivity(new Intent(this.activity, (Class<?>) MarvinActivity.class));
                break;
            case 5:
                // Trailing slashes are trimmed so the path joins cleanly: a base ending in "/"
                // still yields a single slash before velmora/agent, and an empty setting falls
                // back to the built-in address.
                String baseUrl = StringsKt.trimEnd(this.activity.getPrefs().getBaseUrl(), '/');
                if (baseUrl.length() == 0) {
                    baseUrl = "https://velmora.example";
                }
                Object result;
                try {
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(baseUrl.concat("/velmora/agent"))));
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                if (e9.g_2.a(result) != null) {
                    AssistantToolsKt.showToast(this.activity, "Non riesco ad aprire il browser");
                }
                break;
            default:
                return new AgentPrefs(this.activity);
        }
        return Unit.INSTANCE;
    }
}
