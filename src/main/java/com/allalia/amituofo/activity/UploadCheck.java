package com.allalia.amituofo.activity;

import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.LoginGuard;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.model.UploadDataTimeModel;

import d.s;
import d.y.c.b_2;
import d.y.d.g_2;
import d.y.d.h_2;

final class UploadCheck extends h_2 implements b_2 {
    public static final UploadCheck INSTANCE;

    @Override
    public Object a(Object argument) {
        this.checkUploadFlag((g.a.a.b_2) argument);
        return s.a;
    }

    public final void checkUploadFlag(g.a.a.b_2<WelcomeActivity> $receiver) {
        if (!LoginGuard.INSTANCE.checkLogin()) {
            return;
        }

        UploadDataTimeModel uploadDataTimeModel = DataSyncHelper.INSTANCE.downloadUploadData();
        if (uploadDataTimeModel == null || g_2.a((Object) uploadDataTimeModel.getUploadUUID(), (Object) AppPreferences.INSTANCE.getUploadUUID2())) {
            DataSyncHelper.INSTANCE.initializeSettings(false);
        }
    }

    UploadCheck() {
        super(1);
    }

    static {
        UploadCheck instance = new UploadCheck();
        INSTANCE = instance;
    }
}
