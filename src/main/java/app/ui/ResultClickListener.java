/*
 * Click handler for search results in CercaActivity, where the order of constructor arguments
 * selects the mode. (item, activity) opens the result's link, and (activity, item) turns a tag
 * result into a content search filtered by that tag.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.CercaActivity;

import kotlin.ResultKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ResultClickListener implements View.OnClickListener {
  public final CercaActivity activity;
  public final JSONObject item;

  public ResultClickListener(JSONObject item, CercaActivity activity) {
    this.mode = 0;
    this.item = item;
    this.activity = activity;
  }

  public final int mode;

  public ResultClickListener(CercaActivity activity, JSONObject item) {
    this.mode = 1;
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      case 0: {
        JSONObject row = this.item;
        CercaActivity cercaActivity = this.activity;
        String link = row.optString("link");
        // optString gives an empty string when the link is missing, so the click does nothing. If
        // no app can open the link, the failure is caught and dropped.
        if (!StringsKt.isBlank(link)) {
          try {
            cercaActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
            break;
          } catch (Throwable e) {
            ResultKt.createFailure(e);
            break;
          }
        }
        break;
      }
      default: {
        JSONObject row = this.item;
        CercaActivity cercaActivity = this.activity;
        // The tag and type are set before the tabs and filter are rebuilt so those calls see the
        // new values. The query is cleared so only the tag narrows the search.
        cercaActivity.currentTag = row.optString("slug");
        cercaActivity.currentType = SearchMode.CONTENUTI;
        TextView textView = cercaActivity.queryField;
        textView.setText("");
        cercaActivity.buildTypeTabs();
        cercaActivity.updateTagFilter();
        AssistantToolsKt.showToast(cercaActivity, "Contenuti col tag #" + row.optString("nome"));
        cercaActivity.scheduleSearch(true);
        break;
      }
    }
  }
}
