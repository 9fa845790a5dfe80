/*
 * Shows the user's lotus screen: it picks an image for the current lotus level, then fills four
 * text views with the total score, today's score, the lotus size and a colored status. All the
 * work happens once in initViews, and the other lifecycle hooks are empty or only call super.
 * Views are fetched through a lazily built id-to-view map. The options menu either closes the
 * screen or opens LotusScoreActivity.
 */
package com.allalia.amituofo.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.util.ChineseConverter;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 我的莲花
 */
public final class ShowMyLotusActivity extends BaseActivity {

    static {
        new Companion(null);
    }

    // 按当前莲花等级选择对应图片
    private final int getLotusImageRes() {
        // Prefixing "0" makes a two-character key only for single-digit levels. For example, level
        // 2 gives "02" and matches a case, while 4 gives "04", 10 gives "010" and -1 gives "0-1",
        // and all three fall through to the default image.
        switch ("0" + FoJingDataManager.INSTANCE.getCurrentLotusLevel().getFirst().intValue()) {
            case "00":
                return R.mipmap.lotus_level_0;
            case "01":
                return R.mipmap.lotus_level_1;
            case "02":
                return R.mipmap.lotus_level_2;
            case "03":
                return R.mipmap.lotus_level_3;
            default:
                return R.mipmap.lotus_level_other;
        }
    }

    /**
     * Init Views
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews(Bundle savedInstanceState) {
        // The content view has to be set before initTintManager, changeBackgroundColor and the
        // cached lookups below, or findViewById would find nothing.
        setContentView(R.layout.activity_show_my_lotus);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        changeBackgroundColor((ScrollView) _$_findCachedViewById(R.id.my_lotus_layout));
        ((ImageView) _$_findCachedViewById(R.id.my_lotus_image_view)).setImageResource(getLotusImageRes());

        // Today's score is read once and used for both the status choice and the today-score text,
        // so the two always agree.
        int todaySore = StudyRecordRepository.INSTANCE.getTodayScore();
        String lotusStatus = ChineseConverter.INSTANCE.toLocalChinese("成长");
        // The status defaults to growing in blue, and two overrides are checked in order. If
        // isLotusLive is false, the status becomes none, shown in the view's current text color
        // so it gets no highlight, even when the score is 0. Only otherwise does a score of 0 turn
        // it withered and red.
        int textColor = Color.BLUE;
        if (!AppPreferences.INSTANCE.isLotusLive()) {
            lotusStatus = ChineseConverter.INSTANCE.toLocalChinese("无");
            textColor = ((TextView) _$_findCachedViewById(R.id.lotus_status_text_view)).getCurrentTextColor();
        } else if (todaySore == 0) {
            lotusStatus = ChineseConverter.INSTANCE.toLocalChinese("枯萎");
            textColor = Color.RED;
        }

        TextView lotus_total_score_text_view = (TextView) _$_findCachedViewById(R.id.lotus_total_score_text_view);
        // The label and the value are joined before conversion, so the whole string passes through
        // toLocalChinese.
        lotus_total_score_text_view.setText(ChineseConverter.INSTANCE.toLocalChinese("总分值：" + AppPreferences.INSTANCE.getMyLotusScore()));

        TextView lotus_today_score_text_view = (TextView) _$_findCachedViewById(R.id.lotus_today_score_text_view);
        lotus_today_score_text_view.setText(ChineseConverter.INSTANCE.toLocalChinese("今日得分：" + todaySore));

        TextView lotus_size_text_view = (TextView) _$_findCachedViewById(R.id.lotus_size_text_view);
        // getCurrentLotusLevel is called again here; its second component is the size shown, while
        // its first picked the image.
        lotus_size_text_view.setText(ChineseConverter.INSTANCE.toLocalChinese("莲花大小：" + FoJingDataManager.INSTANCE.getCurrentLotusLevel().getSecond()));

        TextView lotus_status_text_view = (TextView) _$_findCachedViewById(R.id.lotus_status_text_view);
        // A SpannableStringBuilder is used instead of a plain string so the ForegroundColorSpan
        // built from textColor can sit next to the plain label text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ChineseConverter.INSTANCE.toLocalChinese("莲花状态："));
        org.jetbrains.anko.BuildSpannedKt.append(ssb, lotusStatus, new ForegroundColorSpan(textColor));
        lotus_status_text_view.setText(ssb);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void afterInit() {

    }

    private HashMap<Integer, View> _$_sparseArrays;

    /**
     * The map is created on first use. A miss calls findViewById and stores the result, but a
     * stored null reads back as null, so a missing id is looked up again on every call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_sparseArrays == null) {
            this._$_sparseArrays = new HashMap<>();
        }
        View view = this._$_sparseArrays.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_sparseArrays.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_show_my_lotus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The add-score item starts LotusScoreActivity with an empty Pair
        // array, so no extras are passed. Anything else goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_bar_add_score:
                AnkoInternals.internalStartActivity(this, LotusScoreActivity.class, new Pair[0]);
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
