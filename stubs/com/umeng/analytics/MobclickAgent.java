// Stand-in for Umeng analytics (com.umeng.umsdk:common, com.umeng.analytics.MobclickAgent): page statistics
// go to Umeng's servers, which this build does not reach, so the calls record nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
