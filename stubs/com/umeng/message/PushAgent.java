// Stand-in for Umeng push (com.umeng.umsdk:push, com.umeng.message.PushAgent): push needs Umeng's servers
// and native code, neither of which this build has, so the agent does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
