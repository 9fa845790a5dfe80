/*
 * Shows a list of library names taken from string resources and opens NetFoJingActivity for the
 * one tapped. initViews sets the layout and a tap listener. afterInit fills foJingLibList in a
 * fixed order and attaches it to the ListView through an ArrayAdapter. The listener looks up the
 * tapped name by position in foJingLibList and passes it as the "foJingLibName" extra, so the list
 * and the adapter contents must stay the same.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allalia.amituofo.R;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FoJingLibActivity extends BaseActivity {

  /**
   * Names shown in the list, in display order; afterInit fills it.
   */
  private List<String> foJingLibList;

  public static final class Companion {
    private Companion() {
    }
  }

  static {
    new Companion();
  }

  @Override
  protected void initViews(Bundle  paramBundle) {
    setContentView(R.layout.activity_fo_jing_lib);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    initTintManager();
    LinearLayout foJingLibLayout = (LinearLayout) findCachedView(R.id.fo_jing_lib_layout);
    changeBackgroundColor(foJingLibLayout);

    ((ListView) findCachedView(R.id.fo_jing_lib_list_view))
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                // The position indexes foJingLibList directly, which works because the adapter
                // shows this same list.
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(FoJingLibActivity.this, NetFoJingActivity.class, new Pair[]{new Pair("foJingLibName", foJingLibList.get(paramInt))});
              }
            });
  }

  @Override
  protected void afterInit() {
    this.foJingLibList = new ArrayList<>();

    // The order of these calls sets the display order, which differs from the numbering in the
    // resource names.
    this.foJingLibList.add(getString(R.string.netArticles5));
    this.foJingLibList.add(getString(R.string.netArticles1));
    this.foJingLibList.add(getString(R.string.netArticles2));
    this.foJingLibList.add(getString(R.string.netArticles7));
    this.foJingLibList.add(getString(R.string.netArticles3));
    this.foJingLibList.add(getString(R.string.netArticles4));
    this.foJingLibList.add(getString(R.string.netArticles6));

    ListView localListView = (ListView) findCachedView(R.id.fo_jing_lib_list_view);
    // The adapter is built over foJingLibList itself, which keeps positions in the list view
    // matched to indexes in the field.
    localListView.setAdapter(new ArrayAdapter<>(this, 17367043, this.foJingLibList));
  }

  @Override
  protected void loadData() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if (paramMenuItem.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(paramMenuItem);
    }
    finish();
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private HashMap cachedViews;

  // Looks a view up by id once and keeps it for later calls.
  public View findCachedView(int paramId) {
    HashMap viewCache = this.cachedViews;
    // The map is created on first use.
    if (viewCache == null) {
      viewCache = new HashMap();
      this.cachedViews = viewCache;
    }
    // The id is boxed to Integer for the key. A null entry, either never looked up or a missing
    // view, leads to a fresh findViewById.
    View cachedView = (View) viewCache.get(Integer.valueOf(paramId));
    if (cachedView == null) {
      cachedView = findViewById(paramId);
      this.cachedViews.put(Integer.valueOf(paramId), cachedView);
    }
    return cachedView;
  }
}
