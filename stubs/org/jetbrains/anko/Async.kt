// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x), Async.kt: doAsync/uiThread and
// AnkoAsyncContext, with the same JVM names (AsyncKt). Anko is not served by any reachable registry.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

/** Runs [task] on a background thread; the receiver is held only weakly by the context. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
            Unit
        }
    }
}

/** Runs [f] with the receiver on the main thread (at once when already there); false if the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        f(ref)
    } else {
        MainHandler.handler.post { f(ref) }
    }
    return true
}

private object MainHandler {
    val handler = Handler(Looper.getMainLooper())
}

internal object BackgroundExecutor {
    // Daemon threads, so a JVM host (Robolectric) can exit while the pool is idle.
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "anko-async").apply { isDaemon = true }
    }

    fun <T> submit(task: () -> T): Future<T> = executor.submit(Callable(task))
}
