package com.allalia.amituofo.model;

import c.f.a.y.a_2;

import d.y.d.g_2;

/**
 * Plain holder that does not extend w, so its values live only in these fields. uploadUUID starts
 * empty and phoneType starts 0.
 */
public final class UploadDataTimeModel {
    @a_2
    private int phoneType;
    @a_2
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
        g_2.b(uploadUUID, "<set-?>");
        this.uploadUUID = uploadUUID;
    }
}
