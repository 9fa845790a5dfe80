// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), internals/Internals.kt:
// AnkoInternals.internalStartActivity, which the reified startActivity<T> calls (and Java calls directly).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

object AnkoInternals {
    /** Starts [activity] with the extras the app passes: Int and text values. */
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((name, value) in params) {
            if (value is Int) intent.putExtra(name, value)
            if (value is CharSequence) intent.putExtra(name, value)
        }
        ctx.startActivity(intent)
    }
}
