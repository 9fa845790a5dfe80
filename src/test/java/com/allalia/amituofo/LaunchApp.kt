/*
 * Runs the app under Robolectric as a device would and reports each screen it reaches. The start
 * comes either from the package's launch intent or from the Activity named in a system property,
 * with optional extras. A list of steps, also read from system properties, is then applied in
 * order. After each step, `follow` builds any Activity the current one started, and that Activity
 * becomes current. `show` passes pending pages to WebViews, prints every visible text with its
 * position and writes a PNG of the screen and any showing dialog. The `loaded` map persists across
 * all `show` calls, so each WebView reports a page only once.
 */
package com.allalia.amituofo

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.allalia.amituofo.entity.BluetoothLeService
import org.jsoup.Jsoup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The start: runs the app under Robolectric as a device would, from its launcher Activity
 * (WelcomeActivity, whose 4 s splash leads into MainActivity), prints what each screen shows and
 * saves a PNG of it to target/launch/. Skipped by the normal test run; start it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=ShowCodeActivity [-Dlaunch.extra=message:2]]
 *       [-Dlaunch.menu=<menu item id name>] [-Dlaunch.click=<view id name>]
 *       [-Dlaunch.do=click:btn_right,tab:4,menu:action_qian,...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun start() {
        // Started before any Activity is built, so the amituofo.server property already points at
        // the local server when the first screen starts.
        LocalServers.start()
        val app = RuntimeEnvironment.getApplication()
        // what a device has and Robolectric leaves out: a device id and mounted external storage
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // a phone with Bluetooth LE, whose system binds BluetoothLeService as asked
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Granted up front, so the app finds these Bluetooth permissions granted instead of asking
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // A bind to this component receives the binder returned by `onBind` of a service created
        // here, since no system service exists to bind.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java),
                Robolectric.buildService(BluetoothLeService::class.java).create().get().onBind(Intent()))
        // An unset property gives "", which selects the launcher path below.
        val name = System.getProperty("launch.activity").orEmpty()
        var activity: Activity = if (name.isEmpty()) {
            // The launch intent comes from the manifest's launcher entry; `!!` stops the run if
            // the package declares none.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val welcome = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            show(welcome, "started")
            // The looper's clock stands still unless moved, so 5 s of it is run here to get past
            // the 4 s splash. By then the launcher has started its next screen, or the launcher
            // itself stays current.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            follow(welcome) ?: welcome
        } else {
            // A name without a dot is taken as a class in the activity package, so
            // "ShowCodeActivity" becomes com.allalia.amituofo.activity.ShowCodeActivity.
            val cls = Class.forName(if ('.' in name) name else "com.allalia.amituofo.activity.$name") as Class<Activity>
            val intent = Intent(app, cls)
            // -Dlaunch.extra=key:value[,key:value]: whole numbers go in as Int, the rest as String
            System.getProperty("launch.extra").orEmpty().split(',').filter { ':' in it }.forEach {
                // With limit 2 only the first colon splits, so "a:b:c" gives key "a" and value
                // "b:c".
                val (key, value) = it.split(':', limit = 2)
                // "message:2" puts the Int 2; a value that does not parse as an Int, such as "x",
                // goes in as a String.
                value.toIntOrNull()?.let { n -> intent.putExtra(key, n) } ?: intent.putExtra(key, value)
            }
            Robolectric.buildActivity(cls, intent).setup().get()
        }
        idle()
        show(activity, "started")
        // -Dlaunch.do=click:btn_right,tab:4,menu:action_qian,...: steps in order; -Dlaunch.menu
        // and -Dlaunch.click are one step each (menu first)
        val steps = listOf("menu:" + System.getProperty("launch.menu").orEmpty(), "click:" + System.getProperty("launch.click").orEmpty()) +
                System.getProperty("launch.do").orEmpty().split(',')
        // Entries without a colon or with nothing after it are dropped, so an unset launch.menu
        // gives "menu:" and is skipped. "tab:4" splits into kind "tab" and target "4".
        for ((kind, target) in steps.filter { ':' in it && !it.endsWith(':') }.map { it.split(':', limit = 2) }) {
            // The target is looked up as an id name, and an unknown name yields 0; the tab step
            // ignores this id and uses the target as a page number.
            val id = app.resources.getIdentifier(target, "id", app.packageName)
            // "menu" tries the options menu, then the toolbars. "tab" sets the pager page. Any
            // other kind clicks the view with that id in a showing dialog if it has one, otherwise
            // in the Activity.
            when (kind) {
                "menu" -> if (!shadowOf(activity).clickMenuItem(id)) toolbarItem(activity.window.decorView, id)
                "tab" -> activity.findViewById<android.support.v4.view.ViewPager>(R.id.vp_content).currentItem = target.toInt()
                else -> (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
                        ?: activity.findViewById<View>(id)).performClick()
            }
            idle()
            // A screen started by the step becomes the target of the following steps.
            activity = follow(activity) ?: activity
            show(activity, "after $kind $target")
        }
    }

    /** Starts the Activity that [from] asked for, if any. */
    private fun follow(from: Activity): Activity? {
        // Reading the next started intent consumes it, so a later call does not build the same
        // screen again.
        val next = shadowOf(from).nextStartedActivity ?: return null
        // an implicit intent asks for another app (settings, a browser): the screen stays
        val cls = Class.forName(next.component?.className ?: return null) as Class<Activity>
        return Robolectric.buildActivity(cls, next).setup().get().also { idle() }
    }

    /**
     * Searches depth-first and acts on the first toolbar whose menu holds the id; `any` stops the
     * search there.
     */
    private fun toolbarItem(view: View, id: Int): Boolean {
        if (view is android.support.v7.widget.Toolbar && view.menu.findItem(id) != null) {
            return view.menu.performIdentifierAction(id, 0)
        }
        return view is ViewGroup && (0 until view.childCount).any { toolbarItem(view.getChildAt(it), id) }
    }

    private fun idle() {
        // The real sleep lets background threads progress, and each idle runs what they posted.
        // Three rounds also catch work posted by work run in the round before.
        repeat(3) { Thread.sleep(300); ShadowLooper.idleMainLooper() }
    }

    /** The pages a device's WebViews have loaded: each reports its page's title and that it finished, once. */
    private val loaded = HashMap<WebView, String>()

    private fun loadPages(view: View) {
        // `put` returns the URL stored before, so an unchanged URL makes `takeIf` null and is
        // skipped. The title is fetched with Jsoup, falling back to the URL itself when the fetch
        // fails.
        if (view is WebView) shadowOf(view).lastLoadedUrl?.takeIf { it != loaded.put(view, it) }?.let { url ->
            shadowOf(view).webChromeClient?.onReceivedTitle(view, runCatching { Jsoup.connect(url).get().title() }.getOrDefault(url))
            shadowOf(view).webViewClient?.onPageFinished(view, url)
            idle()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) loadPages(view.getChildAt(i))
    }

    private fun show(activity: Activity, what: String) {
        // Pages are passed to the WebViews first, so their title and finished callbacks have run
        // before the screen is printed.
        loadPages(activity.window.decorView)
        println("=== ${activity.javaClass.name} ($what) title='${activity.title}'")
        print(activity.window.decorView, "  ")
        // Only a dialog still showing counts; a dismissed latest dialog is neither printed nor
        // drawn.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.window?.decorView?.let { println("=== dialog"); print(it, "  ") }
        val root = activity.window.decorView
        // A root that was never laid out has no size, so only the texts are printed and no file is
        // written.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The dialog is drawn centred over the screen: a 600x400 dialog on a 720x1280 root is
            // shifted by (60, 440).
            dialog?.window?.decorView?.let { d ->
                if (d.width > 0) Canvas(bitmap).apply { translate(((root.width - d.width) / 2).toFloat(), ((root.height - d.height) / 2).toFloat()); d.draw(this) }
            }
            // The step's spaces become hyphens, so "after tab 4" on MainActivity writes
            // MainActivity-after-tab-4.png, replacing any earlier file of that name.
            val file = File("target/launch/${activity.javaClass.simpleName}-${what.replace(' ', '-')}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot $file")
        }
    }

    private fun print(view: View, indent: String) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        if (view is TextView && !view.text.isNullOrEmpty()) {
            // Only positive ids are named, and an id with no resource entry makes the lookup
            // throw, which yields no name.
            val id = if (view.id > 0) runCatching { " [" + view.resources.getResourceEntryName(view.id) + "]" }.getOrDefault("") else ""
            println("$indent${view.javaClass.simpleName}$id @${location[0]},${location[1]} ${view.width}x${view.height}: \"${view.text}\"")
        }
        // Each level of nesting adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
