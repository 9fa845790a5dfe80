package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.Intrinsics;

/**
 * Plain holder that does not extend RealmObject, so its values live only in these fields. uploadUUID starts
 * empty and phoneType starts 0.
 */
public final class UploadDataTimeModel {
    @Expose
    private int phoneType;
    @Expose
    private String uploadUUID = "";

    public final int getPhoneType() {
        return this.phoneType;
    }

    public final String getUploadUUID() {
        return this.uploadUUID;
    }

    public final void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public final void setUploadUUID(String uploadUUID) {
        Intrinsics.checkParameterIsNotNull(uploadUUID, "<set-?>");
        this.uploadUUID = uploadUUID;
    }
}
