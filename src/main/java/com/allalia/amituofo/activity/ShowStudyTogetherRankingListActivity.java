/*
 * Builds today's group-chanting leaderboard from two files, each with one JSON record per line.
 * Report counts are summed per user, names that pass the phone check are masked, and likes are
 * counted per target, with a flag when this device's id gave the like. Entries are then sorted by
 * total, highest first. The load runs as an Anko background task and hands the adapter and a rank
 * toast to the UI thread; loadData and the refresh item both start it. ChantSettings fields are
 * reused: title holds the user id, sound the name, pattern the total, count the likes and vibrate
 * the liked-by-me flag.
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

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 共修排行榜
 */
public final class ShowStudyTogetherRankingListActivity extends BaseActivity {

    /**
     * The key is fixed in the constructor and forms part of the daily file name read below.
     */
    private final String studyKey;
    /**
     * This one list is refilled on the UI thread from the background task's result, shown by the
     * adapter and changed by the row click handler. The 10 is only an initial capacity.
     */
    private final ArrayList<ChantSettings> rankingList;
    private RankingListAdapter adapter;


    static {
        new Companion(null);
    }

    public ShowStudyTogetherRankingListActivity() {
        this.studyKey = "nanwuamituofu";
        this.rankingList = new ArrayList<ChantSettings>(10);
    }

    private final void loadRankingList() {
        // The list is cleared before the network check, so a refresh while offline leaves it empty
        // and starts no load.
        this.rankingList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (NetworkHelper.instance.isNetworkAvailable(ShowStudyTogetherRankingListActivity.this)) {
            try {
                // The try only covers starting the task; exceptions thrown inside it happen on
                // another thread and are not caught here.
                AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<ShowStudyTogetherRankingListActivity>, Unit>() {

                    @Override
                    public Unit invoke(AnkoAsyncContext<ShowStudyTogetherRankingListActivity> asyncContext) {
                        this.runOn(asyncContext);
                        return Unit.INSTANCE;
                    }

                    public final void runOn(AnkoAsyncContext<ShowStudyTogetherRankingListActivity> asyncContext) {
                        // The path resolves to "studyTogether/nanwuamituofu_<today>.txt", and each
                        // line is parsed as one StudyTogether record.
                        final ArrayList<ChantSettings> loaded = new ArrayList<ChantSettings>();
                        String[] tmp = GetObjectHelper.INSTANCE.readObjectLines("studyTogether/" + studyKey + "_" + DateHelper.instance.today() + ".txt");
                        StudyTogether my;
                        boolean newItem;
                        for (String line : tmp) {
                            my = AppConfig.INSTANCE.getGson().fromJson(line, StudyTogether.class);
                            newItem = true;
                            // A linear search by user id merges repeated reports. For example,
                            // lines (u1, 10), (u2, 5), (u1, 3) give u1 a total of 13 and u2 a
                            // total of 5, and each merge replaces the name with the latest
                            // record's name.
                            for (ChantSettings item : loaded) {
                                if (Intrinsics.areEqual(my.getUserId(), item.getTitle())) {
                                    item.setPattern(item.getPattern() + my.getCountOffNum());
                                    item.setSound(my.getUserName());
                                    //手机号码脱敏处理
                                    if (item.getSound() != null && DataSyncHelper.INSTANCE.isValidPhoneNumber(item.getSound())) {
                                        // The pattern keeps the first three and last four of
                                        // eleven digits, so "12345678901" becomes "123****8901";
                                        // it is applied only when isValidPhoneNumber accepts the
                                        // name.
                                        item.setSound(item.getSound().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                                    }
                                    newItem = false;
                                    break;
                                }
                            }
                            if (newItem) {
                                ChantSettings newItem2 = new ChantSettings();
                                newItem2.setTitle(my.getUserId());
                                newItem2.setSound(my.getUserName());
                                //手机号码脱敏处理
                                if (DataSyncHelper.INSTANCE.isValidPhoneNumber(newItem2.getSound())) {
                                    newItem2.setSound(newItem2.getSound().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                                }
                                newItem2.setPattern(my.getCountOffNum());
                                loaded.add(newItem2);
                            }
                        }

                        // The likes file is "studyTogetherLike/like_<today>.txt", with one
                        // LikeModel per line naming the giver and the receiver.
                        String[] tmpLike = GetObjectHelper.INSTANCE.readObjectLines("studyTogetherLike/" + "like_" + DateHelper.instance.today() + ".txt");

                        for (String line : tmpLike) {
                            LikeModel like = AppConfig.INSTANCE.getGson().fromJson(line, LikeModel.class);
                            // Every matching like line adds one, so repeated lines from the same
                            // giver count each time. Likes aimed at users absent from today's
                            // reports match nothing and are dropped. A like from this device's
                            // unique id sets vibrate, which later blocks a second tap on that row.
                            for (ChantSettings item : loaded) {
                                if (Intrinsics.areEqual(item.getTitle(), like.getToUserId())) {
                                    item.setCount(item.getCount() + 1);
                                    if (Intrinsics.areEqual(FoJingDataManager.INSTANCE.getUniqueId(), like.getLikeUserId())) {
                                        item.setVibrate(true);
                                    }
                                }
                            }
                        }


                        // Sorting comes after both files are merged, so ranks reflect full totals;
                        // ties keep their file order because the sort is stable.
                        CollectionsKt.sortWith(loaded, ScoreComparator.instance);
                        AsyncKt.uiThread(asyncContext, new Function1<ShowStudyTogetherRankingListActivity, Unit>() {

                            @Override
                            public Unit invoke(ShowStudyTogetherRankingListActivity it) {
                                this.runOn(it);
                                return Unit.INSTANCE;
                            }

                            public final void runOn(ShowStudyTogetherRankingListActivity it) {
                                // A new adapter wraps the same shared list on every load, using
                                // the application context rather than the activity.
                                rankingList.clear();
                                rankingList.addAll(loaded);
                                adapter = new RankingListAdapter(MyApplication.Companion.getAppContext(), R.layout.online_ranking_item, rankingList);
                                navigation();
                            }

                            private final void navigation() {
                                ListView listView = (ListView) _$_findCachedViewById(R.id.study_together_ranking_list_view);
                                listView.setAdapter(adapter);
                                // The rank is the 1-based position in the sorted list; for
                                // example, finding this device's id in the third entry shows
                                // "第3名". No toast appears when the id is absent. A duration of 1
                                // is Toast.LENGTH_LONG.
                                int rankCount = 0;
                                Iterator iterator = rankingList.iterator();

                                while (iterator.hasNext()) {
                                    ChantSettings item = (ChantSettings) iterator.next();
                                    ++rankCount;
                                    if (Intrinsics.areEqual(item.getTitle(), FoJingDataManager.INSTANCE.getUniqueId())) {
                                        Toast toast = Toast.makeText(ShowStudyTogetherRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("您当前排名：第" + rankCount + "名！"), Toast.LENGTH_LONG);
                                        toast.show();

                                        break;
                                    }
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Init Views
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_show_study_together_ranking_list);
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.initTintManager();
        this.changeBackgroundColor(
                (LinearLayout) this._$_findCachedViewById(R.id.show_study_together_ranking_list_layout));
        // The tip text replaces the layout's text only when it is non-empty.
        String tips = GetObjectHelper.INSTANCE.getGiftRankingText(2);
        if (StringUtils.isNotEmpty(tips)) {
            TextView study_together_ranking_list_tips = (TextView) _$_findCachedViewById(R.id.study_together_ranking_list_tips);
            study_together_ranking_list_tips.setText(ChineseConverter.INSTANCE.toLocalChinese(tips));
        }

        ListView listView = (ListView) this._$_findCachedViewById(R.id.study_together_ranking_list_view);

        // 点赞随喜功德
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is used directly as an index into rankingList, which the adapter
                // also displays in the same order. A row already flagged only shows a toast and
                // stops.
                if (rankingList.get(position).isVibrate()) {
                    Toast toast = Toast.makeText(ShowStudyTogetherRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("您今日已随喜该莲友")
                            , Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // The local flag, the count and the redraw come before the network step, so the
                // tap shows at once. Offline, nothing is written, so the like exists only in
                // memory and the next reload from the files drops it.
                rankingList.get(position).setVibrate(true);
                rankingList.get(position).setCount(rankingList.get(position).getCount() + 1);
                adapter.notifyDataSetChanged();
                Toast successToast = Toast.makeText(ShowStudyTogetherRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("随喜莲友成功")
                        , Toast.LENGTH_LONG);
                successToast.show();
                final String toUserId = rankingList.get(position).getTitle();

                if (NetworkHelper.instance.isNetworkAvailable(ShowStudyTogetherRankingListActivity.this)) {
                    try {
                        AsyncKt.doAsync(ShowStudyTogetherRankingListActivity.this, null, new Function1<AnkoAsyncContext<ShowStudyTogetherRankingListActivity>, Unit>() {

                            @Override
                            public Unit invoke(AnkoAsyncContext<ShowStudyTogetherRankingListActivity> asyncContext) {
                                this.runOn(asyncContext);
                                return Unit.INSTANCE;
                            }

                            public final void runOn(AnkoAsyncContext<ShowStudyTogetherRankingListActivity> asyncContext) {
                                String time = DateHelper.instance.today();
                                String fileName = "like_" + time + ".txt";
                                String filePath = "studyTogetherLike/" + fileName;

                                // The trailing newline keeps each like on its own line, matching
                                // the line-by-line parse in the loader.
                                String finalMsga = "{\"likeUserId\":\"" + FoJingDataManager.INSTANCE.getUniqueId() + "\",\"toUserId\":\"" + toUserId
                                        + "\"}\n";
                                DataSyncHelper.INSTANCE.writeFojingFile(fileName, finalMsga, filePath, false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private HashMap<Integer, View> _$_sparseArrays;

    /**
     * This is the same lazy id-to-view cache as in the other screens; a null result is stored but
     * looked up again next time.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_sparseArrays == null) {
            this._$_sparseArrays = new HashMap<>();
        }
        View view = (View) this._$_sparseArrays.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_sparseArrays.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_ranking_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void loadData() {
        // The first load starts here; its results reach the list view later, on the UI thread.
        loadRankingList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.action_bar_refresh:
                // The toast is shown right after the load starts, before the background work has
                // finished.
                loadRankingList();
                Toast toast = Toast.makeText(this, R.string.refresh_success, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void afterInit() {

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
