/*
 * Tests sharing, the contact and feedback pages, the shop and advert pages, and two static pages.
 * Several tests change process-wide AppConfig values, and resetConfig puts them back after each
 * test so that tests do not depend on their order. sharedText triggers the share menu and unwraps
 * the text from the chooser, or returns null when nothing was started. The shop and advert checks
 * switch the network, the index value and the shop URL, and then see which screen opens and what
 * URL it loads.
 */
package com.allalia.amituofo.treasure

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.offline
import com.allalia.amituofo.AppDriver.raw
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.EatVegetarianDietActivity
import com.allalia.amituofo.activity.FeedbackActivity
import com.allalia.amituofo.activity.HelpActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ShowAdActivity
import com.allalia.amituofo.activity.ShowCodeActivity
import com.allalia.amituofo.util.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sharing and the contact page, the shop and advert pages, the static pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class InfoPagesTest {

    /**
     * AppConfig values live for the whole run, so each one changed by these tests is reset here.
     */
    @After
    fun resetConfig() {
        AppConfig.setSortOrder(0)
        AppConfig.setIndexValue(0)
        AppConfig.shopUrl = ""
        AppConfig.itemUrl = ""
    }

    /**
     * Returns null when the share started no activity, as happens offline.
     */
    private fun sharedText(main: MainActivity): String? {
        toolbarMenu(main, R.id.action_share)
        val chooser = shadowOf(main).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, and the shared text is read from that inner
        // intent.
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    @Test
    fun sharesAppAndShowsContact() {
        val main = startMain(4)
        // With the default sort order 0, the shared text ends with the store page link.
        assertTrue(sharedText(main)!!.endsWith("http://a.app.qq.com/o/simple.jsp?pkgname=com.allalia.amituofo&fromcase=40002"))

        // Tapping the QR code copies an id to the clipboard.
        main.findViewById<ImageView>(R.id.qr_code_image_view).performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("example_wechat_id", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // 反馈 → the author's WeChat QR page.
        toolbarMenu(main, R.id.action_feedback)
        val feedback = next(main, FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.feedback_wei_xin_text_view).performClick()
        val code = next(feedback, ShowCodeActivity::class.java)
        assertEquals("作者微信", code.supportActionBar!!.title.toString())
        // The picture is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.author_weixin_code, shadowOf(code.findViewById<ImageView>(R.id.author_weixin_image_view).drawable).createdFromResId)
    }

    /** Offline nothing is shared; sort order 1 shares the APK link instead of the store page. */
    @Test
    fun shareFollowsNetworkAndSortOrder() {
        val main = startMain(4)
        AppConfig.setSortOrder(1)
        // Sort order 1 shares the APK download link instead of the store page.
        assertTrue(sharedText(main)!!.endsWith("https://downloads.example/apk/nian_fo.apk"))
        offline()
        assertNull(sharedText(main))
        // Offline, the share ends with a toast that must equal this string resource.
        assertEquals(main.getString(2131689775), toast())
    }

    @Test
    fun vegetarianShopOpensTheShop() {
        val main = startMain(0)
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web)
        val shop = next(main, EatVegetarianDietActivity::class.java)
        val web = shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)
        // With no shop URL configured, the default shop page loads.
        assertEquals("https://weidian.com?userid=1234567890", shadowOf(web).lastLoadedUrl)
    }

    /**
     * The shop and the advert open only online with an index value other than 1 and 2; else the
     * 吃素念佛说明 text opens. A configured shop URL is used only when it is a weidian.com one.
     */
    @Test
    fun shopAndAdvertGates() {
        val main = startMain(0)
        // A configured shop URL is loaded as given when it is a weidian.com one.
        AppConfig.shopUrl = "https://weidian.com/?userid=42"
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web)
        var shop = next(main, EatVegetarianDietActivity::class.java)
        assertEquals("https://weidian.com/?userid=42", shadowOf(shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)).lastLoadedUrl)
        // Any other host falls back to the default shop page.
        AppConfig.shopUrl = "https://shop.example/"
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web)
        shop = next(main, EatVegetarianDietActivity::class.java)
        assertEquals("https://weidian.com?userid=1234567890", shadowOf(shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)).lastLoadedUrl)

        // The advert page loads itemUrl, and it is opened from tab 4's text.
        AppConfig.itemUrl = "https://ad.example/item"
        tab(main, 4)
        main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
        val ad = next(main, ShowAdActivity::class.java)
        assertEquals("https://ad.example/item", shadowOf(ad.findViewById<WebView>(R.id.show_ad_web_view)).lastLoadedUrl)

        // Index values 1 and 2 send both the advert text and the shop item to the explanation
        // text, whose title is passed as the foJingTitle extra.
        for (index in listOf(1, 2)) {
            AppConfig.setIndexValue(index)
            main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
            assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
            // The shop item is in tab 0's toolbar menu, so the loop switches to tab 0 and then
            // back to tab 4.
            tab(main, 0)
            toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web)
            assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
            tab(main, 4)
        }
        // Index 0 is allowed again, so only the lack of network sends this tap to the explanation
        // text.
        AppConfig.setIndexValue(0)
        offline()
        main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
        assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
    }

    @Test
    fun staticPagesShowTheirTexts() {
        // 帮助 in tab 百宝箱's menu.
        val main = startMain(4)
        toolbarMenu(main, R.id.action_settings)
        val help = next(main, HelpActivity::class.java)
        // The help text equals the raw help resource exactly.
        assertEquals(raw(R.raw.help), help.findViewById<TextView>(R.id.help_text_view).text.toString())

        // 印光大师开示 from tab 精进's date line.
        tab(main, 1)
        // The tip line on tab 1 opens the same screen used for the feedback QR code, with a
        // different title and picture.
        main.findViewById<View>(R.id.jing_jin_tips_text_view).performClick()
        val code = next(main, ShowCodeActivity::class.java)
        assertEquals("印光大师开示", code.supportActionBar!!.title.toString())
        assertEquals(R.drawable.yin_guang_portrait, shadowOf(code.findViewById<ImageView>(R.id.author_weixin_image_view).drawable).createdFromResId)
    }
}
