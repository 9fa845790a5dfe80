// Stand-in for BottomBarLayout (com.github.chaychan:BottomBarLayout, not served): com.chaychan.library.BottomBarItem,
// one tab of the bottom bar: an icon over its text, with a notify dot. Layout attributes read (app
// namespace, by name): itemText, iconNormal, iconSelected, textColorNormal, textColorSelected.
package com.chaychan.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only the five attributes named above are read, and the icon is a fixed 24dp square with 12sp
 * text, whereas the library also takes icon size and text size from further item attributes, which
 * this stub ignores.
 */
public class BottomBarItem extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final TextView notifyView;
    private Drawable iconNormal;
    private Drawable iconSelected;
    private int textColorNormal = Color.parseColor("#515151");
    private int textColorSelected = Color.parseColor("#d81e06");

    /** Inflated from a layout. */
    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        CharSequence text = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int res = attrs.getAttributeResourceValue(i, 0);
            if ("itemText".equals(name)) {
                text = res != 0 ? context.getText(res) : attrs.getAttributeValue(i);
            } else if ("iconNormal".equals(name) && res != 0) {
                iconNormal = context.getDrawable(res);
            } else if ("iconSelected".equals(name) && res != 0) {
                iconSelected = context.getDrawable(res);
            } else if ("textColorNormal".equals(name)) {
                textColorNormal = res != 0 ? context.getColor(res) : attrs.getAttributeIntValue(i, textColorNormal);
            } else if ("textColorSelected".equals(name)) {
                textColorSelected = res != 0 ? context.getColor(res) : attrs.getAttributeIntValue(i, textColorSelected);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        FrameLayout iconBox = new FrameLayout(context);
        imageView = new ImageView(context);
        int iconSize = (int) (24 * density);
        iconBox.addView(imageView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        notifyView = new TextView(context);
        notifyView.setText("•");
        notifyView.setTextColor(Color.RED);
        notifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        notifyView.setVisibility(GONE);
        iconBox.addView(notifyView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(iconBox, new LayoutParams((int) (36 * density), LayoutParams.WRAP_CONTENT));
        if (iconNormal == null && iconSelected == null) {
            iconBox.setVisibility(GONE);
            // Without an icon the dot goes after the text.
            iconBox.removeView(notifyView);
        }
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        if (iconBox.getVisibility() == GONE) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            row.addView(textView);
            row.addView(notifyView);
            addView(row);
        } else {
            addView(textView);
        }
        setStatus(false);
    }

    /** Shows the item as selected (selected icon and text colour) or not. */
    public void setStatus(boolean isSelected) {
        Drawable icon = isSelected && iconSelected != null ? iconSelected : iconNormal;
        imageView.setImageDrawable(icon);
        textView.setTextColor(isSelected ? textColorSelected : textColorNormal);
    }

    /** Shows the notify dot. */
    public void showNotify() {
        notifyView.setVisibility(VISIBLE);
    }

    public void hideNotify() {
        notifyView.setVisibility(GONE);
    }
}
