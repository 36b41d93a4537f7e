/*
 * Holds one GATT link to the device at deviceAddress. connect opens it with a BleGattCallback
 * given this object, then blocks on connectLatch. The volatile fields and the two single-use
 * latches are the state shared with code on other threads. findCharacteristic works only once gatt
 * is set, and closeGatt tears the link down.
 */
package app.ui

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class GattConnection(
    val context: Context,
    val deviceAddress: String
) {
    var gatt: BluetoothGatt? = null

    @JvmField
    @Volatile
    var connected: Boolean = false

    @JvmField
    @Volatile
    var lastValue: ByteArray? = null

    @JvmField
    @Volatile
    var servicesDiscovered: Boolean? = null

    @JvmField
    val connectLatch = CountDownLatch(1)
    @JvmField
    val discoveryLatch = CountDownLatch(1)

    /**
     * Disconnect and close are wrapped separately, so a failure in the first still lets close run;
     * both are skipped when gatt is null.
     */
    fun closeGatt() {
        try {
            gatt?.disconnect()
        } catch (e: Exception) {
        }
        try {
            gatt?.close()
        } catch (e: Exception) {
        }
    }

    fun findCharacteristic(serviceUuid: String, characteristicUuid: String): BluetoothGattCharacteristic? {
        val bluetoothGatt = gatt ?: return null
        val svc: BluetoothGattService = bluetoothGatt.getService(SowayUtils.bluetoothUuid(serviceUuid)) ?: return null
        return svc.getCharacteristic(SowayUtils.bluetoothUuid(characteristicUuid))
    }

    /** Avvia la connessione GATT e attende fino a [timeoutMs] che risulti connessa. */
    @Throws(InterruptedException::class)
    fun connect(timeoutMs: Long): Boolean {
        val systemService = context.applicationContext.getSystemService("bluetooth")
        val device: BluetoothDevice = (systemService as BluetoothManager).adapter.getRemoteDevice(deviceAddress)
        gatt = device.connectGatt(context, false, BleGattCallback(this))
        // The latch counts down once only, so a repeat call on the same object returns at once;
        // true needs both the wait to end in time and connected to be true then.
        val result = connectLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
        return result && connected
    }
}
