// Stand-in for BottomBarLayout (com.github.chaychan:BottomBarLayout, not served):
// com.chaychan.library.BottomBarLayout, a row of BottomBarItem tabs. With a ViewPager set it follows the
// pager (page change selects the tab) and a tab click turns the pager; the listener hears each selection.
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private ViewPager viewPager;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;

    /** Inflated from a layout. */
    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof BottomBarItem) {
            child.setOnClickListener(v -> onItemClick(items().indexOf(v)));
            ((BottomBarItem) child).setStatus(items().indexOf(child) == currentItem);
        }
    }

    /**
     * This stub does not check the pager's page count against the number of tabs, whereas the
     * library throws IllegalArgumentException when they differ.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentItem = viewPager.getCurrentItem();
        updateTabState(currentItem);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCurrentItem(int currentItem) {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentItem, false);
        } else {
            select(currentItem);
        }
    }

    public BottomBarItem getBottomItem(int position) {
        return items().get(position);
    }

    public void showNotify(int position) {
        getBottomItem(position).showNotify();
    }

    public void hideNotify(int position) {
        getBottomItem(position).hideNotify();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        if (viewPager == null || position == currentItem) {
            // A click on the selected tab is reported again, as the library does.
            select(position);
        } else {
            viewPager.setCurrentItem(position, false);
        }
    }

    private void select(int position) {
        if (position < 0 || position >= items().size()) {
            return;
        }
        int previous = currentItem;
        updateTabState(position);
        currentItem = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getBottomItem(position), previous, position);
        }
    }

    private void updateTabState(int position) {
        List<BottomBarItem> items = items();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setStatus(i == position);
        }
    }

    private List<BottomBarItem> items() {
        List<BottomBarItem> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarItem) {
                items.add((BottomBarItem) getChildAt(i));
            }
        }
        return items;
    }
}
