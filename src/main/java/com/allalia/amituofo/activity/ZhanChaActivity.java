/*
 * Shows a drawn fortune text. The divination button calls refreshContent, which hides the tips,
 * sizes the text or hides the image according to orientation and screen size, and sets a newly
 * drawn fortune. The options menu opens the scripture screen with a title extra, restores the tips
 * through showTips, or finishes on Up. Views are read through findCachedView's id cache.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.FortuneDraw;
import com.allalia.amituofo.util.DisplayHelper;

import kotlin.Pair;

import java.util.HashMap;

public final class ZhanChaActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    /**
     * Static entry point used by the click listener; it only forwards to refreshContent.
     */
    public static final void onDivinationClicked(ZhanChaActivity instance) {
        instance.refreshContent();
    }

    /**
     * Undoes what refreshContent hides: it restores the intro lesson text, enlarges it to 22 in
     * landscape, and shows the image and the tips again.
     */
    private void showTips() {
        TextView zhan_cha_textView = (TextView) findCachedView(R.id.zhan_cha_textView);
        zhan_cha_textView.setText(this.getString(R.string.init_lesson_4));
        if (DisplayHelper.INSTANCE.isLandscape()) {
            TextView zhan_cha_text_view = (TextView) findCachedView(R.id.zhan_cha_textView);

            zhan_cha_text_view.setTextSize(22f);
        }

        ImageView di_zang_wang_pu_sa = (ImageView) findCachedView(R.id.di_zang_wang_pu_sa);
        di_zang_wang_pu_sa.setVisibility(View.VISIBLE);

        TextView zhan_cha_tips_text_view = (TextView) findCachedView(R.id.zhan_cha_tips_textView);
        zhan_cha_tips_text_view.setVisibility(View.VISIBLE);
    }

    private void refreshContent() {
        TextView zhan_cha_tips_text_view = (TextView) findCachedView(R.id.zhan_cha_tips_textView);
        zhan_cha_tips_text_view.setVisibility(View.GONE);

        // Three layouts are possible: landscape on a small screen sets size 14, landscape on a
        // large screen sets 22, and portrait keeps the size but hides the image, so a portrait
        // phone shows only the fortune text.
        if (DisplayHelper.INSTANCE.isLandscape() && !DisplayHelper.INSTANCE.isLargeScreen(this)) {
            TextView textView = (TextView) this.findCachedView(R.id.zhan_cha_textView);
            textView.setTextSize(14.0F);
        } else if (DisplayHelper.INSTANCE.isLandscape() && DisplayHelper.INSTANCE.isLargeScreen(this)) {
            TextView textView = (TextView) this.findCachedView(R.id.zhan_cha_textView);
            textView.setTextSize(22.0F);
        } else {
            ImageView diZangImageView = (ImageView) this.findCachedView(R.id.di_zang_wang_pu_sa);
            diZangImageView.setVisibility(View.GONE);
        }

        TextView zhan_cha_text_view = (TextView) findCachedView(R.id.zhan_cha_textView);
        // A new FortuneDraw is created on each click, and its result replaces the text.
        String fortune = new FortuneDraw().drawFortune();

        zhan_cha_text_view.setText(fortune);
    }

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_zhan_cha);
        // Enables the Up arrow only when an action bar exists; pressing it arrives as
        // android.R.id.home below.
        ActionBar actionBar = ZhanChaActivity.this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();

        LinearLayout zhan_cha_layout = (LinearLayout) findCachedView(R.id.zhan_cha_layout);
        changeBackgroundColor(zhan_cha_layout);

        Button button = (Button) findCachedView(R.id.divination_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onDivinationClicked(ZhanChaActivity.this);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_zhan_cha, menu);
        // After inflating, returns the superclass result, so the superclass decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to return true; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.fo_jing_showing:
                // The scripture screen receives its title under the key foJingTitle.
                Pair[] extras = new Pair[]{new Pair("foJingTitle", this.getString(R.string.zhan_cha_jing))};
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, extras);
                break;
            case R.id.ji_dian_tips:
                this.showTips();
                break;
            case android.R.id.home:
                ZhanChaActivity.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Works like the cache in WelcomeActivity: a miss calls findViewById and stores the result
     * under the boxed id.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
