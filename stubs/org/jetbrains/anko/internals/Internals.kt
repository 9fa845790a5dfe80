// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), internals/Internals.kt:
// AnkoInternals.internalStartActivity, which the reified startActivity<T> calls (and Java calls directly).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(
        ctx: Context,
        activity: Class<out Activity>,
        params: Array<out Pair<String, Any?>>
    ) {
        val intent = Intent(ctx, activity)
        if (params.isNotEmpty()) fillIntentArguments(intent, params)
        ctx.startActivity(intent)
    }

    /** The extras the app passes: Int and text values. */
    private fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        params.forEach {
            when (val value = it.second) {
                is Int -> intent.putExtra(it.first, value)
                is CharSequence -> intent.putExtra(it.first, value)
                else -> throw IllegalArgumentException("Intent extra ${it.first} has wrong type ${value?.javaClass?.name}")
            }
        }
    }
}
