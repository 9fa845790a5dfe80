/*
 * Counts recitations coming from a Bluetooth LE counter device and shows today's total. The
 * activity binds to BluetoothLeService, registers a receiver for its connection, service-discovery
 * and data broadcasts, and connects either to a saved device address or to a device found by
 * scanning for ConstUtils.bleDeviceName. Each data packet containing "amituofo" adds
 * AppPreferences.countSize to the study record through StudyRecordRepository. The Realm change
 * listener then refreshes the count text from dayStatistic. loadData must run before afterInit,
 * because scanning uses handler and the receiver's callbacks use realm, vibrator and mHandler.
 */
package com.allalia.amituofo.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.support.design.widget.Snackbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.BluetoothLeService
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.AppConfig as ConstUtils
import com.allalia.amituofo.util.DateHelper
import io.realm.Realm
import io.realm.RealmChangeListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import java.util.ArrayList

/*
 *蓝牙计数器
 */
class BluetoothCountActivity : BaseActivity(){
     /**
      * Set by leaveToSearch just before it disconnects, so showConnectionState does not show the
      * success toast. onResume clears it.
      */
     private var isLeaving: Boolean = false //是否主动断开
     /**
      * Filled from AppPreferences in afterInit only when a saved address exists. The scan callback
      * saves the address to preferences but does not set this field.
      */
     private var deviceAddress: String? = null               //蓝牙设备地址，可保存在本地配置中。
     private var bluetoothService: BluetoothLeService? = null
     private var isConnected = false                 //是否连接
     /**
      * Always set to the same value as isConnected in the receiver, and passed to
      * showConnectionState as the connected flag.
      */
     private var isConnectionNotified = false          //是否提示过
     /**
      * Rebuilt on every services-discovered broadcast, holding one inner list of characteristics
      * per GATT service, in the order the service reports them.
      */
     private var gattCharacteristics = ArrayList<ArrayList<BluetoothGattCharacteristic>>()
     /**
      * Used only for the 200 ms delayed characteristic read in buildGattServices; handler below is
      * used for the scan timeout.
      */
     private lateinit var mHandler: Handler
     private var writeCharacteristic: BluetoothGattCharacteristic? = null
     /**
      * Created on first access. BluetoothManager returns a null adapter on hardware without
      * Bluetooth, so every use goes through a safe call.
      */
     private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
          val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
          bluetoothManager.adapter
     }
     private val serviceConnection = ServiceConnectionImpl()
     private val receiver = BluetoothReceiver()
     private lateinit var realm: Realm
     /**
      * Today's statistic for the current fo hao and mode. The Realm listener reads its count.
      */
     private var dayStatistic: DayStatistic? = null
     /**
      * The date dayStatistic was loaded for; checkDateChanged compares it with today to detect a
      * day rollover.
      */
     private lateinit var startDate: String
     /**
      * Computed once when the activity is constructed, so it reflects the fo hao current at that
      * moment.
      */
     private var foHaoPinyin = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()
     private lateinit var vibrator:Vibrator
     private lateinit var handler: Handler
     private var isScanning: Boolean = false

     override fun initViews(savedInstanceState: Bundle?) {
          setContentView(R.layout.activity_bluetooth_count)
          supportActionBar?.setDisplayHomeAsUpEnabled(true)
          initTintManager()
          val layout_root: LinearLayout = findViewById(R.id.bluetooth_count_layout)
          changeBackgroundColor(layout_root)

          setWindowBrightness()

          // Only when an adapter exists and is off does this ask the user to enable it;
          // onActivityResult starts a scan if the user accepts.
          bluetoothAdapter?.apply {
               if (isBluetoothDisabled(this)) {
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
               }
          }
     }
     override fun loadData() {
          realm = Realm.getDefaultInstance()
          vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
          handler = Handler()
          mHandler = Handler()
     }
     override fun afterInit() {
          val gattServiceIntent = Intent(this, BluetoothLeService::class.java)
          // BIND_AUTO_CREATE starts the service if needed;
          // ServiceConnectionImpl.onServiceConnected then initializes it and connects.
          bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
          // Registration runs on a background thread, so it may not be complete when afterInit
          // returns.
          doAsync {
               registerReceiver(receiver, buildIntentFilter())
          }
          // A non-empty saved address skips scanning; otherwise a 10 second scan looks for the
          // device by name.
          if (AppPreferences.deviceAddress !=""){
               deviceAddress = AppPreferences.deviceAddress
               Log.d(TAG, "已连接设备deviceAddress: $deviceAddress")
          }else{
               scanForDevice(true)
          }
           Toast.makeText(this,ChineseConverter.toLocalChinese("请打开智能计数器"),Toast.LENGTH_LONG).apply { show() }
     }
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
          super.onActivityResult(requestCode, resultCode, data)
          // requestCode is not checked, so any RESULT_OK result starts a scan.
          if (resultCode == Activity.RESULT_OK) {
               scanForDevice(true)
          }
     }
     override fun onCreateOptionsMenu(menu: Menu): Boolean {
          menuInflater.inflate(R.menu.menu_bluetooth_count, menu)
          return super.onCreateOptionsMenu(menu)
     }
     override fun onDestroy() {
          super.onDestroy()
          // Realm must be closed here because loadData opened this instance.
          realm.close()
          unregisterReceiver(receiver)
          bluetoothService = null
     }
     override fun onOptionsItemSelected(item: MenuItem): Boolean {
          when (item.itemId) {
               R.id.action_leave -> {
                    // While connected, the user must confirm through the Snackbar action before
                    // leaving; otherwise leaving happens at once.
                    if (isConnected){
                         Snackbar.make(findViewById(R.id.bluetooth_count_layout), ChineseConverter.toLocalChinese("蓝牙设备已连接，是否断开连接？"),Snackbar.LENGTH_LONG).apply {  this.setAction(ChineseConverter.toLocalChinese("断开连接")){ leaveToSearch() }.show() }
                    }else{
                         leaveToSearch()
                    }
                    return true
               }
               android.R.id.home -> {
                    finish()
                    return true
               }
          }
          return super.onOptionsItemSelected(item)
     }
     override fun onPause() {
          super.onPause()
          // The listener is attached only between onResume and onPause, so the count text is not
          // updated while the activity is in the background.
          realm.removeChangeListener(realmListener)
     }
     override fun onResume() {
          super.onResume()
          realm.addChangeListener(realmListener)
          // Reloading here also resets startDate, so returning on a new day shows that day's
          // statistic.
          loadTodayStatistic()
          isLeaving = false
     }

     /**
      * Runs after any change committed to this Realm, not only changes to dayStatistic, and just
      * redraws the current count.
      */
     private val realmListener = RealmChangeListener<Realm> {
          var count_tv:TextView = findViewById(R.id.bluetooth_power_plus_one)
          count_tv.text = dayStatistic?.count.toString()
     }

     private inner class ServiceConnectionImpl : ServiceConnection {
          override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
               bluetoothService = (service as BluetoothLeService.LocalBinder).getService()
               // A false or null result from initialize calls finish().
               if (bluetoothService?.initialize() != true) {
                    Log.e(TAG, "Unable to initialize Bluetooth")
                    finish()
               }
               // Automatically connects to the device upon successful start-up initialization.
               bluetoothService?.connect(deviceAddress)
          }
          override fun onServiceDisconnected(componentName: ComponentName) {
               bluetoothService = null
          }
     }

     private inner class BluetoothReceiver : BroadcastReceiver() {
          //Handles connection state, service discovery and data broadcasts from BluetoothLeService.
          @SuppressLint("MissingPermission")
          override fun onReceive(context: Context, intent: Intent) {
               when (intent.action) {
                    BluetoothLeService.BluetoothActions.connected -> {
                         // The connected and disconnected branches keep isConnected and
                         // isConnectionNotified equal and let showConnectionState choose the toast
                         // or the reconnect Snackbar.
                         isConnected = true
                         isConnectionNotified = true
                         showConnectionState(isConnectionNotified)
                         Log.d(TAG, "BroadcastReceiver :device connected")
                    }
                    BluetoothLeService.BluetoothActions.disconnected -> {
                         isConnected = false
                         isConnectionNotified = false
                         showConnectionState(isConnectionNotified)
                         Log.d(TAG, "BroadcastReceiver :device disconnected")
                    }
                    BluetoothLeService.BluetoothActions.servicesDiscovered -> {
                         // Passes the service's current GATT service list, which buildGattServices
                         // ignores when it is null.
                         buildGattServices(bluetoothService?.getSupportedGattServices())
                         Log.d(TAG, "BroadcastReceiver :device SERVICES_DISCOVERED")
                    }
                    BluetoothLeService.BluetoothActions.dataAvailable -> {
                              Log.d(TAG, intent.getExtras()?.getString(BluetoothLeService.BluetoothActions.extraData))
                         // Missing extras become an empty string, which never matches; any payload
                         // containing the substring counts as one press.
                         val str_mode = intent.getExtras()?.getString(BluetoothLeService.BluetoothActions.extraData) ?: ""
                         if (str_mode.contains("amituofo")) {
                              // Runs before the record is added, so after midnight dayStatistic
                              // and startDate move to the new day first.
                              checkDateChanged()
                              StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao,foHaoPinyin,AppPreferences.countSize)
                              if (AppPreferences.isPlayMuYuOneTime) {
                                   com.allalia.amituofo.util.SoundPlayer.playSound(3)
                              }
                              if (AppPreferences.isCountVibrate){
                                   // Vibrates for 300 ms per counted press when the preference is
                                   // on.
                                   vibrator.vibrate(300)
                              }
                         }
                    }
               }
          }
     }

     // Enables notifications on the counter characteristic and writes all descriptors
     @SuppressLint("LongLogTag")
     private fun buildGattServices(
          gattServices: List<BluetoothGattService>?
     ) {
          if (null == gattServices)
               return
          val gattServiceData = ArrayList<HashMap<String, String>>()
          var gattCharacteristicData = ArrayList<ArrayList<HashMap<String, String>>>()
          // The list is replaced, not appended, so a repeated discovery does not duplicate
          // entries.
          gattCharacteristics = ArrayList<ArrayList<BluetoothGattCharacteristic>>()
          // Loops through available GATT Services.
          gattServices.forEach {
               val item = HashMap<String, String>()
               val uuid = it.uuid.toString()
               gattServiceData.add(item)
               Log.d(TAG, "Service uuid:$uuid")
               val charas = ArrayList<HashMap<String, String>>()
               // Loops through available Characteristics.
               var characteristic_list = ArrayList<BluetoothGattCharacteristic>()
               it.characteristics.forEach {
                    characteristic_list.add(it)
                    val current_chara = HashMap<String, String>()
                    val uuid = it.uuid.toString()
                    // Only the characteristic with this UUID is used. Its read is deferred 200 ms
                    // on mHandler, notification is enabled right away, and it becomes
                    // writeCharacteristic before the fixed message is written.
                    if (it.uuid.toString() == "0000fff4-0000-1000-8000-00805f9b34fb") {
                         mHandler.postDelayed({
                              bluetoothService?.readCharacteristic(it)
                         }, 200)
                         bluetoothService?.setCharacteristicNotification(it, true)
                         writeCharacteristic = it
                         writeCharacteristicData()
                    }
                    // Every descriptor of every characteristic, matching or not, is passed to
                    // writeDescriptor.
                    it.descriptors.forEach {
                         Log.d(TAG, "---descriptor UUID:" + it.uuid)
                         bluetoothService?.writeDescriptor(it)
                    }
                    charas.add(current_chara)
               }
               gattCharacteristics.add(characteristic_list)
               gattCharacteristicData.add(charas)
          }

     }

     private fun isBluetoothDisabled(bluetoothAdapter: BluetoothAdapter) = !bluetoothAdapter.isEnabled    //蓝牙是否关闭

     // The same callback instance is needed to stop the scan that was started with it.
     private val leScanCallback =
          BluetoothAdapter.LeScanCallback { device, rssi, bytes ->
               if (device.name == ConstUtils.bleDeviceName){
                    // Scanning stops before connecting. The address is saved so that the next
                    // afterInit skips the scan.
                    if (isScanning) scanForDevice(false)
                    bluetoothService?.connect(device.address)
                    AppPreferences.deviceAddress = device.address
               }
          }

     /**
      * With enable true, this posts a 10 second timeout that stops the scan, then starts it; with
      * enable false it stops the scan at once.
      */
     private fun scanForDevice(enable: Boolean) { // Stops scanning after 10 seconds.
          val SCAN_PERIOD: Long = 10000
          if (enable) {
               handler.postDelayed({
                    isScanning = false
                    bluetoothAdapter?.stopLeScan(leScanCallback)
               }, SCAN_PERIOD)
               isScanning = true
               bluetoothAdapter?.startLeScan(leScanCallback)
          } else {
               isScanning = false
               bluetoothAdapter?.stopLeScan(leScanCallback)
          }
     }

     private fun showConnectionState(connected: Boolean) {
          if (connected) {
               if (!isLeaving){
                    Toast.makeText(this, ChineseConverter.toLocalChinese("蓝牙连接成功"), Toast.LENGTH_SHORT).apply {
                         show()
                    }
               }

          }else{
               // The "重新连接" action calls connectOrScan, which reconnects to the known address or
               // scans again.
               Snackbar.make(findViewById(R.id.bluetooth_count_layout), ChineseConverter.toLocalChinese("蓝牙连接失败，请重新连接"),Snackbar.LENGTH_LONG).apply{
                    setAction(ChineseConverter.toLocalChinese("重新连接")){
                         connectOrScan()
                    }
               }.show()
          }
     }
     /**
      * Splits a byte count into full 20-byte chunks and a remainder. For example, 33 bytes gives
      * chunks[0] = 33 / 20 = 1 and chunks[1] = 33 - 1 * 20 = 13.
      */
     private fun splitIntoChunks(size: Int): IntArray {  ///返回参数数组，第一个参数是总循环次数，第二个是剩余字节数
          val chunks =  IntArray(2)
          val chunkSize = 20
          chunks[0] = size / chunkSize
          chunks[1] = size - chunks[0] * chunkSize

          return chunks
     }
     private fun loadTodayStatistic(){
          // Fetches or creates today's record for the current fo hao and mode, shows its count,
          // and stamps startDate for later rollover checks.
          dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao,ConstUtils.mode)
          var count_tv:TextView = findViewById(R.id.bluetooth_power_plus_one)
          count_tv.text = dayStatistic?.count.toString()
          startDate = DateHelper.today
     }
     private fun connectOrScan(){
          // Uses the field, not AppPreferences, so a device found by scanning in this session is
          // scanned for again.
          if (deviceAddress != null ) { bluetoothService?.connect(deviceAddress)} else scanForDevice(true)
     }
     private fun leaveToSearch(){
          // isLeaving is set before disconnect so the resulting broadcasts do not show the success
          // toast; the activity finishes right after starting BluetoothSearchActivity.
          if (isConnected) {
               isLeaving = true
               bluetoothService?.disconnect()
          }
          startActivity<BluetoothSearchActivity>()
          finish()
     }
     /**
      * These four actions are exactly the ones BluetoothReceiver.onReceive handles.
      */
     private fun buildIntentFilter(): IntentFilter {
          val result = IntentFilter().apply{
               addAction(BluetoothLeService.BluetoothActions.connected)
               addAction(BluetoothLeService.BluetoothActions.disconnected)
               addAction(BluetoothLeService.BluetoothActions.servicesDiscovered)
               addAction(BluetoothLeService.BluetoothActions.dataAvailable)
          }
          return result
     }

     private fun checkDateChanged() {
          // Compares date strings from DateHelper.today, so any change of day reloads the
          // statistic.
          if (startDate != DateHelper.today) {   //日期变化时重新读取当日统计
               loadTodayStatistic()
          }
     }
     /**
      * Sends the fixed ASCII message in 20-byte pieces. The 33-byte text gives one write of bytes
      * 0 to 19, then a write of the remaining 13 bytes from offset 20. Each piece is set as the
      * characteristic value and passed to writeCharacteristic in turn.
      */
     private fun writeCharacteristicData(){
          val str = "xyz is writing data, please wait!"
          val bytes = str.toByteArray(Charsets.UTF_8)
          val size = bytes.size
          val totallyChunks = splitIntoChunks(size)
          val chunkSize = 20
          var str_write:String
          for (i in 0 until totallyChunks[0]){
               str_write = String(bytes, i*chunkSize, chunkSize, Charsets.UTF_8)
               writeCharacteristic?.setValue(str_write)
               writeCharacteristic?.let { bluetoothService?.writeCharacteristic(it) }
          }
          if (totallyChunks[1]!=0){
               str_write = String(bytes, totallyChunks[0]*chunkSize, totallyChunks[1], Charsets.UTF_8)
               writeCharacteristic?.setValue(str_write)
               writeCharacteristic?.let { bluetoothService?.writeCharacteristic(it) }
          }

     }
     /**
      * REQUEST_ENABLE_BT is passed with the enable-Bluetooth request; TAG prefixes all log lines
      * here.
      */
     companion object {
          private const val TAG = "BluetoothCountActivity"
          private const val REQUEST_ENABLE_BT = 1
     }
}
