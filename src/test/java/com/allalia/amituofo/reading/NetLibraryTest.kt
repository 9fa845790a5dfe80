/*
 * Tests the online library screens against a local server: opening a library, saving the page the
 * WebView shows as an own sutra, and a page with nothing to save. pageOpened stands in for the
 * WebView by calling its chrome client and view client directly. After that, the action_re menu
 * item looks for the save dialog. Saved text is checked in the Realm Resource row, in what was
 * uploaded, and in the reader opened from the main screen.
 */
package com.allalia.amituofo.reading

import android.app.Activity
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.offline
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.resumeMain
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.FoJingLibActivity
import com.allalia.amituofo.activity.NetFoJingActivity
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.reading.ReadingApp.openTitle
import com.allalia.amituofo.reading.ReadingApp.uploaded
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class NetLibraryTest {

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.fo_jing_web_view)

    /** Plays the WebView: the user has opened [url] there, whose title is [title]. */
    private fun pageOpened(activity: Activity, url: String, title: String) {
        val web = webView(activity)
        // The title goes to the chrome client before onPageFinished fires; the save dialog's name
        // is later taken from this title.
        shadowOf(web).webChromeClient.onReceivedTitle(web, title)
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }

    /**
     * Returns null both when no dialog was shown and when the latest one has already closed.
     */
    private fun saveDialogShowing() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<EditText>(R.id.casbus_et_name)

    /** 佛弟子文库 opens its page in the WebView; the page's text is taken, edited and saved as an own sutra. */
    @Test
    fun savesPageOfOnlineLibraryAsOwnSutra() {
        val main = startMain(2)
        toolbarMenu(main, R.id.fo_jing_lib)
        val lib = next(main, FoJingLibActivity::class.java)
        val list = lib.findViewById<ListView>(R.id.fo_jing_lib_list_view)
        // The library list holds seven entries.
        assertEquals(7, list.adapter.count)
        list.performItemClick(null, (0 until 7).first { list.adapter.getItem(it) == "佛弟子文库" }, 0)
        val net = next(lib, NetFoJingActivity::class.java)
        val page = shadowOf(webView(net)).lastLoadedUrl
        assertEquals(LocalServers.start().address() + "fojing/", page)

        pageOpened(net, page, "往生助念 - 佛经经文")
        var name: EditText? = null
        // action_re is pressed up to 20 times until the dialog shows; if it never does, name stays
        // null and the !! below throws.
        for (i in 0 until 20) {
            menu(net, R.id.action_re)
            name = saveDialogShowing() ?: continue
            break
        }
        // The name is the page title without its " - 佛经经文" suffix.
        assertEquals("往生助念", name!!.text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        val body = dialog.findViewById<EditText>(R.id.casbus_et_remark)
        assertTrue(body.text.toString(), body.text.contains("南无阿弥陀佛。"))
        body.setText("往生助念\n南无阿弥陀佛。")
        // button1 is the dialog's positive button, which saves and uploads the edited text.
        dialog.findViewById<android.view.View>(android.R.id.button1).performClick()
        // Pending tasks run before the toast is read.
        idle()
        assertEquals(app.getString(R.string.upload_fojing_success), toast())

        Realm.getDefaultInstance().use { realm ->
            assertTrue(realm.where(Resource::class.java).equalTo("name", "往生助念").findFirst()!!.isCloud)
        }
        assertEquals("往生助念\n南无阿弥陀佛。", uploaded("往生助念"))

        // The net screen is closed and the main screen resumed before the reader is opened from
        // it.
        net.finish()
        resumeMain()
        val reader = openTitle(main, "往生助念")
        assertEquals("往生助念\n南无阿弥陀佛。", reader.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString())
    }

    /** A page whose text can't be fetched gives no save dialog; offline the menu only says so. */
    @Test
    fun pageThatCannotBeFetchedOffersNothingToSave() {
        val net = open(NetFoJingActivity::class.java, "foJingLibName" to "经典释义")
        assertEquals(LocalServers.start().address() + "tj/sy/", shadowOf(webView(net)).lastLoadedUrl)
        pageOpened(net, LocalServers.start().address() + "fojing/none/1.txt", "无")
        // Gives the fetch 1.5 seconds to fail, so a missing dialog does not just mean a fetch that
        // is still pending.
        Thread.sleep(1500)
        menu(net, R.id.action_re)
        assertEquals(null, saveDialogShowing())

        // With the network off, the same menu item ends in the no-internet toast rather than any
        // dialog.
        offline()
        menu(net, R.id.action_re)
        assertEquals(app.getString(R.string.no_internet_please_check), toast())
    }
}
