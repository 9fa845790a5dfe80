/*
 * Holds one lotus-pond entry as plain Java fields for Gson to fill or write. It is not a Realm
 * object and has no initializer, so each field starts at null, 0 or 0.0.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

/**
 * One line of lotusPond/lotus_pond_<date>.txt, as StudyRecordRepository.recordScore writes it:
 * userId, userName, latitude, longitude, address, color, score, todayScore and type. The numbers
 * are written as quoted strings; Gson reads them into the number fields.
 */
public class LotusModel {
    @Expose
    private String userId;
    @Expose
    private String userName;
    /**
     * latitude comes before longitude here, the reverse of the Realm models. Gson matches keys by
     * name, so field order does not affect reading.
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String address;
    @Expose
    private int color;
    @Expose
    private int score;
    /**
     * todayScore is held apart from score; a line lacking either key leaves that field 0.
     */
    @Expose
    private int todayScore;
    /**
     * type is 0 when the line has no type key.
     */
    @Expose
    private int type;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final int getTodayScore() {
        return todayScore;
    }

    public final void setTodayScore(int todayScore) {
        this.todayScore = todayScore;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
