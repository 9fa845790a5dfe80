// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served):
// com.warkiz.widget.OnSeekChangeListener.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
