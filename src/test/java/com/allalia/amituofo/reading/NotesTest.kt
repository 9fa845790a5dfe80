/*
 * Tests taking, showing, editing and deleting notes, reading the Notes table in Realm after each
 * step. One test starts in the sutra reader: it selects text with a long click, takes a note
 * through the popup's 笔记 item, then follows the reader's notes menu to the list and detail
 * screens. The other test opens AddNotesActivity and ShowNotesActivity directly with extras. It
 * walks a note from an empty save attempt through an edit to its deletion.
 */
package com.allalia.amituofo.reading

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddNotesActivity
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.DisplayNotesActivity
import com.allalia.amituofo.activity.EditNotesActivity
import com.allalia.amituofo.activity.ShowNotesActivity
import com.allalia.amituofo.model.Notes
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class NotesTest {

    /**
     * Returns unmanaged copies of every note, so the list stays readable after the instance is
     * closed; it is empty when no note is stored.
     */
    private fun notes() = Realm.getDefaultInstance().use { realm ->
        realm.copyFromRealm(realm.where(Notes::class.java).findAll())
    }

    private fun rows(show: Activity): ListView = show.findViewById(R.id.show_notes_list_view)

    /**
     * Builds the row view from the adapter with no recycled view, so its buttons can be clicked
     * without the list laying itself out.
     */
    private fun row(show: Activity, position: Int) =
        rows(show).adapter.getView(position, null, rows(show) as ViewGroup)

    /** Select a sentence in the reader, write a note on it, find it in the reader's notes and read it. */
    @Test
    fun notesTakenOnSelectedText() {
        val reader = open(DisplayFoJingActivity::class.java, "foJingTitle" to "佛说阿弥陀经")
        reader.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).performLongClick()
        // The long click opens a popup of actions, and its content view holds one TextView per
        // action.
        val menuBar = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        val noteItem = (0 until menuBar.childCount).map { menuBar.getChildAt(it) as TextView }.first { it.text == "笔记" }
        noteItem.performClick()

        val add = next(reader, AddNotesActivity::class.java)
        add.findViewById<EditText>(R.id.add_notes_edit_text).setText("一心不乱")
        add.findViewById<android.view.View>(R.id.add_notes_button).performClick()
        assertTrue(add.isFinishing)
        // The note keeps the article name and the selected text; here both are the sutra's title.
        assertEquals(listOf("佛说阿弥陀经" to "佛说阿弥陀经"), notes().map { it.articleName to it.original })

        menu(reader, R.id.menu_item_notes)
        val show = next(reader, ShowNotesActivity::class.java)
        assertEquals(1, rows(show).adapter.count)
        val item = row(show, 0).findViewById<TextView>(R.id.display_notes_item)
        // A row shows the article name, then the note after 笔记：, then further text that the check
        // leaves open.
        assertTrue(item.text.toString(), item.text.startsWith("佛说阿弥陀经\n笔记：一心不乱\n"))
        item.performClick()
        val display = next(show, DisplayNotesActivity::class.java)
        assertEquals("佛说阿弥陀经", display.findViewById<TextView>(R.id.display_notes_original_text_view).text.toString())
        assertEquals("一心不乱", display.findViewById<TextView>(R.id.display_notes_text_view).text.toString())
    }

    /** A note can't be saved empty; editing rewrites it (never to empty); deleting removes it from the list and the store. */
    @Test
    fun noteCreateEditDelete() {
        val add = open(AddNotesActivity::class.java, "articleName" to "心经", "original" to "色即是空")
        // Saving with the box empty only shows a toast and stores nothing.
        add.findViewById<android.view.View>(R.id.add_notes_button).performClick()
        assertEquals(app.getString(R.string.no_content_input), toast())
        assertTrue(notes().isEmpty())
        add.findViewById<EditText>(R.id.add_notes_edit_text).setText("空即是色")
        add.findViewById<android.view.View>(R.id.add_notes_button).performClick()

        // The param extra picks the article whose notes are listed.
        val show = open(ShowNotesActivity::class.java, "param" to "心经")
        row(show, 0).findViewById<android.view.View>(R.id.display_notes_modify).performClick()
        val edit = next(show, EditNotesActivity::class.java)
        val field = edit.findViewById<EditText>(R.id.notes_edit_text)
        assertEquals("空即是色", field.text.toString())
        // An empty edit is refused, and the stored note stays as it was until a non-empty text is
        // saved.
        field.setText("")
        edit.findViewById<android.view.View>(R.id.edit_notes_button).performClick()
        assertEquals(app.getString(R.string.pleaseInputAContent), toast())
        field.setText("受想行识")
        edit.findViewById<android.view.View>(R.id.edit_notes_button).performClick()
        assertEquals(app.getString(R.string.modificationSaved), toast())
        assertEquals(listOf("受想行识"), notes().map { it.notes })

        // A fresh list screen is opened, so its row reflects the edited note.
        val again = open(ShowNotesActivity::class.java, "param" to "心经")
        row(again, 0).findViewById<android.view.View>(R.id.display_notes_delete).performClick()
        // Lets the delete finish before the store and the adapter are checked.
        idle()
        assertTrue(notes().isEmpty())
        assertEquals(0, rows(again).adapter.count)
    }
}
