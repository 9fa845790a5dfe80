package com.allalia.amituofo.entity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView
import java.util.Locale

/**
 * Countdown text: shows the seconds left as mm:ss (HH:mm:ss from one hour up), counts down once a
 * second while started and tells the listener when it reaches zero.
 */
class Anticlockwise @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    interface OnTimeCompleteListener {
        fun onComplete()
    }

    /** Seconds still to run. */
    var leftTime: Long = 0
        private set

    private var totalTime: Long = 0
    private var running = false
    private var listener: OnTimeCompleteListener? = null
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            leftTime--
            updateText()
            if (leftTime <= 0) {
                running = false
                listener?.onComplete()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /** Stops the countdown and sets it to seconds. */
    fun setTime(seconds: Int) {
        stopTimer()
        totalTime = seconds.toLong()
        leftTime = totalTime
        updateText()
    }

    fun startTimer() {
        if (running || leftTime <= 0) return
        running = true
        handler.postDelayed(tick, 1000)
    }

    fun stopTimer() {
        running = false
        handler.removeCallbacks(tick)
    }

    /** Stops the countdown and goes back to the last time set. */
    fun reset() {
        stopTimer()
        leftTime = totalTime
        updateText()
    }

    fun setOnTimeCompleteListener(listener: OnTimeCompleteListener) {
        this.listener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTimer()
    }

    private fun updateText() {
        val hours = leftTime / 3600
        val minutes = leftTime % 3600 / 60
        val seconds = leftTime % 60
        text = if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
