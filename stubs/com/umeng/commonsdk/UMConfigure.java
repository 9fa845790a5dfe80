// Stand-in for Umeng's common SDK (com.umeng.umsdk:common, com.umeng.commonsdk.UMConfigure): the SDK only
// sets up reporting to Umeng's servers, which this build does not reach, so init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
