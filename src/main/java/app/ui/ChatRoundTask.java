/*
 * Task with two unrelated jobs, chosen by the constructor, and both return Unit. Branch 0 runs a
 * site search on every account, collects the results into one map and posts them to the activity's
 * UI thread in a single SearchResultsTask. Branch 1 resets per-round text state before a new round
 * starts and labels the round when there is more than one.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import base.Failure;
import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import jvm.ObjectRef;
import results.ResultUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public final class ChatRoundTask implements Function0 {
    public final int branch;
    public final Serializable payload;
    public final Object host;
    public final Object label;
    public final int round;

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0: {
                ArrayList allAccounts = (ArrayList) this.payload;
                CercaActivity cercaActivity = (CercaActivity) this.host;
                String searchName = (String) this.label;
                int siteSearchGen = this.round;
                // The map is pre-sized from the account count, never below 16 buckets, so filling
                // it for a short account list does not force a resize.
                int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(allAccounts, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                LinkedHashMap results = new LinkedHashMap(mapCapacity);
                // Every account gets an entry. A search that throws is captured as a Failure and
                // replaced by an empty JSONArray, so one failing site does not stop the others.
                // The LinkedHashMap keeps the accounts in list order.
                for (Object entry : allAccounts) {
                    Connection odooAccount = (Connection) entry;
                    Object obj;
                    try {
                        obj = cercaActivity.searchSite(odooAccount, searchName);
                    } catch (Throwable th) {
                        obj = ResultUtils.createFailure(th);
                    }
                    if (obj instanceof Failure) {
                        obj = new JSONArray();
                    }
                    results.put(entry, (JSONArray) obj);
                }
                // The search name and siteSearchGen travel with the results, so SearchResultsTask
                // receives the generation the results belong to.
                cercaActivity.runOnUiThread(new SearchResultsTask(siteSearchGen, cercaActivity, results, searchName));
                return Unit.INSTANCE;
            }
            default: {
                t9.p_2 snacksRef = (t9.p_2) this.payload;
                final StringBuilder snackText = (StringBuilder) this.host;
                final int round = this.round;
                TextView textView = (TextView) this.label;
                // Branch 1: if snacksRef holds a View, its header becomes "Ragionamento". The
                // reference is then emptied and the text buffer cleared, so the next round starts
                // from empty state.
                final View view = (View) snacksRef.a;
                if (view != null) {
                    ChatBubbleService.setHeaderText(view, "Ragionamento");
                }
                snacksRef.a = null;
                snackText.setLength(0);
                // The round label is written only from round 2 on; for example, round 3 shows
                // "giro 3…". Round 1 or a null TextView leaves the label untouched.
                if (round > 1 && textView != null) {
                    textView.setText("giro " + round + "…");
                }
                return Unit.INSTANCE;
            }
        }
    }

    public ChatRoundTask(ArrayList accounts, CercaActivity activity, String query, int generation) {
        this.branch = 0;
        this.payload = accounts;
        this.host = activity;
        this.label = query;
        this.round = generation;
    }

    public ChatRoundTask(t9.p_2 ref, StringBuilder text, int round, TextView roundView, ChatBubbleService service) {
        this.branch = 1;
        this.payload = ref;
        this.host = text;
        this.round = round;
        this.label = roundView;
    }
}
