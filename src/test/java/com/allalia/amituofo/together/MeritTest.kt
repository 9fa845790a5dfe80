/*
 * Tests dedication of merit end to end under Robolectric in the Chinese locale. A vow screen is
 * reached from the main toolbar and its text saved, and the dedication screen is then opened from
 * the vow screen's menu. The helper count seeds a practice count through StudyRecordRepository,
 * and vow opens and submits the vow screen. Each test counts before opening the dedication screen,
 * because the screen offers only names that already have counts. Assertions cover toasts, the
 * stored BackToPureLand and Back objects, the day file uploaded to the server, and the score types
 * recorded.
 */
package com.allalia.amituofo.together

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.record
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.settle
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toasted
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.type
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.BackActivity
import com.allalia.amituofo.activity.BackToPureLandActivity
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.Back
import com.allalia.amituofo.model.BackToPureLand
import com.allalia.amituofo.util.DateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dedication of merit (回向). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class MeritTest {

    /**
     * Adds n to the name's record under a tag used only by these tests. It then waits until
     * total(name) equals exactly n, so it expects the name to have no count yet in this test.
     */
    private fun count(name: String, n: Int) {
        StudyRecordRepository.addRecordCount(name, "MERIT_TEST", n)
        // Later screens read this total to fill their spinner and number field, so they must not
        // open before it lands.
        waitFor { total(name) == n }
    }

    /** Tab 念佛's 回向 screen, with [content] written as the good deed and saved. */
    private fun vow(content: String): BackToPureLandActivity {
        val main = startMain()
        toolbarMenu(main, R.id.action_back_to_pure_land)
        val vow = next(main, BackToPureLandActivity::class.java)
        type(vow, R.id.back_to_pure_land_content_edit_text, content)
        // Saving happens on this click whether the content is accepted or refused; callers check
        // the toast and stored data to see which.
        vow.findViewById<View>(R.id.back_to_pure_land_button).performClick()
        return vow
    }

    @Test
    fun vowAndDedicationOfCountedPractice() {
        // The newline in the content comes back as a space, both in the stored vow and in the
        // uploaded line.
        val vow = vow("愿生西方\n同生极乐")
        assertTrue(toasted("回向往生西方极乐世界成功！"))
        assertEquals(listOf("愿生西方 同生极乐"), all(BackToPureLand::class.java).map { it.content })
        // Saving a vow records exactly one score, of type 7.
        waitFor { scoreTypes() == listOf(7) }
        // The vow is also appended, as JSON with a content field, to the server's benefactionBack
        // file named after today's date.
        val uploaded = cloudLines("benefactionBack/benefaction_back_${DateHelper.today()}.txt")
        assertTrue(uploaded.any { it.contains("\"content\":\"愿生西方 同生极乐\"") })

        // With 300 counted, the dedication screen preselects this name and proposes the whole 300.
        count("南无阿弥陀佛", 300)
        menu(vow, R.id.action_help)
        val back = next(vow, BackActivity::class.java)
        assertEquals("南无阿弥陀佛", back.findViewById<Spinner>(R.id.back_spinner).selectedItem)
        assertEquals("300", back.findViewById<EditText>(R.id.back_num_edit_text).text.toString())
        // Dedicating 100 of the 300 leaves 200 undedicated.
        type(back, R.id.back_num_edit_text, "100")
        type(back, R.id.back_people_edit_text, "父母")
        back.findViewById<View>(R.id.back_button).performClick()
        // Lets the save and its toast finish before the checks read them.
        idle()
        assertTrue(toasted("回向完成"))
        assertEquals(listOf("南无阿弥陀佛 100 父母"), all(Back::class.java).map { "${it.name} ${it.count} ${it.person}" })
        // backNumber on the record holds how much has been dedicated so far.
        assertEquals(100, record("南无阿弥陀佛")!!.backNumber)
        // the remainder offered next
        assertEquals("200", back.findViewById<EditText>(R.id.back_num_edit_text).text.toString())
    }

    @Test
    fun checksBeforeSavingAndScoreOnceADay() {
        // Empty content is refused with a toast, and no vow is stored.
        val vow = vow("")
        assertTrue(toasted("请填写善事内容"))
        assertTrue(all(BackToPureLand::class.java).isEmpty())

        menu(vow, R.id.action_help)
        // With nothing counted, the screen still opens, but it warns and its spinner is empty.
        var back = next(vow, BackActivity::class.java)
        assertTrue(toasted("请先计数再回向"))
        assertEquals(0, back.findViewById<Spinner>(R.id.back_spinner).count)

        count("南无观世音菩萨", 108)
        // Reopened so that the spinner picks up the newly counted name.
        back = open(BackActivity::class.java)
        type(back, R.id.back_num_edit_text, "150")
        // 150 is more than the 108 counted, so the button resets the field to 108, toasts the
        // limit and saves nothing.
        back.findViewById<View>(R.id.back_to_ji_le_button).performClick()
        assertTrue(toasted("回向数量最大为108"))
        assertEquals("108", back.findViewById<EditText>(R.id.back_num_edit_text).text.toString())
        // An empty recipient is refused as well, so still no Back exists.
        type(back, R.id.back_people_edit_text, "")
        back.findViewById<View>(R.id.back_to_ji_le_button).performClick()
        assertTrue(toasted("请填写回向对象"))
        assertTrue(all(Back::class.java).isEmpty())

        type(back, R.id.back_people_edit_text, "法界众生")
        back.findViewById<View>(R.id.back_to_ji_le_button).performClick()
        idle()
        // The first dedication of the day records one score.
        waitFor { scoreTypes() == listOf(7) }
        // all of it dedicated: the name leaves the list
        assertEquals(0, back.findViewById<Spinner>(R.id.back_spinner).count)

        count("南无地藏王菩萨", 50)
        back = open(BackActivity::class.java)
        // No field is typed here, so the screen's defaults are saved; the size check shows they
        // are accepted.
        back.findViewById<View>(R.id.back_to_ji_le_button).performClick()
        idle()
        assertEquals(2, all(Back::class.java).size)
        // Lets pending work finish, so that a second score for the same day would show up in the
        // check.
        settle()
        idle()
        assertEquals(listOf(7), scoreTypes())
    }
}
