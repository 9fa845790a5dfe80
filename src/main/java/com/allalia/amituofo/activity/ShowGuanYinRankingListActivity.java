/*
 * Shows today's ranking of users by summed chant counts and lets the user like a row.
 * loadRankingList reads the day's study and like records, one JSON object per line, on a
 * background thread. It merges them into ChantSettings rows keyed by user id, sorts them with
 * GuanYinScoreComparator and hands them to the main thread, which rebuilds the adapter and reports
 * the user's rank. initViews wires a click handler that marks a row as liked, bumps its count on
 * screen and appends a like record in the same line format the loader parses.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.GetObjectHelper;
import com.allalia.amituofo.entity.ChantSettings;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.entity.RankingListAdapter;
import com.allalia.amituofo.model.LikeModel;
import com.allalia.amituofo.model.StudyTogether;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.StringUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShowGuanYinRankingListActivity extends BaseActivity {

    /**
     * Part of the object path for the study records, so only records stored under this key are
     * ranked.
     */
    private final String guanYinKey = "nanwuguanshiyinpusa";
    /**
     * Null until the first load reaches the main thread; each load replaces it with a new adapter
     * over rankingItems, and the click handler notifies whichever instance is current.
     */
    private RankingListAdapter rankingAdapter;
    /**
     * Backing list of the displayed adapter; its contents are replaced on the main thread, and
     * clicked row positions index into it.
     */
    private final ArrayList<ChantSettings> rankingItems = new ArrayList<>(10);

    static {
        // Creates a Companion and discards it; the class has no members besides its constructors.
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Escapes a value for use inside a JSON string. Backslashes are replaced first; if quotes went
     * first, the backslash added before each quote would be doubled again and the quote would end
     * the string. For example, a"b becomes a\"b.
     */
    private static String escapeJson(Object value) {
        String text = String.valueOf(value);
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Clears the list before the network check, so with no network the list ends up empty and
     * nothing is loaded. The records are summed into a list of their own and shown on the main
     * thread.
     */
    private final void loadRankingList() {
        rankingItems.clear();
        if (rankingAdapter != null)
            rankingAdapter.notifyDataSetChanged();

        if (!NetworkHelper.Companion.isNetworkAvailable(ShowGuanYinRankingListActivity.this))
            return;

        // Only scheduling the task is covered here; exceptions thrown inside the worker block
        // happen later on another thread and do not reach this catch.
        try {
            // Filled only on the worker thread, so rankingItems, which the visible adapter reads,
            // is not changed off the main thread.
            final ArrayList<ChantSettings> workItems = new ArrayList<>(10);
            //从网络上加载数据
            AsyncKt.doAsync(ShowGuanYinRankingListActivity.this, null, new Function1() {
                @Override
                public Object invoke(Object receiver) {
                    // Each element is one JSON StudyTogether record from today's file; an empty
                    // array leaves workItems empty and the list shows no rows.
                    String[] studyRecordString = GetObjectHelper.Companion.readObjectLines(
                            "guanYinStudyTogether/" + guanYinKey + "_" + DateHelper.Companion.today() + ".txt");

                    for (String studyStr : studyRecordString) {
                        StudyTogether studyTogether = AppConfig.INSTANCE.getGson().fromJson(studyStr, StudyTogether.class);
                        // The first 3 and last 4 digits of a phone number are kept, e.g.
                        // 13812345678 becomes 138****5678, for new and merged entries alike.
                        if (DataSyncHelper.Companion.isValidPhoneNumber(studyTogether.getUserName())) {
                            Pattern r1 = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
                            Matcher listMatcher = r1.matcher(studyTogether.getUserName());
                            studyTogether.setUserName(listMatcher.replaceAll("$1****$2"));
                        }

                        // Rows are keyed by user id, kept in the title field; the search is
                        // linear, so merging n records costs up to n squared comparisons.
                        boolean bNew = true;
                        ChantSettings oldItem = null;
                        for (ChantSettings item : workItems) {
                            if (Intrinsics.areEqual(studyTogether.getUserId(), item.getTitle())) {
                                bNew = false;
                                oldItem = item;
                                break;
                            }
                        }

                        if (!bNew) {
                            // Pattern holds the running total of counts: two records for one user
                            // with counts 3 and 5 give 8, and the name shown comes from the latest
                            // record.
                            oldItem.setPattern(oldItem.getPattern() + studyTogether.getCountOffNum());
                            oldItem.setSound(studyTogether.getUserName());
                        } else {
                            ChantSettings newItem = new ChantSettings();
                            newItem.setTitle(studyTogether.getUserId());
                            newItem.setSound(studyTogether.getUserName());
                            newItem.setPattern(studyTogether.getCountOffNum());
                            workItems.add(newItem);
                        }
                    }

                    // Each like line names who liked and whom; every line adds one to the target
                    // row's count, so repeated lines for the same pair are each counted, and likes
                    // for users with no study record today are dropped.
                    String[] likeRecordStrings = GetObjectHelper.Companion.readObjectLines("guanYinStudyTogetherLike/guan_yin_like_" + DateHelper.Companion.today() + ".txt");

                    for (String likeRecord : likeRecordStrings) {
                        LikeModel likeModel = AppConfig.INSTANCE.getGson().fromJson(likeRecord, LikeModel.class);
                        for (ChantSettings item : workItems) {
                            if (Intrinsics.areEqual(item.getTitle(), likeModel.getToUserId())) {
                                item.setCount(item.getCount() + 1);
                                // The vibrate flag marks rows the current user has already liked
                                // today; the click handler uses it to refuse a second like.
                                if (Intrinsics.areEqual(FoJingDataManager.Companion.getUniqueId(),
                                        likeModel.getLikeUserId())) {
                                    item.setVibrate(true);
                                }
                            }
                        }
                    }

                    // Sorts by summed count, highest first, before handing the list over, so the
                    // order shown and the rank reported below match.
                    CollectionsKt.sortWith(workItems, GuanYinScoreComparator.INSTANCE);

                    AsyncKt.uiThread((org.jetbrains.anko.AnkoAsyncContext) receiver, new Function1() {
                        @Override
                        public Object invoke(Object it) {
                            rankingItems.clear();
                            rankingItems.addAll(workItems);
                            rankingAdapter = new RankingListAdapter(MyApplication.Companion.getAppContext(),
                                    R.layout.item_picture_select,
                                    rankingItems);

                            ((ListView) findViewById(R.id.guan_yin_ranking_list_view)).setAdapter(rankingAdapter);

                            // Rank is the 1-based position in the sorted list: if the user's row
                            // is third, the toast reads 第3名. No toast appears when the user has no
                            // row today.
                            int iOrder = 0;
                            for (ChantSettings item : rankingItems) {
                                iOrder++;
                                if (Intrinsics.areEqual(item.getTitle(), FoJingDataManager.Companion.getUniqueId())) {
                                    Toast.makeText(ShowGuanYinRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("您当前排名：第" + iOrder + "名！"), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                            return Unit.INSTANCE;
                        }
                    });
                    return Unit.INSTANCE;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_guan_yin_ranking_list);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        initTintManager();

        changeBackgroundColor((LinearLayout) findViewById(R.id.show_guan_yin_ranking_list_layout));

        String tips = GetObjectHelper.Companion.getGiftRankingText(3);
        if (StringUtils.isNotEmpty(tips)) {
            ((TextView) findViewById(R.id.guan_yin_ranking_list_tips)).setText(ChineseConverter.INSTANCE.toLocalChinese(tips));
        }

        ((ListView) findViewById(R.id.guan_yin_ranking_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row already flagged, either from today's like records or from an earlier click
                // in this session, cannot be liked again.
                if (rankingItems.get(position).isVibrate()) {
                    Toast.makeText(ShowGuanYinRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("您今日已随喜该莲友"), Toast.LENGTH_LONG).show();
                    return;
                }

                // The flag and count change on screen before, and regardless of whether, the like
                // is written, so with no network the like shows but is not recorded.
                rankingItems.get(position).setVibrate(true);
                rankingItems.get(position).setCount(rankingItems.get(position).getCount() + 1);
                rankingAdapter.notifyDataSetChanged();

                Toast.makeText(ShowGuanYinRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("随喜莲友成功"), Toast.LENGTH_LONG).show();

                if (NetworkHelper.Companion.isNetworkAvailable(ShowGuanYinRankingListActivity.this)) {
                    try {
                        // 记录随喜
                        AsyncKt.doAsync(ShowGuanYinRankingListActivity.this, null, new Function1() {
                            @Override
                            public Object invoke(Object receiver) {
                                String localFileName = "guan_yin_like_" + DateHelper.Companion.today() + ".txt";
                                String objectName = "guanYinStudyTogetherLike/" + localFileName;

                                // One JSON object per line; the trailing newline keeps the file
                                // readable line by line by the loader, and ids are escaped so
                                // quotes or backslashes in them do not break the JSON.
                                String priseString = "{\"likeUserId\":\""
                                        + escapeJson(FoJingDataManager.Companion.getUniqueId())
                                        + "\",\"toUserId\":\""
                                        + escapeJson(rankingItems.get(position).getTitle())
                                        + "\"}\n";

                                DataSyncHelper.Companion.writeFojingFile(localFileName, priseString, objectName, false);
                                return Unit.INSTANCE;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void loadData() {
        loadRankingList();
    }

    @Override
    protected void afterInit() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_brightness, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The reload runs in the background, so the toast below appears before new data
                // arrives; without network the list is just cleared.
                loadRankingList();
                Toast.makeText(this, R.string.notification_sync_loaded, Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
