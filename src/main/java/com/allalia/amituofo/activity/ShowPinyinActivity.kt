/*
 * Turns a scripture text into a sequence of character/pinyin pairs and renders them in a pinyin
 * text view. The title arrives as an intent extra in loadData. afterInit reads the text for that
 * title and passes the built list to ptv_content. The source text alternates lines: a pinyin line
 * at each even index followed by its characters on the next line.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.FoJingDataManager
import kotlinx.android.synthetic.main.activity_show_pinyin.*

class ShowPinyinActivity: BaseActivity(){

    private lateinit var foJingTitle: String

    private fun buildPinyinList():List<Pair<String,String>>{
        val orgText = FoJingDataManager.readFoJingText(foJingTitle)
        val showPinyinList = ArrayList<Pair<String,String>>()

        val orgTextList = orgText.split("\n")
        for(i in orgTextList.indices){
            // A non-blank even line is a pinyin line and line i+1 must exist. Odd text lines and
            // blank even lines each add a paragraph-break pair instead.
            if(orgTextList[i].isNotBlank() && i%2 == 0){
                //拼音
                val pinyinText = orgTextList[i].replace("　","")
                val pinyin = pinyinText.trim().split(" ")
                //文字
                val fojingText = orgTextList[i+1].trim()
                //计算插入拼音
                var pinyiIndex = 0
                for(k in fojingText.indices){
                    // Only single characters in the CJK unified ideograph range consume a
                    // syllable, so the line needs at least as many syllables as such characters or
                    // pinyin[pinyiIndex] overflows.
                    if(Regex("[\u4e00-\u9fa5]+").matches(fojingText[k].toString())){
                        showPinyinList.add(Pair.create(fojingText[k].toString(),pinyin[pinyiIndex]))
                        pinyiIndex++
                    }else{
                        // Punctuation and other non-ideographs are kept in place with an empty
                        // pinyin. For example, lines "ni hao" and "你好。" give (你,ni), (好,hao),
                        // (。,"") and then a break pair.
                        showPinyinList.add(Pair.create(fojingText[k].toString(),""))
                    }
                }
            }else{
                showPinyinList.add(Pair.create("\n\n",""))
            }
        }

        return showPinyinList
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_show_pinyin)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        changeBackgroundColor(show_pinyin_layout)
    }

    override fun loadData() {
        foJingTitle = intent.getStringExtra("foJingTitle")
    }

    override fun afterInit() {

        ptv_content.setPinyinData(buildPinyinList(),2)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
