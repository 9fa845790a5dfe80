/*
 * Shows today's group ranking for one shared chant, built from two per-day cloud text files: one
 * of count reports and one of likes. loadData and the refresh menu call loadRankingList. It clears
 * the shared list, reads and merges both files on a background thread and sorts by summed count.
 * Then, on the UI thread, it binds a new adapter to diZangRankingList and toasts the user's own
 * rank. Tapping a row likes that user once: the flag and like count change locally and, if online,
 * a JSON line is appended to the like file in the background.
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

import kotlin.text.Regex;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class ShowDiZangRankingListActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    /**
     * Created anew by each finished load; it stays null until the first load completes, which
     * loadRankingList checks before notifying.
     */
    private RankingListAdapter studyTogetherAdapter;
    /**
     * Fixed key that forms part of the daily count file name read by loadRankingList.
     */
    private final String studyTogetherKey = "nanwudizangwangpusa";
    /**
     * Backs the list view's adapter, so a clicked position indexes straight into it. For each
     * entry, title holds a user id, sound the user name, pattern the summed count, count the like
     * total, and vibrate whether this device has liked it.
     */
    private final ArrayList<ChantSettings> diZangRankingList = new ArrayList<>(10);

    static {
        new Companion(null);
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
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_show_di_zang_ranking_list);
        ActionBar h = getSupportActionBar();
        if (h != null) {
            h.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.show_di_zang_ranking_list_layout);
        Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "show_di_zang_ranking_list_layout");
        changeBackgroundColor(linearLayout);
        // The tips text is replaced only when the helper returns a non-empty string; otherwise the
        // layout's text stays.
        String giftRankingText = GetObjectHelper.INSTANCE.getGiftRankingText(5);
        if (StringUtils.isNotEmpty(giftRankingText)) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.di_zang_ranking_list_tips);
            Intrinsics.checkExpressionValueIsNotNull((Object) textView, "di_zang_ranking_list_tips");
            textView.setText(ChineseConverter.INSTANCE.toLocalChinese(giftRankingText));
        }
        ((ListView) _$_findCachedViewById(R.id.di_zang_ranking_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, final int i, long j) {
                // The vibrate flag marks a row this device already liked, so a second tap only
                // shows a toast and sends nothing.
                if (((ChantSettings) ShowDiZangRankingListActivity.this.diZangRankingList.get(i)).isVibrate()) {
                    Toast makeText = Toast.makeText(ShowDiZangRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("\u60a8\u4eca\u65e5\u5df2\u968f\u559c\u8be5\u83b2\u53cb"), Toast.LENGTH_LONG);
                    makeText.show();
                    Intrinsics.checkExpressionValueIsNotNull((Object) makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                    return;
                }
                ((ChantSettings) ShowDiZangRankingListActivity.this.diZangRankingList.get(i)).setVibrate(true);
                ChantSettings chantSettings = (ChantSettings) ShowDiZangRankingListActivity.this.diZangRankingList.get(i);
                chantSettings.setCount(chantSettings.getCount() + 1);
                ShowDiZangRankingListActivity.this.studyTogetherAdapter.notifyDataSetChanged();
                Toast makeText2 = Toast.makeText(ShowDiZangRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("\u968f\u559c\u83b2\u53cb\u6210\u529f"), Toast.LENGTH_LONG);
                makeText2.show();
                Intrinsics.checkExpressionValueIsNotNull((Object) makeText2, "Toast\n        .makeText(\u2026         show()\n        }");
                // Without a network the local increment stays but nothing is sent, so a later
                // refresh that rereads the like file drops it.
                if (NetworkHelper.instance.isNetworkAvailable(ShowDiZangRankingListActivity.this)) {
                    try {
                        // Appends the like as a JSON line to today's shared like file in the background.
                        final class SendLikeTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                            SendLikeTask() {
                                super(1);
                            }

                            @Override
                            public Object invoke(Object o) {
                                a((org.jetbrains.anko.AnkoAsyncContext) o);
                                return Unit.INSTANCE;
                            }

                            public final void a(org.jetbrains.anko.AnkoAsyncContext<ShowDiZangRankingListActivity> $receiver) {
                                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                                // One like file per day, named from DateHelper.today(), forms the
                                // same object key that loadRankingList reads back.
                                String fileName = "di_zang_like_" + DateHelper.INSTANCE.today() + ".txt";
                                String objectKey = "diZangStudyTogetherLike/" + fileName;
                                // The line is built by string concatenation. The tapped row's
                                // title is the target user id and this device's unique id is the
                                // liker, and the trailing newline keeps each like on its own line.
                                String content = "{\"likeUserId\":\"" + FoJingDataManager.INSTANCE.getUniqueId()
                                        + "\",\"toUserId\":\""
                                        + ShowDiZangRankingListActivity.this.diZangRankingList.get(i).getTitle() + "\"}\n";
                                DataSyncHelper.INSTANCE.writeFojingFile(fileName, content, objectKey, false);
                            }
                        }
                        // doAsync runs the write off the main thread; the surrounding catch covers
                        // only scheduling, not failures inside the task.
                        org.jetbrains.anko.AsyncKt.doAsync(ShowDiZangRankingListActivity.this, null, new SendLikeTask());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The ranking is loaded by loadRankingList. The refresh menu item calls it again.
        loadRankingList();
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        getMenuInflater().inflate(R.menu.menu_ranking_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        switch (menuItem.getItemId()) {
            // Refresh starts the reload and shows the success toast at once, before the background
            // load has finished.
            case R.id.action_refresh:
                loadRankingList();
                Toast makeText = Toast.makeText(this, R.string.refresh_success, Toast.LENGTH_SHORT);
                makeText.show();
                Intrinsics.checkExpressionValueIsNotNull((Object) makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private final void loadRankingList() {
        // Clearing and notifying first empties the visible list, so a refresh never shows stale
        // rows; the adapter is null before the first load completes.
        this.diZangRankingList.clear();
        if (this.studyTogetherAdapter != null) {
            this.studyTogetherAdapter.notifyDataSetChanged();
        }
        NetworkHelper networkHelper = NetworkHelper.instance;
        // When offline, the list stays empty and no task starts.
        if (networkHelper.isNetworkAvailable(this)) {
            try {
                // Sums today's counts per user and today's likes in the background, then shows the list.
                final class LoadRankingTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                    LoadRankingTask() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object o) {
                        a((org.jetbrains.anko.AnkoAsyncContext) o);
                        return Unit.INSTANCE;
                    }

                    public final void a(org.jetbrains.anko.AnkoAsyncContext<ShowDiZangRankingListActivity> $receiver) {
                        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                        // Each line of today's count file is parsed as one JSON StudyTogether
                        // record, and one user id may appear on many lines.
                        String[] lines = GetObjectHelper.INSTANCE.readObjectLines("diZangStudyTogether/"
                                + ShowDiZangRankingListActivity.this.studyTogetherKey + "_"
                                + DateHelper.INSTANCE.today() + ".txt");
                        final ArrayList<ChantSettings> rankingList = new ArrayList<>();
                        // Entries are merged by user id with a linear scan. For example, lines for
                        // one id with counts 3 and 4 give a single row with pattern 7, keeping the
                        // last user name seen.
                        for (String line : lines) {
                            StudyTogether together = AppConfig.INSTANCE.getGson().fromJson(line, StudyTogether.class);
                            // Masks the middle digits of user names that are phone numbers, for
                            // new and merged entries alike.
                            if (DataSyncHelper.INSTANCE.isValidPhoneNumber(together.getUserName())) {
                                // The pattern matches three, four and four digits, so 12345678901
                                // becomes 123****8901.
                                together.setUserName(new Regex("(\\d{3})\\d{4}(\\d{4})").replace(together.getUserName(), "$1****$2"));
                            }
                            boolean isNew = true;
                            for (ChantSettings item : rankingList) {
                                if (Intrinsics.areEqual((Object) together.getUserId(), (Object) item.getTitle())) {
                                    item.setPattern(item.getPattern() + together.getCountOffNum());
                                    item.setSound(together.getUserName());
                                    isNew = false;
                                    break;
                                }
                            }
                            if (isNew) {
                                ChantSettings item = new ChantSettings();
                                item.setTitle(together.getUserId());
                                item.setSound(together.getUserName());
                                item.setPattern(together.getCountOffNum());
                                rankingList.add(item);
                            }
                        }
                        // Likes are read from the same daily file that row clicks append to.
                        String[] likeLines = GetObjectHelper.INSTANCE.readObjectLines("diZangStudyTogetherLike/di_zang_like_"
                                + DateHelper.INSTANCE.today() + ".txt");
                        for (String line : likeLines) {
                            LikeModel model = AppConfig.INSTANCE.getGson().fromJson(line, LikeModel.class);
                            // Every like line adds one to its target's count, so repeated lines
                            // from one liker each count; likes for ids absent from today's counts
                            // are ignored.
                            for (ChantSettings item : rankingList) {
                                if (Intrinsics.areEqual((Object) item.getTitle(), (Object) model.getToUserId())) {
                                    item.setCount(item.getCount() + 1);
                                    // If this device is the liker, the row is flagged so the click
                                    // handler blocks another like.
                                    if (Intrinsics.areEqual((Object) FoJingDataManager.INSTANCE.getUniqueId(),
                                            (Object) model.getLikeUserId())) {
                                        item.setVibrate(true);
                                    }
                                }
                            }
                        }
                        // Sorting with ScoreComparator puts the highest summed count first, which
                        // the rank loop below relies on.
                        CollectionsKt.sortWith(rankingList, ScoreComparator.instance);
                        // Runs on the main thread to move the results into the field and rebind
                        // the list view.
                        final class ShowRankingTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                            ShowRankingTask() {
                                super(1);
                            }

                            @Override
                            public Object invoke(Object o) {
                                a((ShowDiZangRankingListActivity) o);
                                return Unit.INSTANCE;
                            }

                            public final void a(ShowDiZangRankingListActivity it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                // The finished list is copied into the field so the click handler
                                // and the new adapter read the same entries.
                                ShowDiZangRankingListActivity.this.diZangRankingList.clear();
                                ShowDiZangRankingListActivity.this.diZangRankingList.addAll(rankingList);
                                ShowDiZangRankingListActivity.this.studyTogetherAdapter = new RankingListAdapter(
                                        MyApplication.Companion.getContext(), R.layout.online_ranking_item,
                                        ShowDiZangRankingListActivity.this.diZangRankingList);
                                ListView listView = (ListView) ShowDiZangRankingListActivity.this._$_findCachedViewById(R.id.di_zang_ranking_list_view);
                                Intrinsics.checkExpressionValueIsNotNull((Object) listView, "di_zang_ranking_list_view");
                                listView.setAdapter(ShowDiZangRankingListActivity.this.studyTogetherAdapter);
                                // Rank counts from 1 in sorted order. If this device's id is the
                                // third entry, the toast reports rank 3; when the id is absent, no
                                // toast appears.
                                int rank = 0;
                                for (ChantSettings item : ShowDiZangRankingListActivity.this.diZangRankingList) {
                                    rank++;
                                    if (Intrinsics.areEqual((Object) item.getTitle(), (Object) FoJingDataManager.INSTANCE.getUniqueId())) {
                                        Toast toast = Toast.makeText(ShowDiZangRankingListActivity.this,
                                                ChineseConverter.INSTANCE.toLocalChinese("\u60a8\u5f53\u524d\u6392\u540d\uff1a\u7b2c" + rank + "\u540d\uff01"),
                                                Toast.LENGTH_LONG);
                                        toast.show();
                                        Intrinsics.checkExpressionValueIsNotNull((Object) toast, "Toast\n        .makeText(\u2026         show()\n        }");
                                        break;
                                    }
                                }
                            }
                        }
                        // uiThread hands the display step to the main thread, because views must
                        // not be touched from the background task.
                        org.jetbrains.anko.AsyncKt.uiThread($receiver, new ShowRankingTask());
                    }
                }
                // Loading runs in the background through doAsync; the catch covers only starting
                // it, not errors thrown while reading or parsing.
                org.jetbrains.anko.AsyncKt.doAsync(this, null, new LoadRankingTask());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing view is stored as null and looked up again on the next call, since get cannot tell
     * a null value from an absent key.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
