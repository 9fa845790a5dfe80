/*
 * Shows a ranking list that is loaded in the background and ordered by magnitude markers.
 * BaseActivity.onCreate first calls loadData, which starts loadRankingList, and then initViews
 * sets the layout, tint, background and optional tips text. When AppConfig.count is 2 the lines
 * come from a Volley string request; otherwise they come from a per-day text file read through
 * GetObjectHelper. Both paths sort the lines with sortByMagnitude and bind them to the list view
 * on the main thread. The refresh menu item repeats the load, and the home item closes the screen.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter.toLocalChinese
import com.allalia.amituofo.util.ChineseConverter.toSimplified
import com.allalia.amituofo.util.ChineseConverter.toTraditional
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ShowRankingListActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_show_ranking_list)
        val actionBar = getSupportActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        val ranking = findViewById<LinearLayout>(R.id.show_ranking_list_layout)
        changeBackgroundColor(ranking)
        // Tips text for index 0; when it is empty, the view keeps its layout text.
        val tips = GetObjectHelper.getGiftRankingText(0)
        if (StringUtils.isNotEmpty(tips)) {
            val tipsView = findViewById<TextView>(R.id.nian_fo_ranking_list_tips)
            tipsView.text = tips.toLocalChinese()
        }
    }

    /**
     * Only logs the failure, so after a request error the list stays as it was.
     */
    object RankingErrorLogger: com.android.volley.Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Log.d("Volley", "Error!")
        }
    }

    /**
     * Buckets each line by which of three string resources it contains, in simplified or
     * traditional form, testing oneHundredThousand, then tenThousand, then aThousand. A line is
     * filed under the first match, and lines with no match are dropped. Each bucket is sorted as
     * strings and the buckets are joined largest first, e.g. [A (aThousand), B
     * (oneHundredThousand), C (none)] gives [B, A].
     */
    private fun sortByMagnitude(ranking: Array<String>): Array<String> {
        // Arrays of zero or one line come back unchanged and unfiltered.
        if (ranking.size < 2) return ranking
        val arrayList1 = ArrayList<String>(10)
        val arrayList2 = ArrayList<String>(10)
        val arrayList3 = ArrayList<String>(5)
        for (name in ranking) {
            if (name.contains(getString(R.string.oneHundredThousand).toSimplified()) || name.contains(getString(R.string.oneHundredThousand).toTraditional())) {
                arrayList3.add(name)
            } else if (name.contains(getString(R.string.tenThousand).toSimplified()) || name.contains(getString(R.string.tenThousand).toTraditional())) {
                arrayList2.add(name)
            } else if (name.contains(getString(R.string.aThousand).toSimplified()) || name.contains(getString(R.string.aThousand).toTraditional())) {
                arrayList1.add(name)
            }
        }
        arrayList1.sort()
        arrayList2.sort()
        arrayList3.sort()
        // Appends the smaller buckets after the larger ones: list2 gains list1, then list3 gains
        // both.
        arrayList2.addAll(arrayList1)
        arrayList3.addAll(arrayList2)
        return arrayList3.toTypedArray()
    }

    /* 加载排行榜 */
    private fun loadRankingList() {
        // With no network nothing is loaded and no message is shown.
        if (NetworkHelper.isNetworkAvailable(this)) {
            try {
                // Errors thrown inside the background block go to this handler; the surrounding
                // try only sees failures raised while scheduling.
                doAsync({ e: Throwable -> Log.e("Ranking", "Loading ranking list failed", e) }, System@{
                    if (AppConfig.count == 2) {
                        val url = AppConfig.serverUrl("http://api.ranking-service.example/app/studyAlone/getAll")
                        var jsonRequest: Request<String> = com.android.volley.toolbox.StringRequest(0, url, com.android.volley.Response.Listener<String> { response: String ->
                            val ranking = (response).split("\n").toTypedArray()
                            // The list view is looked up only in these callbacks, which run on the
                            // main thread after onCreate has finished, so the layout from
                            // initViews is already set.
                            uiThread({
                                // An empty body still splits into one empty string, so this check
                                // passes and one blank row is shown.
                                if (ranking.isNotEmpty()) {
                                    val top = sortByMagnitude(ranking)
                                    findViewById<ListView>(R.id.ranking_list_view).adapter = ArrayAdapter(this@ShowRankingListActivity, android.R.layout.simple_list_item_1, top)
                                }
                            })
                        }, ShowRankingListActivity.RankingErrorLogger)
                        // 10000 ms timeout, no retries, backoff multiplier 1.
                        jsonRequest.setRetryPolicy(DefaultRetryPolicy(1000 * 10, 0, 1f))
                        AppConfig.volleyManager.add(jsonRequest)
                    } else {
                        val today = DateHelper.today()
                        // A date string longer than 10 characters goes through DateHelper.fixDate
                        // before it names the file; shorter ones are used as is.
                        val todayString = if (today.isNotBlank() && today.length > 10) DateHelper.fixDate(today) else today
                        // Read on the background thread; the result is bound inside uiThread
                        // below.
                        var ranking = GetObjectHelper.readObjectLines("rankingList/$todayString.txt")
                        uiThread({
                            if (ranking.isNotEmpty()) {
                                ranking = sortByMagnitude(ranking)
                                findViewById<ListView>(R.id.ranking_list_view).adapter = ArrayAdapter(this@ShowRankingListActivity, android.R.layout.simple_list_item_1, ranking)
                            }
                        })
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun loadData() {
        loadRankingList()
    }

    override fun afterInit() {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.show_ranking_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_default -> {
                // Starts a reload and shows the refreshing toast at once, before any new data
                // arrives.
                loadRankingList()
                val t = Toast.makeText(this, R.string.pull_to_refresh_refreshing_label, Toast.LENGTH_SHORT)
                t.show()
                true
            }
            android.R.id.home -> {
                // Handles the up arrow enabled in initViews by closing the screen.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
