/*
 * Builds a post-composition screen in code: title, body and tag fields, then one block per
 * postable site with a publish checkbox and a category spinner, a publish button and a text view
 * for results. onCreate assembles the layout and assigns the view fields, then calls renderSites,
 * which reads elencoSiti and rebuilds the site blocks from postableSites. The three maps keyed by
 * connection id carry state across rebuilds. enabledSites and chosenCategory hold the user's
 * choices, and categories holds the lists already loaded. A site with no cached list gets a
 * spinner with no adapter, and a background thread is started for it.
 */
package com.telravan.assistant.odoo;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.Gravity;

import app.listeners.ViewActionRunner;

import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.ActionTask2;
import app.ui.CheckedChangeListener;
import app.ui.Connection;
import app.ui.ConnectionType;
import app.ui.SpinnerSelectionListener;

import tuples.Pair2;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;


import listeners.ViewClickListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.concurrent.ThreadsKt;
import java.util.Collection;
import kotlin.collections.CollectionsKt;


public final class CreaPostActivity extends Activity {
    /**
     * The view fields stay null until onCreate assigns them; each read checks and throws an
     * uninitialized-property exception naming the field if it is still null.
     */
    public EditText testo;
    public EditText titolo;
    public EditText etichette;
    public LinearLayout elencoSiti;
    public TextView esiti;

    public final String requiredCapability = "manage-articles-with-user-code";

    // Per site id: whether the post is published there.
    public final HashMap<String, Boolean> enabledSites = new HashMap<>();

    // Per site id: the category id chosen in the spinner.
    public final HashMap<String, Integer> chosenCategory = new HashMap<>();

    // Per site id: the categories loaded from the site.
    public final HashMap<String, List> categories = new HashMap<>();

    /**
     * Converts density-independent pixels to pixels by multiplying by the screen density and
     * truncating toward zero; with density 2.75, dp(12) = 33 and dp(10) = 27 (27.5 truncated).
     */
    public final int dp(int i) {
        return (int) (i * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a themed text field with the given hint on a rounded surface background. Its layout
     * params fill the parent's width, wrap the content height and leave 10dp below, so fields
     * stacked in a vertical LinearLayout are evenly spaced.
     */
    public final EditText inputField(String str) {
        EditText editText = new EditText(this);
        editText.setHint(str);
        editText.setTextColor(AppTheme.textPrimary);
        editText.setHintTextColor(AppTheme.textSecondary);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppTheme.surface);
        drawable.setCornerRadius(dp(12));
        editText.setBackground(drawable);
        editText.setPadding(dp(12), dp(10), dp(12), dp(10));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dp(10);
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    /**
     * Fills elencoSiti with one vertical block per postable site: a checkbox named after the
     * connection above a full-width spinner. It needs onCreate to have set elencoSiti first.
     */
    public final void renderSites() {
        LinearLayout linearLayout = this.elencoSiti;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("elencoSiti");
            throw null;
        }
        // Clearing first makes each call a full rebuild, so calling it again never appends
        // duplicate blocks.
        linearLayout.removeAllViews();
        List<Connection> piazzabili = postableSites();
        // With no postable site, only a short notice is shown and none of the maps is touched.
        if (piazzabili.isEmpty()) {
            LinearLayout linearLayout2 = this.elencoSiti;
            if (linearLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("elencoSiti");
                throw null;
            }
            TextView textView = new TextView(this);
            textView.setText("Non hai ancora collegato nessun sito.");
            textView.setTextColor(AppTheme.textSecondary);
            linearLayout2.addView(textView);
            return;
        }
        Iterator<Connection> it = piazzabili.iterator();
        while (it.hasNext()) {
            Connection next = it.next();
            String str = next.id;
            // A site seen for the first time defaults to enabled. An existing entry, including
            // false after the user unticks it, is kept across rebuilds.
            if (this.enabledSites.get(str) == null) {
                this.enabledSites.put(str, true);
            }
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            linearLayout3.setPadding(0, dp(4), 0, dp(4));
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(next.name);
            // The box mirrors the stored choice, which cannot be null here because the step just
            // above fills in any missing entry.
            checkBox.setChecked(Intrinsics.areEqual(this.enabledSites.get(str), true));
            checkBox.setTextColor(AppTheme.textPrimary);
            // The listener receives the activity and this connection, so the toggle is tied to the
            // site itself rather than to a position in the list.
            checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, next));
            linearLayout3.addView(checkBox);
            Spinner spinner = new Spinner(this);
            linearLayout3.addView(spinner, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout linearLayout4 = this.elencoSiti;
            if (linearLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("elencoSiti");
                throw null;
            }
            // The block is attached before its spinner is filled, so a site whose categories are
            // still missing appears at once with an empty spinner.
            linearLayout4.addView(linearLayout3);
            List list = this.categories.get(str);
            // Only a missing key starts a load. A cached empty list still produces a spinner
            // holding just the no-category entry.
            if (list == null) {
                // Categories not loaded yet: fetch them on a background thread.
                ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(this, 14, next));
            } else {
                // Prepends a pseudo-category with id 0, so position 0 means no category and the
                // real categories move down one place. For example, loaded [(7, "News"), (9,
                // "Eventi")] becomes [(0, "(nessuna categoria)"), (7, "News"), (9, "Eventi")].
                ArrayList<Pair2> mutableList = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(new Pair2(0, "(nessuna categoria)")), list);
                // Only the labels go to the adapter, in a list presized to the category count; the
                // ids stay in mutableList at matching positions.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(mutableList, 10));
                Iterator it2 = mutableList.iterator();
                while (it2.hasNext()) {
                    arrayList.add((String) ((Pair2) it2.next()).second);
                }
                spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayList));
                // Searches for the position whose id equals the stored choice, treating no stored
                // choice as id 0. With the example list and a stored choice of 9, the loop stops
                // with selected = 2.
                int selected = -1;
                int i = 0;
                Iterator it3 = mutableList.iterator();
                while (it3.hasNext()) {
                    int id = ((Number) ((Pair2) it3.next()).first).intValue();
                    Integer chosen = this.chosenCategory.get(str);
                    int target = chosen != null ? chosen.intValue() : 0;
                    if (id == target) {
                        selected = i;
                        break;
                    } else {
                        i++;
                    }
                }
                // If the stored id is no longer among the loaded categories, the spinner falls
                // back to the no-category entry at position 0.
                if (selected < 0) {
                    selected = 0;
                }
                spinner.setSelection(selected);
                // The listener gets the site id and the same list that built the adapter, so a
                // selected position can be mapped back to a category id.
                spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, str, mutableList));
            }
        }
    }

    // Active connections that can receive a post: WordPress sites and the WwW network.
    public final ArrayList<Connection> postableSites() {
        // Inactive connections are dropped even when their type matches, so a disabled site never
        // appears as a publish target.
        List<Connection> caricaConnessioni = AssistantHelpers.loadConnections(this);
        ArrayList<Connection> arrayList = new ArrayList<>();
        for (Connection connection : caricaConnessioni) {
            if (connection.active && (connection.type == ConnectionType.WORDPRESS || connection.type == ConnectionType.WWW_NETWORK)) {
                arrayList.add(connection);
            }
        }
        return arrayList;
    }

    /**
     * Small bold heading in the secondary colour, with 8dp above and 6dp below, placed between the
     * groups of the form.
     */
    public final TextView sectionLabel(String str) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(12.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(AppTheme.textSecondary);
        textView.setPadding(0, dp(8), 0, dp(6));
        return textView;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppTheme.apply(this);
        // The fields are created and stored before the layout is assembled, because the assembly
        // below reads them back through the fields.
        EditText m10 = inputField("Titolo (vuoto: lo prendiamo dalla prima riga)");
        this.titolo = m10;
        EditText m102 = inputField("Che cosa racconti?");
        // The body field shows at least six lines, with text starting at the top-left, so it looks
        // like a text area rather than a single line.
        m102.setMinLines(6);
        m102.setGravity(Gravity.TOP | Gravity.START);
        this.testo = m102;
        this.etichette = inputField("Tag, separati da virgola");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.elencoSiti = linearLayout;
        TextView textView = new TextView(this);
        textView.setTextSize(12.5f);
        textView.setTextColor(AppTheme.textSecondary);
        textView.setPadding(0, dp(12), 0, 0);
        this.esiti = textView;
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(dp(16), dp(12), dp(16), dp(28));
        linearLayout2.setBackgroundColor(AppTheme.background);
        linearLayout2.addView(sectionLabel("Il tuo post"));
        // Each null check in this chain passes because the field was assigned just above. The
        // throw branches at the end of the method match them one by one.
        EditText editText = this.titolo;
        if (editText != null) {
            linearLayout2.addView(editText);
            EditText editText2 = this.testo;
            if (editText2 != null) {
                linearLayout2.addView(editText2);
                linearLayout2.addView(sectionLabel("Tag"));
                EditText editText3 = this.etichette;
                if (editText3 != null) {
                    linearLayout2.addView(editText3);
                    linearLayout2.addView(sectionLabel("Dove esce"));
                    TextView textView2 = new TextView(this);
                    textView2.setText("Sono tutti spuntati: togli quelli dove non vuoi che esca. Esce nel tuo profilo da creator, a tuo nome.");
                    textView2.setTextSize(12.0f);
                    textView2.setTextColor(AppTheme.textSecondary);
                    textView2.setPadding(0, 0, 0, dp(6));
                    linearLayout2.addView(textView2);
                    LinearLayout linearLayout3 = this.elencoSiti;
                    if (linearLayout3 != null) {
                        linearLayout2.addView(linearLayout3);
                        // The publish click goes through a ViewActionRunner built on this
                        // activity. The button is a TextView with an accent rounded background,
                        // full width, with 14dp above it.
                        ViewActionRunner viewActionRunner = new ViewActionRunner(this, 5);
                        TextView textView3 = new TextView(this);
                        textView3.setText("Pubblica");
                        textView3.setTextSize(15.0f);
                        textView3.setGravity(Gravity.CENTER);
                        textView3.setTypeface(Typeface.DEFAULT_BOLD);
                        textView3.setTextColor(AppTheme.onAccent);
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(AppTheme.accent);
                        drawable.setCornerRadius(dp(12));
                        textView3.setBackground(drawable);
                        textView3.setPadding(dp(16), dp(13), dp(16), dp(13));
                        textView3.setOnClickListener(new ViewClickListener(viewActionRunner, 14));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.topMargin = dp(14);
                        textView3.setLayoutParams(layoutParams);
                        linearLayout2.addView(textView3);
                        TextView textView4 = this.esiti;
                        if (textView4 != null) {
                            linearLayout2.addView(textView4);
                            LinearLayout linearLayout4 = new LinearLayout(this);
                            linearLayout4.setOrientation(LinearLayout.VERTICAL);
                            linearLayout4.setBackgroundColor(AppTheme.background);
                            LinearLayout linearLayout5 = new LinearLayout(this);
                            linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout5.setGravity(Gravity.CENTER_VERTICAL);
                            linearLayout5.setBackgroundColor(AppTheme.toolbar);
                            linearLayout5.setPadding(dp(14), dp(12), dp(14), dp(12));
                            TextView textView5 = new TextView(this);
                            textView5.setText("✕");
                            textView5.setTextSize(17.0f);
                            textView5.setTextColor(AppTheme.textSecondary);
                            textView5.setPadding(0, 0, dp(14), 0);
                            // The close symbol in the toolbar gets its own ViewClickListener on
                            // this activity, separate from the publish runner.
                            textView5.setOnClickListener(new ViewClickListener(this, 13));
                            linearLayout5.addView(textView5);
                            TextView textView6 = new TextView(this);
                            textView6.setText("Crea post");
                            textView6.setTextSize(17.0f);
                            textView6.setTextColor(AppTheme.textPrimary);
                            textView6.setTypeface(Typeface.DEFAULT_BOLD);
                            linearLayout5.addView(textView6);
                            linearLayout4.addView(linearLayout5);
                            // The form scrolls under a fixed toolbar. The ScrollView gets height 0
                            // with weight 1, so it takes all the height the toolbar leaves, and
                            // fillViewport stretches short content to fill that space.
                            ScrollView scrollView = new ScrollView(this);
                            scrollView.addView(linearLayout2);
                            scrollView.setFillViewport(true);
                            linearLayout4.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                            setContentView(linearLayout4);
                            // renderSites runs only after elencoSiti is set and attached, which it
                            // requires.
                            renderSites();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("esiti");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("elencoSiti");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("etichette");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("testo");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("titolo");
        throw null;
    }
}
