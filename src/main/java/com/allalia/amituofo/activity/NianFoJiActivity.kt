/*
 * Shows a list of chanting audio entries stored in Realm, plays the tapped one in a loop through
 * one shared MediaPlayer, and lets the user import, rename or delete entries. loadData opens Realm
 * and the player, then afterInit calls loadMusics, which seeds built-in entries once, reads all
 * type-0 records into a detached list, hides three fixed names and binds that list to the
 * ListView. Taps reach playAudio either with a key naming a bundled raw resource or with the
 * entry's stored path, and long presses open the rename dialog. Every import, rename or delete in
 * Realm is followed by loadMusics, so mp3List, mp3Urls and the adapter stay in step.
 */
package com.allalia.amituofo.activity

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.ResourceAdapter
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.util.UriUtils
import io.realm.Realm
import io.realm.RealmResults
import java.io.IOException

class NianFoJiActivity : BaseActivity() {
    /**
     * Opened in loadData and closed in onDestroy; every query and transaction here goes through
     * it.
     */
    private lateinit var  realm:  Realm
    /**
     * Detached copy of the type-0 records, after the hidden names are removed; its positions match
     * the ListView rows.
     */
    private lateinit var mp3List : MutableList<Resource>
    /**
     * The row picked for editing by the latest long press.
     */
    private lateinit var deleteMp3 : Resource
    private lateinit var musics : RealmResults<Resource>
    /**
     * Parallel to mp3List: entry i holds the url of mp3List[i], or "" when that url is null.
     */
    private lateinit var mp3Urls : Array<String>
    /**
     * The one player for the screen; playAudio may release it and put a new instance in its place.
     */
    private lateinit var mediaPlayer : MediaPlayer
    /**
     * The latest rename dialog, kept so the focus listener can reach its window.
     */
    private lateinit var  alertDialog: AlertDialog


    /**
     * The four fixed keys are replaced by a fresh player built from a bundled raw resource; any
     * other value is treated as a file path and fed to the current player.
     */
    private fun playAudio(url: String){
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.reset()
            }
            if ("fo_hao_chang_su"==url){
                mediaPlayer.release()
                mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_chang_su)
                mediaPlayer.isLooping = true
            }else if ("fo_hao_kuai_su"==url) {
                mediaPlayer.release()
                mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_kuai_su)
                mediaPlayer.isLooping = true
            } else  if ("fo_hao_man_su"==url) {
                mediaPlayer.release()
                mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_man_su)
                mediaPlayer.isLooping = true
            }else  if ("wu_hui_nian_fo"==url) {
                mediaPlayer.release()
                mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.wu_hui_nian_fo)
                mediaPlayer.isLooping = true
            } else {
                // setDataSource works only on a player in its idle state, so a player that already
                // holds a source throws here and control passes to the catch below.
                mediaPlayer.setDataSource(url)
                mediaPlayer.isLooping = true
                mediaPlayer.prepare()
            }
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // Retry on a brand-new MediaPlayer, which starts idle, so the same path can be set
            // again.
            try {
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
                if ("fo_hao_chang_su"==url){
                    mediaPlayer.release()
                    mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_chang_su)
                    mediaPlayer.isLooping = true
                } else if ("fo_hao_kuai_su"==url) {
                    mediaPlayer.release()
                    mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_kuai_su)
                    mediaPlayer.isLooping = true
                } else  if ("fo_hao_man_su"==url) {
                    mediaPlayer.release()
                    mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.jing_kong_fa_shi_shi_nian_man_su)
                    mediaPlayer.isLooping = true
                }else  if ("wu_hui_nian_fo"==url) {
                    mediaPlayer.release()
                    mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.wu_hui_nian_fo)
                    mediaPlayer.isLooping = true
                } else {
                    mediaPlayer.setDataSource(url)
                    mediaPlayer.isLooping = true
                    mediaPlayer.prepare()
                }
                mediaPlayer.start()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Looks up the Realm record by the row's name when the dialog is built; the positive button
     * deletes that record and the negative button renames it.
     */
    private fun showRenameDialog(index : Int) {

        deleteMp3 = mp3List[index]
        // These four built-in entries cannot be renamed or deleted; a long press on them only
        // shows the cant_edit toast.
        val canNotEditedMp3s = mutableListOf<String>(
                getString(R.string.rhythm_player7),
                getString(R.string.rhythm_player9),
                getString(R.string.rhythm_player11),
                ChineseConverter.toLocalChinese("五音念佛")
        )


        if(!(canNotEditedMp3s.contains(deleteMp3.name))) {
            val view = LayoutInflater.from(this).inflate(R.layout.rename_mp3_list_item, null)

            val text = view.findViewById<View>(R.id.et_rename_mp3) as EditText
            text.setText(deleteMp3.name)
            text.setSelection(text.text.length)
            val deleteResource = realm.where(Resource::class.java)
                    .equalTo("name", deleteMp3.name).findFirst()
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.rename_mp3_title)

            builder.setView(view)
            builder.setPositiveButton(R.string.rename_positive) { _, _ ->

                realm.beginTransaction()
                // Safe-call: when no record with that name exists, the transaction commits with no
                // change.
                deleteResource?.deleteFromRealm()
                realm.commitTransaction()
                // Reset so the player no longer points at a file whose entry has just been
                // removed.
                mediaPlayer.reset()
                loadMusics()
            }
            builder.setNegativeButton(R.string.rename_negative, RenameClickListener(text, index, deleteResource))

            builder.setNeutralButton(R.string.cancel) { _, _ -> }

            alertDialog = builder.create()

            // Showing a dialog while the activity is finishing would attach it to a window that is
            // going away.
            if (!isFinishing)
                alertDialog.show()



            // Once the name field gets focus, the soft keyboard is forced to show for the dialog.
            text.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) }
        } else {
            val toast = Toast.makeText(this, R.string.cant_edit, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    /**
     * Holds the text field, row index and Realm record from the dialog that created it, so onClick
     * can check and save the new name.
     */
    private inner class RenameClickListener(text: EditText, IndexOfCheckRadioButton:Int,r:Resource?) : DialogInterface.OnClickListener {
        private  var text:EditText? = null
        private var index = 0
        private var resource: Resource? = null

        init {
            this.text = text
            index = IndexOfCheckRadioButton
            resource = r
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
            // An empty name reopens the dialog for the same row instead of saving.
            if (StringUtils.isNullOrEmpty(text!!.text.toString())) {
                showRenameDialog(index)
                return
            }
            // The duplicate check skips the row's own index, so keeping the current name is
            // allowed. With names [A, B, C] and index 1, typing "C" matches at count 2, shows the
            // toast and saves nothing.
            var count = 0
            for (m in mp3List) {
                if (count != index && m.name == text!!.text.toString()) {
                    val toast = Toast.makeText(this@NianFoJiActivity, "念佛机列表中已有该名字，请重新输入", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                count++
            }
            realm.executeTransaction(RenameTransaction())
            loadMusics()
        }

        private inner class RenameTransaction : Realm.Transaction {
            override fun execute(realm: Realm) {
                // Runs inside executeTransaction, so the managed record can be changed here; with
                // a null resource nothing is written.
                resource?.name = text!!.text.toString()
            }
        }
    }

    private fun playMusicAt(index: Int) {

        // Cloud entries are ignored; the url comes from mp3Urls at the same index, which lines up
        // because both arrays are built from the same filtered list.
        if (!mp3List[index].isCloud) {
            // 本地音频 资源
            playAudio(mp3Urls[index])
        }
    }

    private fun pickAudioFile() {
        //调用系统文件管理器
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*" //设置类型
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Request code 1; onActivityResult checks only the result code, not this value.
        startActivityForResult(Intent.createChooser(intent, "选择音频文件"), 1)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val s = data?.dataString
            //获取音频文件的路径
            val uri = Uri.parse(s)
            // A null path means the URI could not be turned into a file path, and only the
            // dont_support_uri toast is shown.
            val filePath = UriUtils.getFilePath(uri)
            val message:Int = if (filePath == null) {
                R.string.dont_support_uri
            } else {
                realm.beginTransaction()
                // The name is the file name without its extension, e.g. "/sdcard/music/a.mp3"
                // gives "a"; a file name with no '.' is kept whole.
                val name = filePath.substringAfterLast("/").substringBeforeLast(".")
                // loadMusics lists only type-0 records, and the list is reloaded right after the
                // commit so the new entry appears.
                val resource = FoJingDataManager.createResource(0, name, filePath)
                realm.copyToRealm(resource)
                realm.commitTransaction()

                loadMusics()

                R.string.import_voice
            }
            val toast = Toast.makeText(this@NianFoJiActivity, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }



    /**
     * Both fields are lateinit, so this has to run before loadMusics or playAudio touch them.
     */
    override fun loadData() {
        // 加载数据
        realm = Realm.getDefaultInstance()
        mediaPlayer = MediaPlayer()
    }

    override fun afterInit() {

        loadMusics()


    }

    override fun onPause() {
        super.onPause()
    }

    override fun initViews(savedInstanceState : Bundle ?) {
        setContentView(R.layout.activity_nian_fo_ji)

        val actionBar = supportActionBar
        // 显示返回按钮
        actionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        val ll_bg = findViewById<LinearLayout>(R.id.nian_fo_ji_layout)
        changeBackgroundColor(ll_bg)

        // 播放 音频
        val mp3ListView = findViewById<ListView>(R.id.mp3_list_view)
        // Offline, only entries marked as downloaded may play; online, every entry goes through.
        // The four built-in names map to the keys that playAudio handles as raw resources.
        mp3ListView.setOnItemClickListener { parent, view, position, id ->
            if (!NetworkHelper.isNetworkAvailable(this@NianFoJiActivity)) {
                if (!mp3List[position].isDownload) {
                    val toast = Toast.makeText(this@NianFoJiActivity, R.string.no_network_connect, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnItemClickListener
                }
            }
            if (getString(R.string.rhythm_player7) == mp3List[position].name) {
                playAudio("fo_hao_chang_su")
            } else if (getString(R.string.rhythm_player9) == mp3List[position].name) {
                playAudio("fo_hao_kuai_su")
            } else if (getString(R.string.rhythm_player11) == mp3List[position].name) {
                playAudio("fo_hao_man_su")
            } else if (ChineseConverter.toLocalChinese("五音念佛") == mp3List[position].name){
                playAudio("wu_hui_nian_fo")
            } else {
                playMusicAt(position)
            }
        }
        // 长按 弹出编辑框
        val mp3ListView1 = findViewById<ListView>(R.id.mp3_list_view)
        // Returning true consumes the long press.
        mp3ListView1.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            showRenameDialog(position )
            true
        }

    }

    private fun loadMusics(){
        //添加无悔念佛mp3
        if (!AppPreferences.isAddWuHuiNianFo) {
            val deletemusics = realm.where(Resource::class.java)
                    .equalTo("type", 0)
                    .equalTo("name", ChineseConverter.toLocalChinese("五音念佛"))
                    .findFirst()
            if (deletemusics == null) {
                FoJingDataManager.addVoiceResources(arrayOf(ChineseConverter.toLocalChinese("五音念佛")))
            }
            AppPreferences.isAddWuHuiNianFo = true
        }
        val deletemusics = realm.where(Resource::class.java)
                .equalTo("type", 0)
                .equalTo("name", getString(R.string.rhythm_player7))
                .findFirst()
        // The three rhythm entries are added only when the flag is unset and the first of them is
        // missing; the flag is set only when they are added.
        if (!AppPreferences.isSetMp3() && deletemusics == null) {
            FoJingDataManager.addVoiceResources(arrayOf(getString(R.string.rhythm_player7), getString(R.string.rhythm_player9), getString(R.string.rhythm_player11)))
            AppPreferences.setSetMp3(true)
        }
        musics = realm.where(Resource::class.java)
                .equalTo("type", 0)
                .findAll()
        // copyFromRealm gives unmanaged objects, so removing rows below changes only the list, not
        // the database.
        mp3List = realm.copyFromRealm(musics)
        run {
            var i = 0
            // After removeAt the next element shifts into slot i, so i is stepped back to check
            // it. With [X, H1, H2], removing H1 at i=1 moves H2 to slot 1, and i returns to 1 on
            // the next pass.
            while (i < mp3List.size) {
                val name = mp3List[i].name
                if (name == "净空法师十念-常速" ||name == "净空法师十念-快速" || name == "净空法师十念-慢速") {
                    mp3List.removeAt(i)
                    i--
                }
                i++
            }
        }
        mp3Urls = Array<String>(mp3List.size
        ) { index -> mp3List[index].url ?: "" }
        val mp3ListView1 = findViewById<ListView>(R.id.mp3_list_view)
        // A new adapter is built on every reload, so the view always shows the current mp3List.
        ResourceAdapter(this@NianFoJiActivity, R.layout.resource_item, mp3List).also { mp3ListView1.adapter = it }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_rhythm, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Home closes the screen, the import item opens the file picker and the play item pauses or
     * resumes the current player.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.import_voice_from_sdcard -> {
                pickAudioFile()
                return true
            }
            R.id.action_play -> {
                //播放
                togglePlayback()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    /**
     * Resume calls start on whatever the player last held; if it throws, for example because
     * nothing was ever prepared, the play_error toast is shown.
     */
    private fun togglePlayback() {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                val toast = Toast.makeText(this, R.string.pause, Toast.LENGTH_SHORT)
                toast.show()

            } else {
                mediaPlayer.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val toast = Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    /**
     * stop is not valid on a player that was never prepared, so errors here are printed instead of
     * ending the teardown with a crash.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object

}
