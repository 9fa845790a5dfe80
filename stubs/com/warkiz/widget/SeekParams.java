// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served):
// com.warkiz.widget.SeekParams, the state handed to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {
    public float progressFloat;
}
