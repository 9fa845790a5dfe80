// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), Intents.kt: startActivity<T>(vararg pairs).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
