package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.odoo.CercaActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Shows the results of search number gen on the Cerca screen, site by site; a result of an
 * older search (another started since) is dropped. Persons get an "Aggiungi" button, contents
 * open their link, tags search the contents with that tag.
 */
public final class SearchResultsTask implements Runnable {
    public final int gen;
    public final CercaActivity activity;
    public final LinkedHashMap results;
    public final String query;

    public SearchResultsTask(int gen, CercaActivity activity, LinkedHashMap results, String query) {
        this.gen = gen;
        this.activity = activity;
        this.results = results;
        this.query = query;
    }

    @Override
    public void run() {
        CercaActivity act = this.activity;
        if (this.gen != act.searchCounter) {
            return;
        }
        LinearLayout list = act.resultsLayout;
        list.removeAllViews();
        int found = 0;
        for (Object item : this.results.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Connection site = (Connection) entry.getKey();
            JSONArray rows = (JSONArray) entry.getValue();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                TextView line = new TextView(act);
                line.setTextSize(15f);
                line.setTextColor(AppTheme.colorText);
                line.setPadding(0, AssistantToolsKt.dpToPx(act, 8), 0, AssistantToolsKt.dpToPx(act, 8));
                if (act.currentType == SearchMode.PERSONE) {
                    line.setText(row.optString("nome") + "  \u00b7  " + site.name);
                    list.addView(AssistantToolsKt.buildHorizontalRow(act, line,
                            AssistantToolsKt.buildOutlineButton(act, "Aggiungi", AppTheme.colorPrimary, new ActionTask2(act, 2, row))));
                } else if (act.currentType == SearchMode.TAG) {
                    line.setText("#" + row.optString("nome") + "  \u00b7  " + site.name);
                    line.setOnClickListener(new ResultClickListener(act, row));
                    list.addView(line);
                } else {
                    line.setText(row.optString("title") + "  \u00b7  " + site.name);
                    line.setOnClickListener(new ResultClickListener(row, act));
                    list.addView(line);
                }
                found++;
            }
        }
        if (found == 0) {
            list.addView(AssistantToolsKt.buildDescription(act, "Nessun risultato per \"" + this.query + "\"."));
        }
    }
}
