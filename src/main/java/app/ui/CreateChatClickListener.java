package app.ui;

import android.content.DialogInterface;

import com.telravan.assistant.odoo.CaseActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * "L'ho gia' fatto, crea la chat" of CaseShortcutAction: kind 0 makes the Google Home chat, kind
 * 1 the Alexa one, for the home of the connection. Like findHomeAssistantChat, the model comes
 * from the first configured chat; without one nothing is made. The persona names the assistant,
 * which is how CaseShortcutAction finds the chat again.
 */
public final class CreateChatClickListener implements DialogInterface.OnClickListener {
    public final CaseActivity activity;
    public final Connection connection;
    public final int kind;

    public CreateChatClickListener(CaseActivity activity, Connection connection, int kind) {
        this.activity = activity;
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String assistente = kind == 0 ? "Google Home" : "Alexa";
        Chat modello = null;
        for (Chat c : AssistantHelpers.loadChats(activity)) {
            if (c.isConfigured()) {
                modello = c;
                break;
            }
        }
        if (modello == null) {
            activity.showToast("Configura prima il modello di una chat");
            return;
        }
        String casa = AssistantHelpers.connectionDisplayName(activity, connection);
        String persona = "Sei l'assistente di " + casa + " per chi la comanda con " + assistente + ". "
                + assistente + " si collega dalla sua app, cercando \"Brightwave\" fra i servizi e facendo l'accesso con il proprio account. "
                + "Spiega come farlo passo per passo quando te lo chiedono, e quali comandi si possono dare a " + assistente
                + " per la casa. Rispondi in italiano, corto, come si parla a voce.";
        Chat chat = new Chat(null, assistente + " · " + casa, new ArrayList<>(Collections.singletonList(connection.id)), new ArrayList<>(),
                modello.endpoint, modello.apiKey, modello.model, persona, modello.temperature, modello.maxTokens, "", 1);
        AssistantHelpers.saveChat(activity, chat);
        activity.showToast("Chat " + chat.name + " pronta");
    }
}
