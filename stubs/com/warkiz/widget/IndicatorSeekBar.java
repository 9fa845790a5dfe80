// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served):
// com.warkiz.widget.IndicatorSeekBar, a seek bar with a float progress and a text indicator over the
// thumb. Layout attributes read (app namespace, by name): isb_min, isb_max, isb_progress and
// isb_progress_value_float (false, the default: dragging moves in whole steps).
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private static final String PROGRESS_PLACEHOLDER = "${PROGRESS}";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float progress;
    private boolean floatProgress;
    private String indicatorTextFormat;
    private OnSeekChangeListener seekChangeListener;

    /** Inflated from a layout. */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("isb_min".equals(name)) {
                min = attrs.getAttributeFloatValue(i, min);
            } else if ("isb_max".equals(name)) {
                max = attrs.getAttributeFloatValue(i, max);
            } else if ("isb_progress".equals(name)) {
                progress = attrs.getAttributeFloatValue(i, progress);
            } else if ("isb_progress_value_float".equals(name)) {
                floatProgress = attrs.getAttributeBooleanValue(i, false);
            }
        }
        progress = clamp(progress);
    }

    public float getProgress() {
        return progress;
    }

    /** Sets the progress (kept within min..max); a change is reported to the listener. */
    public void setProgress(float progress) {
        float value = clamp(progress);
        if (value != this.progress) {
            this.progress = value;
            notifySeeking();
        }
        invalidate();
    }

    public String getIndicatorTextFormat() {
        return indicatorTextFormat;
    }

    /** Format of the indicator text, "${PROGRESS}" standing for the progress. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public OnSeekChangeListener getOnSeekChangeListener() {
        return seekChangeListener;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = trackLeft();
        float right = trackRight();
        float y = getHeight() - getPaddingBottom() - 10 * density;
        float thumbX = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        // Colours and sizes are fixed here, whereas the library takes track, thumb and indicator
        // colours and sizes from layout attributes.
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawLine(left, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, 7 * density, paint);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(indicatorText(), thumbX, y - 12 * density, paint);
    }

    private String indicatorText() {
        String value = progress == Math.round(progress) ? String.valueOf(Math.round(progress)) : String.valueOf(progress);
        return indicatorTextFormat == null ? value : indicatorTextFormat.replace(PROGRESS_PLACEHOLDER, value);
    }

    private float trackLeft() {
        return getPaddingLeft() + 10 * getResources().getDisplayMetrics().density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 10 * getResources().getDisplayMetrics().density;
    }

    private void seekTo(float x) {
        float left = trackLeft();
        float right = trackRight();
        float fraction = right > left ? (x - left) / (right - left) : 0;
        float value = clamp(min + (max - min) * fraction);
        if (!floatProgress) {
            value = clamp(Math.round(value));
        }
        if (value != progress) {
            progress = value;
            notifySeeking();
            invalidate();
        }
    }

    private void notifySeeking() {
        if (seekChangeListener != null) {
            // Only progressFloat is filled in, whereas the library's SeekParams also carries the
            // seek bar, the int progress and whether the change came from the user.
            SeekParams params = new SeekParams();
            params.progressFloat = progress;
            seekChangeListener.onSeeking(params);
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }
}
