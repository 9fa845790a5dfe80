/*
 * Shows a fixed code-image screen whose title and image depend on the "param" intent extra, plus
 * an up button and a menu action that opens DisplayFoJingActivity. The initViews hook inflates the
 * layout, tints the background, then picks a branch; loadData and afterInit do nothing. Views are
 * fetched through _$_findCachedViewById, which keeps a per-instance id-to-view map.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allalia.amituofo.R;
import com.allalia.amituofo.util.ChineseConverter;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ShowCodeActivity extends BaseActivity {
    /**
     * Lazily created map from view id to view, filled by _$_findCachedViewById so repeated lookups
     * skip findViewById.
     */
    private HashMap _$_findViewCache;

    static {
        // The Companion holds no state, so creating it here only allocates an instance.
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
        setContentView(R.layout.activity_show_code);
        ActionBar h = getSupportActionBar();
        if (h != null) {
            h.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        // The layout root is looked up so changeBackgroundColor can recolor it; the not-null check
        // throws if the id is absent from the layout.
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.show_code_layout);
        Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "show_code_layout");
        changeBackgroundColor(linearLayout);
        // Any other or missing "param" value keeps the layout's default title and image; areEqual
        // treats a null extra as unequal to both strings.
        if (Intrinsics.areEqual((Object) getIntent().getStringExtra("param"), (Object) "yinGuangFaShi")) {
            ActionBar h2 = getSupportActionBar();
            if (h2 != null) {
                h2.setTitle(getString(R.string.show_code_yin_guang_title));
            }
        } else if (Intrinsics.areEqual((Object) getIntent().getStringExtra("param"), (Object) "authorWeiXin")) {
            ActionBar h3 = getSupportActionBar();
            if (h3 != null) {
                // Only this branch swaps the image, and its fixed title text goes through
                // toLocalChinese before display.
                h3.setTitle(ChineseConverter.INSTANCE.toLocalChinese("\u4f5c\u8005\u5fae\u4fe1"));
            }
            ((ImageView) _$_findCachedViewById(R.id.author_weixin_image_view)).setImageResource(R.mipmap.author_weixin_code);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        getMenuInflater().inflate(R.menu.activity_show_code, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // Case order does not matter in a switch, so the default placed before the last case still
        // handles only unmatched ids.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
            // This menu entry opens the reader with the one_letter string resource as its title.
            case R.id.action_one_begins_with /* R.id.action_show_one_letter */:
                String string = getString(R.string.one_letter);
                Intrinsics.checkExpressionValueIsNotNull((Object) string, "getString(R.string.one_letter)");
                openFoJing(string);
                return true;
        }
    }

    /**
     * Starts DisplayFoJingActivity with the given text as the "foJingTitle" extra.
     */
    private final void openFoJing(String str) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, new Pair[]{new Pair("foJingTitle", str)});
    }

    /**
     * A null result from findViewById is stored too, but because get returns null for it, the next
     * call looks it up again.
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

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
