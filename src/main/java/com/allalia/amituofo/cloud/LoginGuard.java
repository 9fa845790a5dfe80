/*
 * Decides whether a user counts as logged in and, when not, shows a message and opens the login
 * screen. checkLogin looks first at the user id held in AppConfig and otherwise falls back to the
 * saved login state in AppPreferences, copying the saved login name into AppConfig so later checks
 * succeed at the first step.
 */
package com.allalia.amituofo.cloud;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.activity.LoginActivity;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.util.AppConfig;

/**
 * 检测是否登录
 */
public final class LoginGuard {
    public static final LoginGuard INSTANCE = new LoginGuard();


    private LoginGuard() {

    }


    public final void showLoginPrompt() {
        Toast toast = Toast.makeText(MyApplication.Companion.getAppContext(), R.string.shar_zone_resource_not_create,
                Toast.LENGTH_SHORT);
        toast.show();
        Intent intent = new Intent(MyApplication.Companion.getAppContext(), LoginActivity.class);
        intent.putExtra("fromPage", 0);
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.Companion.getAppContext().startActivity(intent);
    }

    public final boolean checkLogin() {
        if (!TextUtils.isEmpty(AppConfig.INSTANCE.getUserId())) {
            return true;
        }

        boolean isLoginUser2 = AppPreferences.INSTANCE.isLoginUser();
        if (!isLoginUser2) {
            return false;
        }
        String userId2 = AppPreferences.INSTANCE.getLoginName();
        AppConfig.INSTANCE.setUserId(userId2);
        return true;
    }
}
