/*
 * Lists nearby Bluetooth LE devices found by a timed scan and lets the user pick one whose name
 * contains the converted counter label. That choice saves the device's address in preferences and
 * swaps this screen for BluetoothCountActivity. The scan callback appends to three parallel lists
 * and rebuilds the list adapter on each new device, so a click at position i reads entry i from
 * each list. loadData must create the handler before the first scanForDevice call. Scanning
 * restarts from the menu or after Bluetooth is switched on, and stops on selection or destroy.
 */
package com.allalia.amituofo.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.AppConfig as ConstUtils

class BluetoothSearchActivity : BaseActivity() {
    /**
     * Mirrors whether an LE scan is running; the timeout runnable and scanForDevice set it, and a
     * selection reads it before stopping the scan.
     */
    private var scanning: Boolean = false
    private lateinit var handler: Handler
    /**
     * Entry i of the label, name and address lists always describes the same device, so these
     * lists are appended and replaced together.
     */
    private var deviceLabelList = ArrayList<String>()
    private var deviceNameList = ArrayList<String>()
    private var deviceAddressList = ArrayList<String>()
    /**
     * Null on hardware without Bluetooth; every scan call goes through ?., so no scan runs then.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * Called for every advertisement received. Unnamed devices are dropped, and a repeat of the
     * same shortened name is ignored.
     */
    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, _, _ ->
        if (device.name == null) return@LeScanCallback

        var address = device.address
        // Shorten the address to its last five characters, colons removed
        if (address != null && address.length > 5) {
            address = address.replace(":", "")
            address = address.substring(address.length - 5)
        }
        // Address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, whose last five characters give
        // "<name>_DEEFF"; any occurrence of ConstUtils.bleDeviceName is then replaced by the
        // counter label.
        var devName = (device.name + "_" + address).replace(ConstUtils.bleDeviceName, "智能计数器")

        // Two devices with the same name and the same last five address characters collapse into
        // one entry.
        if (deviceNameList.contains(ChineseConverter.toLocalChinese(devName))) {
            return@LeScanCallback
        }
        deviceNameList.add(ChineseConverter.toLocalChinese(devName))
        // The full, unshortened address is kept because it is what gets saved on selection.
        deviceAddressList.add(device.address)
        deviceLabelList.add(ChineseConverter.toLocalChinese("名称：" + devName))
        findViewById<ListView>(R.id.bluetooth_device_list_view).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceLabelList)
    }

    private fun handleDeviceSelected(devName: String, address: String) {
        // Entries that do not contain the counter label are ignored without any feedback.
        if (devName.contains(ChineseConverter.toLocalChinese("智能计数器"))) {
            if (scanning) {
                scanForDevice(false)
            }
            AppPreferences.deviceAddress = address
            returnToCount()
        }
    }

    private fun isBluetoothDisabled(bluetoothAdapter: BluetoothAdapter): Boolean {
        return !bluetoothAdapter.isEnabled
    }

    private fun scanForDevice(enable: Boolean) {
        // Clearing the pending timeout gives a restarted scan a fresh ten seconds, so an older
        // timeout cannot stop it early.
        handler.removeCallbacksAndMessages(null)
        if (enable) {
            // Stop scanning automatically after ten seconds
            handler.postDelayed({
                scanning = false
                bluetoothAdapter?.stopLeScan(leScanCallback)
            }, 10000)
            scanning = true
            bluetoothAdapter?.startLeScan(leScanCallback)
        } else {
            scanning = false
            bluetoothAdapter?.stopLeScan(leScanCallback)
        }
    }

    private fun returnToCount() {
        // Finishing first keeps this screen off the back stack.
        finish()
        startActivity(Intent(this, BluetoothCountActivity::class.java))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_bluetooth_search)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()
        changeBackgroundColor(findViewById<LinearLayout>(R.id.bluetooth_search_layout))

        findViewById<ListView>(R.id.bluetooth_device_list_view).onItemClickListener =
                AdapterView.OnItemClickListener { _, _, i, _ ->
                    val dName = deviceNameList[i]
                    val address = deviceAddressList[i]
                    handleDeviceSelected(dName, address)
                }
        val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("请打开智能计数器"), Toast.LENGTH_LONG)
        toast.show()
    }

    override fun loadData() {
        // The handler must exist before scanForDevice runs below, which posts the timeout on it.
        handler = Handler()
        bluetoothAdapter?.let {
            // Asks the user to switch Bluetooth on; the scan is still started right away and is
            // started again in onActivityResult on success.
            if (isBluetoothDisabled(it)) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, 1)
            }
        }
        scanForDevice(true)
    }

    override fun afterInit() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_restart, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.restart_search -> {
                // New lists are assigned instead of clearing; the callback reads the properties
                // each time, so it appends to the fresh lists.
                deviceLabelList = ArrayList()
                deviceNameList = ArrayList()
                deviceAddressList = ArrayList()
                findViewById<ListView>(R.id.bluetooth_device_list_view).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceLabelList)
                scanForDevice(true)
                true
            }
            android.R.id.home -> {
                returnToCount()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // A repeat count of 0 ignores auto-repeat events from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            returnToCount()
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the enable request made in loadData.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            scanForDevice(true)
        }
    }

    override fun onDestroy() {
        // Stops the scan and drops the timeout before the activity goes away.
        scanForDevice(false)
        super.onDestroy()
    }
}
