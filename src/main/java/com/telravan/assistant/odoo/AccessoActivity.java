package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.listeners.ViewActionRunner;
import app.ui.AccessoAction;
import app.ui.AgentPrefs;
import app.ui.AppTheme;
import app.ui.AssistantToolsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Signs in to a SoWay space, or registers one: the address of the space, "Accedi" (the OAuth
 * sign-in in the browser, AccessoAction kind 0) and "Registrati" (the registration page).
 */
public final class AccessoActivity extends Activity {

    /** The agent's prefs, made on first use (ViewActionRunner kind 1). */
    public final Lazy prefsLazy = LazyKt.lazy(new ViewActionRunner(this, 1));

    public final AgentPrefs getPrefs() {
        return (AgentPrefs) prefsLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout dentro = AssistantToolsKt.showSettingsPage(this, "Il tuo spazio SoWay", null);
        dentro.addView(AssistantToolsKt.buildSectionTitle(this, "Accedi o registrati"));
        dentro.addView(AssistantToolsKt.buildDescription(this,
                "Scrivi l'indirizzo del tuo spazio SoWay. «Accedi» apre il browser per entrare; «Registrati» apre la pagina per crearne uno."));
        // The address the agent was last given, if any.
        EditText indirizzo = AssistantToolsKt.buildInputField(this, "https://portal.example", getPrefs().getBaseUrl(), 16, 8);
        dentro.addView(indirizzo, AssistantToolsKt.buildTopSpacedParams(this, 12));
        dentro.addView(AssistantToolsKt.buildHorizontalRow(this,
                AssistantToolsKt.buildPrimaryButton(this, "Accedi", new AccessoAction(indirizzo, this, 0)),
                AssistantToolsKt.buildOutlineButton(this, "Registrati", AppTheme.colorPrimary, new AccessoAction(indirizzo, this, 1))),
                AssistantToolsKt.buildTopSpacedParams(this, 12));
    }

    /** Opens url in the browser. */
    public void openBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            AssistantToolsKt.showToast(this, "Non riesco ad aprire il browser");
        }
    }
}
