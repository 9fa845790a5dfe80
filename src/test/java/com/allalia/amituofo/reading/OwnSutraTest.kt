/*
 * Drives the user's own-sutra flow on the 读经 tab. A .txt file is written under the app's external
 * files folder. It is handed back as the result of the picker that the toolbar item starts. The
 * test then checks the list adapter, Realm, the local server and the reader. sutraFile makes the
 * file, pick feeds it through the activity-result path, and titles reads the adapter after each
 * step. The second test picks the same file twice, then reopens the reader to check the kept
 * scroll offset.
 */
package com.allalia.amituofo.reading

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.start
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.reading.ReadingApp.openTitle
import com.allalia.amituofo.reading.ReadingApp.uploaded
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class OwnSutraTest {

    /**
     * Reads every adapter row as a String. Any other item type would throw ClassCastException.
     */
    private fun titles(main: Activity): List<String> {
        val adapter = main.findViewById<ListView>(R.id.fo_jing_list_view).adapter
        return (0 until adapter.count).map { adapter.getItem(it) as String }
    }

    /** Picks a text file in the system picker the tab's menu opens. */
    private fun pick(main: Activity, file: File) {
        toolbarMenu(main, R.id.fs_pick_file)
        // The started intent carries the picker intent in its EXTRA_INTENT extra. That is why
        // action and MIME type are checked on the inner intent.
        val request = shadowOf(main).nextStartedActivityForResult
        val picker = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("text/plain", picker.type)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * mkdirs runs before writeText so the write can't fail on a missing folder. A file of the same
     * name is overwritten.
     */
    private fun sutraFile(name: String, text: String) =
        File(app.getExternalFilesDir(null), "$name.txt").apply { parentFile!!.mkdirs(); writeText(text) }

    /** Import a .txt from the picker (listed, counted, uploaded, readable), then delete it by long press. */
    @Test
    fun importsReadsUploadsAndDeletesOwnSutra() {
        // Tab index 2 is 读经, the tab that holds fo_jing_list_view.
        val main = startMain(2)
        pick(main, sutraFile("我的经", "我的经\n南无阿弥陀佛。"))

        assertTrue(titles(main).contains("我的经"))
        // The imported title must get a Record of type 1. use closes the Realm instance after the
        // query.
        Realm.getDefaultInstance().use { realm ->
            assertEquals(1, realm.where(Record::class.java).equalTo("name", "我的经").findFirst()!!.type)
        }
        // uploaded() fetches what the app sent to the local server, so the upload has to be done
        // by the time pick() returns.
        assertEquals("我的经\n南无阿弥陀佛。", uploaded("我的经"))

        val reader = openTitle(main, "我的经")
        assertEquals("我的经\n南无阿弥陀佛。", reader.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString())

        val list = main.findViewById<ListView>(R.id.fo_jing_list_view)
        val position = titles(main).indexOf("我的经")
        // The long-press listener is called directly with a null view. The position comes from the
        // adapter's order.
        list.onItemLongClickListener.onItemLongClick(list, null, position, 0)
        // button1 is the positive button of the confirm dialog. The row and its Resource are gone
        // only after idle().
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        idle()
        assertFalse(titles(main).contains("我的经"))
        Realm.getDefaultInstance().use { realm ->
            assertNull(realm.where(Resource::class.java).equalTo("name", "我的经").findFirst())
        }
    }

    /** A second import of the same name is refused; bundled titles can't be deleted; the reading position of a long text is kept. */
    @Test
    fun duplicateImportBundledDeleteAndScrollKept() {
        val main = startMain(2)
        // 300 numbered lines make the content taller than the 900-pixel offset used below. A short
        // text would clamp scrollTo.
        val long = (1..300).joinToString("\n") { "第${it}行：南无阿弥陀佛。" }
        val file = sutraFile("长经", long)
        pick(main, file)
        // The second import of the same file must be refused with the fo_jing_registered toast and
        // leave a single row.
        pick(main, file)
        assertEquals(app.getString(R.string.fo_jing_registered), toast())
        assertEquals(1, titles(main).count { it == "长经" })

        val list = main.findViewById<ListView>(R.id.fo_jing_list_view)
        // Row 0 is taken to be a bundled title, so the long press answers with the
        // delete_fo_jing_tips toast.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        assertEquals(app.getString(R.string.delete_fo_jing_tips), toast())

        val intent = Intent(app, DisplayFoJingActivity::class.java).putExtra("foJingTitle", "长经")
        // Built by hand so the controller can be run through pause, stop and destroy. The scroll
        // offset must be stored somewhere in that teardown.
        val reader = Robolectric.buildActivity(DisplayFoJingActivity::class.java, intent).setup()
        reader.get().findViewById<ScrollView>(R.id.fo_jing_scrollView).scrollTo(0, 900)
        reader.pause().stop().destroy()
        // A new activity from the same intent must come back at scrollY 900.
        val again = start(intent)
        assertEquals(900, again.findViewById<ScrollView>(R.id.fo_jing_scrollView).scrollY)
    }
}
