/*
 * Runs as a one-argument background task that Anko's doAsync invokes, returning Unit. When the
 * login check passes, it downloads upload data and reinitializes settings with false if nothing
 * came back or if the downloaded upload UUID matches the stored one.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.LoginGuard;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.model.UploadDataTimeModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.anko.AnkoAsyncContext;

final class UploadCheck extends Lambda implements Function1 {
    /**
     * One shared stateless instance, created in the static block, is what WelcomeActivity passes
     * to doAsync.
     */
    public static final UploadCheck INSTANCE;

    @Override
    public Object invoke(Object argument) {
        this.checkUploadFlag((AnkoAsyncContext) argument);
        return Unit.INSTANCE;
    }

    public final void checkUploadFlag(AnkoAsyncContext<WelcomeActivity> $receiver) {
        if (!LoginGuard.INSTANCE.checkLogin()) {
            return;
        }

        UploadDataTimeModel uploadDataTimeModel = DataSyncHelper.INSTANCE.downloadUploadData();
        // A differing UUID leaves settings unchanged; areEqual also counts two null UUIDs as
        // equal.
        if (uploadDataTimeModel == null || Intrinsics.areEqual((Object) uploadDataTimeModel.getUploadUUID(), (Object) AppPreferences.INSTANCE.getUploadUUID())) {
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
