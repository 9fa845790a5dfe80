/*
 * A bound Android service that holds at most one GATT connection and relays what happens on it as
 * broadcasts. An activity binds, takes the service from LocalBinder, calls initialize and then
 * connect; connect returns false until initialize has found an adapter. When the link comes up the
 * callback broadcasts connected and starts service discovery. Discovered services, characteristic
 * reads and notifications each become a broadcast. bluetoothGatt and bluetoothDeviceAddress are
 * the shared state behind every request, and unbinding closes the connection.
 */
package com.allalia.amituofo.entity

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import java.util.UUID

/**
 * Bound service that keeps the GATT connection to the Bluetooth counter and reports it to the
 * bound activity as broadcasts (BluetoothActions); a characteristic's value is sent as text in
 * extraData.
 */
@SuppressLint("MissingPermission")
class BluetoothLeService : Service() {

    /**
     * Action strings that receivers filter on; extraData is the key of the characteristic's text.
     */
    object BluetoothActions {
        const val connected = "com.allalia.amituofo.bluetooth.ACTION_GATT_CONNECTED"
        const val disconnected = "com.allalia.amituofo.bluetooth.ACTION_GATT_DISCONNECTED"
        const val servicesDiscovered = "com.allalia.amituofo.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"
        const val dataAvailable = "com.allalia.amituofo.bluetooth.ACTION_DATA_AVAILABLE"
        const val extraData = "com.allalia.amituofo.bluetooth.EXTRA_DATA"
    }

    /**
     * Gives a client in the same process the service object itself through onBind.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BluetoothLeService = this@BluetoothLeService
    }

    private val binder = LocalBinder()
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Address passed to the last connectGatt; connect compares it so it can reuse the GATT object
     * for the same device.
     */
    private var bluetoothDeviceAddress: String? = null
    private var bluetoothGatt: BluetoothGatt? = null

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(BluetoothActions.connected)
                // Discovery starts only once the link is up, and its result comes back through
                // onServicesDiscovered.
                bluetoothGatt?.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Other states, such as connecting or disconnecting, send no broadcast.
                broadcastUpdate(BluetoothActions.disconnected)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // When discovery fails nothing is sent, so listeners get no servicesDiscovered
            // broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(BluetoothActions.servicesDiscovered)
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(BluetoothActions.dataAvailable, characteristic)
            }
        }

        // Notifications only arrive after setCharacteristicNotification has turned them on and the
        // descriptor has been written.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            broadcastUpdate(BluetoothActions.dataAvailable, characteristic)
        }
    }

    private fun broadcastUpdate(action: String) {
        sendBroadcast(Intent(action))
    }

    private fun broadcastUpdate(action: String, characteristic: BluetoothGattCharacteristic) {
        val intent = Intent(action)
        val data = characteristic.value
        // A null or empty value still sends the broadcast, but with no extra, so receivers get
        // null for extraData.
        if (data != null && data.isNotEmpty()) {
            // The bytes are read as UTF-8 text, so 0x31 0x32 becomes "12".
            intent.putExtra(BluetoothActions.extraData, String(data, Charsets.UTF_8))
        }
        sendBroadcast(intent)
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onUnbind(intent: Intent): Boolean {
        // The activity unbinds when it is done with the device, so the connection is released here.
        close()
        return super.onUnbind(intent)
    }

    /** Gets the Bluetooth adapter; false when the device has none. */
    fun initialize(): Boolean {
        // The manager is looked up once and kept, while the adapter is read again on each call.
        if (bluetoothManager == null) {
            bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        }
        bluetoothAdapter = bluetoothManager?.adapter
        return bluetoothAdapter != null
    }

    /** Connects to the GATT server of the device at address; the result arrives as a broadcast. */
    fun connect(address: String?): Boolean {
        val adapter = bluetoothAdapter
        if (adapter == null || address == null) {
            return false
        }
        // Reconnects through the existing GATT object when it is the same device
        if (address == bluetoothDeviceAddress && bluetoothGatt != null) {
            // The result only says whether the reconnect request was started; the outcome comes as
            // a broadcast.
            return bluetoothGatt?.connect() == true
        }
        // A malformed address makes getRemoteDevice throw IllegalArgumentException, which gives
        // false.
        val device = try {
            adapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            return false
        }
        // Any earlier connection is closed before it is replaced, so only one GATT object is held.
        bluetoothGatt?.close()
        // autoConnect false makes a direct attempt. Returning true means the request was made; the
        // connected or disconnected broadcast gives the result.
        bluetoothGatt = device.connectGatt(this, false, gattCallback)
        bluetoothDeviceAddress = address
        return true
    }

    fun disconnect() {
        // Keeps the GATT object, so a later connect to the same address can reuse it.
        bluetoothGatt?.disconnect()
    }

    /**
     * With bluetoothGatt cleared, the next connect builds a new GATT object even for the same
     * address.
     */
    fun close() {
        bluetoothGatt?.close()
        bluetoothGatt = null
    }

    /**
     * The value arrives later through onCharacteristicRead as a dataAvailable broadcast. With no
     * connection the call does nothing.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        bluetoothGatt?.readCharacteristic(characteristic)
    }

    /**
     * No write callback is overridden, so a write sends no broadcast.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic) {
        bluetoothGatt?.writeCharacteristic(characteristic)
    }

    fun writeDescriptor(descriptor: BluetoothGattDescriptor) {
        bluetoothGatt?.writeDescriptor(descriptor)
    }

    /** Turns notifications on or off locally and sets the client configuration descriptor to match. */
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        bluetoothGatt?.setCharacteristicNotification(characteristic, enabled)
        // This only sets the descriptor's local value; writeDescriptor must then send it to the
        // device. A characteristic without this descriptor keeps only the local setting.
        characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)?.value =
                if (enabled) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
    }

    /**
     * Null when there is no connection. The list is filled only after the servicesDiscovered
     * broadcast.
     */
    fun getSupportedGattServices(): List<BluetoothGattService>? = bluetoothGatt?.services

    companion object {
        /**
         * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902).
         */
        private val CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
