/*
 * The user picks an entry from a list here, and a copy screen opens for it. Two buttons switch the
 * list between lesson names and fo jing names, and whichever button is disabled marks the list now
 * shown. The item click handler reads that state to open CopyFoHaoActivity with extra "foHao" or
 * CopyFoJingActivity with extra "foJingTitle". foHaoList always holds the list behind the adapter,
 * and ListView positions index into it, so the list and the adapter are replaced together every
 * time.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.util.ChineseConverter;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import io.realm.Realm;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

 /**
    * Lists fo hao or fo jing titles to pick one for copying.
    */
public final class CopyActivity extends BaseActivity {
    
    /**
     * Backing list of the ListView; click positions index into it, so it must match the adapter's
     * contents.
     */
    private List<String> foHaoList;

    private HashMap _$_findViewCache;

    /**
     * Static bridges giving the anonymous listeners access to private members.
     */
    public static final void access$showLessonNames(CopyActivity activity) {
        activity.showLessonNames();
    }

    public static final void access$setFoHaoList$p(CopyActivity activity, List foHaoList) {
        activity.foHaoList = foHaoList;
    }

    public static final List access$getFoHaoList$p(CopyActivity activity) {
        return activity.foHaoList;
    }

    /**
     * Switches to lesson-name mode: the fo hao button is disabled as the mode marker, the fo jing
     * button enabled, and the list refilled from getLessonNames.
     */
    private final void showLessonNames() {
        
        Button foHaoButton = (Button) _$_findCachedViewById(R.id.copy_fo_hao_button);
        foHaoButton.setEnabled(false);
        Button foJingButton = (Button) _$_findCachedViewById(R.id.copy_fo_jing_button);
        foJingButton.setEnabled(true);
        foHaoList = FoJingDataManager.INSTANCE.getLessonNames();
        ListView listView = (ListView) _$_findCachedViewById(R.id.copy_list_view);
        List<String> list = foHaoList;
        listView.setAdapter(new ArrayAdapter(CopyActivity.this, android.R.layout.simple_list_item_1, list));
    }
    
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
    
    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_copy);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.copy_layout);
        changeBackgroundColor(linearLayout);
        // Lesson-name mode is the initial state, set before any listener exists.
        showLessonNames();
        ListView listView = (ListView) _$_findCachedViewById(R.id.copy_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Button foHaoButton = (Button) _$_findCachedViewById(R.id.copy_fo_hao_button);
                // A disabled fo hao button means lesson names are shown, so the entry goes to
                // CopyFoHaoActivity; otherwise it is a fo jing title.
                if (!foHaoButton.isEnabled()) {
                    AnkoInternals.internalStartActivity(CopyActivity.this, CopyFoHaoActivity.class, new Pair[]{new Pair("foHao", CopyActivity.access$getFoHaoList$p(CopyActivity.this).get(i))});
                } else {
                    AnkoInternals.internalStartActivity(CopyActivity.this, CopyFoJingActivity.class, new Pair[]{new Pair("foJingTitle", CopyActivity.access$getFoHaoList$p(CopyActivity.this).get(i))});
                }
            }
        });
        ((Button) _$_findCachedViewById(R.id.copy_fo_hao_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showLessonNames();
            }
        });
        ((Button) _$_findCachedViewById(R.id.copy_fo_jing_button)).setOnClickListener(new View.OnClickListener() {
            // Switches to fo jing mode, loads getFoJingNames, then filters it before showing it.
            @Override
            public final void onClick(View view) {
                Button foHaoButton = (Button) _$_findCachedViewById(R.id.copy_fo_hao_button);
                foHaoButton.setEnabled(true);
                Button foJingButton = (Button) _$_findCachedViewById(R.id.copy_fo_jing_button);
                foJingButton.setEnabled(false);
                foHaoList = FoJingDataManager.INSTANCE.getFoJingNames();
                // The iterator walks the list loaded just above; reassigning foHaoList inside the
                // loop does not change what it iterates over.
                Iterator it = foHaoList.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    ChineseConverter converter = ChineseConverter.INSTANCE;
                    // Each phrase goes through toLocalChinese so it is in the same script as the
                    // names it is tested against.
                    String localChinese = converter.toLocalChinese("（每日更新）");
                    // When a contains test on a name passes, foHaoList is replaced by CollectionsKt.minus(foHaoList,
                    // str); the four phrases are tried in order and at most one replacement
                    // happens per name.
                    if (StringsKt.contains((CharSequence) str, (CharSequence) localChinese, false)) {
                        foHaoList = CollectionsKt.minus(foHaoList, str);
                    } else {
                        ChineseConverter converter2 = ChineseConverter.INSTANCE;
                        String localChinese2 = converter2.toLocalChinese("（系列）");
                        if (StringsKt.contains((CharSequence) str, (CharSequence) localChinese2, false)) {
                            foHaoList = CollectionsKt.minus(foHaoList, str);
                        } else {
                            ChineseConverter converter3 = ChineseConverter.INSTANCE;
                            String localChinese3 = converter3.toLocalChinese("净土十要");
                            if (StringsKt.contains((CharSequence) str, (CharSequence) localChinese3, false)) {
                                foHaoList = CollectionsKt.minus(foHaoList, str);
                            } else {
                                ChineseConverter converter4 = ChineseConverter.INSTANCE;
                                String localChinese4 = converter4.toLocalChinese("大乘无量寿经解");
                                if (StringsKt.contains((CharSequence) str, (CharSequence) localChinese4, false)) {
                                    foHaoList = CollectionsKt.minus(foHaoList, str);
                                }
                            }
                        }
                    }
                }
                // A new adapter is built from the final foHaoList so click positions line up with
                // the filtered list.
                ListView listView = (ListView) _$_findCachedViewById(R.id.copy_list_view);
                listView.setAdapter(new ArrayAdapter(CopyActivity.this, android.R.layout.simple_list_item_1, foHaoList));
            }
        });
    }
    
    @Override
    protected void loadData() {
        // Obtains the default Realm instance without storing it in a field.
        Realm defaultInstance = Realm.getDefaultInstance();
        defaultInstance.close();
    }
    
    @Override
    protected void afterInit() {
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; any other id goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
