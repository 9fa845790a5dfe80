package com.allalia.amituofo.treasure

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.DisplayPrivacyActivity
import com.allalia.amituofo.activity.EatVegetarianDietActivity
import com.allalia.amituofo.activity.FeedbackActivity
import com.allalia.amituofo.activity.HelpActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ShowAdActivity
import com.allalia.amituofo.activity.ShowCodeActivity
import com.allalia.amituofo.treasure.TreasureApp.idle
import com.allalia.amituofo.treasure.TreasureApp.next
import com.allalia.amituofo.treasure.TreasureApp.toolbarMenu
import com.allalia.amituofo.util.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 44, 46 and 47: sharing and the contact page, the shop and advert pages, the static pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class InfoPagesTest {

    @After
    fun resetConfig() {
        AppConfig.setSortOrder(0)
        AppConfig.setIndexValue(0)
        AppConfig.shopUrl = ""
        AppConfig.itemUrl = ""
    }

    private fun raw(id: Int) = RuntimeEnvironment.getApplication().resources.openRawResource(id).reader().readText().trimEnd('\n')

    private fun sharedText(main: MainActivity): String? {
        toolbarMenu(main, R.id.action_share)
        val chooser = shadowOf(main).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    private fun goOffline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    @Test
    fun sharesAppAndShowsContact() {
        val main = TreasureApp.startMain()
        assertTrue(sharedText(main)!!.endsWith("http://a.app.qq.com/o/simple.jsp?pkgname=com.allalia.amituofo&fromcase=40002"))

        main.findViewById<ImageView>(R.id.qr_code_image_view).performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("example_wechat_id", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // 反馈 → the author's WeChat QR page.
        toolbarMenu(main, R.id.action_feedback, R.id.nian_jing_toolbar)
        val feedback = next(main, FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.feedback_wei_xin_text_view).performClick()
        val code = next(feedback, ShowCodeActivity::class.java)
        assertEquals("作者微信", code.supportActionBar!!.title.toString())
        assertEquals(R.mipmap.author_weixin_code, shadowOf(code.findViewById<ImageView>(R.id.author_weixin_image_view).drawable).createdFromResId)
    }

    /** Offline nothing is shared; sort order 1 shares the APK link instead of the store page. */
    @Test
    fun shareFollowsNetworkAndSortOrder() {
        val main = TreasureApp.startMain()
        AppConfig.setSortOrder(1)
        assertTrue(sharedText(main)!!.endsWith("https://downloads.example/apk/nian_fo.apk"))
        goOffline()
        assertNull(sharedText(main))
        assertEquals(main.getString(2131689775), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vegetarianShopOpensTheShop() {
        val main = TreasureApp.startMain(tab = 0)
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web, R.id.nian_fo_toolbar)
        val shop = next(main, EatVegetarianDietActivity::class.java)
        val web = shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)
        assertEquals("https://weidian.com?userid=1234567890", shadowOf(web).lastLoadedUrl)
    }

    /**
     * The shop and the advert open only online with an index value other than 1 and 2; else the
     * 吃素念佛说明 text opens. A configured shop URL is used only when it is a weidian.com one.
     */
    @Test
    fun shopAndAdvertGates() {
        val main = TreasureApp.startMain(tab = 0)
        AppConfig.shopUrl = "https://weidian.com/?userid=42"
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web, R.id.nian_fo_toolbar)
        var shop = next(main, EatVegetarianDietActivity::class.java)
        assertEquals("https://weidian.com/?userid=42", shadowOf(shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)).lastLoadedUrl)
        AppConfig.shopUrl = "https://shop.example/"
        toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web, R.id.nian_fo_toolbar)
        shop = next(main, EatVegetarianDietActivity::class.java)
        assertEquals("https://weidian.com?userid=1234567890", shadowOf(shop.findViewById<WebView>(R.id.eat_vegetarian_diet_web_view)).lastLoadedUrl)

        AppConfig.itemUrl = "https://ad.example/item"
        TreasureApp.tab(main, 4)
        main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
        val ad = next(main, ShowAdActivity::class.java)
        assertEquals("https://ad.example/item", shadowOf(ad.findViewById<WebView>(R.id.show_ad_web_view)).lastLoadedUrl)

        for (index in listOf(1, 2)) {
            AppConfig.setIndexValue(index)
            main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
            assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
            TreasureApp.tab(main, 0)
            toolbarMenu(main, R.id.action_eat_vegetarian_diet_by_web, R.id.nian_fo_toolbar)
            assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
            TreasureApp.tab(main, 4)
        }
        AppConfig.setIndexValue(0)
        goOffline()
        main.findViewById<TextView>(R.id.invite_respectfully_text_view).performClick()
        assertEquals("吃素念佛说明", next(main, DisplayFoJingActivity::class.java).intent.getStringExtra("foJingTitle"))
    }

    @Test
    fun staticPagesShowTheirTexts() {
        // 帮助 in tab 百宝箱's menu.
        val main = TreasureApp.startMain()
        toolbarMenu(main, R.id.action_settings)
        val help = next(main, HelpActivity::class.java)
        assertEquals(raw(R.raw.help), help.findViewById<TextView>(R.id.help_text_view).text.toString())

        // 印光大师开示 from tab 精进's date line.
        TreasureApp.tab(main, 1)
        main.findViewById<View>(R.id.jing_jin_tips_text_view).performClick()
        val code = next(main, ShowCodeActivity::class.java)
        assertEquals("印光大师开示", code.supportActionBar!!.title.toString())
        assertEquals(R.drawable.yin_guang_portrait, shadowOf(code.findViewById<ImageView>(R.id.author_weixin_image_view).drawable).createdFromResId)
    }

    @Test
    fun privacyPagesOpenFromTheFirstRunDialog() {
        val main = TreasureApp.startMain(tab = 0, accept = false)
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tips_content)
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[0].onClick(content)
        val privacy = next(main, DisplayPrivacyActivity::class.java)
        assertEquals("隐私政策", privacy.title.toString())
        assertEquals(raw(R.raw.privacy_policy_tips), privacy.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString())
        links[1].onClick(content)
        val clause = next(main, DisplayPrivacyActivity::class.java)
        assertEquals("用户协议", clause.title.toString())
        assertEquals(raw(R.raw.user_clause), clause.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString())
    }
}
