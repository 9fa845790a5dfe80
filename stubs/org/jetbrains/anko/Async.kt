// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), Async.kt: doAsync/uiThread and
// AnkoAsyncContext, with the same JVM names (AsyncKt). Anko is not served by any reachable registry.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/** What a background task gets: the object that started it, held weakly so a closed screen can go. */
class AnkoAsyncContext<T>(starter: T) {
    internal val starter = WeakReference(starter)
}

// Daemon threads, so a JVM host (Robolectric) can exit while they idle; the tests wait for "anko-async".
private val pool = Executors.newCachedThreadPool { Thread(it, "anko-async").apply { isDaemon = true } }

/** Runs [task] on a pool thread; what it throws goes to [onError], or is printed when that is null. */
fun <T> T.doAsync(onError: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    pool.execute {
        try {
            context.task()
        } catch (e: Throwable) {
            onError?.invoke(e) ?: e.printStackTrace()
        }
    }
}

/** Runs [f] with the starter on the main thread (at once when already there), unless the starter is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val owner = starter.get() ?: return
    if (Looper.myLooper() == Looper.getMainLooper()) f(owner) else Handler(Looper.getMainLooper()).post { f(owner) }
}
