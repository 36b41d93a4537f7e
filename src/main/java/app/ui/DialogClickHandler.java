/*
 * Handles item taps in many selection dialogs across several screens, with the integer kind
 * picking which one. The three Object fields hold whatever a given kind needs, such as an
 * activity, a model, a list or a callback. Each case casts them back to fixed types, so the
 * constructor used and the argument order must match the kind. Most cases use the tapped index to
 * pick an entry from a list built in the same order as the dialog items. They then save a setting,
 * open a screen or start a background thread.
 */
package app.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telravan.assistant.odoo.AccessoriActivity;
import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.CreaPostActivity;
import com.telravan.assistant.odoo.LoginSitoActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.SeguitiActivity;
import com.telravan.assistant.odoo.VeicoliActivity;

import e9.Pair;
import w8.ErrorLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.concurrent.ThreadsKt;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 9 each have their own case in onClick. Any other value takes the default branch,
     * which links an adapter to a vehicle.
     */
    public final int kind;
    /**
     * target, payload and extra carry different types for each kind. The casts in the matching
     * case define what must be stored in each one, and a mismatch fails with a ClassCastException
     * on click.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (this.kind) {
            case 0:
                {
                    AccessoriActivity activity = (AccessoriActivity) this.target;
                    Device model = (Device) this.payload;
                    List accessories = (List) this.extra;
                    // The model is saved with its chat id replaced by that of the tapped entry.
                    // renderAccessories then redraws the list.
                    AssistantHelpers.saveAccessory(activity, Device.withChatId(model, ((Chat) accessories.get(index)).id));
                    activity.renderAccessories();
                    return;
                }
            case 1:
                {
                    List list = (List) this.extra;
                    AccessoriActivity activity = (AccessoriActivity) this.target;
                    AccessoryType accessoryType = (AccessoryType) this.payload;
                    // Each entry is a pair with brand first and identifier second. The device is
                    // rebuilt from them with an empty last field and saved.
                    e9.e_2 pair = (e9.e_2) list.get(index);
                    String brand = (String) pair.first;
                    String identifier = (String) pair.second;
                    // The pair's second element becomes the first constructor argument and the
                    // brand becomes the second.
                    Device paired = new Device(identifier, brand, accessoryType, "");
                    AssistantHelpers.saveAccessory(activity, paired);
                    activity.renderAccessories();
                    return;
                }
            case 2:
                {
                    BachecaActivity activity = (BachecaActivity) this.target;
                    JSONObject post = (JSONObject) this.payload;
                    EditText inputField = (EditText) this.extra;
                    // Starts ActionTask kind 1 on a new non-daemon thread that begins at once, so
                    // the dialog callback returns without waiting. The index is not read, so any
                    // button triggers it.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask(activity, post, inputField, 1));
                    return;
                }
            case 3:
                {
                    List allDevices = (List) this.extra;
                    ChatConfigActivity activity = (ChatConfigActivity) this.target;
                    ArrayList deviceNames = (ArrayList) this.payload;
                    // allDevices and deviceNames are parallel lists. The same index gives a device
                    // and its display name, so both must be built in the dialog's item order.
                    BluetoothDevice selectedDevice = (BluetoothDevice) allDevices.get(index);
                    Chat config = activity.config;
                    String address = selectedDevice.getAddress();
                    // Throws if getAddress returns null, rather than storing a null address.
                    Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                    String deviceName = (String) deviceNames.get(index);
                    Intrinsics.checkNotNullExpressionValue(deviceName, "get(...)");
                    // Builds a new Chat from config that carries the selected device's address and
                    // name. saveConfig stores it and buildForm then redraws the form from the
                    // updated config.
                    activity.saveConfig(Chat.copy(config, null, null, null, null, null, null, null, null, null, 0, 0, null, 0.0, 0, null, address, deviceName, null, 851967));
                    activity.buildForm();
                    return;
                }
            case 4:
                {
                    // Unlike most kinds, the key field sits in target and the activity in extra,
                    // so this kind must be built with that order.
                    EditText keyField = (EditText) this.target;
                    String[] providerKeys = (String[]) this.payload;
                    ChatConfigActivity activity = (ChatConfigActivity) this.extra;
                    // The chosen provider's entry in ModelCatalog.PROVIDERS fills the key field,
                    // and the toast names that provider.
                    keyField.setText((CharSequence) ModelCatalog.PROVIDERS.get(providerKeys[index]));
                    // The toast text is Italian UI copy shown to the user and is left
                    // untranslated.
                    AssistantToolsKt.showToast(activity, providerKeys[index] + ": ora serve la chiave, poi «Vedi i modelli»");
                    return;
                }
            case 5:
                {
                    // Works the same way as kind 4, but the toast is shown on a ConfigActivity.
                    EditText keyField2 = (EditText) this.target;
                    String[] providerKeys2 = (String[]) this.payload;
                    ConfigActivity activity = (ConfigActivity) this.extra;
                    keyField2.setText((CharSequence) ModelCatalog.PROVIDERS.get(providerKeys2[index]));
                    AssistantToolsKt.showToast(activity, providerKeys2[index] + ": ora serve la chiave, poi «Vedi i modelli»");
                    return;
                }
            case 6:
                {
                    CreaPostActivity activity = (CreaPostActivity) this.target;
                    String url = (String) this.payload;
                    Connection connection = (Connection) this.extra;
                    // Passes the url and the connection's name as the "url" and "sito" extras. Any
                    // failure to start the login screen goes to ErrorLogger instead of escaping
                    // the click handler.
                    try {
                        activity.startActivity(new Intent(activity, LoginSitoActivity.class).putExtra("url", url).putExtra("sito", connection.name));
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                    return;
                }
            case 7:
                {
                    ServiceItem serviceModel = (ServiceItem) this.target;
                    OdooSetupActivity activity = (OdooSetupActivity) this.payload;
                    AreaInfo areaInfo = (AreaInfo) this.extra;
                    // The tapped index picks a page pair from serviceModel.pages, and the pair's
                    // second element is handed to openPortal together with the area info.
                    OdooSetupActivity.openPortal(activity, areaInfo, (String) ((Pair) serviceModel.pages.get(index)).second);
                    return;
                }
            case 8:
                {
                    Function1 onComplete = (Function1) this.target;
                    List odooTools = (List) this.extra;
                    HashSet enabled = (HashSet) this.payload;
                    // Keeps the order of odooTools and drops names that are not in enabled, and
                    // duplicates in the list are kept. For example, tools [a, b, c] with enabled
                    // {c, a} yield [a, c].
                    ArrayList filteredTools = new ArrayList();
                    Iterator iterator = odooTools.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        String name = (String) element;
                        if (enabled.contains(name)) {
                            filteredTools.add(element);
                        }
                    }
                    // The callback gets the filtered list whatever index was tapped.
                    onComplete.invoke(filteredTools);
                    return;
                }
            case 9:
                {
                    TextView sentListView = (TextView) this.target;
                    SeguitiActivity activity = (SeguitiActivity) this.payload;
                    ChannelInfo channelInfo = (ChannelInfo) this.extra;
                    // Starts ActionTask2 on a new thread with the view, activity and channel, so
                    // the dialog returns at once.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(sentListView, activity, channelInfo));
                    return;
                }
            default:
                {
                    List accounts = (List) this.extra;
                    VeicoliActivity activity = (VeicoliActivity) this.target;
                    JSONObject item = (JSONObject) this.payload;
                    // The tapped entry is a pair with the brand first and the identifier second,
                    // in the same layout as kind 1.
                    e9.e_2 pair = (e9.e_2) accounts.get(index);
                    String brand2 = (String) pair.first;
                    String identifier2 = (String) pair.second;
                    // optInt yields 0 when the item has no usable "id".
                    int vehicleId = item.optInt("id");
                    Connection connection2 = AssistantHelpers.defaultConnection(activity);
                    // Without a default connection nothing happens: no toast is shown and no
                    // thread is started.
                    if (connection2 != null) {
                        activity.showToast("Collego…");
                        // The toast appears before the background SetObdAdapterAction starts, so
                        // the user sees feedback while the link is made.
                        ThreadsKt.thread(true, false, null, null, -1, new SetObdAdapterAction(activity, connection2, vehicleId, identifier2, brand2));
                        return;
                    }
                    return;
                }
        }
    }

    /**
     * This is the general form, with arguments stored as target, payload, extra and then kind.
     */
    public DialogClickHandler(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Takes the list first and stores it in extra, with the activity in target. Kinds 0, 1, 3 and
     * the default case read their fields in this layout.
     */
    public DialogClickHandler(List list, Activity activity, Object obj, int kind) {
        this.kind = kind;
        this.extra = list;
        this.target = activity;
        this.payload = obj;
    }

    /**
     * Fixes the kind to 8, the tool-filtering case, with the callback in target.
     */
    public DialogClickHandler(Function1 function1, List list, HashSet hashSet) {
        this.kind = 8;
        this.target = function1;
        this.extra = list;
        this.payload = hashSet;
    }
}
