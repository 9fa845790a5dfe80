package com.allalia.amituofo.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * One-line notice board: shows its lines one after another, a new line every few seconds, each
 * scrolling sideways when it is too long for the width. A click is passed to the listener.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : TextView(context, attrs) {

    private var lines: Array<String> = emptyArray()
    private var index = 0
    private val handler = Handler(Looper.getMainLooper())

    private val next = object : Runnable {
        override fun run() {
            if (lines.isEmpty()) return
            text = lines[index]
            index = (index + 1) % lines.size
            if (lines.size > 1) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }

    fun setData(lines: Array<String>, l: MarqueeClickListener) {
        handler.removeCallbacks(next)
        this.lines = lines
        index = 0
        setOnClickListener { v -> l.onClick(v) }
        next.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(next)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (lines.size > 1) {
            handler.removeCallbacks(next)
            handler.postDelayed(next, INTERVAL_MS)
        }
    }

    companion object {
        private const val INTERVAL_MS = 4000L
    }
}
