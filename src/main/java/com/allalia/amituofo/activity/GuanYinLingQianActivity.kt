/*
 * Lets the user draw a Guan Yin lot, shows it, and saves its title together with a typed purpose.
 * drawQian fills the text view from Fortune().drawLot() and records the first line as the title.
 * showSaveQianDialog refuses to run until a draw has happened, then writes a Qian through the
 * Realm opened in loadData. When the device is online and has a user id, it also appends a JSON
 * line to a cloud file. After a save, clearRecord restores the placeholder view and clears the
 * drawn flag and title, so each saved entry needs a fresh draw.
 */
package com.allalia.amituofo.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.support.v7.app.AlertDialog
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.entity.Fortune
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.model.Qian
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DisplayHelper
import com.allalia.amituofo.util.NetworkHelper
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_guan_yin_ling_qian.*
import org.jetbrains.anko.startActivity
import java.util.Date

class GuanYinLingQianActivity : BaseActivity() {

    /**
     * Opened in loadData and closed in onDestroy. The confirm handler of the save dialog writes
     * through it, so it must be open before any save.
     */
    private lateinit var realm: Realm

    /**
     * Kept as a field so the focus listener can reach the dialog's window after the dialog is
     * shown.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Set by drawQian and cleared by clearRecord. The save dialog checks it before anything else.
     */
    private var isQianDrawn = false
    private var qianTitle = ""

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_guan_yin_ling_qian)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val sv = findViewById<LinearLayout>(R.id.guan_yin_layout)
        changeBackgroundColor(sv)

        findViewById<Button>(R.id.guan_yin_divination_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                drawQian()
            }
        })
    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
    }

    override fun afterInit() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_guan_yin_ling_qian_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }


    private fun clearRecord() {
        // Puts back the placeholder icon. In landscape it also restores size 22, which drawQian
        // may have shrunk to 14.
        wu_xiang_textView.text = getString(R.string.icon_wu_xiang)

        if (DisplayHelper.isLandscape()) {
            findViewById<TextView>(R.id.wu_xiang_textView).textSize = 22F
        }

        guan_shi_yin_pu_sa.visibility = View.VISIBLE
        wu_xiang_tips_textView.visibility = View.VISIBLE

        isQianDrawn = false
        qianTitle = ""
    }

    private fun drawQian() {
        wu_xiang_tips_textView.visibility = View.GONE
        // Landscape on a small screen uses 14 and landscape on a large screen uses 22. In portrait
        // the image is hidden instead, and the text size is left as it is.
        if (DisplayHelper.isLandscape() && !DisplayHelper.isLargeScreen(this)) {
            findViewById<TextView>(R.id.wu_xiang_textView).textSize = 14F
        } else if (DisplayHelper.isLandscape() && DisplayHelper.isLargeScreen(this)) {
            findViewById<TextView>(R.id.wu_xiang_textView).textSize = 22F
        } else {
            guan_shi_yin_pu_sa.visibility = View.GONE
        }

        wu_xiang_textView.text = Fortune().drawLot()
        isQianDrawn = true

        // The title is read back from the view's text, so it matches what is displayed. Splitting
        // on "\n" always yields at least one element, so parts[0] exists even for a one-line lot.
        val qianContent = wu_xiang_textView.text.toString()
        val parts = qianContent.split("\n")

        // The first line of the drawn lot is its title
        qianTitle = parts[0]
    }

    private fun showSaveQianDialog() {
        if (!isQianDrawn) {
            Toast.makeText(this, ChineseConverter.toLc("请先求签，再保存"), Toast.LENGTH_LONG).show()
            return
        }
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog_input_purpose, null)
        val purpose_edittext = view.findViewById<View>(R.id.purpose_edittext) as EditText

        val builder = AlertDialog.Builder(this)
        builder.setTitle("保存")
        builder.setView(view)
        builder.setPositiveButton(R.string.title_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                // An empty purpose only shows a toast and nothing is saved. The AlertDialog still
                // dismisses itself after this listener returns, so the draw has to be saved again
                // through the menu.
                if (TextUtils.isEmpty(purpose_edittext.text.toString())) {
                    val t = Toast.makeText(this@GuanYinLingQianActivity, R.string.error_purpose_is_empty, Toast.LENGTH_SHORT)
                    t.show()
                    return
                }

                val qian = Qian()
                qian.title = qianTitle
                qian.purpose = purpose_edittext.text.toString()
                qian.createTime = java.util.Date()

                // The local Realm write happens first and outside the try, so the record is kept
                // even when the cloud step fails.
                realm.beginTransaction()
                realm.copyToRealm(qian)
                realm.commitTransaction()

                try {
                    // Cloud sync runs only when a network is available and the user id is not
                    // blank. Otherwise only the local copy exists.
                    if (NetworkHelper.isNetworkAvailable(MyApplication.appContext) && !AppConfig.getUserId().isBlank()) {
                        val storageFile = "guanyinlingqian" + "/" + AppConfig.getUserId() + "/" + "qian.txt"

                        val id = qian.id
                        val title = qian.title
                        val purpose = qian.purpose
                        val createTime = System.currentTimeMillis()

                        // Title and purpose go through gson.toJson, so quotes and line breaks are
                        // escaped. The id and createTime are inserted raw inside quotes. Here
                        // createTime is the current millisecond clock, not qian.createTime.
                        val record = "{\"id\":\"$id\",\"title\":${AppConfig.gson.toJson(title)},\"purpose\":${AppConfig.gson.toJson(purpose)},\"createTime\":\"$createTime\"}" + "\n"
                        DataSyncHelper.writeFojingFile("qian.txt", ChineseConverter.toSc(record), storageFile, false)
                    }
                } catch (e: Exception) {
                    // A sync failure is only logged, and the success toast and the reset below run
                    // either way.
                    e.printStackTrace()
                }

                val t = Toast.makeText(this@GuanYinLingQianActivity, ChineseConverter.toLc("保存求签成功"), Toast.LENGTH_SHORT)
                t.show()
                clearRecord()
            }
        })
        builder.setNegativeButton(R.string.title_cancel) { _, _ -> }

        alertDialog = builder.create()
        // The dialog is not shown if the activity is already finishing.
        if (!isFinishing) {
            alertDialog!!.show()
        }

        // When the purpose field takes focus, the dialog window is set to keep the soft keyboard
        // visible.
        purpose_edittext.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val window = alertDialog!!.window
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_guan_yin_tips -> {
                openFoJing(getString(R.string.guan_yin_ling_qian_tips))
                return true
            }
            // This item resets the view to the placeholder rather than drawing. Drawing is done
            // only by the button wired in initViews.
            R.id.action_start_fortune_telling -> {
                clearRecord()
                return true
            }
            R.id.action_save_qian -> {
                showSaveQianDialog()
                return true
            }
            R.id.action_view_shake_qian_history -> {
                startActivity<DisplayQianHistoryActivity>()
                return true
            }
            R.id.action_explanation -> {
                startActivity<ZhanChaActivity>()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun openFoJing(title: String) {
        startActivity<DisplayFoJingActivity>("foJingTitle" to title)
    }

    override fun onDestroy() {
        // The guard covers a destroy that happens before loadData has assigned the Realm.
        if (::realm.isInitialized) {
            realm.close()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object
}
