/*
 * A settings screen whose controls all read from and write to AppPreferences. initViews first
 * restores each radio button and checkbox from stored values, then attaches listeners that write
 * every change straight back. loadData opens the screen's Realm, reads the cloud voice arrays and
 * builds the location client, which afterInit starts once. Choosing an image runs pickImage →
 * onActivityResult (code 1) → startCropImage → onActivityResult (UCrop.REQUEST_CROP) →
 * handleCropIntent → saveCroppedImage, which copies the crop under filesDir/foxiang and may upload
 * it. Reset and unregister wipe files, preferences and Realm on a background thread, then return
 * to MainActivity through backToMain; the realm field is shared by backToMain and
 * updateLotusColor, and onDestroy closes it.
 */
package com.allalia.amituofo.activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.cloud.PrefsStore.INSTANCE as PrefsStore
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.entity.UserData
import com.allalia.amituofo.entity.VolumeCountService
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.LoadingDialogs
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.ReminderHelper
import com.allalia.amituofo.util.TtsHelper
import com.iflytek.cloud.SpeechUtility
import com.yalantis.ucrop.UCrop
import io.realm.Realm
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class ReadSettingsActivity : BaseActivity() {
    /**
     * Main-thread Realm, opened in loadData and closed in onDestroy. backToMain and
     * updateLotusColor read it, so calling either before loadData has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var realm: Realm

    // 云端发音人
    private var cloudVoicerIndex: Int = 0
    /**
     * Display labels and stored values for the cloud voices, loaded from resources in loadData and
     * matched by index. Picking the label at position which saves cloudVoicerValues[which], and
     * setupVoiceSettings searches the values array to find which label to preselect.
     */
    private lateinit var cloudVoicerEntries: Array<String>
    private lateinit var cloudVoicerValues: Array<String>

    /**
     * Both adapters are rebuilt from scratch on every initFoSpinner or initLotusSpinner call
     * rather than updated in place.
     */
    private var foAdapter: ArrayAdapter<String>? = null
    private var lotusColorAdapter: ArrayAdapter<String>? = null
    /**
     * Time the picker opens on. The remind-time touch listeners overwrite both from the stored
     * text before showTimePicker reads them. When the stored time is empty they keep whatever the
     * last tap left, starting at 0:00.
     */
    private var hour: Int = 0
    private var minute: Int = 0
    /**
     * Appended to the fixed crop cache file name and to every saved and uploaded image name,
     * matching the JPEG format set in updateOptions.
     */
    private val imageSuffix = ".jpg"

    /**
     * Created in loadData, configured and started in startLocation, then destroyed and set to null
     * in onDestroy. After that, the safe calls in startLocation do nothing.
     */
    private var locationClient: AMapLocationClient?= null
    private var locationOption: AMapLocationClientOption? = null

    // 定位成功后保存经纬度和地址
    private class LocationUpdateListener : AMapLocationListener {
        /**
         * Only a result with errorCode 0 is copied. On any other code, whatever AppConfig held
         * from an earlier fix is left unchanged. The longitude and latitude go into AppConfig's
         * coordinate fields, and the address string goes into AppConfig.token.
         */
        override fun onLocationChanged(aMapLocation: AMapLocation) {
            if (aMapLocation.errorCode == 0) {
                AppConfig.longitude = aMapLocation.longitude
                AppConfig.latitude = aMapLocation.latitude
                AppConfig.token = aMapLocation.address
            }
        }
    }

    /**
     * Runs when the voice button is tapped and acts on whichever engine radio is checked at that
     * moment. It first looks up the stored reader name in cloudVoicerValues. If no entry matches,
     * cloudVoicerIndex keeps its previous value (0 on first use), and the dialog preselects that
     * entry.
     */
    private fun setupVoiceSettings() {
        for (i in cloudVoicerValues.indices) {
            if (AppPreferences.getReaderName() == cloudVoicerValues[i]) {
                cloudVoicerIndex = i
                break
            }
        }

        // Only the two engine radios lead anywhere; with neither checked the button does nothing.
        when (findViewById<RadioGroup>(R.id.reader_radio_group).getCheckedRadioButtonId()) {
            R.id.read_radioCloud -> {
                val cloudVoiceDialog = AlertDialog.Builder(this)
                cloudVoiceDialog.setTitle(getString(R.string.dialog_title_chose))
                // Tapping an item saves the value at the same index, remembers the index for the
                // next opening and closes the dialog at once. There is no separate confirm step.
                cloudVoiceDialog.setSingleChoiceItems(cloudVoicerEntries, cloudVoicerIndex) { dialog, which ->
                    AppPreferences.setReaderName(cloudVoicerValues.get(which)) // 保存选择项
                    cloudVoicerIndex = which
                    dialog.dismiss()
                }
                cloudVoiceDialog.show()
            }
            R.id.read_radioLocal -> {
                // If getUtility returns null the button does nothing. Otherwise it installs the
                // local engine when checkServiceInstalled reports it missing, or opens that
                // engine's settings for "tts" when it is present.
                val mSpeechUtility = SpeechUtility.getUtility()
                if (mSpeechUtility != null) {
                    if (!mSpeechUtility.checkServiceInstalled()) {
                        ttsHelper.installTts()
                    } else {
                        val engines = "tts"
                        mSpeechUtility.openEngineSettings(engines)
                    }
                }
            }
            else -> {
            }
        }
    }


    private fun openAddFoHao() {
        startActivity<AddFoHaoActivity>()
    }


    /**
     * Requests a single fix: setOnceLocation(true) is set on the option before the option is
     * handed to the client and the client is started. Each call registers a fresh
     * LocationUpdateListener, which writes its result into AppConfig.
     */
    private fun startLocation() {
        locationOption?.setOnceLocation(true)
        locationClient?.setLocationOption(locationOption)
        // 设置定位监听
        locationClient?.setLocationListener(LocationUpdateListener())
        // 启动定位
        locationClient?.startLocation()
    }

    /**
     * Receives the chosen time and writes it into the tapped field. It stores that field's text as
     * the morning time when period is "morning" and as the evening time for any other value, null
     * included. It then reschedules both reminders, so changing one time also refreshes the other.
     */
    private class TimeSetListener(private val text: EditText, private val period: String?) : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            // The raw text is built without padding (hour 7, minute 5 gives "7:5") and passed
            // through DateHelper.padDateParts. The padded field text is what gets stored and what
            // the touch listeners later split on ":".
            text.setText(DateHelper.padDateParts(hourOfDay.toString() + ":" + minute, ":"))

            if ("morning" == period) {
                AppPreferences.setMorningRemindTime(text.text.toString())
            } else {
                AppPreferences.setEveningRemindTime(text.text.toString())
            }

            // Morning is scheduled with id 0 and evening with id 1, each paired with its own punch
            // date from AppPreferences.
            ReminderHelper.scheduleReminder(AppPreferences.getMorningRemindTime(), AppPreferences.morningPunchDate, 0)
            ReminderHelper.scheduleReminder(AppPreferences.getEveningRemindTime(), AppPreferences.eveningPunchDate, 1)
        }
    }

    /**
     * Constructed with this activity when the object is created, before onCreate runs. Both places
     * that touch it only call installTts.
     */
    private val ttsHelper = TtsHelper(this)

    /**
     * Opens a 24-hour picker seeded from the hour and minute fields, and only for ACTION_UP.
     * Because the touch listeners call it only on ACTION_UP, the check always passes there. The
     * period string decides which preference TimeSetListener writes.
     */
    private fun showTimePicker(event: MotionEvent, text: EditText, period: String) {
        if (event.action == MotionEvent.ACTION_UP) {
            val timePickerDialog = TimePickerDialog(this, TimeSetListener(text, period),
                    hour, minute, true)
            timePickerDialog.show()
        }
    }

    // 恢复自带的佛像
    private fun restoreFoXiang() {
        // After confirmation it empties filesDir/foxiang, removing every image that
        // saveCroppedImage stored there. The success toast follows without checking what
        // clearDirectory did.
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.title_tips)
        alertDialog.setMessage(ChineseConverter.toLocalChinese("确定还原应用自带佛像？"))
        alertDialog.setPositiveButton(R.string.ok) { _, _ ->
            DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/foxiang")
            Toast.makeText(this@ReadSettingsActivity, R.string.msg_operate_success, Toast.LENGTH_SHORT).show()
        }
        alertDialog.setNegativeButton(R.string.cancel, null)
        alertDialog.show()
    }

    /**
     * Shared by the reset and unregister buttons, which differ only in the message shown. On
     * confirm, the wipe runs in doAsync, off the main thread. It clears five directories under
     * filesDir, clears the PrefsStore and every Realm object, then rebuilds data and restores the
     * count size.
     */
    private fun showResetUserDataDialog(message: String = getString(R.string.reset_tip)) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.title_tips)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(R.string.ok) { _, _ ->
            doAsync {
                // Created in the first uiThread block and dismissed in the last one; the work
                // between them runs on the background thread.
                var loadingDialog: ProgressDialog? = null
                uiThread {
                    loadingDialog = LoadingDialogs.createLoadingDialog(this@ReadSettingsActivity)
                    loadingDialog?.show()
                }

                // 删除目录中的文件
                DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/foxiang")
                DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/yinGuangFaShi")
                DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/yinGuoGuShi")
                DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/nianFoGanYing")
                DataSyncHelper.clearDirectory(MyApplication.appContext.filesDir.toString() + "/jieYin")
                PrefsStore.clear2()
                // A separate Realm instance is opened for this background thread and closed by
                // use, because the activity's realm field belongs to the main thread. deleteAll is
                // wrapped in a transaction, as Realm requires for writes.
                Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realm.deleteAll()} }
                // Must run after deleteAll, otherwise the rebuilt data would be erased along with
                // everything else.
                FoJingDataManager.initData() // 重新初始化
                AppPreferences.setCountSize(1) // 恢复数量显示

                // Cloud cleanup runs only when logged in: it deletes the userId/uuid object and
                // the userId/upload_uuid.txt object, then clears the stored user id. Any exception
                // is printed and swallowed, so a network failure does not block the return to
                // MainActivity. If a delete throws, setUserId("") is skipped and the id stays set.
                try {
                    if (LoginGuard.checkLogin()) {
                        DataSyncHelper.deleteCloudObject(AppConfig.getUserId() + "/" + UserData.getUuid())
                        DataSyncHelper.deleteCloudObject("${AppConfig.getUserId()}/upload_uuid.txt")
                        AppConfig.setUserId("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Back on the main thread, because backToMain uses the activity's main-thread
                // realm and starts activities.
                uiThread {
                    backToMain()
                    Toast.makeText(this@ReadSettingsActivity, R.string.msg_operate_success, Toast.LENGTH_SHORT).show()
                    loadingDialog?.dismiss()
                }
            }
        }
        alertDialog.setNegativeButton(R.string.cancel, null)
        alertDialog.show()
    }

    companion object {
        /**
         * Request code passed with the storage-read permission request in pickImage.
         */
        private const val REQUEST_PERMISSION_CODE = 101
    }

    /**
     * On API 16 (JELLY_BEAN) and above, where READ_EXTERNAL_STORAGE exists as a runtime check, a
     * result other than 0 (PERMISSION_GRANTED) requests the permission instead of opening the
     * picker, and this call then ends. Otherwise the chooser opens with request code 1, which
     * onActivityResult uses to start cropping.
     */
    private fun pickImage() {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(this@ReadSettingsActivity, permission) != 0) {
            val message = getString(R.string.permission_read_storage_rationale)
            requestPermissionWithRationale(permission, message, REQUEST_PERMISSION_CODE)
        } else {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.dialog_title_selectImage)), 1)
        }
    }

    /**
     * If the system reports the user refused before, a dialog explains the rationale; OK requests
     * the permission and Cancel only dismisses. Otherwise the request goes out directly. Both
     * paths use the same request code.
     */
    private fun requestPermissionWithRationale(permission: String, rationale: String, requestCode: Int) {
        // 用户曾经拒绝过此权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // 说明原因后重新申请权限
            showAlertDialog(getString(R.string.permission_title_rationale), rationale, DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                ActivityCompat.requestPermissions(this@ReadSettingsActivity, arrayOf(permission), requestCode)
            },
                    getString(R.string.ok), null, getString(R.string.cancel))
        } else {
            // 直接申请此权限
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    /**
     * Thin builder wrapper; a null negative listener makes that button just dismiss the dialog.
     */
    private fun showAlertDialog(title: String, message: String,
                                onPositiveListener: DialogInterface.OnClickListener,
                                positiveBtnString: String,
                                onNegativeListener: DialogInterface.OnClickListener?,
                                negativeBtnString: String) {
        val builder = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnString, onPositiveListener)
                .setNegativeButton(negativeBtnString, onNegativeListener)
        builder.show()
    }

    /**
     * The crop result always goes to the same file in cacheDir, so each crop overwrites the
     * previous one. The 1:2 aspect ratio and the 425x849 size cap bound the output. UCrop reports
     * back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private fun startCropImage(uri: Uri) {
        val fileName = "SampleCropImage$imageSuffix"
        val destinationUri = Uri.fromFile(File(cacheDir, fileName))
        val uCrop = UCrop.of(uri, destinationUri)
        // 设置裁剪选项
        val options = updateOptions(UCrop.Options())
        uCrop.withAspectRatio(1f, 2f)
        uCrop.withMaxResultSize(425, 849)
        uCrop.withOptions(options)
        uCrop.start(this)
    }

    /**
     * Copies the cropped file into filesDir/foxiang under the pinyin of the name selected in the
     * fo_name spinner, so each name keeps one image and a new crop replaces it. Any exception
     * during the copy shows the generic error toast instead of the success toast.
     */
    private fun saveCroppedImage(uri: Uri) {
        try {
            val foXiangDirectory = MyApplication.appContext.filesDir.toString() + "/foxiang/"
            val file = File(foXiangDirectory);
            val fo_name = findViewById<Spinner>(R.id.fo_name)
            // For example, a selected name whose pinyin is "abc" is saved as "abc.jpg". The same
            // base name is reused for the upload when a user id is set.
            val fileName = PinyinUtils.toPinyin("${fo_name.selectedItem.toString()}") + imageSuffix
            val fo = File(foXiangDirectory + fileName);
            var inStream: FileInputStream? = null
            var outStream: FileOutputStream? = null
            var inChannel: FileChannel? = null
            var outChannel: FileChannel? = null
            // mkdir creates only the last level, which is enough because filesDir already exists.
            if (!file.exists()) {
                file.mkdir()
            }

            // Clear if exist
            fo.delete()

            inStream = FileInputStream(File(uri.getPath()))
            outStream = FileOutputStream(fo)
            inChannel = inStream.getChannel()
            outChannel = outStream.getChannel()
            // Copies from position 0 for the source's full size directly between the channels.
            inChannel.transferTo(0, inChannel.size(), outChannel)
            inStream.close()
            outStream.close()

            // The upload runs only when a network is available, on a background thread. The
            // success toast below appears right after the local copy and does not wait for the
            // upload.
            if (NetworkHelper.isNetworkAvailable(MyApplication.appContext)) {
                doAsync {
                    var userId = AppConfig.getUserId()
                    var fileNameTmp = fileName
                    // Without a user id, the upload goes under "temp" with an upper-cased pinyin,
                    // an underscore and getUniqueId(), for example foxiang/temp/ABC_<id>.jpg. A
                    // logged-in user gets foxiang/<userId>/abc.jpg. In both cases the local source
                    // file is the same.
                    if (userId.isBlank()) {
                        val fo_name = findViewById<Spinner>(R.id.fo_name)
                        fileNameTmp = PinyinUtils.toPinyin("${fo_name.selectedItem.toString()}").toUpperCase() + "_" + FoJingDataManager.getUniqueId() + imageSuffix
                        userId = "temp"
                    }
                    val filePath = "foxiang" + "/" + userId + "/" + fileNameTmp
                    DataSyncHelper.uploadLocalFile(foXiangDirectory + fileName, filePath, true)
                }
            }

            Toast.makeText(this@ReadSettingsActivity, R.string.msg_save_success, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@ReadSettingsActivity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * JPEG at quality 90 matches the .jpg suffix used for the saved files. The toolbar and status
     * bar get the same rgb(63, 81, 181) color.
     */
    private fun updateOptions(options: UCrop.Options): UCrop.Options {
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(90)
        options.setFreeStyleCropEnabled(true)
        options.setHideBottomControls(false)
        options.setToolbarColor(Color.rgb(63, 81, 181))
        options.setStatusBarColor(Color.rgb(63, 81, 181))
        return options
    }

    /**
     * A successful crop whose output URI cannot be read shows a dedicated toast, and nothing is
     * saved.
     */
    private fun handleCropIntent(data: Intent) {
        val resultUri = UCrop.getOutput(data)
        if (resultUri != null) {
            saveCroppedImage(resultUri)
        } else {
            Toast.makeText(this@ReadSettingsActivity, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called for UCrop.RESULT_ERROR. It logs the error and shows its message, or an empty toast
     * when the message is null. If the intent carries no error, the generic error toast is shown.
     */
    private fun handleCropResult(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.e("ReadSettingsActivity", "handleCropError: ", cropError)
            Toast.makeText(this, cropError.message ?: "", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this@ReadSettingsActivity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null intent returns before anything else, so results delivered without data are ignored,
     * errors included. With RESULT_OK, code 1 is the picker result and starts cropping, and
     * UCrop.REQUEST_CROP is the finished crop to save. RESULT_ERROR is handled whatever the
     * request code.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                val uri = intent.data
                if (uri != null) {
                    // 剪切图片
                    startCropImage(uri)
                } else {
                    Toast.makeText(this, R.string.msg_get_img_failed, Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropIntent(intent);
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropResult(intent)
        }
    }


    /**
     * The deletion dialog has its own spinner over AppConfig.itemList, which initFoSpinner fills,
     * so it lists the same names as the screen's spinner. Names returned by getPrimaryLessons are
     * refused with a toast and the dialog closes. Any other name has its record deleted, then the
     * screen spinner and the shared list are rebuilt for the next opening.
     */
    private fun showFoNameDialog() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog_fo_name, null)
        val fo_name = view.findViewById<View>(R.id.fo_name) as Spinner

        // 初始化适配器和设置数据
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, AppConfig.itemList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        fo_name.adapter = adapter

        // 创建弹窗
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_del_fo_hao)
        builder.setView(view)
        builder.setPositiveButton(R.string.ok) {_, _ ->
            if (FoJingDataManager.getPrimaryLessons().contains(fo_name.selectedItem.toString())) {
                Toast.makeText(this, R.string.message_del_fo_hao, Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            StudyRecordRepository.deleteRecord(fo_name.selectedItem.toString())
            Toast.makeText(this@ReadSettingsActivity, R.string.msg_operate_success, Toast.LENGTH_SHORT).show()
            initFoSpinner()
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }

        // 创建弹窗并显示
        val dialog = builder.create()

        // 检查当前 Activity 是否正在关闭
        if (!isFinishing) {
            // Showing a dialog on a finishing activity can fail with a bad window token, so the
            // dialog is simply not shown in that case.
            dialog.show()
        }
    }

    /**
     * Records a lotus with the value of the color picked in the lotus spinner, then rebuilds that
     * spinner so the get and change buttons follow getLotusStatus().
     */
    private fun obtainLotus() {
        FoJingDataManager.recordLotus(getLotusColorValue())
        Toast.makeText(this, getString(R.string.already_get_lotus), Toast.LENGTH_LONG).show()
        initLotusSpinner()
    }

    /**
     * Maps the stored color number to its label. Values 1 through 7 each have their own label;
     * every other value, including 0, falls to the else label, which is also the first entry in
     * initLotusSpinner. getLotusColorValue returns 0 for that same label, so it round-trips.
     */
    private fun getCurrentLotusColorName(): String {
        val lotusColor: String
        when(AppPreferences.getMyLotusColor()) {
            1 -> {
                lotusColor = ChineseConverter.toLocalChinese("蓝色")
            }
            2 -> {
                lotusColor = ChineseConverter.toLocalChinese("绿色")
            }
            3 -> {
                lotusColor = ChineseConverter.toLocalChinese("黄色")
            }
            4 -> {
                lotusColor = ChineseConverter.toLocalChinese("红色")
            }
            5 -> {
                lotusColor = ChineseConverter.toLocalChinese("青色")
            }
            6 -> {
                lotusColor = ChineseConverter.toLocalChinese("紫色")
            }
            7 -> {
                lotusColor = ChineseConverter.toLocalChinese("白色")
            }
            else -> {
                lotusColor = ChineseConverter.toLocalChinese("粉红色")
            }
        }

        return lotusColor
    }

    /**
     * Reverse lookup from spinner label to number, compared after the same toLocalChinese
     * conversion used to fill the spinner. Because the list is built in value order, the result
     * equals the selected position. For example, the fourth entry gives 3, and the first entry
     * matches no branch and gives 0.
     */
    private fun getLotusColorValue(): Int{
        val myLotusColor = findViewById<Spinner>(R.id.lotus_color)
        val selectedColor = myLotusColor.selectedItem.toString()

        var nowId = 0
        when (selectedColor) {
            ChineseConverter.toLocalChinese("蓝色") -> {
                nowId = 1
            }
            ChineseConverter.toLocalChinese("绿色") -> {
                nowId = 2
            }
            ChineseConverter.toLocalChinese("黄色") -> {
                nowId = 3
            }
            ChineseConverter.toLocalChinese("红色") -> {
                nowId = 4
            }
            ChineseConverter.toLocalChinese("青色") -> {
                nowId = 5
            }
            ChineseConverter.toLocalChinese("紫色") -> {
                nowId = 6
            }
            ChineseConverter.toLocalChinese("白色") -> {
                nowId = 7
            }
        }

        return nowId
    }

    /**
     * Wires every control. Throughout, the stored state is set first and the listener is attached
     * afterwards. That way, restoring a radio button or checkbox does not fire a listener that
     * writes the preference back or, for the engine radio, starts a TTS install.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_read_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val read_setting_layout = findViewById<ScrollView>(R.id.read_setting_layout)
        changeBackgroundColor(read_setting_layout)

        findViewById<Button>(R.id.read_btn_person_select).setOnClickListener { view ->
            setupVoiceSettings()
        }

        val setting_change_fo_image_button = findViewById<Button>(R.id.setting_change_fo_image_button)
        setting_change_fo_image_button.setOnClickListener { view ->
            pickImage()
        }

        val setting_reset_button = findViewById<Button>(R.id.setting_reset_button)
        setting_reset_button.setOnClickListener { view ->
            showResetUserDataDialog()
        }

        val setting_unregister_button = findViewById<Button>(R.id.setting_unregister_button)
        // Unregister runs the same wipe as reset, only with a different message. The account side
        // is handled by the logged-in branch inside showResetUserDataDialog.
        setting_unregister_button.setOnClickListener { view ->
            showResetUserDataDialog(ChineseConverter.toLocalChinese("注销账号将会删除用户所有数据，并清除账号信息，确定注销？"))
        }

        val setting_restore_fo_xiang_button = findViewById<Button>(R.id.setting_restore_fo_xiang_button)
        setting_restore_fo_xiang_button.setOnClickListener { view ->
            restoreFoXiang()
        }

        val user_clause = findViewById<Button>(R.id.setting_user_clause_button)
        user_clause.setOnClickListener {
            // Both document buttons open DisplayFoJingActivity, passing the title string under the
            // "foJingTitle" extra.
            startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.setting_use_clause))
        }

        val privacy_policy = findViewById<Button>(R.id.setting_privacy_policy_button)
        privacy_policy.setOnClickListener {
            startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.setting_privacy_policy_title))
        }

        val setting_add_fo_hao_button = findViewById<Button>(R.id.setting_add_fo_hao_button)
        setting_add_fo_hao_button.setOnClickListener {
            openAddFoHao()
        }

        val setting_del_fo_hao_button = findViewById<Button>(R.id.setting_del_fo_hao_button)
        setting_del_fo_hao_button.setOnClickListener {
            showFoNameDialog()
        }

        findViewById<Button>(R.id.setting_get_one_lotus_button).setOnClickListener {
            obtainLotus()
        }

        findViewById<Button>(R.id.setting_change_lotus_color_button).setOnClickListener {
            updateLotusColor()
        }

        // Any stored engine type other than "cloud", including an unset one, checks the local
        // radio.
        if (AppPreferences.getEngineType() == "cloud") {
            (findViewById<View>(R.id.read_radioCloud) as RadioButton)
                    .setChecked(true)
        } else {
            (findViewById<View>(R.id.read_radioLocal) as RadioButton)
                    .setChecked(true)
        }

        // Choosing local stores the type and offers an install only when the service is missing.
        // Unlike the voice button, it never opens the engine settings.
        findViewById<RadioGroup>(R.id.reader_radio_group)
                .setOnCheckedChangeListener { radioGroup, id ->
                    when (id) {
                        R.id.read_radioCloud -> {
                            AppPreferences.setEngineType("cloud")
                        }
                        R.id.read_radioLocal -> {
                            AppPreferences.setEngineType("local")
                            val mSpeechUtility = SpeechUtility.getUtility()
                            if (mSpeechUtility != null) {
                                if (!mSpeechUtility.checkServiceInstalled()) {
                                    ttsHelper.installTts()
                                }
                            }
                        }
                    }
                }


        // 用户名设置
        findViewById<EditText>(R.id.username_edit_text).setText(FoJingDataManager.getPhoneNumber(false))
        // Puts the cursor at the end of the pre-filled name.
        findViewById<EditText>(R.id.username_edit_text).setSelection(FoJingDataManager.getPhoneNumber(false).length)
        // An empty field saves a default converted name while the field stays empty. A name longer
        // than 15 characters is not saved and warns on every keystroke, leaving the last accepted
        // name stored. Length counts UTF-16 units, so 16 Chinese characters give 16 and are
        // rejected.
        findViewById<EditText>(R.id.username_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val userNameEditText = findViewById<EditText>(R.id.username_edit_text)
                var userName = userNameEditText.text.toString()

                if (userName.length == 0) {
                    userName = ChineseConverter.toLocalChinese("妙音 ")
                }

                if (userName.length > 15) {
                    Toast.makeText(this@ReadSettingsActivity, ChineseConverter.toLocalChinese("名字不能超过15个汉字"), Toast.LENGTH_LONG).show()
                    return
                }

                AppPreferences.setUserName(userName)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // 提醒时间设置
        val morning_edit_text = findViewById<EditText>(R.id.zao_ke_remind_time_edit_text)
        // TYPE_NULL keeps the soft keyboard closed, so the time picker from the touch listener is
        // the only way to change the value.
        morning_edit_text.inputType = InputType.TYPE_NULL

        val morning_remind_time = AppPreferences.getMorningRemindTime()
        findViewById<EditText>(R.id.zao_ke_remind_time_edit_text).setText(morning_remind_time)

        val evening_edit_text = findViewById<EditText>(R.id.wan_ke_remind_time_edit_text)
        evening_edit_text.inputType = InputType.TYPE_NULL

        val evening_remind_time = AppPreferences.getEveningRemindTime()
        findViewById<EditText>(R.id.wan_ke_remind_time_edit_text).setText(evening_remind_time)

        /*今日早课*/
        findViewById<EditText>(R.id.zao_ke_remind_time_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)

            // The parent is asked not to intercept the touch, so the scroll view does not take the
            // gesture. On finger lift, a stored time such as "6:30" is split on ":" into hour 6
            // and minute 30, so the picker opens on it.
            if (event.action == MotionEvent.ACTION_UP) {
                if (!TextUtils.isEmpty(AppPreferences.getMorningRemindTime())) {
                    val split = AppPreferences.getMorningRemindTime().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    hour = split[0].toInt()
                    minute = AppPreferences.getMorningRemindTime().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toInt()
                }
                showTimePicker(event, findViewById<EditText>(R.id.zao_ke_remind_time_edit_text), "morning")
            }

            // Returning false lets the EditText go on handling the touch itself.
            false
        }

        /*今日晚课*/
        findViewById<EditText>(R.id.wan_ke_remind_time_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)

            // Same handling as the morning field, but reading the evening time and passing
            // "evening" so TimeSetListener writes the evening preference.
            if (event.action == MotionEvent.ACTION_UP) {
                if (!TextUtils.isEmpty(AppPreferences.getEveningRemindTime())) {
                    val split = AppPreferences.getEveningRemindTime().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    hour = split[0].toInt()
                    minute = AppPreferences.getEveningRemindTime().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toInt()
                }
                showTimePicker(event, findViewById<EditText>(R.id.wan_ke_remind_time_edit_text), "evening")
            }

            false
        }

        val approve_discrimination = findViewById<CheckBox>(R.id.approve_discrimination)
        approve_discrimination.isChecked = AppPreferences.isApproveDiscrimination()
        // The listener looks the box up again by id instead of using the callback's flag; either
        // way the preference mirrors the box.
        findViewById<CheckBox>(R.id.approve_discrimination).setOnCheckedChangeListener { _, _ ->
            var approve_discrimination = findViewById<CheckBox>(R.id.approve_discrimination)
            AppPreferences.setApproveDiscrimination(approve_discrimination.isChecked)
        }

        // Tapping the label flips the preference, then sets isChecked. That fires the checkbox
        // listener, which writes the same value again, so both paths agree. The other label and
        // checkbox pairs below follow this pattern.
        findViewById<TextView>(R.id.approve_discrimination_text_view).setOnClickListener {
            AppPreferences.setApproveDiscrimination(!AppPreferences.isApproveDiscrimination())
            val approve_discrimination = findViewById<CheckBox>(R.id.approve_discrimination)
            approve_discrimination.isChecked = AppPreferences.isApproveDiscrimination()
        }

        val san_bao_bird = findViewById<CheckBox>(R.id.san_bao_bird_remind)
        san_bao_bird.isChecked = AppPreferences.isBirdRemind()
        findViewById<CheckBox>(R.id.san_bao_bird_remind).setOnCheckedChangeListener { _, _ ->
            var san_bao_bird_remind = findViewById<CheckBox>(R.id.san_bao_bird_remind)
            AppPreferences.setBirdRemind(san_bao_bird_remind.isChecked)
        }

        findViewById<TextView>(R.id.san_bao_bird_remind_text_view).setOnClickListener {
            AppPreferences.setBirdRemind(!AppPreferences.isBirdRemind())
            val san_bao_bird_remind = findViewById<CheckBox>(R.id.san_bao_bird_remind)
            san_bao_bird_remind.isChecked = AppPreferences.isBirdRemind()
        }

        val show_fo_xiang = findViewById<CheckBox>(R.id.show_fo_xiang)
        show_fo_xiang.isChecked = AppPreferences.isShowFoXiang()

        val study_together_fo_hao_voice = findViewById<CheckBox>(R.id.study_together_fo_hao_voice)
        study_together_fo_hao_voice.isChecked = AppPreferences.isStudyTogetherFoHaoVoice()
        findViewById<CheckBox>(R.id.show_fo_xiang).setOnCheckedChangeListener { _, _ ->
            var show_fo_xiang = findViewById<CheckBox>(R.id.show_fo_xiang)
            AppPreferences.setShowFoXiang(show_fo_xiang.isChecked)
        }

        findViewById<CheckBox>(R.id.study_together_fo_hao_voice).setOnCheckedChangeListener { _, _ ->
            var study_together_fo_hao_voice = findViewById<CheckBox>(R.id.study_together_fo_hao_voice)
            AppPreferences.setStudyTogetherFoHaoVoice(study_together_fo_hao_voice.isChecked)
        }

        findViewById<TextView>(R.id.show_fo_xiang_text_view).setOnClickListener {
            AppPreferences.setShowFoXiang(!AppPreferences.isShowFoXiang())
            val show_fo_xiang = findViewById<CheckBox>(R.id.show_fo_xiang)
            show_fo_xiang.isChecked = AppPreferences.isShowFoXiang()
        }

        findViewById<TextView>(R.id.study_together_fo_hao_voice_text_view).setOnClickListener {
            AppPreferences.setStudyTogetherFoHaoVoice(!AppPreferences.isStudyTogetherFoHaoVoice())
            val study_together_fo_hao_voice = findViewById<CheckBox>(R.id.study_together_fo_hao_voice)
            study_together_fo_hao_voice.isChecked = AppPreferences.isStudyTogetherFoHaoVoice()
        }

        val get_lotus_tips = findViewById<CheckBox>(R.id.get_lotus_tips)
        // The box shows the hide flag directly: checked means isHideGetLotusTips() is true.
        get_lotus_tips.isChecked = AppPreferences.isHideGetLotusTips()
        findViewById<CheckBox>(R.id.get_lotus_tips).setOnCheckedChangeListener { _, _ ->
            var get_lotus_tips = findViewById<CheckBox>(R.id.get_lotus_tips)
            AppPreferences.setHideGetLotusTips(get_lotus_tips.isChecked)
        }

        findViewById<TextView>(R.id.get_lotus_tips_text_view).setOnClickListener {
            AppPreferences.setHideGetLotusTips(!AppPreferences.isHideGetLotusTips())
            val get_lotus_tips = findViewById<CheckBox>(R.id.get_lotus_tips)
            get_lotus_tips.isChecked = AppPreferences.isHideGetLotusTips()
        }

        val open_service_checkbox = findViewById<CheckBox>(R.id.open_service_checkbox)
        open_service_checkbox.isChecked = AppPreferences.isOpenService()
        // Stores the flag and starts or stops VolumeCountService with a toast. In both cases it
        // then opens the system accessibility settings through the
        // "android.settings.ACCESSIBILITY_SETTINGS" action.
        findViewById<CheckBox>(R.id.open_service_checkbox).setOnCheckedChangeListener { _, _ ->
            var openService = findViewById<CheckBox>(R.id.open_service_checkbox)
            if (openService.isChecked) {
                AppPreferences.setOpenService(true)
                val startIntent = Intent(this@ReadSettingsActivity, VolumeCountService::class.java)
                startService(startIntent)
                Toast.makeText(this@ReadSettingsActivity, R.string.open_volume_count, Toast.LENGTH_LONG).show()
            } else {
                AppPreferences.setOpenService(false)
                val stopIntent = Intent(this@ReadSettingsActivity, VolumeCountService::class.java)
                stopService(stopIntent)
                Toast.makeText(this@ReadSettingsActivity, R.string.stop_volume_count, Toast.LENGTH_LONG).show()
            }
            val intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
            startActivity(intent)
        }

        // 根据 AppPreferences.getBackgroundColor() 的值设置对应的选项为选中状态
        when (AppPreferences.getBackgroundColor()) {
            "lightBlue" -> {
                (findViewById<View>(R.id.background_color_light_blue) as RadioButton).setChecked(true)
            }
            "lightYellow" -> {
                (findViewById<View>(R.id.background_color_light_yellow) as RadioButton).setChecked(true)
            }
            "white" -> {
                (findViewById<View>(R.id.background_color_white) as RadioButton).setChecked(true)
            }
        }

        // 设置 RadioGroup 的选择监听器
        findViewById<RadioGroup>(R.id.background_color_radio_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // A stored value other than these three keys leaves no radio checked at start.
                R.id.background_color_light_blue -> AppPreferences.setBackgroundColor("lightBlue")
                R.id.background_color_light_yellow -> AppPreferences.setBackgroundColor("lightYellow")
                R.id.background_color_white -> AppPreferences.setBackgroundColor("white")
            }
            // Repaints this screen right away with the newly stored color.
            val read_setting_layout = findViewById<ScrollView>(R.id.read_setting_layout)
            changeBackgroundColor(read_setting_layout)
        }

        // 根据 AppPreferences.getFontSize() 的值设置对应的选项为选中状态
        if (AppPreferences.getFontSize() == 20f) {
            (findViewById<View>(R.id.text_size_small) as RadioButton).setChecked(true)
        } else if (AppPreferences.getFontSize() == 30f) {
            (findViewById<View>(R.id.text_size_normal) as RadioButton).setChecked(true)
        } else if (AppPreferences.getFontSize() == 38f) {
            (findViewById<View>(R.id.text_size_big) as RadioButton).setChecked(true)
        }

        // 设置 RadioGroup 的选择监听器
        findViewById<RadioGroup>(R.id.text_size_radio_group).setOnCheckedChangeListener(TextSizeCheckedListener())

        // Same restore-then-listen order. "si", "sheng" and "jie_yin_fo" select their three
        // radios, and any other stored value leaves none checked.
        if (AppPreferences.getStartupScreen() == "si") {
            (findViewById<View>(R.id.startup_si) as RadioButton).setChecked(true)
        } else if (AppPreferences.getStartupScreen() == "sheng") {
            (findViewById<View>(R.id.startup_sheng) as RadioButton).setChecked(true)
        } else if (AppPreferences.getStartupScreen() == "jie_yin_fo") {
            (findViewById<View>(R.id.startup_jie_yin_fo) as RadioButton).setChecked(true)
        }

        // 设置 RadioGroup 的选择监听器
        findViewById<RadioGroup>(R.id.startup_screen_radio_group).setOnCheckedChangeListener(StartupScreenCheckedListener())

        // 根据 AppPreferences.isShowCommonFoJing() 的值设置复选框的状态
        val show_common_fo_jing = findViewById<CheckBox>(R.id.show_common_fo_jing)
        // Restored before its listener is attached, so opening the screen writes nothing back.
        show_common_fo_jing.isChecked = AppPreferences.isShowCommonFoJing()

        // 设置 CheckBox 的选择监听器
        findViewById<CheckBox>(R.id.show_common_fo_jing).setOnCheckedChangeListener { _, _ ->
            var show_common_fo_jing = findViewById<CheckBox>(R.id.show_common_fo_jing)
            AppPreferences.setShowCommonFoJing(show_common_fo_jing.isChecked)
        }
    }

    /**
     * Reloads lesson names into the shared AppConfig.itemList, which showFoNameDialog also reads.
     * It then binds a fresh adapter to fo_name, whose selection decides the saved image's file
     * name. Called from afterInit and after each deletion.
     */
    private fun initFoSpinner() {
        AppConfig.itemList = FoJingDataManager.getLessonNames()
        foAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, AppConfig.itemList)
        foAdapter?.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        this.findViewById<Spinner>(R.id.fo_name).adapter = foAdapter
    }

    /**
     * Builds the eight labels in value order, so position k holds color value k as returned by
     * getLotusColorValue. It then preselects the position whose label equals
     * getCurrentLotusColorName(); for example, stored color 3 selects position 3. A
     * getLotusStatus() of 1 swaps the get button for the change button.
     */
    private fun initLotusSpinner() {
        val lotusColorNames = listOf(ChineseConverter.toLocalChinese("粉红色"), ChineseConverter.toLocalChinese("蓝色"),
                        ChineseConverter.toLocalChinese("绿色"), ChineseConverter.toLocalChinese("黄色"),
                        ChineseConverter.toLocalChinese("红色"), ChineseConverter.toLocalChinese("青色"),
                        ChineseConverter.toLocalChinese("紫色"), ChineseConverter.toLocalChinese("白色"))
        lotusColorAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, lotusColorNames)
        lotusColorAdapter?.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        this.findViewById<Spinner>(R.id.lotus_color).adapter = lotusColorAdapter

        for (k in lotusColorNames.indices) {
            if (lotusColorNames[k] == getCurrentLotusColorName()) {
                findViewById<Spinner>(R.id.lotus_color).setSelection(k)
                break
            }
        }

        if (StudyRecordRepository.getLotusStatus() == 1) {
            findViewById<Button>(R.id.setting_get_one_lotus_button).visibility = View.GONE
            findViewById<Button>(R.id.setting_change_lotus_color_button).visibility = View.VISIBLE
            findViewById<TextView>(R.id.get_lotus_desc).text = "更换莲花颜色"
        } else {
            findViewById<Button>(R.id.setting_get_one_lotus_button).visibility = View.VISIBLE
            findViewById<Button>(R.id.setting_change_lotus_color_button).visibility = View.GONE
            findViewById<TextView>(R.id.get_lotus_desc).text = "领取莲花"
        }
    }

    /**
     * StudyRecordRepository.getOrCreateStudyTogether gets the activity's realm, which is used only on the
     * main thread. The screen finishes before MainActivity starts with message 0.
     */
    private fun backToMain() {
        StudyRecordRepository.getOrCreateStudyTogether(realm, getString(R.string.amituofo))
        finish()
        startActivity<MainActivity>("message" to 0)
    }

    /**
     * Acts only when a Lotus exists; before one has been obtained, the button does nothing, not
     * even a toast. It rewrites the first Lotus's color in a main-thread transaction and stores
     * the same spinner value in AppPreferences, so getCurrentLotusColorName matches on the next
     * rebuild.
     */
    private fun updateLotusColor() {
        if (realm.where(Lotus::class.java).findFirst() != null) {
            val lotus: Lotus? = realm.where(Lotus::class.java).findFirst()
            realm.beginTransaction()
            lotus?.setColor(getLotusColorValue())
            realm.commitTransaction()
            AppPreferences.setMyLotusColor(getLotusColorValue())
            val content = getString(R.string.change_lotus_color_success)

            Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
        }
    }

    // 创建一个自定义的字体大小选择监听器
    private class TextSizeCheckedListener : RadioGroup.OnCheckedChangeListener {

        /**
         * Maps the three size radios to 20, 30 and 38; any other id returns without writing.
         * initViews compares against the same three values to restore the radio, so a stored size
         * outside them checks none.
         */
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val fontSize: Float
            when (checkedId) {
                R.id.text_size_small -> {
                    fontSize = 20f
                }
                R.id.text_size_normal -> {
                    fontSize = 30f
                }
                R.id.text_size_big -> {
                    fontSize = 38f
                }
                else -> return
            }

            AppPreferences.setFontSize(fontSize)
        }
    }

    private class StartupScreenCheckedListener : RadioGroup.OnCheckedChangeListener {
        /**
         * Stores one of the three startup keys that initViews compares against; an unknown id
         * returns without writing.
         */
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val startupScreen: String
            when (checkedId) {
                R.id.startup_si -> startupScreen = "si"
                R.id.startup_sheng -> startupScreen = "sheng"
                R.id.startup_jie_yin_fo -> startupScreen = "jie_yin_fo"
                else -> return
            }

            AppPreferences.setStartupScreen(startupScreen)
        }
    }

    /**
     * Opens the Realm that backToMain and updateLotusColor use and onDestroy closes. It loads the
     * voice arrays used by setupVoiceSettings and builds the location client with the application
     * context rather than the activity.
     */
    override fun loadData() {
        realm = Realm.getDefaultInstance()
        cloudVoicerEntries = resources.getStringArray(R.array.voicer_cloud_entries)
        cloudVoicerValues = resources.getStringArray(R.array.voicer_cloud_values)

        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
    }

    /**
     * Fills both spinners from stored data, then requests the one-shot location. If loadData has
     * not created the client and option, startLocation's safe calls silently do nothing.
     */
    override fun afterInit() {
        initFoSpinner()
        initLotusSpinner()

        startLocation()
    }

    /**
     * Closes the main-thread Realm after super. Destroying and nulling the location client ends
     * any pending fix and turns later startLocation calls into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    /**
     * The home arrow only finishes this screen, unlike backToMain, which also starts MainActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
