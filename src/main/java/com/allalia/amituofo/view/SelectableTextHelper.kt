/*
 * Turns touches into a highlighted range. The touch listener records the finger position, and a
 * long press turns it into a text offset and widens it to the sentence. Then select stores start
 * and end, sets one background span and places two handle popups and a menu popup using
 * positionOf. Dragging a handle moves one end and reapplies the span; releasing it shows the menu
 * again and tells the listener. While nothing is selected, start and end are -1, and
 * clearSelection resets them and closes all three popups on a tap, a scroll, detaching or after a
 * note.
 */
package com.allalia.amituofo.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.allalia.amituofo.activity.AddNotesActivity
import com.allalia.amituofo.util.ChineseConverter

/** Told the text each time a selection is made or changed. */
interface SelectionListener {
    fun onSelection(text: CharSequence)
}

/**
 * Text selection for a read-only TextView: a long press selects the sentence under the finger and
 * highlights it, two handles adjust its ends, and a small menu starts a note on it
 * (AddNotesActivity with the article title). A tap on the text clears the selection.
 */
class SelectableTextHelper private constructor(builder: Builder) {

    class Builder(internal val textView: TextView, internal val title: String) {
        internal var cursorHandleColor = Color.BLUE
        internal var cursorHandleSizeInDp = 24f
        internal var selectedColor = Color.LTGRAY

        fun setCursorHandleColor(color: Int) = apply { cursorHandleColor = color }
        fun setCursorHandleSizeInDp(size: Float) = apply { cursorHandleSizeInDp = size }
        fun setSelectedColor(color: Int) = apply { selectedColor = color }
        fun build() = SelectableTextHelper(this)
    }

    private val textView = builder.textView
    private val title = builder.title
    private val context: Context = textView.context
    private val handleColor = builder.cursorHandleColor
    private val handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            builder.cursorHandleSizeInDp, context.resources.displayMetrics).toInt()
    /**
     * One span instance is reused, so setting it again moves the existing highlight instead of
     * adding a second one.
     */
    private val selectedSpan = BackgroundColorSpan(builder.selectedColor)

    private var listener: SelectionListener? = null
    private var touchX = 0
    private var touchY = 0
    /**
     * start and end are character offsets with start before end; the scroll listener tests start
     * against -1.
     */
    private var start = -1
    private var end = -1
    private val startHandle = CursorHandle(true)
    private val endHandle = CursorHandle(false)
    private val menu = PopupWindow(buildMenu(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    init {
        // Returning false lets the long-press and click listeners still run; the long-click
        // callback gets no position, so it is kept here.
        textView.setOnTouchListener { _, event ->
            touchX = event.x.toInt()
            touchY = event.y.toInt()
            false
        }
        textView.setOnLongClickListener {
            selectSentenceAt(textView.getOffsetForPosition(touchX.toFloat(), touchY.toFloat()))
            true
        }
        textView.setOnClickListener { clearSelection() }
        // A scroll moves the text away from the popups, so a live selection is dropped rather than
        // moved.
        textView.viewTreeObserver.addOnScrollChangedListener { if (start >= 0) clearSelection() }
        textView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = clearSelection()
        })
    }

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    private val selectedText: CharSequence
        get() = textView.text.subSequence(start, end)

    private fun selectSentenceAt(offset: Int) {
        val text = textView.text
        if (text.isEmpty() || offset < 0) return
        // An offset at the very end is pulled back onto the last character, so the scans below
        // start inside the text.
        val at = offset.coerceAtMost(text.length - 1)
        var s = at
        // For example, in "你好，世界。" a press on 世 (offset 3) scans back to 3 and forward to the 。 at
        // 5, which selects 世界.
        while (s > 0 && !isDelimiter(text[s - 1])) s--
        var e = at
        while (e < text.length && !isDelimiter(text[e])) e++
        if (e == s) e = s + 1
        select(s, e)
    }

    private fun isDelimiter(c: Char) = c in "，。！？；：、,.!?;:\n\r　 "

    private fun select(s: Int, e: Int) {
        start = minOf(s, e)
        end = maxOf(s, e).coerceAtMost(textView.text.length)
        // The highlight needs a Spannable buffer, so plain text is set again once as spannable,
        // which replaces the TextView's text object.
        if (textView.text !is Spannable) {
            textView.setText(textView.text, TextView.BufferType.SPANNABLE)
        }
        (textView.text as Spannable).setSpan(selectedSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        startHandle.show()
        endHandle.show()
        showMenu()
        listener?.onSelection(selectedText)
    }

    private fun clearSelection() {
        (textView.text as? Spannable)?.removeSpan(selectedSpan)
        start = -1
        end = -1
        startHandle.dismiss()
        endHandle.dismiss()
        menu.dismiss()
    }

    private fun buildMenu(): View {
        val bar = LinearLayout(context)
        bar.setBackgroundColor(0xEE333333.toInt())
        val padding = (handleSize / 2).coerceAtLeast(8)
        val item = TextView(context)
        item.text = ChineseConverter.toLocalChinese("笔记")
        item.setTextColor(Color.WHITE)
        item.setPadding(padding, padding / 2, padding, padding / 2)
        item.setOnClickListener { addNote() }
        bar.addView(item)
        return bar
    }

    private fun addNote() {
        val intent = Intent(context, AddNotesActivity::class.java)
        intent.putExtra("articleName", title)
        intent.putExtra("original", selectedText.toString())
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        clearSelection()
    }

    /** Window position of the given text offset: x at the character, y at the top or bottom of its line. */
    private fun positionOf(offset: Int, bottom: Boolean): IntArray {
        val location = IntArray(2)
        textView.getLocationInWindow(location)
        // Before the first layout there are no lines, so only the view's own window corner is
        // returned.
        val layout = textView.layout ?: return location
        val line = layout.getLineForOffset(offset)
        // Layout coordinates are shifted by padding and scroll so that they add to the window
        // corner from getLocationInWindow.
        val x = layout.getPrimaryHorizontal(offset).toInt() + textView.totalPaddingLeft - textView.scrollX
        val y = (if (bottom) layout.getLineBottom(line) else layout.getLineTop(line)) +
                textView.totalPaddingTop - textView.scrollY
        return intArrayOf(location[0] + x, location[1] + y)
    }

    private fun showMenu() {
        if (!textView.isAttachedToWindow) return
        menu.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val p = positionOf(start, false)
        // The menu sits above the first line of the selection, half a handle higher, and is kept
        // from going above the window top.
        val y = (p[1] - menu.contentView.measuredHeight - handleSize / 2).coerceAtLeast(0)
        // With -1 for width and height, update keeps the popup's size and only moves it.
        if (menu.isShowing) menu.update(p[0], y, -1, -1)
        else menu.showAtLocation(textView, Gravity.NO_GRAVITY, p[0], y)
    }

    /** Round handle hanging below one end of the selection; dragging it moves that end. */
    private inner class CursorHandle(private val isStart: Boolean) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = handleColor }
        private val window = PopupWindow(this, handleSize, handleSize)

        override fun onDraw(canvas: Canvas) {
            val r = handleSize / 2f
            canvas.drawCircle(r, r, r, paint)
            // the corner that points at the text
            if (isStart) canvas.drawRect(r, 0f, 2 * r, r, paint) else canvas.drawRect(0f, 0f, r, r, paint)
        }

        fun show() {
            if (!textView.isAttachedToWindow) return
            val p = positionOf(if (isStart) start else end, true)
            // The start handle hangs left of its offset and the end handle right of it, which
            // matches the square corner drawn in onDraw.
            val x = if (isStart) p[0] - handleSize else p[0]
            if (window.isShowing) window.update(x, p[1], -1, -1)
            else window.showAtLocation(textView, Gravity.NO_GRAVITY, x, p[1])
        }

        fun dismiss() = window.dismiss()

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // The menu is hidden while a handle is dragged and shown again when it is
                // released.
                MotionEvent.ACTION_DOWN -> menu.dismiss()
                MotionEvent.ACTION_MOVE -> {
                    val location = IntArray(2)
                    textView.getLocationOnScreen(location)
                    // The finger point is changed into text coordinates and moved half a handle
                    // inward and one handle up, so the point tested is the text end the handle
                    // marks, not the spot under the finger.
                    val x = event.rawX - location[0] + (if (isStart) handleSize / 2 else -handleSize / 2)
                    val y = event.rawY - location[1] - handleSize
                    val offset = textView.getOffsetForPosition(x, y)
                    // An end only moves while it stays on its side of the other end, so start
                    // stays below end and the range never empties.
                    if (isStart && offset < end) start = offset
                    if (!isStart && offset > start) end = offset.coerceAtMost(textView.text.length)
                    (textView.text as Spannable).setSpan(selectedSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    startHandle.show()
                    endHandle.show()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    showMenu()
                    listener?.onSelection(selectedText)
                }
            }
            // Returning true makes this handle receive the later events of the drag.
            return true
        }
    }
}
