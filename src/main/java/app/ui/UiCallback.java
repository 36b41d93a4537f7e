/*
 * Bundles many separate UI and background actions into one Runnable. The id given to the
 * constructor selects a branch in run: ids 0 to 16 each have their own branch, and any other id
 * takes the default. The two untyped arguments are cast to whatever that branch needs, so each id
 * must be paired with exactly those types or run fails with a ClassCastException. Most branches
 * take a Result-style value, either a ResultFailure or the success value, and then update an
 * activity's views or show a toast with a shortened error message.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import collections.CollectionJoin;
import lang.ResultFailure;
import lang.ResultUtils;
import lang.ValuePair;
import results.Failures;
import strings.Concat;
import transforms.Transform;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatPersonaActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.OAuthRedirectActivity;
import com.telravan.assistant.odoo.OdooAgentService;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.RubricaActivity;
import com.telravan.assistant.odoo.SeguitiActivity;
import com.telravan.assistant.odoo.TastiCuffieService;
import com.telravan.assistant.odoo.VeicoliActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class UiCallback implements Runnable {
    public final int $id;
    /**
     * First constructor argument, which is also the first argument; its type depends on $id, such
     * as a VoiceOrbView for 0 or a List of kotlin.Pair for 3.
     */
    public final Object arg1;
    public final Object arg2;

    /**
     * Arguments come in the order first value, branch id, second value, which differs from the
     * order of the fields.
     */
    public UiCallback(Object arg1, int id, Object arg2) {
        this.$id = id;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        int id = this.$id;
        Object second = this.arg2;
        Object first = this.arg1;
        switch (id) {
            // Marks the voice orb as active and then hands the orb and the bubble service to a
            // DelayedTask that runs 2500 ms later.
            case 0:
                VoiceOrbView voiceOrbView = (VoiceOrbView) first;
                ChatBubbleService chatBubbleService = (ChatBubbleService) second;
                Drawable background = voiceOrbView.getBackground();
                // Backgrounds that are not a GradientDrawable keep their color, but the delayed
                // task is still scheduled.
                GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
                if (gradientDrawable != null) {
                    gradientDrawable.setColor(Color.parseColor("#22C55E"));
                }
                voiceOrbView.postDelayed(new DelayedTask(voiceOrbView, chatBubbleService), 2500);
                return;
            // The first argument is the send result and the second is the chat screen that
            // receives it.
            case 1:
                ChatPersonaActivity chatPersonaActivity = (ChatPersonaActivity) second;
                // On success only the message list is redrawn; no toast is shown.
                if (!(first instanceof ResultFailure)) {
                    chatPersonaActivity.renderMessages();
                    return;
                }
                Throwable sendError = ResultUtils.errorOf(first);
                String sendMessage = sendError != null ? sendError.getMessage() : null;
                // A failure without a message still produces a toast, showing just the prefix.
                if (sendMessage == null) {
                    sendMessage = "";
                }
                // take keeps at most 120 characters, so a 500-character message shows only its
                // first 120.
                AssistantToolsKt.showToast(chatPersonaActivity, "Non recapitato: ".concat(StringsKt.take(sendMessage, 120)));
                return;
            // Stops voice recording and switches the record button back to its idle style, but
            // only while a recorder exists.
            case 2:
                ChatPersonaActivity personaActivity = (ChatPersonaActivity) first;
                TextView transcriptView = (TextView) second;
                // Checking the recorder makes a second run a no-op once recording has already
                // stopped.
                if (personaActivity.recorder != null) {
                    personaActivity.stopRecording();
                    ChatPersonaActivity.styleRecordButton(transcriptView, personaActivity, false);
                }
                return;
            case 3:
                List list = (List) first;
                ConfigActivity configActivity = (ConfigActivity) second;
                // An empty list shows a toast instead of a dialog with no entries.
                if (list.isEmpty()) {
                    AssistantToolsKt.showToast(configActivity, "Nessuna voce installata");
                    return;
                }
                // Each label puts the pair's second value on the first line and its first value
                // below it; for example, Pair(a, b) becomes "b\na".
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    kotlin.Pair pair = (kotlin.Pair) it.next();
                    labels.add(pair.getSecond() + "\n" + pair.getFirst());
                }
                String[] labelArray = (String[]) labels.toArray(new String[0]);
                // The title counts the list entries, such as "3 voci disponibili". A tapped row
                // goes to DialogActionListener id 4 together with the same list, so row positions
                // map directly to list entries.
                AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(configActivity)
                        .setTitle(list.size() + " voci disponibili")
                        .setItems((CharSequence[]) labelArray, new DialogActionListener(configActivity, 4, list)).setNegativeButton("Annulla", null));
                return;
            // The first argument is a login result holding a URL string on success; that URL is
            // opened in any app that handles ACTION_VIEW.
            case 4:
                ConnessioniActivity connessioniActivity = (ConnessioniActivity) second;
                // This branch does not return, so control also reaches the error check below.
                if (!(first instanceof ResultFailure)) {
                    connessioniActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) first)));
                }
                Throwable loginError = ResultUtils.errorOf(first);
                if (loginError != null) {
                    AssistantToolsKt.showToast(connessioniActivity, "Accesso non riuscito: " + loginError.getMessage());
                    return;
                }
                return;
            // A device command result: success shows the reply and reloads the devices, and
            // failure shows the error.
            case 5:
                DispositiviActivity dispositiviActivity = (DispositiviActivity) second;
                if (!(first instanceof ResultFailure)) {
                    // Replies longer than 200 characters are cut, for example 350 characters
                    // become 200.
                    AssistantToolsKt.showToast(dispositiviActivity, StringsKt.take((String) first, 200));
                    dispositiviActivity.loadDevices();
                }
                Throwable deviceError = ResultUtils.errorOf(first);
                if (deviceError != null) {
                    String deviceMessage = deviceError.getMessage();
                    // A null message leaves only the prefix, and long messages are cut to 120
                    // characters.
                    AssistantToolsKt.showToast(dispositiviActivity, "Non ci sono riuscito: ".concat(StringsKt.take(deviceMessage != null ? deviceMessage : "", 120)));
                    return;
                }
                return;
            // The first argument is the view that shows a reply; the second is the Result of the
            // request.
            case 6:
                TextView replyView = (TextView) first;
                Object reply = second;
                Throwable replyError = ResultUtils.errorOf(reply);
                if (replyError != null) {
                    String replyMessage = replyError.getMessage();
                    // When the exception has no message, its class's simple name stands in; for
                    // example, an IOException with no message gives "Non ha risposto:
                    // IOException". The empty string is a last resort when even that is null.
                    if (replyMessage == null && (replyMessage = Reflection.getOrCreateKotlinClass(replyError.getClass()).getSimpleName()) == null) {
                        replyMessage = "";
                    }
                    reply = "Non ha risposto: ".concat(replyMessage);
                }
                // On success the value itself must be a String; either way, at most 6000
                // characters reach the view.
                replyView.setText(StringsKt.take((String) reply, 6000));
                return;
            case 7:
                SowayUtils.fillQuickControls((LinearLayout) first, (Activity) second);
                return;
            // Groups the followed creators by normalized site name, publishes that map, logs it,
            // and then posts MenuTask id 3 back to the UI thread.
            case 8:
                Activity menuActivity = (Activity) first;
                DispositiviTask task = (DispositiviTask) second;
                // followed creators grouped by their site name reduced to lowercase letters and digits
                HashMap bySite = new HashMap();
                try {
                    for (ChannelInfo creator : (List<ChannelInfo>) SowayUtils.loadFollowed(menuActivity)) {
                        // Lowercasing with Locale.ROOT keeps keys stable across device languages;
                        // removing everything except a-z and 0-9 turns, for example, "My-Site.IT"
                        // into "mysiteit".
                        String site = creator.site.toLowerCase(Locale.ROOT);
                        Pattern pattern = Pattern.compile("[^a-z0-9]");
                        String siteKey = pattern.matcher(site).replaceAll("");
                        // Sites that normalize to nothing, such as "..." or "", are left out, so
                        // no creator is grouped under an empty key.
                        if (!StringsKt.isBlank(siteKey)) {
                            Object group = bySite.get(siteKey);
                            if (group == null) {
                                group = new ArrayList();
                                bySite.put(siteKey, group);
                            }
                            ((List) group).add(creator);
                        }
                    }
                } catch (Throwable failure) {
                    // A loading error is not rethrown; the map keeps whatever was grouped before
                    // the failure, which may be nothing.
                    Failures.create(failure);
                }
                // The whole map in SowayUtils.iconsByKey is replaced, not merged, so groups from
                // an earlier run disappear.
                SowayUtils.iconsByKey = bySite;
                Set entries = bySite.entrySet();
                Log.i("SoWayMenu", "seguiti per sito: ".concat(CollectionJoin.join(entries, null, null, null, new Transform(23), 31)));
                // The view follow-up runs through runOnUiThread because this branch may be running
                // on another thread.
                menuActivity.runOnUiThread(new MenuTask(task, 3));
                return;
            // Shows the given notice, returns to the setup screen, and closes the redirect screen.
            case 9:
                OAuthRedirectActivity oAuthRedirectActivity = (OAuthRedirectActivity) first;
                String notice = (String) second;
                Toast.makeText(oAuthRedirectActivity, notice, Toast.LENGTH_LONG).show();
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing setup screen,
                // so the user does not land on a second copy of it.
                oAuthRedirectActivity.startActivity(new Intent(oAuthRedirectActivity, OdooSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                oAuthRedirectActivity.finish();
                return;
            // Handles the pairing response: success turns the agent on and starts its services,
            // and anything else shows a reason.
            case 10:
                ApiResponse apiResponse = (ApiResponse) first;
                JSONObject responseBody = apiResponse.body;
                OdooSetupActivity odooSetupActivity = (OdooSetupActivity) second;
                int statusCode = apiResponse.code;
                // Success needs all three conditions: a 2xx status, a body, and "ok" set to true
                // in that body. For example, a 200 response without "ok" counts as a failure.
                if (200 <= statusCode && statusCode < 300 && responseBody != null && responseBody.optBoolean("ok", false)) {
                    AgentPrefs agentPrefs = odooSetupActivity.store;
                    // The "attivo" flag is saved before the services start.
                    agentPrefs.prefs.edit().putBoolean("attivo", true).apply();
                    odooSetupActivity.startForegroundService(new Intent(odooSetupActivity, OdooAgentService.class));
                    AssistantToolsKt.startWakeWordService(odooSetupActivity);
                    odooSetupActivity.requestIgnoreBatteryOptimizations();
                    TextView codeView = odooSetupActivity.codeInput;
                    codeView.setText("");
                    odooSetupActivity.showToast("Accoppiato");
                } else {
                    // The error text comes from the first source that is present: the transport
                    // error, then a non-empty "error" field in the body, then a text built from
                    // the status code with the prefix "HTTP ".
                    String failureText = apiResponse.error;
                    String shownError;
                    if (failureText == null) {
                        // optString returns an empty string when the key is missing, so an empty
                        // value is treated the same as no error field.
                        if (responseBody != null && (failureText = responseBody.optString("error")) != null && failureText.length() <= 0) {
                            failureText = null;
                        }
                        shownError = failureText == null ? Concat.prefixed(statusCode, "HTTP ") : failureText;
                    } else {
                        shownError = failureText;
                    }
                    odooSetupActivity.showToast("Non riuscito: " + shownError);
                }
                // The status display is refreshed after both success and failure.
                odooSetupActivity.updateStatus();
                return;
            // Reports the result of a vote; on failure, the default text is used when the
            // exception has no message.
            case 11:
                ReelActivity reelActivity = (ReelActivity) second;
                Throwable voteError = ResultUtils.errorOf(first);
                if (voteError != null) {
                    String voteMessage = voteError.getMessage();
                    if (voteMessage == null) {
                        voteMessage = "Il voto non e' stato salvato.";
                    }
                    Toast.makeText(reelActivity, voteMessage, Toast.LENGTH_SHORT).show();
                }
                // The success value is the new vote state: -1 gives "Non ti piace", 1 gives "Ti
                // piace", and any other number, such as 0, gives "Voto tolto".
                if (!(first instanceof ResultFailure)) {
                    int intValue = ((Number) first).intValue();
                    String voteText = "Voto tolto";
                    if (intValue == -1) {
                        voteText = "Non ti piace";
                    } else if (intValue == 1) {
                        voteText = "Ti piace";
                    }
                    Toast.makeText(reelActivity, voteText, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            // Fills the contacts screen from a JSON reply whose "items" array holds one object per
            // contact.
            case 12:
                RubricaActivity rubricaActivity = (RubricaActivity) second;
                if (!(first instanceof ResultFailure)) {
                    String contactsJson = (String) first;
                    Object parsed;
                    // Unreadable JSON is caught here and treated the same as a reply without
                    // items, so the empty-contacts message appears instead of an error.
                    try {
                        parsed = new JSONObject(contactsJson);
                    } catch (Throwable failure) {
                        parsed = Failures.create(failure);
                    }
                    JSONObject contactsObject = (JSONObject) (parsed instanceof ResultFailure ? null : parsed);
                    JSONArray items = null;
                    if (contactsObject != null) {
                        items = contactsObject.optJSONArray("items");
                    }
                    ViewGroup contactsBody = rubricaActivity.corpo;
                    // Clearing the body first means repeated loads replace the rows instead of
                    // adding to them.
                    contactsBody.removeAllViews();
                    if (items != null && items.length() != 0) {
                        int length = items.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject item = items.optJSONObject(index);
                            if (item != null) {
                                ViewGroup rowParent = rubricaActivity.corpo;
                                // Only index 0 goes in without a top gap. If that first entry is
                                // not an object, the first row actually shown still gets the
                                // 10-unit gap because its index is 1.
                                if (index == 0) {
                                    rowParent.addView(rubricaActivity.createContactRow(item));
                                } else {
                                    rowParent.addView(rubricaActivity.createContactRow(item), AssistantToolsKt.buildTopSpacedParams(rubricaActivity, 10));
                                }
                            }
                        }
                    } else {
                        ViewGroup emptyParent = rubricaActivity.corpo;
                        emptyParent.addView(rubricaActivity.messaggio("Rubrica vuota.\n\nSi riempie da sola quando ti colleghi a un sito: chi lo amministra o ci pubblica finisce qui."));
                    }
                }
                // A failed request shows its error, cut to 300 characters, through mostra instead
                // of adding it to the cleared body.
                Throwable readError = ResultUtils.errorOf(first);
                if (readError != null) {
                    String readMessage = readError.getMessage();
                    rubricaActivity.mostra(rubricaActivity.messaggio("Non sono riuscito a leggere la rubrica.\n\n".concat(StringsKt.take(readMessage != null ? readMessage : "", 300))));
                }
                return;
            // Rebuilds the list of followed creators as one card per creator, or shows a message
            // for an error or an empty list.
            case 13:
                SeguitiActivity seguitiActivity = (SeguitiActivity) first;
                Object followed = second;
                ViewGroup followedBody = seguitiActivity.corpo;
                // The body is cleared before any branch adds content, so every outcome replaces
                // the previous list.
                followedBody.removeAllViews();
                Throwable followedError = ResultUtils.errorOf(followed);
                if (followedError != null) {
                    ViewGroup errorParent = seguitiActivity.corpo;
                    String followedMessage = followedError.getMessage();
                    errorParent.addView(seguitiActivity.createMessageView(followedMessage == null ? "Non riesco a leggere chi segui." : followedMessage));
                }
                if (!(followed instanceof ResultFailure)) {
                    List<ChannelInfo> creators = (List) followed;
                    if (creators.isEmpty()) {
                        ViewGroup emptyParent = seguitiActivity.corpo;
                        emptyParent.addView(seguitiActivity.createMessageView("Non segui ancora nessun creatore.\n\nAggiungendo un sito ricevi quello che pubblicano i suoi amministratori. Per avere anche un creatore, tocca il suo nome sotto un post e premi Segui."));
                    } else {
                        for (ChannelInfo creator : creators) {
                            ViewGroup cardParent = seguitiActivity.corpo;
                            LinearLayout card = new LinearLayout(seguitiActivity);
                            card.setOrientation(LinearLayout.VERTICAL);
                            int cardColor = AppTheme.colorToolbar;
                            // Corner radius and padding go through toPx, so the card spacing
                            // follows the same conversion as the other sizes on this screen.
                            int radius = seguitiActivity.toPx(14);
                            GradientDrawable cardBackground = new GradientDrawable();
                            cardBackground.setColor(cardColor);
                            cardBackground.setCornerRadius(radius);
                            card.setBackground(cardBackground);
                            card.setPadding(seguitiActivity.toPx(14), seguitiActivity.toPx(12), seguitiActivity.toPx(14), seguitiActivity.toPx(10));
                            LinearLayout header = new LinearLayout(seguitiActivity);
                            header.setOrientation(LinearLayout.HORIZONTAL);
                            header.setGravity(Gravity.CENTER_VERTICAL);
                            ImageView avatar = new ImageView(seguitiActivity);
                            String creatorName = creator.name;
                            String creatorSite = creator.site;
                            // A generated avatar goes in first, so the card shows a picture even
                            // when no icon is set or ActionTask has not run yet.
                            avatar.setImageBitmap(AssistantHelpers.makeAvatarBitmap(seguitiActivity.toPx(42), creatorName, creator.key, ""));
                            if (!StringsKt.isBlank(creator.icon)) {
                                // ThreadsKt.thread with start true and isDaemon false runs
                                // ActionTask id 9 right away on a new non-daemon thread, with the
                                // avatar view, activity and creator.
                                ThreadsKt.thread(true, false, null, null, -1, new ActionTask((Object) avatar, (Object) seguitiActivity, (Object) creator, 9));
                            }
                            header.addView(avatar, new LinearLayout.LayoutParams(seguitiActivity.toPx(42), seguitiActivity.toPx(42)));
                            LinearLayout texts = new LinearLayout(seguitiActivity);
                            texts.setOrientation(LinearLayout.VERTICAL);
                            texts.setPadding(seguitiActivity.toPx(10), 0, 0, 0);
                            TextView nameView = new TextView(seguitiActivity);
                            nameView.setText(creator.name);
                            nameView.setTextSize(15.0f);
                            nameView.setTypeface(Typeface.DEFAULT_BOLD);
                            nameView.setTextColor(AppTheme.colorText);
                            texts.addView(nameView);
                            if (!StringsKt.isBlank(creatorSite)) {
                                TextView siteView = new TextView(seguitiActivity);
                                siteView.setText("conosciuto su ".concat(creatorSite));
                                siteView.setTextSize(11.0f);
                                siteView.setTextColor(AppTheme.colorTextSecondary);
                                texts.addView(siteView);
                            }
                            // Zero width with weight 1 lets the text column take the remaining
                            // width beside the 42-unit avatar; -2 is WRAP_CONTENT and -1 is
                            // MATCH_PARENT.
                            header.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            card.addView(header, new LinearLayout.LayoutParams(-1, -2));
                            // Both toggle rows share ChatConfigCallback with the same creator; id
                            // 0 is wired to "In bacheca" and id 1 to the publish alerts.
                            card.addView(SeguitiActivity.createToggleRow(seguitiActivity, "In bacheca", creator.inFeed, new ChatConfigCallback(seguitiActivity, creator, 0)));
                            card.addView(SeguitiActivity.createToggleRow(seguitiActivity, "Avvisami quando pubblica", creator.hasUpdates, new ChatConfigCallback(seguitiActivity, creator, 1)));
                            TextView unfollowView = new TextView(seguitiActivity);
                            unfollowView.setText("Smetti di seguire");
                            unfollowView.setTextSize(13.0f);
                            unfollowView.setTextColor(AppTheme.colorTextSecondary);
                            unfollowView.setPadding(0, seguitiActivity.toPx(8), 0, seguitiActivity.toPx(2));
                            unfollowView.setClickable(true);
                            // ActionClickListener2 id 5 gets the activity, the creator and this
                            // text view.
                            unfollowView.setOnClickListener(new ActionClickListener2(seguitiActivity, creator, unfollowView, 5));
                            card.addView(unfollowView);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            // Every card gets this top margin, including the first one.
                            layoutParams.topMargin = seguitiActivity.toPx(10);
                            card.setLayoutParams(layoutParams);
                            cardParent.addView(card);
                        }
                    }
                }
                return;
            // Calls the given one-argument function with the second value, which must be a String.
            case 14:
                ((Function1) first).invoke((String) second);
                return;
            // Checks one host, the first value, and records it in the shared map, the second
            // value, only when it answers.
            case 15:
                String host = (String) first;
                Map reachable = (ConcurrentHashMap) second;
                // a host counts as reachable when a single ping gets an answer
                Process pingProcess = null;
                try {
                    // Sends one packet ("-c 1") and waits about one second for a reply ("-W 1"),
                    // so each check blocks briefly and belongs off the UI thread.
                    pingProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", host});
                    if (pingProcess.waitFor() == 0) {
                        // ConcurrentHashMap rejects null values, so an empty string marks the
                        // host; several checks can write to the same map at once.
                        reachable.put(host, "");
                    }
                } catch (Exception ignored) {
                } finally {
                    // Closing all three streams and destroying the process frees its resources
                    // even when waitFor fails or is interrupted.
                    if (pingProcess != null) {
                        try {
                            pingProcess.getInputStream().close();
                            pingProcess.getErrorStream().close();
                            pingProcess.getOutputStream().close();
                        } catch (Exception ignored) {
                        }
                        pingProcess.destroy();
                    }
                }
                return;
            // Starts voice listening for the headset-key service, with ResourceFactory id 3 and a
            // ScreenActionCallback id 8 that carries the chat.
            case 16:
                TastiCuffieService tastiCuffieService = (TastiCuffieService) first;
                Chat chat = (Chat) second;
                VoiceController.startListening(tastiCuffieService, new ResourceFactory(3), new ScreenActionCallback(tastiCuffieService, 8, chat));
                return;
            // Any id outside 0 to 16 treats the first value as VeicoliActivity and the second as a
            // vehicle request result.
            default:
                VeicoliActivity veicoliActivity = (VeicoliActivity) first;
                Throwable vehicleError = ResultUtils.errorOf(second);
                String vehicleMessage = null;
                if (vehicleError != null) {
                    vehicleMessage = vehicleError.getMessage();
                }
                if (vehicleMessage == null) {
                    vehicleMessage = "";
                }
                // This toast appears on every run; when there is no error or no message, only the
                // prefix shows, and messages are cut to 140 characters.
                veicoliActivity.showToast("Non risponde: ".concat(StringsKt.take(vehicleMessage, 140)));
                return;
        }
    }
}
