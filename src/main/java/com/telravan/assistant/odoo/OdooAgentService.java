package com.telravan.assistant.odoo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.listeners.ViewActionRunner;
import app.ui.AgentPrefs;
import app.ui.AssistantToolsKt;
import eu.workingwithweb.sowai.R;
import kotlin.concurrent.ThreadsKt;

/**
 * The agent: while the phone is paired and "attivo", runs the polling loop (ViewActionRunner kind
 * 11, one ActionTask kind 7 per round) in the foreground.
 */
public final class OdooAgentService extends Service {
    /** True while the loop should go on; cleared when the service is stopped. */
    public volatile boolean running;
    /** The pairing the loop reads ("odoo_agent"). */
    public AgentPrefs odooClient;
    /** The thread running the loop; interrupted when the service stops. */
    private Thread loop;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AssistantToolsKt.startForegroundNotice(this, 1, "agente", "Agente", R.drawable.logo_soway, "L'agente e' attivo", 0);
        if (!running) {
            running = true;
            odooClient = new AgentPrefs(this);
            loop = ThreadsKt.thread(true, false, null, null, -1, new ViewActionRunner(this, 11));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (loop != null) loop.interrupt();
        super.onDestroy();
    }
}
