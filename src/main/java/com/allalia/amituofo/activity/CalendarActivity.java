/*
 * A practice calendar is shown here, one month per ViewPager page, with the year in the action bar
 * title. The year and starting month come from AppConfig's remark when it is set, otherwise from
 * the current date. Choosing a date in the picker stores it as the remark and restarts this
 * activity, so initViews runs again and reads the new value. loadData captures a Calendar whose
 * date seeds the picker, and the menu can open a scripture screen, go back to today or open
 * the picker.
 */
package com.allalia.amituofo.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.calendar.MonthPagerAdapter;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.StringUtils;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Calendar;
import java.util.HashMap;

/*
修行日历，按月分页显示
*/
public final class CalendarActivity extends BaseActivity {


    /**
     * Set in loadData; showDatePicker reads its fields to choose the date the picker opens
     * on.
     */
    private Calendar calendar;

    /**
     * Opens a date picker whose choice replaces the remark and reloads this screen.
     */
    private final void showDatePicker() {


        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker picker, int     year, int     month, int dayOfMonth) {
                // DatePicker months count from 0, hence month + 1: index 2 is stored as 3. The
                // joined string is passed through padDateParts before it becomes the remark.
                AppConfig.INSTANCE.setRemark(DateHelper.instance.padDateParts(String.valueOf(year) + "-" + (month+1) + "-" + dayOfMonth, "-"));
                // Finishing first and starting a new instance makes initViews read the new remark;
                // the current instance would not re-read it.
                CalendarActivity.this.finish();
                AnkoInternals.internalStartActivity(CalendarActivity.this, CalendarActivity.class, new Pair[0]);
            }
        };

    Calendar calendar2 = calendar;
        int year = calendar2.get(1);
        Calendar calendar3 = calendar;
        int month = calendar3.get(2);
        Calendar calendar4 = calendar;
        new DatePickerDialog(this, onDateSetListener, year, month, calendar4.get(5)).show();
    }

    /**
     * Same lazy id-to-view cache as the other activities; a null result is looked up again on each
     * call.
     */
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        View view = (View) viewCache.get(Integer.valueOf(resId));
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    /**
     * Created on the first findCachedView call.
     */
    private HashMap viewCache;

    @Override
    protected void initViews(Bundle bundle) {

        setContentView(R.layout.activity_calendar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Defaults to the current year and is replaced by the remark's year when a remark is set,
        // so the title follows the chosen date.
        String yearText = DateHelper.instance.currentYearString();
        if (StringUtils.isNotEmpty(AppConfig.INSTANCE.getRemark())) {
            yearText = String.valueOf(DateHelper.instance.getYear(AppConfig.INSTANCE.getRemark()));
        }
        ChineseConverter converter = ChineseConverter.INSTANCE;
        String str3 = "修行日历 ";
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(converter.toLocalChinese(str3 + yearText));
        }
        initTintManager();
        LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.ll_calendar);
        changeBackgroundColor(linearLayout);
        PagerTabStrip pts = (PagerTabStrip) findCachedView(R.id.pts_calendar);
        pts.setTextSize(2, 17.0f);
        pts.setTextColor(ViewCompat.MEASURED_STATE_MASK);


        TextView tvCalendar = (TextView) findCachedView(R.id.tv_calendar);
        // Tapping the text shows that same text as a long toast.
        tvCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CalendarActivity activity = CalendarActivity.this;
                TextView textView2 = (TextView) activity.findCachedView(R.id.tv_calendar);
                Toast toast = Toast.makeText(activity, textView2.getText().toString(), Toast.LENGTH_LONG);
                toast.show();
            }
        });

        ViewPager vpCalendar = (ViewPager) findCachedView(R.id.vp_calendar);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        vpCalendar.setAdapter(new MonthPagerAdapter(supportFragmentManager));
        ViewPager vpCalendar2 = (ViewPager) findCachedView(R.id.vp_calendar);
        // getCurrentMonth() - 1 is used as the page index, so a value of 1 opens page 0.
        vpCalendar2.setCurrentItem(DateHelper.instance.getCurrentMonth() - 1);
        boolean remarkExists = StringUtils.isNotEmpty(AppConfig.INSTANCE.getRemark());
        // With a remark set this overrides the page chosen above, using getMonth(remark) directly
        // with no 1 subtracted.
        if (remarkExists) {
            ViewPager vpCalendar3 = (ViewPager) findCachedView(R.id.vp_calendar);
            vpCalendar3.setCurrentItem(DateHelper.instance.getMonth(AppConfig.INSTANCE.getRemark()));
        }
    }

    @Override
    protected void loadData() {
        // Captures the time of loading; the picker starts from this date, not from the remark.
        Calendar instance = Calendar.getInstance();
        calendar = instance;
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates calendar_menu; the item ids it supplies are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Besides home, three item ids are handled: one opens DisplayFoJingActivity with
        // the fo_jing string as "foJingTitle", one goes back to today, one opens the date
        // picker.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_jie_yin_tips:
          AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, new Pair[]{new Pair("foJingTitle", getString(R.string.fo_jing))});

                return true;
            case R.id.action_goto_today:
                AppConfig.INSTANCE.setRemark("");
                finish();
                AnkoInternals.internalStartActivity(this, CalendarActivity.class, new Pair[0]);
                return true;
            case R.id.action_select_date:
                showDatePicker();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
