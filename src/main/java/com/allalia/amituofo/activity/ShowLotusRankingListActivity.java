/*
 * Shows today's lotus pond ranking ordered by score, reports the user's rank and, on tap, a row's
 * daily score and lotus level. loadRankingList copies the current lotusItems, applies each of
 * today's pond records by user id on a background thread, sorts with LotusScoreComparator and
 * swaps the result into lotusItems on the main thread with a fresh adapter. Records replace a
 * user's values instead of adding to them, and the list is not cleared first, so a reload starts
 * from what is already shown.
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
import com.allalia.amituofo.entity.AppUpdater;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.LotusAdapter;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.model.LotusModel;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.StringUtils;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShowLotusRankingListActivity extends BaseActivity {

    /**
     * Backing list of the adapter; replaced on the main thread after each load, and clicked
     * positions index into it.
     */
    private final ArrayList<LotusModel> lotusItems = new ArrayList<>(10);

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

    private final void loadRankingList() {
        // With no network the method returns before touching lotusItems, so the rows already shown
        // stay.
        if (!NetworkHelper.Companion.isNetworkAvailable(ShowLotusRankingListActivity.this))
            return;

        // Covers only scheduling the task; failures inside the worker block go to the handler
        // passed below.
        try {
            // Starts from the shown rows so a refresh updates them. The copy is shallow: matched
            // entries are the same LotusModel objects lotusItems holds, so setting their fields
            // below changes them in place.
            final ArrayList<LotusModel> workItems = new ArrayList<>(lotusItems);
            //从网络上加载数据
            AsyncKt.doAsync(ShowLotusRankingListActivity.this, new Function1() {
                @Override
                public Object invoke(Object e) {
                    ((Throwable) e).printStackTrace();
                    return Unit.INSTANCE;
                }
            }, new Function1() {
                @Override
                public Object invoke(Object receiver) {
                    // Reads today's pond file, named with todayChina, one JSON LotusModel per
                    // line; an empty array leaves workItems as copied.
                    String[] pondRecordString = GetObjectHelper.Companion.readObjectLines("lotusPond/lotus_pond_" + DateHelper.Companion.todayChina() + ".txt");
                    for (String recordStr : pondRecordString) {
                        LotusModel lotusModel = AppConfig.INSTANCE.getGson().fromJson(recordStr, LotusModel.class);

                        // Keeps the first 3 and last 4 digits, e.g. 13812345678 becomes
                        // 138****5678. This applies to new and updated entries.
                        if (DataSyncHelper.Companion.isValidPhoneNumber(lotusModel.getUserName())) {
                            String phone = lotusModel.getUserName();
                            Pattern r = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
                            Matcher listMatcher = r.matcher(phone);
                            lotusModel.setUserName(listMatcher.replaceAll("$1****$2"));
                        }

                        boolean bNew = true;
                        LotusModel oldItem = null;
                        for (LotusModel item : workItems) {
                            if (Intrinsics.areEqual(lotusModel.getUserId(), item.getUserId())) {
                                bNew = false;
                                oldItem = item;
                                break;
                            }
                        }

                        if (!bNew) {
                            // The latest record wins: records with scores 12 then 15 for one user
                            // leave 15, not 27.
                            oldItem.setScore(lotusModel.getScore());
                            oldItem.setTodayScore(lotusModel.getTodayScore());
                            oldItem.setUserName(lotusModel.getUserName());
                        } else {
                            LotusModel newItem = new LotusModel();
                            newItem.setUserId(lotusModel.getUserId());
                            newItem.setUserName(lotusModel.getUserName());
                            newItem.setScore(lotusModel.getScore());
                            newItem.setTodayScore(lotusModel.getTodayScore());
                            // New users with a zero score are not added, while an existing row
                            // updated to zero stays in the list.
                            if (newItem.getScore() != 0)
                                workItems.add(newItem);
                        }

                    }

                    // Highest score first, so the rank counted below is the position in this
                    // order.
                    CollectionsKt.sortWith(workItems, LotusScoreComparator.INSTANCE);

                    AsyncKt.uiThread((org.jetbrains.anko.AnkoAsyncContext) receiver, new Function1() {
                        @Override
                        public Object invoke(Object it) {
                            lotusItems.clear();
                            lotusItems.addAll(workItems);
                            // The adapter is local and rebuilt on each load; no field keeps it.
                            LotusAdapter adapter = new LotusAdapter(MyApplication.Companion.getAppContext(),
                                    R.layout.item_lotus,
                                    lotusItems);

                            ((ListView) findViewById(R.id.lotus_ranking_list_view)).setAdapter(adapter);

                            // Rank is the 1-based position: a user in the fifth row sees 第5名; a
                            // user with no row gets no toast.
                            int iOrder = 0;
                            for (LotusModel item : lotusItems) {
                                iOrder++;
                                if (Intrinsics.areEqual(item.getUserId(), FoJingDataManager.Companion.getUniqueId())) {
                                    Toast.makeText(ShowLotusRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("您当前排名：第" + iOrder + "名！"), Toast.LENGTH_LONG).show();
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
        setContentView(R.layout.activity_show_lotus_ranking_list);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        initTintManager();

        changeBackgroundColor((LinearLayout) findViewById(R.id.show_lotus_ranking_list_layout));

        // Tips for ranking 1 are shown only when non-empty, and the click handler is attached only
        // then.
        String tips = GetObjectHelper.Companion.getGiftRankingText(1);
        if (StringUtils.isNotEmpty(tips)) {
            ((TextView) findViewById(R.id.lotus_pond_ranking_list_tips)).setText(ChineseConverter.INSTANCE.toLocalChinese(tips));
            ((TextView) findViewById(R.id.lotus_pond_ranking_list_tips)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip opens an AppUpdater dialog only when its current text contains the
                    // given phrase in localized form; other tips do nothing on click.
                    if (StringsKt.contains((CharSequence) ((TextView) findViewById(R.id.lotus_pond_ranking_list_tips)).getText().toString(),
                            (CharSequence) ChineseConverter.INSTANCE.toLocalChinese("大数据速记"), false)) {
                        new AppUpdater(ShowLotusRankingListActivity.this).showNewAppDialog(2);
                    }
                }
            });
        }

        ((ListView) findViewById(R.id.lotus_ranking_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the row's score for today and the second element returned by getLotusLevel
                // for its total score.
                Toast.makeText(ShowLotusRankingListActivity.this, ChineseConverter.INSTANCE.toLocalChinese("今日莲花得分：" + lotusItems.get(position).getTodayScore()
                        + "，莲花大小：" + FoJingDataManager.Companion.getLotusLevel(lotusItems.get(position).getScore()).getSecond()), Toast.LENGTH_LONG).show();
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
                // The reload is asynchronous, so the toast below shows before new data arrives,
                // and without network nothing is reloaded.
                loadRankingList();
                Toast.makeText(this, R.string.notification_sync_loaded, Toast.LENGTH_SHORT).show();
                return true;
            // The action bar's up button closes the screen.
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
