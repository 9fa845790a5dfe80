/*
 * Runs a manual countdown counter: each tap on the layout or the floating button lowers a stored
 * count by one and redraws it. The options menu lets the user set a new starting number or restore
 * the count to it. Both the current and the starting number live in AppSettings, so the count
 * survives leaving the screen. Every change is written there before the TextView is refreshed from
 * it. The edit dialog validates the input, stores the new start value, then resets the current
 * count to that value.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.allalia.amituofo.util.SoundPlayer
import java.util.regex.Pattern

class CountDownActivity : BaseActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_count_down)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()
        val countDownLayout = findViewById<LinearLayout>(R.id.count_down_layout)
        changeBackgroundColor(countDownLayout)

        setWindowBrightness()

        val countDownFab = findViewById<FloatingActionButton>(R.id.fab_count_down)
        countDownFab.setOnClickListener {
            decreasePowerCount()
        }

        countDownLayout.setOnClickListener {
            decreasePowerCount()
        }

        val powerCount = findViewById<TextView>(R.id.power_count_down)
        // Shows the persisted current count rather than the start value, so a countdown left
        // halfway resumes where it stopped.
        powerCount.text = AppSettings.countDownCurrentNum.toString()

    }

    override fun loadData() {
    }

    override fun afterInit() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_countdown, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_count_down_set -> {
                showEditDialog()
                return true
            }
            R.id.action_get_system_brightness -> {
                // This item restores the current count to the stored start value and redraws it.
                resetCount()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns true only for a plain run of digits no larger than Integer.MAX_VALUE, so the later
     * toInt() in the dialog has a value that fits. Empty input also reopens the dialog; every
     * other failure only shows a toast.
     */
    private fun validateInput(s: String): Boolean {
        return when {
            TextUtils.isEmpty(s) -> {
                Toast.makeText(this, R.string.text_input_empty_warning, Toast.LENGTH_SHORT).show()
                showEditDialog()
                false
            }
            (s.toLongOrNull() ?: Long.MAX_VALUE) > Integer.MAX_VALUE -> {
                Toast.makeText(this, R.string.text_input_validate_failed, Toast.LENGTH_SHORT).show()
                false

            }
            // Text that does not parse as a Long is mapped to Long.MAX_VALUE and rejected above,
            // so the fall-through below only catches strings such as "-5" or "+5" that parse but
            // carry a sign.
            Pattern.compile("^\\d+$").matcher(s).matches() -> true
            else -> {
                Toast.makeText(this, R.string.text_input_validate_failed, Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    private fun resetCount() {
        AppSettings.countDownCurrentNum = AppSettings.countDownInitNum
        findViewById<TextView>(R.id.power_count_down).text = AppSettings.countDownCurrentNum.toString()
    }

    /**
     * At 0 it only shows a toast and returns, so the count never goes below zero; at 1 it plays a
     * sound before the last step, e.g. 1 becomes 0 with the sound, and further taps only show the
     * toast.
     */
    private fun decreasePowerCount() {
        when {
            AppSettings.countDownCurrentNum == 0 -> {
                Toast.makeText(this, R.string.settings_count_down_complete, Toast.LENGTH_SHORT).show()
                return
            }
            AppSettings.countDownCurrentNum == 1 -> {
                SoundPlayer.playSound(1)
            }
        }
        AppSettings.countDownCurrentNum--
        findViewById<TextView>(R.id.power_count_down).text = AppSettings.countDownCurrentNum.toString()
    }

    private lateinit var alertDialog: android.support.v7.app.AlertDialog
    private fun showEditDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_input_countdown, null)
        val editDelayTime = view.findViewById<View>(R.id.delay_time_count_down) as EditText
        editDelayTime.setText(AppSettings.countDownInitNum.toString())
        // Places the cursor after the prefilled start value so the user can edit from the end.
        editDelayTime.setSelection(editDelayTime.length())

        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.title_input_dialog)
        builder.setView(view)
        builder.setPositiveButton(R.string.action_ok) { _, _ ->
            if (validateInput(editDelayTime.text.toString())) {
                AppSettings.countDownInitNum = editDelayTime.text.toString().toInt()
                resetCount()
            }

        }
        builder.setNegativeButton(R.string.action_cancel) { _, _ -> }
        alertDialog = builder.create()
        // When the activity is finishing, the dialog is still built but never shown.
        if (!this.isFinishing)
            alertDialog.show()

        // Reads alertDialog, which was assigned just above, and forces the soft keyboard open once
        // the field gains focus.
        editDelayTime.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val window = alertDialog.window
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }

    companion object
}
