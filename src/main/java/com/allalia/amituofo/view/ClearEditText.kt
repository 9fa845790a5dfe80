/*
 * Keeps the end drawable in step with focus and text: the text watcher and the focus callback both
 * call one update that sets or clears it. A touch released on that drawable's strip empties the
 * field, which runs the watcher again and hides the icon.
 */
package com.allalia.amituofo.view

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

/**
 * EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.editTextStyle)
    : EditText(context, attrs, defStyleAttr) {

    private val clearIcon = context.resources.getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null).apply {
        // The icon is sized from the text, so a 40 px text size gives 48 by 48 px bounds.
        val size = (textSize * 1.2f).toInt()
        setBounds(0, 0, size, size)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateIcon()
        })
    }

    private fun updateIcon() {
        val d = compoundDrawables
        // Only the end slot changes; the start, top and bottom drawables are passed back as they
        // were.
        setCompoundDrawables(d[0], d[1], if (hasFocus() && length() > 0) clearIcon else null, d[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The strip runs from the start of the end-drawable area to the inner edge of the right
        // padding, and it only counts while an icon is set.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
                event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
