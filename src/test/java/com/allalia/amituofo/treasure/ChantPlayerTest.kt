/*
 * Tests the chant player screen: its bundled chants, play and pause from the menu, importing a
 * file through the system chooser, and renaming and deleting imported chants by long press. The
 * helper titles builds every row through the adapter and strips a trailing icon marker. tap finds
 * a row by its title and clicks or long-clicks it, and assertPlaying presses play/pause and
 * expects the pause toast. Media durations are fixed through ShadowMediaPlayer, so that every
 * source can be prepared. Imported chants are stored as Resource objects in Realm, with a name and
 * a url.
 */
package com.allalia.amituofo.treasure

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.NianFoJiActivity
import com.allalia.amituofo.model.Resource
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The 念佛机 chant player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class ChantPlayerTest {

    /**
     * Builds every row through the adapter instead of reading the ListView's children, so rows
     * that are not laid out are included too.
     */
    private fun titles(player: NianFoJiActivity): List<String> {
        val list = player.findViewById<ListView>(R.id.mp3_list_view)
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.mp3_title).text.toString().removeSuffix("icon")
        }
    }

    /**
     * The position comes from the title, and indexOf gives -1 for a title that is not listed.
     */
    private fun tap(player: NianFoJiActivity, title: String, long: Boolean = false) {
        val list = player.findViewById<ListView>(R.id.mp3_list_view)
        val position = titles(player).indexOf(title)
        val row = list.adapter.getView(position, null, list)
        // Calls the long-click listener directly, passing the row built by the adapter.
        if (long) list.onItemLongClickListener.onItemLongClick(list, row, position, 0)
        else list.performItemClick(row, position, 0)
        idle()
    }

    /** Play/pause in the menu: pausing a playing chant says 已暂停. */
    private fun assertPlaying(player: NianFoJiActivity) {
        // Clears earlier toasts, so that toast() returns the one caused by this menu press.
        ShadowToast.reset()
        menu(player, R.id.action_play)
        assertEquals("已暂停", toast())
    }

    @Test
    fun playsBundledAndImportedChants() {
        // Robolectric plays no sound: every source (raw resources, files) lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(10000, 0) }
        // Opens on tab 4, whose toolbar menu holds the chant player entry.
        val main = startMain(4)
        toolbarMenu(main, R.id.action_nianfoji)
        val player = next(main, NianFoJiActivity::class.java)
        // Exactly four bundled chants, in this order.
        assertEquals(listOf("净空法师十念（常速）", "净空法师十念（快速）", "净空法师十念（慢速）", "五音念佛"), titles(player))

        tap(player, "净空法师十念（快速）")
        assertPlaying(player)
        // switching chants releases the player before
        val fast = NianFoJiActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) as MediaPlayer
        tap(player, "五音念佛")
        // The earlier player has been released: its shadow is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fast).state)

        // Import an audio file through the system picker.
        val file = File(player.filesDir, "music/大悲咒.mp3").apply { parentFile.mkdirs(); writeBytes(ByteArray(64)) }
        // The import item starts a chooser for a result, and the result carries the picked file's
        // URI.
        menu(player, R.id.import_voice_from_sdcard)
        val request = shadowOf(player).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        // The title comes from the file name without its extension: 大悲咒.mp3 becomes 大悲咒.
        shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        assertEquals("大悲咒", titles(player).last())
        tap(player, "大悲咒")
        assertPlaying(player)

        // Long press: rename it, then delete it; the bundled chants can't be edited.
        tap(player, "大悲咒", long = true)
        var dialog = dialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_rename_mp3)!!.setText("往生咒")
        // Rename is on the negative button of this dialog, and delete is on the positive one.
        assertEquals("重命名", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        press(DialogInterface.BUTTON_NEGATIVE, dialog)
        assertEquals("往生咒", titles(player).last())
        // Renaming changes the stored Resource's name and keeps its url as the file's path.
        assertEquals(file.path, Realm.getDefaultInstance().use { it.where(Resource::class.java).equalTo("name", "往生咒").findFirst()?.url })

        tap(player, "往生咒", long = true)
        dialog = dialog() as AlertDialog
        assertEquals("删除", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        press(DialogInterface.BUTTON_POSITIVE, dialog)
        // Deleting the imported chant leaves only the four bundled ones.
        assertEquals(4, titles(player).size)

        tap(player, "五音念佛", long = true)
        // A long press on a bundled chant only toasts a refusal; no dialog opens.
        assertEquals("内置音频不能编辑", toast())

        // a file with no extension keeps its whole name
        val bare = File(player.filesDir, "music.d/楞严咒").apply { parentFile.mkdirs(); writeBytes(ByteArray(64)) }
        menu(player, R.id.import_voice_from_sdcard)
        // The dot is in the folder name and the file has no extension, so the whole file name
        // becomes the title.
        shadowOf(player).receiveResult(shadowOf(player).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bare)))
        idle()
        assertEquals("楞严咒", titles(player).last())
    }
}
