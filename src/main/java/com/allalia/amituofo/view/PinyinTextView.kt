package com.allalia.amituofo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.View

/**
 * Text with its pinyin: each (text, pinyin) pair is drawn as a cell, the pinyin centred above the
 * character, cells wrapping at the view's width. A pair whose text holds newlines ends the line
 * (a second newline adds a paragraph gap). Its height grows with the text, so it scrolls inside a
 * ScrollView.
 */
class PinyinTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {

    private class Cell(val text: String, val pinyin: String, val x: Float, val top: Float, val width: Float)

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(20f)
        color = Color.BLACK
    }
    private val pinyinPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp(12f)
        color = Color.DKGRAY
    }
    private var data: List<Pair<String, String>> = emptyList()
    private var type = TYPE_PINYIN_AND_TEXT
    private val cells = ArrayList<Cell>()

    /** type: TYPE_PINYIN_AND_TEXT (2) shows the pinyin line, any other type only the text. */
    fun setPinyinData(data: List<Pair<String, String>>, type: Int) {
        this.data = data
        this.type = type
        requestLayout()
        invalidate()
    }

    private fun sp(value: Float) =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    private val pinyinHeight get() = if (type == TYPE_PINYIN_AND_TEXT) pinyinPaint.fontSpacing else 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = layoutCells(width)
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    /** Places every cell for the given width and returns the height needed. */
    private fun layoutCells(width: Int): Int {
        cells.clear()
        val showPinyin = type == TYPE_PINYIN_AND_TEXT
        val lineHeight = pinyinHeight + textPaint.fontSpacing
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val gap = textPaint.textSize / 4
        var x = left
        var top = paddingTop.toFloat()
        for (pair in data) {
            val text = pair.first ?: ""
            val pinyin = if (showPinyin) pair.second ?: "" else ""
            if (text.contains('\n')) {
                val breaks = text.count { it == '\n' }
                if (x > left) top += lineHeight
                top += (breaks - 1) * lineHeight / 2
                x = left
                continue
            }
            val cellWidth = maxOf(textPaint.measureText(text), pinyinPaint.measureText(pinyin)) + gap
            if (x + cellWidth > right && x > left) {
                x = left
                top += lineHeight
            }
            cells.add(Cell(text, pinyin, x, top, cellWidth))
            x += cellWidth
        }
        if (x > left) top += lineHeight
        return (top + paddingBottom).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pinyinBaseline = -pinyinPaint.ascent()
        val textBaseline = pinyinHeight - textPaint.ascent()
        for (cell in cells) {
            if (cell.pinyin.isNotEmpty()) {
                canvas.drawText(cell.pinyin, cell.x + (cell.width - pinyinPaint.measureText(cell.pinyin)) / 2,
                        cell.top + pinyinBaseline, pinyinPaint)
            }
            canvas.drawText(cell.text, cell.x + (cell.width - textPaint.measureText(cell.text)) / 2,
                    cell.top + textBaseline, textPaint)
        }
    }

    companion object {
        private const val TYPE_PINYIN_AND_TEXT = 2
    }
}
