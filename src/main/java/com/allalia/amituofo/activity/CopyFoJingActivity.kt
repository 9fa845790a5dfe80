/*
 * Runs a hand-copying exercise for a text chosen by title. The text is loaded once and stripped of
 * spaces, line breaks, byte-order marks and bracketed parts. It is then cut into pages of five
 * 14-character lines, and each line is shown above its own input field. A text watcher on each
 * field checks the typed text against its line, colours the line, moves focus, passes extra text
 * on to the next field and, at line five, turns to the next page. Finishing the last page records
 * one copy and starts again at page 1. The page number and the typed lines are saved to a Realm
 * record on every pause and restored when the screen opens.
 */
package com.allalia.amituofo.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.Copy
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.StringUtils
import io.realm.Realm
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Date

/**
 * Setup is split across three hooks. loadData opens the realm and gets the Copy record, initViews
 * builds the text and the watchers, and afterInit restores the saved lines. initViews reads
 * foJingTitle and copy, so loadData must have run before it.
 */
class CopyFoJingActivity : BaseActivity() {

    /**
     * Opened in loadData and closed in onDestroy. saveCopy writes through it in onPause, so it
     * must still be open at that point.
     */
    private lateinit var realm: Realm
    /**
     * Stored progress for this title. Its pageNo is read once in initViews, its pageContent is
     * read in afterInit, and saveCopy overwrites both on each pause.
     */
    private lateinit var copy: Copy
    private lateinit var foJingTitle: String
    private lateinit var foJingContent: String
    /**
     * Lines of the page on screen, replaced by updateViews. The watchers index it by line number,
     * so each watcher first checks that the list is long enough.
     */
    private lateinit var contentList: List<String>

    /**
     * pageNo is 1-based. pageCount is the number of 70-character pages, rounded up, and stays 1
     * when the text is empty.
     */
    private var pageNo = 1
    private var pageCount = 1
    /**
     * Together with linesPerPage this gives 14 × 5 = 70 characters per page. Every page offset is
     * computed from this product.
     */
    private val charsPerLine = 14
    private val linesPerPage = 5

    /**
     * Results of the last checkAllLinesMatch call, one per line. Nothing else in this class reads
     * them.
     */
    private var line1Matched = false
    private var line2Matched = false
    private var line3Matched = false
    private var line4Matched = false
    private var line5Matched = false

    // Only the first kind of ASCII punctuation found is turned into its full-width form
    private fun toFullWidthPunctuation(input: String): String {
        var result = input
        // Each branch replaces every occurrence of its character. For "a,b." the comma branch wins
        // and gives "a，b.". The watcher writes that back, which fires it again, and the period is
        // converted on that next pass, so mixed punctuation is fully converted after several
        // passes.
        when {
            result.contains(",") -> result = result.replace(",", "，")
            result.contains(".") -> result = result.replace(".", "。")
            result.contains(":") -> result = result.replace(":", "：")
            result.contains("?") -> result = result.replace("?", "？")
            result.contains("!") -> result = result.replace("!", "！")
        }
        return result
    }

    // Clears all five input lines
    private fun clearInputLines() {
        // Each setText fires that field's watcher with empty text. Since every line starts with
        // the empty string, the watcher then turns the reference line black, unless that line is
        // itself empty.
        findViewById<EditText>(R.id.copy_edit_text_1).setText("")
        findViewById<EditText>(R.id.copy_edit_text_2).setText("")
        findViewById<EditText>(R.id.copy_edit_text_3).setText("")
        findViewById<EditText>(R.id.copy_edit_text_4).setText("")
        findViewById<EditText>(R.id.copy_edit_text_5).setText("")
    }

    /**
     * Empties the reference lines so that unused lines compare equal to their empty inputs in
     * checkAllLinesMatch and showNextCharPinyin. Without this, a short last page could never count
     * as fully matched.
     */
    private fun clearTextViews() {
        findViewById<TextView>(R.id.copy_text_view_1).text = ""
        findViewById<TextView>(R.id.copy_text_view_2).text = ""
        findViewById<TextView>(R.id.copy_text_view_3).text = ""
        findViewById<TextView>(R.id.copy_text_view_4).text = ""
        findViewById<TextView>(R.id.copy_text_view_5).text = ""
    }

    /**
     * Acts only on the last page, and only when all five reference/input pairs match. It then adds
     * one copy for the title, resets to page 1 and redraws, which also clears every input.
     */
    private fun completePage() {
        if (pageNo == pageCount && checkAllLinesMatch()) {
            StudyRecordRepository.addCopy(foJingTitle, 1)
            pageNo = 1
            updateViews()
        }
    }

    // Splits the current page of the text into at most five lines of charsPerLine characters
    private fun buildPageLines(): List<String> {
        // Clamps a page number that ran past the end, as the next-page menu item or a stored
        // pageNo can cause, so that substring never starts beyond the text.
        if (pageNo > pageCount) pageNo = pageCount
        // Example with 150 characters and pageNo 3: end = 3 × 70 = 210, clamped to 150. start =
        // 140, so the page holds 10 characters.
        var end = (pageNo) * (charsPerLine * linesPerPage)
        if (end > foJingContent.length) end = foJingContent.length
        val start = (pageNo - 1) * (charsPerLine * linesPerPage)
        val pageContent = foJingContent.substring(start, end)

        val lines = ArrayList<String>()
        // The loop adds full 14-character lines until the remainder is too short. It then adds the
        // remainder and stops. A 10-character page yields one line of 10. A 28-character page
        // yields two full lines plus an empty third line, because substring(28, 28) is "".
        for (lineNo in 0..4) {
            if (charsPerLine * (lineNo + 1) <= pageContent.length) {
                lines.add(pageContent.substring(lineNo * charsPerLine, (lineNo + 1) * charsPerLine))
            } else {
                lines.add(pageContent.substring(lineNo * charsPerLine, pageContent.length))
                break
            }
        }
        return lines
    }

    private fun updateViews() {
        clearInputLines()
        clearTextViews()
        findViewById<EditText>(R.id.copy_edit_text_1).requestFocus()
        contentList = buildPageLines()

        // The progress label shows "pageNo/pageCount" and is passed through ChineseConverter like
        // the other messages.
        findViewById<TextView>(R.id.copy_text_view_progress).text = ChineseConverter.toLocalChinese("当前页数：$pageNo/$pageCount")

        // The five blocks run in order and each later block overrides the earlier ones. The net
        // effect is that line i and its input are visible exactly when contentList has at least i
        // entries. For example, with 3 lines, the first three pairs are visible and the last two
        // are invisible.
        if (contentList.isNotEmpty()) {
            findViewById<TextView>(R.id.copy_text_view_1).text = contentList[0]
            findViewById<TextView>(R.id.copy_text_view_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_1).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_2).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.copy_text_view_1).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_2).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_1).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_2).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.INVISIBLE
        }

        if (contentList.size > 1) {
            findViewById<TextView>(R.id.copy_text_view_2).text = contentList[1]
            findViewById<TextView>(R.id.copy_text_view_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_2).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.copy_text_view_2).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_2).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.INVISIBLE
        }

        if (contentList.size > 2) {
            findViewById<TextView>(R.id.copy_text_view_3).text = contentList[2]
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.copy_text_view_3).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_3).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.INVISIBLE
        }

        if (contentList.size > 3) {
            findViewById<TextView>(R.id.copy_text_view_4).text = contentList[3]
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.copy_text_view_4).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_4).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.INVISIBLE
        }

        if (contentList.size > 4) {
            findViewById<TextView>(R.id.copy_text_view_5).text = contentList[4]
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.copy_text_view_5).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.copy_edit_text_5).visibility = View.INVISIBLE
        }
    }


    /**
     * Compares each reference line with its input. Hidden lines have an empty reference and, after
     * updateViews, an empty input, so they count as matched.
     */
    private fun checkAllLinesMatch(): Boolean {
        line1Matched = findViewById<TextView>(R.id.copy_text_view_1).text == findViewById<EditText>(R.id.copy_edit_text_1).text.toString()
        line2Matched = findViewById<TextView>(R.id.copy_text_view_2).text == findViewById<EditText>(R.id.copy_edit_text_2).text.toString()
        line3Matched = findViewById<TextView>(R.id.copy_text_view_3).text == findViewById<EditText>(R.id.copy_edit_text_3).text.toString()
        line4Matched = findViewById<TextView>(R.id.copy_text_view_4).text == findViewById<EditText>(R.id.copy_edit_text_4).text.toString()
        line5Matched = findViewById<TextView>(R.id.copy_text_view_5).text == findViewById<EditText>(R.id.copy_edit_text_5).text.toString()
        return line1Matched && line2Matched && line3Matched && line4Matched && line5Matched
    }

    /**
     * The page number and the five inputs are written inside one transaction on the activity's
     * realm. The inputs are joined with "\n", and afterInit splits on that same separator to
     * restore them.
     */
    private fun saveCopy() {
        realm.beginTransaction()
        copy.pageNo = pageNo
        copy.pageContent = findViewById<EditText>(R.id.copy_edit_text_1).text.toString() + "\n" +
                findViewById<EditText>(R.id.copy_edit_text_2).text.toString() + "\n" +
                findViewById<EditText>(R.id.copy_edit_text_3).text.toString() + "\n" +
                findViewById<EditText>(R.id.copy_edit_text_4).text.toString() + "\n" +
                findViewById<EditText>(R.id.copy_edit_text_5).text.toString()
        // Stamped on every save, so it records the last time the screen was paused.
        copy.updateTime = Date()
        realm.commitTransaction()
    }


    /**
     * Finds the first line whose input differs from its reference. The hint character is the
     * reference character at the index equal to the input's length. For reference "ABCD" with
     * input "AB", that is 'C'. When that input is already as long as its reference, or all lines
     * match, the fixed fallback character is used. Any exception is only printed and no toast
     * appears.
     */
    private fun showNextCharPinyin() {
        try {
            val nextChar = if (findViewById<TextView>(R.id.copy_text_view_1).text != findViewById<EditText>(R.id.copy_edit_text_1).text.toString()) {
                val start = findViewById<EditText>(R.id.copy_edit_text_1).text.toString().length
                if (findViewById<TextView>(R.id.copy_text_view_1).text.length < start + 1) {
                    '佛'
                } else {
                    findViewById<TextView>(R.id.copy_text_view_1).text.subSequence(start, start + 1).toString()[0]
                }
            } else if (findViewById<TextView>(R.id.copy_text_view_2).text != findViewById<EditText>(R.id.copy_edit_text_2).text.toString()) {
                val start = findViewById<EditText>(R.id.copy_edit_text_2).text.toString().length
                if (findViewById<TextView>(R.id.copy_text_view_2).text.length < start + 1) {
                    '佛'
                } else {
                    findViewById<TextView>(R.id.copy_text_view_2).text.subSequence(start, start + 1).toString()[0]
                }
            } else if (findViewById<TextView>(R.id.copy_text_view_3).text != findViewById<EditText>(R.id.copy_edit_text_3).text.toString()) {
                val start = findViewById<EditText>(R.id.copy_edit_text_3).text.toString().length
                if (findViewById<TextView>(R.id.copy_text_view_3).text.length < start + 1) {
                    '佛'
                } else {
                    findViewById<TextView>(R.id.copy_text_view_3).text.subSequence(start, start + 1).toString()[0]
                }
            } else if (findViewById<TextView>(R.id.copy_text_view_4).text != findViewById<EditText>(R.id.copy_edit_text_4).text.toString()) {
                val start = findViewById<EditText>(R.id.copy_edit_text_4).text.toString().length
                if (findViewById<TextView>(R.id.copy_text_view_4).text.length < start + 1) {
                    '佛'
                } else {
                    findViewById<TextView>(R.id.copy_text_view_4).text.subSequence(start, start + 1).toString()[0]
                }
            } else if (findViewById<TextView>(R.id.copy_text_view_5).text != findViewById<EditText>(R.id.copy_edit_text_5).text.toString()) {
                val start = findViewById<EditText>(R.id.copy_edit_text_5).text.toString().length
                if (findViewById<TextView>(R.id.copy_text_view_5).text.length < start + 1) {
                    '佛'
                } else {
                    findViewById<TextView>(R.id.copy_text_view_5).text.subSequence(start, start + 1).toString()[0]
                }
            } else {
                '佛'
            }
            // Converts the chosen character with PinyinUtils and shows it together with the
            // character in a long toast.
            val pinyin = PinyinUtils.toPinyinChar(nextChar)
            Toast.makeText(this, "【" + nextChar + "】的拼音是：" + pinyin, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Inflates the layout, turns on the up arrow, and applies the tint and background colour
        // from BaseActivity helpers.
        setContentView(R.layout.activity_copy_fo_jing)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        val copyFoJingLayout = findViewById<LinearLayout>(R.id.copy_fo_jing_layout)
        changeBackgroundColor(copyFoJingLayout)

        // Raw text for the title, which loadData has set.
        var foJingContentPure = FoJingDataManager.readFoJingText(foJingTitle)

        // Removes every Unicode space separator, newline and U+FEFF mark, so that each
        // 14-character line holds only characters the user has to type.
        foJingContentPure = foJingContentPure.replace("\\p{Zs}|\n|\ufeff".toRegex(), "")
        // A lazy match removes each shortest span from an opening to a closing bracket, in either
        // ASCII or full-width form, and the two forms may be mixed. For example, "A（x）B(y)C"
        // becomes "ABC". An opening bracket with no closing one is kept.
        foJingContentPure = foJingContentPure.replace("[(（].*?[)）]".toRegex(), "")
        foJingContent = foJingContentPure

        // An empty result shows a toast and finishes before any watcher is attached. pageCount
        // stays 1, and contentList is never set.
        if (foJingContent.isEmpty()) {
            Toast.makeText(this, ChineseConverter.toLocalChinese("当前佛经不支持抄写"), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Ceiling division. 140 characters give 2 pages, and 141 characters give 3 pages.
        if (foJingContent.length % (charsPerLine * linesPerPage) == 0) {
            pageCount = foJingContent.length / (charsPerLine * linesPerPage)
        } else {
            pageCount = foJingContent.length / (charsPerLine * linesPerPage) + 1
        }
        // Resumes at the stored page. A value past the end is clamped by buildPageLines.
        pageNo = copy.pageNo
        updateViews()

        // Each line watcher follows the same steps: skip a line not on the page, convert ASCII
        // punctuation, then compare with the line. Rewriting the text re-enters the watcher, and
        // that second pass, finding nothing to convert, does the comparison; the outer pass then
        // stops, since the page may have moved on. setSelection keeps the cursor at the end.
        findViewById<EditText>(R.id.copy_edit_text_1).addTextChangedListener(object : TextWatcher {
            // Reads contentList at the time of each edit, so it always checks against the page on
            // screen. It returns early when the page has no lines.
            override fun afterTextChanged(s: Editable) {
                if (contentList.isEmpty()) return
                val inputText = findViewById<EditText>(R.id.copy_edit_text_1).text.toString()
                val standardText = toFullWidthPunctuation(inputText)
                if (standardText != findViewById<EditText>(R.id.copy_edit_text_1).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_1).setText(standardText)
                    findViewById<EditText>(R.id.copy_edit_text_1).setSelection(findViewById<EditText>(R.id.copy_edit_text_1).text.length)
                    return
                }
                if (standardText == contentList[0]) {
                    findViewById<TextView>(R.id.copy_text_view_1).setTextColor(Color.GRAY)
                    findViewById<EditText>(R.id.copy_edit_text_2).requestFocus()
                    completePage()
                } else if (standardText.contains(contentList[0])) {
                    if (findViewById<EditText>(R.id.copy_edit_text_2).text.toString() == "") {
                        findViewById<TextView>(R.id.copy_text_view_1).setTextColor(Color.GRAY)
                        findViewById<EditText>(R.id.copy_edit_text_1).setText(contentList[0])
                        findViewById<EditText>(R.id.copy_edit_text_2).requestFocus()
                        findViewById<EditText>(R.id.copy_edit_text_2).setText(standardText.substring(contentList[0].length))
                        findViewById<EditText>(R.id.copy_edit_text_2).setSelection(findViewById<EditText>(R.id.copy_edit_text_2).text.length)
                    }
                } else {
                    // Black means the input is still a prefix of the line, including empty input.
                    // Red means it has gone off the line.
                    if (contentList[0].contains(standardText) && contentList[0].startsWith(standardText)) {
                        findViewById<TextView>(R.id.copy_text_view_1).setTextColor(Color.BLACK)
                    } else {
                        findViewById<TextView>(R.id.copy_text_view_1).setTextColor(Color.RED)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.copy_edit_text_2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (contentList.size <= 1) return
                var inputText = findViewById<EditText>(R.id.copy_edit_text_2).text.toString()
                val standardText = toFullWidthPunctuation(inputText)
                if (standardText != findViewById<EditText>(R.id.copy_edit_text_2).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_2).setText(standardText)
                    findViewById<EditText>(R.id.copy_edit_text_2).setSelection(findViewById<EditText>(R.id.copy_edit_text_2).text.length)
                    return
                }
                if (standardText == contentList[1]) {
                    findViewById<TextView>(R.id.copy_text_view_2).setTextColor(Color.GRAY)
                    findViewById<EditText>(R.id.copy_edit_text_3).requestFocus()
                    completePage()
                } else if (standardText.contains(contentList[1])) {
                    if (findViewById<EditText>(R.id.copy_edit_text_3).text.toString() == "") {
                        findViewById<TextView>(R.id.copy_text_view_2).setTextColor(Color.GRAY)
                        findViewById<EditText>(R.id.copy_edit_text_2).setText(contentList[1])
                        findViewById<EditText>(R.id.copy_edit_text_3).requestFocus()
                        findViewById<EditText>(R.id.copy_edit_text_3).setText(standardText.substring(contentList[1].length))
                        findViewById<EditText>(R.id.copy_edit_text_3).setSelection(findViewById<EditText>(R.id.copy_edit_text_3).text.length)
                    }
                } else {
                    if (contentList[1].contains(standardText) && contentList[1].startsWith(standardText)) {
                        findViewById<TextView>(R.id.copy_text_view_2).setTextColor(Color.BLACK)
                    } else {
                        findViewById<TextView>(R.id.copy_text_view_2).setTextColor(Color.RED)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.copy_edit_text_3).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (contentList.size <= 2) return
                var inputText = findViewById<EditText>(R.id.copy_edit_text_3).text.toString()
                val standardText = toFullWidthPunctuation(inputText)
                if (standardText != findViewById<EditText>(R.id.copy_edit_text_3).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_3).setText(standardText)
                    findViewById<EditText>(R.id.copy_edit_text_3).setSelection(findViewById<EditText>(R.id.copy_edit_text_3).text.length)
                    return
                }
                if (standardText == contentList[2]) {
                    findViewById<TextView>(R.id.copy_text_view_3).setTextColor(Color.GRAY)
                    findViewById<EditText>(R.id.copy_edit_text_4).requestFocus()
                    completePage()
                } else if (standardText.contains(contentList[2])) {
                    if (findViewById<EditText>(R.id.copy_edit_text_4).text.toString() == "") {
                        findViewById<TextView>(R.id.copy_text_view_3).setTextColor(Color.GRAY)
                        findViewById<EditText>(R.id.copy_edit_text_3).setText(contentList[2])
                        findViewById<EditText>(R.id.copy_edit_text_4).requestFocus()
                        findViewById<EditText>(R.id.copy_edit_text_4).setText(standardText.substring(contentList[2].length))
                        findViewById<EditText>(R.id.copy_edit_text_4).setSelection(findViewById<EditText>(R.id.copy_edit_text_4).text.length)
                    }
                } else {
                    if (contentList[2].contains(standardText) && contentList[2].startsWith(standardText)) {
                        findViewById<TextView>(R.id.copy_text_view_3).setTextColor(Color.BLACK)
                    } else {
                        findViewById<TextView>(R.id.copy_text_view_3).setTextColor(Color.RED)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.copy_edit_text_4).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (contentList.size <= 3) return
                var inputText = findViewById<EditText>(R.id.copy_edit_text_4).text.toString()
                val standardText = toFullWidthPunctuation(inputText)
                if (standardText != findViewById<EditText>(R.id.copy_edit_text_4).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_4).setText(standardText)
                    findViewById<EditText>(R.id.copy_edit_text_4).setSelection(findViewById<EditText>(R.id.copy_edit_text_4).text.length)
                    return
                }
                if (standardText == contentList[3]) {
                    findViewById<TextView>(R.id.copy_text_view_4).setTextColor(Color.GRAY)
                    findViewById<EditText>(R.id.copy_edit_text_5).requestFocus()
                    completePage()
                } else if (standardText.contains(contentList[3])) {
                    if (findViewById<EditText>(R.id.copy_edit_text_5).text.toString() == "") {
                        findViewById<TextView>(R.id.copy_text_view_4).setTextColor(Color.GRAY)
                        findViewById<EditText>(R.id.copy_edit_text_4).setText(contentList[3])
                        findViewById<EditText>(R.id.copy_edit_text_5).requestFocus()
                        findViewById<EditText>(R.id.copy_edit_text_5).setText(standardText.substring(contentList[3].length))
                        findViewById<EditText>(R.id.copy_edit_text_5).setSelection(findViewById<EditText>(R.id.copy_edit_text_5).text.length)
                    }
                } else {
                    if (contentList[3].contains(standardText) && contentList[3].startsWith(standardText)) {
                        findViewById<TextView>(R.id.copy_text_view_4).setTextColor(Color.BLACK)
                    } else {
                        findViewById<TextView>(R.id.copy_text_view_4).setTextColor(Color.RED)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.copy_edit_text_5).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (contentList.size <= 4) return
                var inputText = findViewById<EditText>(R.id.copy_edit_text_5).text.toString()
                val standardText = toFullWidthPunctuation(inputText)
                if (standardText != findViewById<EditText>(R.id.copy_edit_text_5).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_5).setText(standardText)
                    findViewById<EditText>(R.id.copy_edit_text_5).setSelection(findViewById<EditText>(R.id.copy_edit_text_5).text.length)
                    return
                }
                // An exact match advances to the next page and redraws it. Past the last page,
                // pageNo is set back to pageCount and completePage decides whether the copy is
                // recorded, and the method returns before the scroll reset.
                if (standardText == contentList[4]) {
                    findViewById<TextView>(R.id.copy_text_view_5).setTextColor(Color.GRAY)
                    pageNo++
                    if (pageNo <= pageCount) {
                        updateViews()
                    } else {
                        pageNo = pageCount
                        completePage()
                        return
                    }
                } else if (standardText.contains(contentList[4])) {
                    // Length of the finished line, taken before the next page replaces contentList
                    val typedLineLength = contentList[4].length
                    findViewById<TextView>(R.id.copy_text_view_5).setTextColor(Color.GRAY)
                    pageNo++
                    if (pageNo <= pageCount) {
                        updateViews()
                        clearInputLines()
                        // Text typed past the end of the page moves to the first line of the next page
                        findViewById<EditText>(R.id.copy_edit_text_1).setText(standardText.substring(typedLineLength))
                        findViewById<EditText>(R.id.copy_edit_text_1).requestFocus()
                        findViewById<EditText>(R.id.copy_edit_text_1).setSelection(findViewById<EditText>(R.id.copy_edit_text_1).text.toString().length)
                    } else {
                        pageNo = pageCount
                        findViewById<TextView>(R.id.copy_text_view_5).setTextColor(Color.RED)
                        return
                    }
                } else {
                    if (contentList[4].contains(standardText) && contentList[4].startsWith(standardText)) {
                        findViewById<TextView>(R.id.copy_text_view_5).setTextColor(Color.BLACK)
                    } else {
                        findViewById<TextView>(R.id.copy_text_view_5).setTextColor(Color.RED)
                    }
                    return
                }
                // Scrolls back to the top after a page turn. Only the two branches that moved to a
                // next page reach this line.
                findViewById<ScrollView>(R.id.copy_scrollView).scrollY = 0
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun loadData() {
        // Opens the default realm, which onDestroy closes. Casting the extra to String fails when
        // the intent carries no "foJingTitle".
        realm = Realm.getDefaultInstance()
        foJingTitle = intent.getStringExtra("foJingTitle") as String
        // Copy record for this title from StudyRecordRepository. initViews reads its pageNo, and
        // afterInit reads its pageContent.
        copy = StudyRecordRepository.getOrCreateCopy(realm, foJingTitle)
    }

    override fun afterInit() {
        // Restores saved input only when splitting gives exactly five parts. Each setText fires
        // that field's watcher, so colours, focus, passing on and page turns happen as if the text
        // had been typed.
        if (StringUtils.isNotEmpty(copy.pageContent)) {
            val pageContent = copy.pageContent
            val result = pageContent.split("\n")
            if (result.size == 5) {
                findViewById<EditText>(R.id.copy_edit_text_1).setText(result[0])
                findViewById<EditText>(R.id.copy_edit_text_2).setText(result[1])
                findViewById<EditText>(R.id.copy_edit_text_3).setText(result[2])
                findViewById<EditText>(R.id.copy_edit_text_4).setText(result[3])
                findViewById<EditText>(R.id.copy_edit_text_5).setText(result[4])

                // Put the cursor at the end of the first line that is not finished yet
                if (findViewById<TextView>(R.id.copy_text_view_1).text != findViewById<EditText>(R.id.copy_edit_text_1).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_1).requestFocus()
                    findViewById<EditText>(R.id.copy_edit_text_1).setSelection(findViewById<EditText>(R.id.copy_edit_text_1).text.length)
                } else if (findViewById<TextView>(R.id.copy_text_view_2).text != findViewById<EditText>(R.id.copy_edit_text_2).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_2).requestFocus()
                    findViewById<EditText>(R.id.copy_edit_text_2).setSelection(findViewById<EditText>(R.id.copy_edit_text_2).text.length)
                } else if (findViewById<TextView>(R.id.copy_text_view_3).text != findViewById<EditText>(R.id.copy_edit_text_3).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_3).requestFocus()
                    findViewById<EditText>(R.id.copy_edit_text_3).setSelection(findViewById<EditText>(R.id.copy_edit_text_3).text.length)
                } else if (findViewById<TextView>(R.id.copy_text_view_4).text != findViewById<EditText>(R.id.copy_edit_text_4).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_4).requestFocus()
                    findViewById<EditText>(R.id.copy_edit_text_4).setSelection(findViewById<EditText>(R.id.copy_edit_text_4).text.length)
                } else if (findViewById<TextView>(R.id.copy_text_view_5).text != findViewById<EditText>(R.id.copy_edit_text_5).text.toString()) {
                    findViewById<EditText>(R.id.copy_edit_text_5).requestFocus()
                    findViewById<EditText>(R.id.copy_edit_text_5).setSelection(findViewById<EditText>(R.id.copy_edit_text_5).text.length)
                }
            }
        }
        // Guarded because initViews calls finish on empty content, and this hint should not appear
        // then.
        if (foJingContent.isNotEmpty()) {
            Toast.makeText(this, ChineseConverter.toLocalChinese("支持输入法手写功能"), Toast.LENGTH_LONG).show()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the menu with the items handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_fo_jing_copy_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_fo_jing_read_origin -> {
                // Opens DisplayFoJingActivity, passing the string resource fo_jing_read_origin
                // under the key "foJingTitle".
                AnkoInternals.internalStartActivity(this, DisplayFoJingActivity::class.java, arrayOf(Pair("foJingTitle", getString(R.string.fo_jing_read_origin))))
                true
            }
            R.id.menu_fo_jing_next_page -> {
                // Turns the page without checking the input. On the last page, buildPageLines
                // clamps pageNo back to pageCount, so the same page is redrawn with its inputs
                // cleared.
                pageNo++
                updateViews()
                true
            }
            R.id.menu_fo_jing_copy_tip -> {
                // Shows the pinyin hint for the next character to type.
                showNextCharPinyin()
                true
            }

            android.R.id.home -> {
                // The up arrow enabled in initViews just finishes the activity.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onPause() {
        // Saves progress each time the screen leaves the foreground, while the realm from loadData
        // is still open.
        super.onPause()
        saveCopy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the realm after super.onDestroy. By then onPause has already saved the last
        // state.
        realm.close()
    }
}
