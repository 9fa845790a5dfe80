package com.allalia.amituofo.view

import android.view.View

/** Click on the line a MarqueeTextView is showing. */
interface MarqueeClickListener {
    fun onClick(v: View?)
}
