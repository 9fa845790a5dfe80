/*
 * Lets the user type a new name and add it as a lesson, or pick an existing entry and delete its
 * study record. Adding goes through FoJingDataManager and then copies its lesson names into
 * AppConfig's item list, which is also what the delete picker's spinner shows; a deletion
 * refreshes that list the same way. The options menu opens AddFoZhouActivity, opens the delete
 * picker, or closes the screen.
 */
package com.allalia.amituofo.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DisplayHelper
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.view.ClearEditText
import org.jetbrains.anko.startActivity

class AddFoHaoActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_fo_hao)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        val layout = findViewById<View>(R.id.add_fo_hao_layout) as ScrollView
        changeBackgroundColor(layout)
        val button = findViewById<View>(R.id.add_fo_hao_button) as Button
        // Reading the addFoHao property runs its getter, so each click validates the typed text
        // and adds the lesson.
        button.setOnClickListener { addFoHao }
        val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("点击手状按钮添加佛咒"), Toast.LENGTH_LONG)
        toast.show()

    }

    override fun loadData() {

    }

    override fun afterInit() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.show_add_fo_zhou_menu -> {
                startActivity<AddFoZhouActivity>()
                return true
            }
            // This item opens the spinner dialog for deleting a study record.
            R.id.clear_fo_hao_menu -> {
                showFoHaoPicker()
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
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A property whose getter does the work: empty text shows a toast and returns with the screen
     * still open; otherwise the lesson is added, AppConfig's list is refreshed from
     * FoJingDataManager, and the activity finishes.
     */
    private val addFoHao: Unit
        get() {
            val editText = findViewById<View>(R.id.add_fo_hao_edit_text) as ClearEditText
            val text = editText.text.toString()
            if (StringUtils.isNullOrEmpty(text)) {
                val toast = Toast.makeText(this, R.string.sound_name_null, Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            FoJingDataManager.addLesson((findViewById<View>(R.id.add_fo_hao_edit_text) as ClearEditText).text.toString())
            AppConfig.setItemList(FoJingDataManager.getLessonNames())
            val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("添加佛号完成"), Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }

    private fun showFoHaoPicker() {
        DisplayHelper.hideKeyboard(this)
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.sound_delete_picker, null)
        val spinner = layout.findViewById<View>(R.id.sound_delete_spinner) as Spinner
        val spinnerArrayAdapter: ArrayAdapter<*>
        // The spinner lists AppConfig's item list, the same list saveCurrentFoHao rewrites after a
        // deletion.
        spinnerArrayAdapter = ArrayAdapter<Any?>(this, android.R.layout.simple_spinner_item, AppConfig.getItemList() as List<Any?>)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner.adapter = spinnerArrayAdapter
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.clear_studied)
        builder.setView(layout)
        builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, id ->
            if (FoJingDataManager.getPrimaryLessons().contains(spinner.selectedItem.toString())) {
                val toast = Toast.makeText(this, R.string.fo_zhou_cant_delete, Toast.LENGTH_SHORT)
                toast.show()
                return@OnClickListener
            }
            // The selected item's text is the key passed to deleteRecord.
            StudyRecordRepository.deleteRecord(spinner.selectedItem.toString())
            val toast = Toast.makeText(this, R.string.delete_end, Toast.LENGTH_SHORT)
            toast.show()
            saveCurrentFoHao()
        })
        builder.setNegativeButton(R.string.cancel, NoOpClickListener)
        // The dialog is only shown while the activity is not finishing.
        builder.create().also { if (!this.isFinishing) it.show() }
    }

    /**
     * Rewrites AppConfig's item list from FoJingDataManager's current lesson names, so the stored
     * list follows the latest change.
     */
    private fun saveCurrentFoHao() {
        AppConfig.setItemList(FoJingDataManager.getLessonNames())
    }

    companion object
}
