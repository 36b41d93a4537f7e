/*
 * Handles a reply to the vehicle list request and rebuilds the activity's "corpo" container from
 * it. It clears the activity's in-flight flag, sets the shared BoolRef and removes the old views.
 * It then reads the reply as a JSON array, or as an object whose list sits under the first of four
 * known keys. Text that yields no list is shown raw in one card. An empty list shows a hint
 * message. Otherwise each vehicle object becomes a card with its type icon, name, mileage, control
 * unit readings, OBD action and next deadline.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import com.telravan.assistant.odoo.VeicoliActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import collections.CollectionOps;
import core.Failure;
import errors.ErrorHandler;
import runtime.BoolRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class VeicoliListHandler implements Function2 {

    /**
     * Activity whose "corpo" container is emptied and refilled on each call.
     */
    public final VeicoliActivity baseCode;
    /**
     * Shared with whoever built this handler; set to true on every reply, whether it parses or
     * not.
     */
    public final BoolRef state;

    public VeicoliListHandler(VeicoliActivity veicoliActivity, BoolRef boolRef) {
        this.baseCode = veicoliActivity;
        this.state = boolRef;
    }

    @Override
    public final Object invoke(Object response, Object flag) {
        VeicoliActivity veicoliActivity = this.baseCode;
        BoolRef boolRef = this.state;
        String risposta = (String) response;
        ((Boolean) flag).getClass();
        Intrinsics.checkNotNullParameter(risposta, "risposta");
        // Cleared before any parsing, so a reply that fails to parse still ends the pending
        // request.
        veicoliActivity.requestInFlight = false;
        boolRef.element = true;
        ViewGroup body = veicoliActivity.corpo;
        if (body == null) {
            Intrinsics.throwUninitializedPropertyAccessException("corpo");
            throw null;
        }
        body.removeAllViews();
        // Trimmed so that leading whitespace does not hide the "[" or "{" the type check looks
        // for.
        String trimmed = StringsKt.trim(risposta).toString();
        JSONArray vehicles = null;
        if (StringsKt.startsWith(trimmed, "[", false)) {
            Object parsed;
            try {
                parsed = new JSONArray(trimmed);
            } catch (Throwable th) {
                parsed = ErrorHandler.createFailure(th);
            }
            // A parse failure leaves vehicles null, which leads to the raw text card below.
            vehicles = (JSONArray) (parsed instanceof Failure ? null : parsed);
        } else if (StringsKt.startsWith(trimmed, "{", false)) {
            Object parsed;
            try {
                parsed = new JSONObject(trimmed);
            } catch (Throwable th2) {
                parsed = ErrorHandler.createFailure(th2);
            }
            JSONObject root = (JSONObject) (parsed instanceof Failure ? null : parsed);
            if (root != null) {
                // The first of these keys holding an array is taken as the list
                Iterator it = CollectionsKt.listOf(new String[]{"veicoli", "vehicles", "items", "result"}).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    // optJSONArray gives null for a missing key or for a value that is not an
                    // array. So {"items":{},"result":[...]} takes "result".
                    JSONArray candidate = root.optJSONArray((String) it.next());
                    if (candidate != null) {
                        vehicles = candidate;
                        break;
                    }
                }
            }
        }
        // Null here covers text that starts with neither bracket, a parse error, and an object
        // with none of the keys.
        if (vehicles == null) {
            ViewGroup container = veicoliActivity.corpo;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("corpo");
                throw null;
            }
            ViewGroup card = AssistantToolsKt.buildCard(veicoliActivity);
            TextView textView = new TextView(veicoliActivity);
            // Only the first 4000 characters of the reply are shown.
            textView.setText(StringsKt.take(risposta, 4000));
            textView.setTextSize(12.5f);
            textView.setTextColor(AppTheme.colorText);
            card.addView(textView);
            container.addView(card);
        } else if (vehicles.length() == 0) {
            ViewGroup container = veicoliActivity.corpo;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("corpo");
                throw null;
            }
            container.addView(veicoliActivity.createMessageView("Non hai ancora nessun veicolo.\n\nPuoi aggiungerlo dal portale del gestionale, oppure dirlo in chat: \"aggiungi la Panda del 2015, targa …\"."));
        } else {
            int length = vehicles.length();
            for (int i = 0; i < length; i++) {
                // Entries that are not JSON objects get no card and are skipped.
                JSONObject vehicle = vehicles.optJSONObject(i);
                if (vehicle != null) {
                    ViewGroup container = veicoliActivity.corpo;
                    if (container == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("corpo");
                        throw null;
                    }
                    ViewGroup card = AssistantToolsKt.buildCard(veicoliActivity);
                    LinearLayout row = new LinearLayout(veicoliActivity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    TextView textView2 = new TextView(veicoliActivity);
                    String icon = vehicle.optString("tipo");
                    Intrinsics.checkNotNullExpressionValue(icon, "optString(...)");
                    // Matches on the hash and then confirms with equals. Only "monopattino",
                    // "moto" and "barca" get their own icon. Any other type, including "" when
                    // "tipo" is missing, gets the car.
                    switch (icon.hashCode()) {
                        case -501528106:
                            if (icon.equals("monopattino")) {
                                icon = "🛴";
                                break;
                            }
                            icon = "🚗";
                            break;
                        case 3357597:
                            if (icon.equals("moto")) {
                                icon = "🏍";
                                break;
                            }
                            icon = "🚗";
                            break;
                        case 93507505:
                            if (icon.equals("barca")) {
                                icon = "⛵";
                                break;
                            }
                            icon = "🚗";
                            break;
                        default:
                            icon = "🚗";
                            break;
                    }
                    textView2.setText(icon);
                    textView2.setTextSize(20.0f);
                    row.addView(textView2);
                    TextView textView3 = new TextView(veicoliActivity);
                    textView3.setText(vehicle.optString("nome"));
                    textView3.setTextSize(15.0f);
                    textView3.setTextColor(AppTheme.colorText);
                    textView3.setTypeface(Typeface.DEFAULT_BOLD);
                    textView3.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 10), 0, 0, 0);
                    // A width of 0 with weight 1 lets the name fill whatever row width the icon
                    // leaves.
                    row.addView(textView3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    card.addView(row, new LinearLayout.LayoutParams(-1, -2));
                    // optInt gives 0 when missing. Kilometres win over engine hours: km 0 with
                    // ore_moto 120 shows "120 ore motore", and both at 0 show no line.
                    int km = vehicle.optInt("km");
                    int engineHours = vehicle.optInt("ore_moto");
                    if (km > 0 || engineHours > 0) {
                        TextView textView4 = new TextView(veicoliActivity);
                        textView4.setText(km > 0 ? km + " km" : engineHours + " ore motore");
                        textView4.setTextSize(12.0f);
                        textView4.setTextColor(AppTheme.colorTextSecondary);
                        textView4.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 30), AssistantToolsKt.dpToPx(veicoliActivity, 4), 0, 0);
                        card.addView(textView4);
                    }
                    // The control unit block is optional. Without it, no error, reading or age
                    // lines are added.
                    JSONObject ecu = vehicle.optJSONObject("centralina");
                    if (ecu != null) {
                        String errorCodes = ecu.optString("codici_errore");
                        Intrinsics.checkNotNull(errorCodes);
                        if (!StringsKt.isBlank(errorCodes)) {
                            TextView textView5 = new TextView(veicoliActivity);
                            textView5.setText("⚠ centralina: ".concat(errorCodes));
                            textView5.setTextSize(12.5f);
                            textView5.setTextColor(AppTheme.colorError);
                            textView5.setTypeface(Typeface.DEFAULT_BOLD);
                            textView5.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 30), AssistantToolsKt.dpToPx(veicoliActivity, 6), 0, 0);
                            card.addView(textView5);
                        }
                        ArrayList parts = new ArrayList();
                        // A temperature of 0 counts as absent, so a reading of exactly 0° is not
                        // shown.
                        Integer temperature = ecu.optInt("temperatura_motore");
                        if (temperature == 0) {
                            temperature = null;
                        }
                        if (temperature != null) {
                            parts.add(temperature.intValue() + "°");
                        }
                        Double battery = ecu.optDouble("batteria_v", 0.0d);
                        // Zero, negative and missing battery values are all left out. The negated
                        // test also drops NaN.
                        if (!(battery > 0.0d)) {
                            battery = null;
                        }
                        if (battery != null) {
                            // Formatted with the default locale. For example, 12.56 becomes
                            // "12.6V", or "12,6V" where a comma is the decimal mark.
                            parts.add(String.format("%.1fV", Arrays.copyOf(new Object[]{Double.valueOf(battery.doubleValue())}, 1)));
                        }
                        Double fuel = ecu.optDouble("carburante_pct", 0.0d);
                        if (!(fuel > 0.0d)) {
                            fuel = null;
                        }
                        if (fuel != null) {
                            // No decimals, with a literal percent sign: 37.6 becomes "38%".
                            parts.add(String.format("%.0f%%", Arrays.copyOf(new Object[]{Double.valueOf(fuel.doubleValue())}, 1)));
                        }
                        // The readings line appears only if at least one of the three values
                        // passed its check.
                        if (!parts.isEmpty()) {
                            TextView textView6 = new TextView(veicoliActivity);
                            // Joined with a spaced middle dot, for example "90°  ·  12.6V  ·
                            // 38%".
                            String joined = CollectionOps.joinToString(parts, "  ·  ", null, null, null, 62);
                            String quando = ecu.optString("quando");
                            Intrinsics.checkNotNullExpressionValue(quando, "optString(...)");
                            String str;
                            if (StringsKt.isBlank(quando)) {
                                str = "";
                            } else {
                                Object parsedTime;
                                try {
                                    // Only the first 19 characters are parsed, as UTC. Text that
                                    // does not parse gives 0, and the first 10 characters (the
                                    // date part) are shown instead.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date date = simpleDateFormat.parse(StringsKt.take(quando, 19));
                                    parsedTime = date != null ? Long.valueOf(date.getTime()) : 0L;
                                } catch (Throwable th3) {
                                    parsedTime = ErrorHandler.createFailure(th3);
                                }
                                if (parsedTime instanceof Failure) {
                                    parsedTime = 0L;
                                }
                                long time = ((Number) parsedTime).longValue();
                                if (time <= 0) {
                                    str = StringsKt.take(quando, 10);
                                } else {
                                    // Age of the reading in whole hours
                                    long hours = (System.currentTimeMillis() - time) / 3600000;
                                    // For example, 5 hours gives "5h fa", 30 gives "ieri" and 100
                                    // gives "4 giorni fa" (100 / 24 = 4). A time in the future
                                    // gives negative hours and so "adesso".
                                    str = hours < 1 ? "adesso" : hours < 24 ? hours + "h fa" : hours < 48 ? "ieri" : hours / 24 + " giorni fa";
                                }
                            }
                            textView6.setText(joined + "   (" + str + ")");
                            textView6.setTextSize(11.5f);
                            textView6.setTextColor(AppTheme.colorTextSecondary);
                            textView6.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 30), AssistantToolsKt.dpToPx(veicoliActivity, 4), 0, 0);
                            card.addView(textView6);
                        }
                    }
                    // Offered only for "auto" and "moto". A non-blank obd_mac picks the read
                    // action over the pairing action, and the same flag goes to the click
                    // listener.
                    if (CollectionsKt.listOf(new String[]{"auto", "moto"}).contains(vehicle.optString("tipo"))) {
                        TextView textView7 = new TextView(veicoliActivity);
                        String obdMac = vehicle.optString("obd_mac");
                        Intrinsics.checkNotNullExpressionValue(obdMac, "optString(...)");
                        boolean paired = !StringsKt.isBlank(obdMac);
                        textView7.setText(paired ? "Leggi la centralina" : "Collega l'adattatore OBD");
                        textView7.setTextSize(12.5f);
                        textView7.setTextColor(AppTheme.colorPrimary);
                        textView7.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 30), AssistantToolsKt.dpToPx(veicoliActivity, 8), 0, 0);
                        textView7.setOnClickListener(new ItemClickListener2(1, veicoliActivity, vehicle, paired));
                        card.addView(textView7);
                    }
                    String nextDeadline = vehicle.optString("prossima_scadenza");
                    Intrinsics.checkNotNull(nextDeadline);
                    // Expired takes priority, then 30 days or less. A missing
                    // "giorni_alla_scadenza" reads as 0, so a future deadline with no count shows
                    // "scade fra 0 giorni".
                    if (!StringsKt.isBlank(nextDeadline)) {
                        int daysLeft = vehicle.optInt("giorni_alla_scadenza");
                        boolean expired = vehicle.optBoolean("scaduto");
                        TextView textView8 = new TextView(veicoliActivity);
                        textView8.setText(expired ? "scaduto il ".concat(nextDeadline) : daysLeft <= 30 ? "scade fra " + daysLeft + " giorni (" + nextDeadline + ")" : "prossima scadenza: ".concat(nextDeadline));
                        textView8.setTextSize(12.0f);
                        textView8.setTextColor(expired ? AppTheme.colorError : daysLeft <= 30 ? AppTheme.colorPrimaryDark : AppTheme.colorTextSecondary);
                        textView8.setPadding(AssistantToolsKt.dpToPx(veicoliActivity, 30), AssistantToolsKt.dpToPx(veicoliActivity, 4), 0, 0);
                        card.addView(textView8);
                    }
                    // Cards after the first are spaced the same way, each added with a 10 top gap
                    // from buildTopSpacedParams.
                    container.addView(card, AssistantToolsKt.buildTopSpacedParams(veicoliActivity, 10));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
