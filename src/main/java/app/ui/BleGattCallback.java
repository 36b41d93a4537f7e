/*
 * Relays GATT callbacks into the shared GattConnection by setting its flags and calling countDown
 * on its two latches. A connect event starts service discovery, and the discovery result releases
 * connectLatch. Each read or write result releases discoveryLatch, and a read also stores the
 * characteristic's value. Any non-connected state releases both latches with connected set to
 * false, so neither latch stays held after the link drops.
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import kotlin.jvm.internal.Intrinsics;

public final class BleGattCallback extends BluetoothGattCallback {

    public final GattConnection state;

    public BleGattCallback(GattConnection connection) {
        this.state = connection;
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        Intrinsics.checkNotNullParameter(gatt, "g");
        Intrinsics.checkNotNullParameter(ch, "ch");
        this.state.lastValue = ch.getValue();
        this.state.discoveryLatch.countDown();
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        Intrinsics.checkNotNullParameter(gatt, "g");
        Intrinsics.checkNotNullParameter(ch, "ch");
        // Status 0 is BluetoothGatt.GATT_SUCCESS; any other status stores false here.
        this.state.servicesDiscovered = status == 0;
        this.state.discoveryLatch.countDown();
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "g");
        // 2 is BluetoothProfile.STATE_CONNECTED; every other state, including connecting, takes
        // the branch that marks the link down and releases both latches.
        if (newState == 2) {
            this.state.connected = true;
            gatt.discoverServices();
        } else {
            this.state.connected = false;
            this.state.connectLatch.countDown();
            this.state.discoveryLatch.countDown();
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, "g");
        this.state.connectLatch.countDown();
    }
}
