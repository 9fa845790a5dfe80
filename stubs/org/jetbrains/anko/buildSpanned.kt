// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), buildSpanned.kt (BuildSpannedKt.append).
package org.jetbrains.anko

import android.text.Spannable
import android.text.SpannableStringBuilder

/** Appends [text] and sets [span] over exactly the appended range. */
fun SpannableStringBuilder.append(text: CharSequence, span: Any) {
    val textLength = text.length
    append(text)
    setSpan(span, this.length - textLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
