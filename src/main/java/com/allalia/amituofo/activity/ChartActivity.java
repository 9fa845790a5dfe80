/*
 * Shows ranked per-name counts in four lists, one per category, for a chosen range: all time,
 * yesterday, this month or this year. Each range button runs a load method that disables its own
 * button, enables the other three and fills the four lists. The all-time path binds Record and
 * Copy rows, already sorted by Realm, directly to adapters. The dated paths put DayStatistic
 * results into the four list fields; mergeStatistics then sums them per name and sorts them, and
 * setupAdapters binds them. Every query uses the one Realm opened in loadData and closed in
 * onDestroy.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.CopyAdapter;
import com.allalia.amituofo.entity.DayStatisticAdapter;
import com.allalia.amituofo.entity.RecordStatisticAdapter;
import com.allalia.amituofo.model.Copy;
import com.allalia.amituofo.model.DayStatistic;
import com.allalia.amituofo.model.Record;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.view.LinearLayoutForListView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final public class ChartActivity extends BaseActivity {

	/**
	 * Set in loadData and closed in onDestroy; every load method queries through it, so it must be
	 * set before any of them runs.
	 */
	private Realm msRealm;
	/**
	 * Adapters from the last setupAdapters call; each dated load replaces all four.
	 */
	private DayStatisticAdapter foHaoAdapter;
	private DayStatisticAdapter foJingAdapter;
	private DayStatisticAdapter foZhouAdapter;
	private DayStatisticAdapter copyAdapter;
	/**
	 * Hold the raw RealmResults between a dated load method and mergeStatistics, which replaces
	 * each with a new ArrayList of per-name totals for setupAdapters to bind.
	 */
	private List<DayStatistic> foHaoList;
	private List<DayStatistic> foJingList;
	private List<DayStatistic> foZhouList;
	private List<DayStatistic> copyList;

	/**
	 * Entry points for the range button listeners; each calls the matching private load method on
	 * the given activity.
	 */
	public static final void showAllCharts(ChartActivity mobActivity) {
		mobActivity.loadAllCharts();
	}

	public static final void showMonthCharts(ChartActivity mobActivity) {
		mobActivity.loadMonthCharts();
	}

	public static final void showYearCharts(ChartActivity mobActivity) {
		mobActivity.loadYearCharts();
	}

	public static final void showYesterdayCharts(ChartActivity mobActivity) {
		mobActivity.loadYesterdayCharts();
	}

	/**
	 * Binds the four lists straight from Record and Copy rows with a count above zero, sorted by
	 * Realm from highest count down; this path skips mergeStatistics and leaves the list fields
	 * untouched.
	 */
	private void loadAllCharts() {
		// Exactly one range button is disabled at a time, the one whose range is on screen.
		final Button mobAllChartButton = (Button) findCachedView(R.id.all_chart_button);
		mobAllChartButton.setEnabled(false);
		Button mobYesterdayChartButton = (Button) findCachedView(R.id.yesterday_chart_button);
		mobYesterdayChartButton.setEnabled(true);
		Button mobMonthChartButton = (Button) findCachedView(R.id.month_chart_button);
		mobMonthChartButton.setEnabled(true);
		Button mobYearChartButton = (Button) findCachedView(R.id.year_chart_button);
		mobYearChartButton.setEnabled(true);

		// Record types 0, 2 and 1 feed the fo hao, fo zhou and fo jing lists; the Copy query below
		// has no type filter.
		RealmQuery<Record> foHaoQuery = msRealm.where(Record.class);
		foHaoQuery.equalTo("type", (Integer) 0);
		foHaoQuery.greaterThan("count", 0);
		RealmResults<Record> foHaoRecords = foHaoQuery.findAll().sort("count", Sort.DESCENDING);
		RealmQuery<Record> foZhouQuery = msRealm.where(Record.class);
		foZhouQuery.equalTo("type", (Integer) 2);
		foZhouQuery.greaterThan("count", 0);
		RealmResults<Record> foZhouRecords = foZhouQuery.findAll().sort("count", Sort.DESCENDING);
		RealmQuery<Record> foJingQuery = msRealm.where(Record.class);
		foJingQuery.equalTo("type", (Integer) 1);
		foJingQuery.greaterThan("count", 0);
		RealmResults<Record> foJingRecords = foJingQuery.findAll().sort("count", Sort.DESCENDING);
		RealmQuery<Copy> copyQuery = msRealm.where(Copy.class);
		copyQuery.greaterThan("count", 0);
		RealmResults<Copy> copies = copyQuery.findAll().sort("count", Sort.DESCENDING);
		// Each list view is emptied before its new adapter is set, so it starts with no child
		// views from the previous range.
		RecordStatisticAdapter foHaoRecordAdapter = new RecordStatisticAdapter(this, R.layout.day_statistic_item, foHaoRecords);
		((LinearLayoutForListView) findCachedView(R.id.fo_hao_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_hao_statistic_list_view)).setAdapter(foHaoRecordAdapter);
		RecordStatisticAdapter foJingRecordAdapter = new RecordStatisticAdapter(this, R.layout.day_statistic_item, foJingRecords);
		((LinearLayoutForListView) findCachedView(R.id.fo_jing_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_jing_statistic_list_view)).setAdapter(foJingRecordAdapter);
		RecordStatisticAdapter foZhouRecordAdapter = new RecordStatisticAdapter(this, R.layout.day_statistic_item, foZhouRecords);
		((LinearLayoutForListView) findCachedView(R.id.fo_zhou_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_zhou_statistic_list_view)).setAdapter(foZhouRecordAdapter);
		CopyAdapter copyRecordAdapter = new CopyAdapter(this, R.layout.day_statistic_item, copies);
		((LinearLayoutForListView) findCachedView(R.id.copy_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.copy_statistic_list_view)).setAdapter(copyRecordAdapter);
	}

	/**
	 * Loads DayStatistic rows of types 0 to 3 whose count is above zero and whose createTime lies
	 * from the month start to now, then merges them per name.
	 */
	private void loadMonthCharts() {
		Button allChartButton = (Button) findCachedView(R.id.all_chart_button);
		allChartButton.setEnabled(true);
		Button yesterdayChartButton = (Button) findCachedView(R.id.yesterday_chart_button);
		yesterdayChartButton.setEnabled(true);
		Button monthChartButton = (Button) findCachedView(R.id.month_chart_button);
		monthChartButton.setEnabled(false);
		Button yearChartButton = (Button) findCachedView(R.id.year_chart_button);
		yearChartButton.setEnabled(true);
		RealmQuery<DayStatistic> foHaoQuery = msRealm.where(DayStatistic.class);
		foHaoQuery.equalTo("type", (Integer) 0);
		Date foHaoStart = DateHelper.Companion.firstDayOfMonth();
		Date date = new Date();
		// If firstDayOfMonth returns null, the lower bound falls back to date, taken just before
		// the upper bound's new Date(), so the range covers only the moment between those two
		// calls.
		foHaoQuery.greaterThanOrEqualTo("createTime", foHaoStart != null ? foHaoStart : date);
		// Both bounds are inclusive, so a row stamped exactly at the month start is counted.
		foHaoQuery.lessThanOrEqualTo("createTime", new Date());
		foHaoQuery.greaterThan("count", 0);
		RealmResults<DayStatistic> foHaoResults = foHaoQuery.findAll();
		foHaoList = foHaoResults;
		RealmQuery<DayStatistic> foJingQuery = msRealm.where(DayStatistic.class);
		foJingQuery.equalTo("type", (Integer) 1);
		Date foJingStart = DateHelper.Companion.firstDayOfMonth();
		Date date1 = new Date();
		foJingQuery.greaterThanOrEqualTo("createTime", foJingStart != null ? foJingStart : date1);
		foJingQuery.lessThanOrEqualTo("createTime", new Date());
		foJingQuery.greaterThan("count", 0);
		RealmResults<DayStatistic> foJingResults = foJingQuery.findAll();
		foJingList = foJingResults;
		RealmQuery<DayStatistic> foZhouQuery = msRealm.where(DayStatistic.class);
		foZhouQuery.equalTo("type", (Integer) 2);
		Date foZhouStart = DateHelper.Companion.firstDayOfMonth();
		Date date2 = new Date();
		foZhouQuery.greaterThanOrEqualTo("createTime", foZhouStart != null ? foZhouStart : date2);
		foZhouQuery.lessThanOrEqualTo("createTime", new Date());
		foZhouQuery.greaterThan("count", 0);
		RealmResults<DayStatistic> foZhouResults = foZhouQuery.findAll();
		foZhouList = foZhouResults;
		RealmQuery<DayStatistic> copyQuery = msRealm.where(DayStatistic.class);
		copyQuery.equalTo("type", (Integer) 3);
		Date copyStart = DateHelper.Companion.firstDayOfMonth();
		Date date3 = new Date();
		copyQuery.greaterThanOrEqualTo("createTime", copyStart != null ? copyStart : date3);
		copyQuery.lessThanOrEqualTo("createTime", new Date());
		copyQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> copyResults = copyQuery.findAll();
		this.copyList = copyResults;

		mergeStatistics();
	}

	/**
	 * Works like the month load, but the createTime range starts at currentYearStart, which each
	 * query asks for again.
	 */
	private void loadYearCharts() {
		Button allChartButton = (Button) findCachedView(R.id.all_chart_button);
		allChartButton.setEnabled(true);
		Button yesterdayChartButton = (Button) findCachedView(R.id.yesterday_chart_button);
		yesterdayChartButton.setEnabled(true);
		Button monthChartButton = (Button) findCachedView(R.id.month_chart_button);
		monthChartButton.setEnabled(true);
		Button yearChartButton = (Button) findCachedView(R.id.year_chart_button);
		yearChartButton.setEnabled(false);
		RealmQuery<DayStatistic> foHaoQuery = msRealm.where(DayStatistic.class);
		foHaoQuery.equalTo("type", (Integer) 0);
		foHaoQuery.greaterThanOrEqualTo("createTime", DateHelper.Companion.currentYearStart());
		foHaoQuery.lessThanOrEqualTo("createTime", new Date());
		foHaoQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> foHaoResults = foHaoQuery.findAll();
		this.foHaoList = foHaoResults;
		RealmQuery<DayStatistic> foJingQuery = msRealm.where(DayStatistic.class);
		foJingQuery.equalTo("type", (Integer) 1);
		foJingQuery.greaterThanOrEqualTo("createTime", DateHelper.Companion.currentYearStart());
		foJingQuery.lessThanOrEqualTo("createTime", new Date());
		foJingQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> foJingResults = foJingQuery.findAll();
		this.foJingList = foJingResults;
		RealmQuery<DayStatistic> foZhouQuery = msRealm.where(DayStatistic.class);
		foZhouQuery.equalTo("type", (Integer) 2);
		foZhouQuery.greaterThanOrEqualTo("createTime", DateHelper.Companion.currentYearStart());
		foZhouQuery.lessThanOrEqualTo("createTime", new Date());
		foZhouQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> foZhouResults = foZhouQuery.findAll();
		this.foZhouList = foZhouResults;
		RealmQuery<DayStatistic> copyQuery = msRealm.where(DayStatistic.class);
		copyQuery.equalTo("type", (Integer) 3);
		copyQuery.greaterThanOrEqualTo("createTime", DateHelper.Companion.currentYearStart());
		copyQuery.lessThanOrEqualTo("createTime", new Date());
		copyQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> copyResults = copyQuery.findAll();
		this.copyList = copyResults;

		mergeStatistics();
	}

	/**
	 * Matches rows whose statisticDate equals DateHelper's yesterday value rather than a
	 * createTime range. The Realm sort does not decide the shown order, because mergeStatistics
	 * regroups the rows through a HashMap and sorts them again.
	 */
	private void loadYesterdayCharts() {
		Button allChartButton = (Button) findCachedView(R.id.all_chart_button);
		allChartButton.setEnabled(true);
		Button yesterdayChartButton = (Button) findCachedView(R.id.yesterday_chart_button);
		yesterdayChartButton.setEnabled(false);
		Button monthChartButton = (Button) findCachedView(R.id.month_chart_button);
		monthChartButton.setEnabled(true);
		Button yearChartButton = (Button) findCachedView(R.id.year_chart_button);
		yearChartButton.setEnabled(true);
		RealmQuery<DayStatistic> foHaoQuery = msRealm.where(DayStatistic.class);
		foHaoQuery.equalTo("type", (Integer) 0);
		foHaoQuery.equalTo("statisticDate", DateHelper.Companion.yesterday());
		foHaoQuery.greaterThan("count", 0);
		RealmResults<DayStatistic> foHaoResults = foHaoQuery.findAll().sort("count", Sort.DESCENDING);
		this.foHaoList = foHaoResults;
		RealmQuery<DayStatistic> foZhouQuery = msRealm.where(DayStatistic.class);
		foZhouQuery.equalTo("type", (Integer) 2);
		foZhouQuery.equalTo("statisticDate", DateHelper.Companion.yesterday());
		foZhouQuery.greaterThan("count", 0);
		RealmResults<DayStatistic> foZhouResults = foZhouQuery.findAll().sort("count", Sort.DESCENDING);
		this.foZhouList = foZhouResults;
		RealmQuery<DayStatistic> foJingQuery = msRealm.where(DayStatistic.class);
		foJingQuery.equalTo("type", (Integer) 1);
		foJingQuery.equalTo("statisticDate", DateHelper.Companion.yesterday());
		foJingQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> foJingResults = foJingQuery.findAll().sort("count", Sort.DESCENDING);
		this.foJingList = foJingResults;
		RealmQuery<DayStatistic> copyQuery = msRealm.where(DayStatistic.class);
		copyQuery.equalTo("type", (Integer) 3);
		copyQuery.equalTo("statisticDate", DateHelper.Companion.yesterday());
		copyQuery.greaterThan("count", 0);

		RealmResults<DayStatistic> copyResults = copyQuery.findAll().sort("count", Sort.DESCENDING);
		this.copyList = copyResults;

		mergeStatistics();
	}

	/**
	 * Wraps each merged list in a new DayStatisticAdapter and binds it to its list view; it reads
	 * the list fields, so it must run after mergeStatistics has replaced them.
	 */
	private void setupAdapters() {
		this.foHaoAdapter = new DayStatisticAdapter(this, R.layout.day_statistic_item, this.foHaoList);
		((LinearLayoutForListView) findCachedView(R.id.fo_hao_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_hao_statistic_list_view)).setAdapter(foHaoAdapter);
		foJingAdapter = new DayStatisticAdapter(this, R.layout.day_statistic_item, foJingList);
		((LinearLayoutForListView) findCachedView(R.id.fo_jing_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_jing_statistic_list_view)).setAdapter(foJingAdapter);
		foZhouAdapter = new DayStatisticAdapter(this, R.layout.day_statistic_item, foZhouList);
		((LinearLayoutForListView) findCachedView(R.id.fo_zhou_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.fo_zhou_statistic_list_view)).setAdapter(foZhouAdapter);
		copyAdapter = new DayStatisticAdapter(this, R.layout.day_statistic_item, copyList);
		((LinearLayoutForListView) findCachedView(R.id.copy_statistic_list_view)).removeAllViews();
		((LinearLayoutForListView) findCachedView(R.id.copy_statistic_list_view)).setAdapter(copyAdapter);
	}

	// Sums the counts of each list per name, then sorts every list by count, highest first.
	private void mergeStatistics() {
		// Example: rows (A, 3), (B, 2), (A, 5) give the map A=8, B=2 and the list [A 8, B 2].
		// Names with equal totals keep the HashMap's iteration order, which is not fixed.
		Map<String, Integer> foHaoMap = new HashMap<String, Integer>();

		for (DayStatistic e : foHaoList) {
			// A row with a null name stops the merge with a NullPointerException; lists merged
			// before it keep their new values and setupAdapters is never reached.
			if (e.getName() == null) {
				throw new NullPointerException();
			}
			if (foHaoMap.get(e.getName()) == null) {
				foHaoMap.put(e.getName(), e.getCount());
			}
			else {
				foHaoMap.put(e.getName(), e.getCount() + foHaoMap.get(e.getName()));
			}
		}

		// The field now points to a plain ArrayList sized to the number of distinct names instead
		// of the RealmResults.
		foHaoList = new ArrayList<DayStatistic>(foHaoMap.size());

		for (Map.Entry<String, Integer> entry : foHaoMap.entrySet()) {
			// Merged rows are new objects that carry only a name and a total; their other fields
			// keep DayStatistic's defaults.
			DayStatistic mos = new DayStatistic();
			mos.setName(entry.getKey());
			mos.setCount(entry.getValue());

			foHaoList.add(mos);
		}

		Collections.sort(foHaoList, FoHaoCountComparator.INSTANCE);

		// The three blocks below repeat the same sum, rebuild and sort for the fo jing, fo zhou
		// and copy lists.
		Map<String, Integer> foJingMap = new HashMap<String, Integer>();

		for (DayStatistic e : foJingList) {
			if (e.getName() == null) {
				throw new NullPointerException();
			}
			if (foJingMap.get(e.getName()) == null) {
				foJingMap.put(e.getName(), e.getCount());
			}
			else {
				foJingMap.put(e.getName(), e.getCount() + foJingMap.get(e.getName()));
			}
		}

		foJingList = new ArrayList<DayStatistic>(foJingMap.size());

		for (Map.Entry<String, Integer> entry : foJingMap.entrySet()) {
			DayStatistic mos = new DayStatistic();
			mos.setName(entry.getKey());
			mos.setCount(entry.getValue());

			foJingList.add(mos);
		}

		Collections.sort(foJingList, FoJingCountComparator.INSTANCE);

		Map<String, Integer> foZhouMap = new HashMap<String, Integer>();

		for (DayStatistic e : foZhouList) {
			if (e.getName() == null) {
				throw new NullPointerException();
			}
			if (foZhouMap.get(e.getName()) == null) {
				foZhouMap.put(e.getName(), e.getCount());
			}
			else {
				foZhouMap.put(e.getName(), e.getCount() + foZhouMap.get(e.getName()));
			}
		}

		foZhouList = new ArrayList<DayStatistic>(foZhouMap.size());

		for (Map.Entry<String, Integer> entry : foZhouMap.entrySet()) {
			DayStatistic mos = new DayStatistic();
			mos.setName(entry.getKey());
			mos.setCount(entry.getValue());

			foZhouList.add(mos);
		}

		Collections.sort(foZhouList, FoZhouCountComparator.INSTANCE);

		Map<String, Integer> copyMap = new HashMap<String, Integer>();

		for (DayStatistic e : copyList) {
			if (e.getName() == null) {
				throw new NullPointerException();
			}
			if (copyMap.get(e.getName()) == null) {
				copyMap.put(e.getName(), e.getCount());
			}
			else {
				copyMap.put(e.getName(), e.getCount() + copyMap.get(e.getName()));
			}
		}

		copyList = new ArrayList<DayStatistic>(copyMap.size());

		// The prefix is removed only after summing, so a key with it and one without it stay
		// separate and can give two rows with the same shown name.
		for (Map.Entry<String, Integer> entry : copyMap.entrySet()) {
			DayStatistic mos = new DayStatistic();
			// Copy statistics carry a name prefix that is not shown
			mos.setName(entry.getKey().replace("抄写：", ""));
			mos.setCount(entry.getValue());

			copyList.add(mos);
		}

		Collections.sort(copyList, CopyCountComparator.INSTANCE);

		// Binding waits until all four lists have been rebuilt.
		setupAdapters();
	}

	@Override
	protected void afterInit() {
		// The screen opens on the all-time charts, which needs msRealm already set by loadData.
		loadAllCharts();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chart);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// The up arrow shown here is handled in onOptionsItemSelected by finishing the
			// activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		initTintManager();
		ChartActivity mobActivity = this;

		ScrollView chartLayout = (ScrollView) findCachedView(R.id.chart_layout);
		mobActivity.changeBackgroundColor(chartLayout);

		Button allChartButton = (Button) findCachedView(R.id.all_chart_button);
		// Each listener goes through the static show method for its range, passing this activity.
		allChartButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				showAllCharts(ChartActivity.this);
			}
		});

		Button yesterdayChartButton = (Button) findCachedView(R.id.yesterday_chart_button);
		yesterdayChartButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				showYesterdayCharts(ChartActivity.this);
			}
		});

		Button monthChartButton = (Button) findCachedView(R.id.month_chart_button);
		monthChartButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				showMonthCharts(ChartActivity.this);
			}
		});

		Button yearChartButton = (Button) findCachedView(R.id.year_chart_button);
		yearChartButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				showYearCharts(ChartActivity.this);
			}
		});
	}

	/**
	 * Maps view ids to views found once by findViewById, so the repeated lookups in the load
	 * methods skip the view tree search.
	 */
	private HashMap viewCache;

	public View findCachedView(int id) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}

		// A null from findViewById is stored too, but the null check below makes the next call for
		// that id search again.
		View view = (View) viewCache.get(id);

		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}

		return view;
	}

	@Override
	protected void loadData() {
		// Opens the default Realm that all queries in this activity share.
		Realm realm = Realm.getDefaultInstance();

		msRealm = realm;

		// One-time pass over all day statistics, then remember that it was done
		if (!AppPreferences.INSTANCE.isFixDayStatisticData()) {
			RealmQuery<DayStatistic> query = msRealm.where(DayStatistic.class);

			for (DayStatistic statistic : query.findAll()) {
				statistic.getType();
			}

			AppPreferences.INSTANCE.setFixDayStatisticData(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the Realm opened in loadData; Realm does not allow results read from it to be
		// used after this.
		msRealm.close();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The home item is the up arrow enabled in initViews; pressing it closes this screen.
			case android.R.id.home:
				finish();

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

	public ChartActivity() {
	}

	public static final class Companion {

		private Companion() {
		}
	}

	static {
		new ChartActivity.Companion();
	}
}
