// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechUtility): the SDK entry object. Local (offline) engines
// come from iFlytek's separate speech-service app; this checks for that app through the PackageManager.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SpeechUtility {
    /** Package of iFlytek's speech-service app, which holds the local engines. */
    private static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    private static SpeechUtility utility;

    private final Context context;
    private SpeechUtility(Context context) {
        this.context = context;
    }

    /** params is the SDK's "appid=..." string; the stand-in needs no key. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the service app's settings for the given engine ("tts", "asr"); an error code when it is absent. */
    public int openEngineSettings(String engine) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SERVICE_PACKAGE);
        if (intent == null) {
            return ErrorCode.NO_SERVICE_APP;
        }
        intent.putExtra("engine", engine);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return ErrorCode.SUCCESS;
    }
}
