/*
 * Holds one score entry for Realm storage and Gson serialization: a coordinate pair, an address,
 * an integer score, a scoreDate string, a lotusId, a type and a creation time. Every public getter
 * and setter goes through the matching realmGet$ or realmSet$ method rather than the field. When
 * the instance is a Realm proxy, its overrides handle the value; otherwise the plain fields hold
 * it. The constructor fills defaults and the String setters reject null, so the String fields stay
 * non-null unless a realmSet$ method is called directly with null.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.Intrinsics;

import io.realm.com_allalia_amituofo_model_ScoreRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.util.Date;

public class Score extends RealmObject implements com_allalia_amituofo_model_ScoreRealmProxyInterface {
    @Expose
    private double latitude;
    @Expose
    private double longitude;

    @Expose
    private String address;
    @Expose
    private int score;
    @Expose
    private String scoreDate;
    @Expose
    private String lotusId;

    @Expose
    private int type;
    @Expose
    private Date createTime;

    /**
     * The Realm context is injected before any realmSet$ call, because on a proxy those calls are
     * routed to the proxy's overrides. type is left at 0 and createTime at null.
     */
    public Score() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$lotusId("");
        // Default coordinates for a new Score, kept until setLongitude and setLatitude replace
        // them.
        realmSet$longitude(117.227308);
        realmSet$latitude(31.82057);
        realmSet$address("");
        // A new entry counts as 1 unless setScore changes it.
        realmSet$score(1);
        realmSet$scoreDate("");
    }


    public final String getAddress() {
        return realmGet$address();
    }

    public final Date getCreateTime() {
        return realmGet$createTime();
    }

    public final double getLatitude() {
        return realmGet$latitude();
    }

    public final double getLongitude() {
        return realmGet$longitude();
    }

    public final String getLotusId() {
        return realmGet$lotusId();
    }

    public final int getScore() {
        return realmGet$score();
    }

    public final String getScoreDate() {
        return realmGet$scoreDate();
    }

    public final int getType() {
        return realmGet$type();
    }

    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public Date realmGet$createTime() {
        return this.createTime;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public String realmGet$lotusId() {
        return this.lotusId;
    }

    @Override
    public int realmGet$score() {
        return this.score;
    }

    @Override
    public String realmGet$scoreDate() {
        return this.scoreDate;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$createTime(Date date) {
        this.createTime = date;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$lotusId(String lotusId) {
        this.lotusId = lotusId;
    }

    @Override
    public void realmSet$score(int score) {
        this.score = score;
    }

    @Override
    public void realmSet$scoreDate(String scoreDate) {
        this.scoreDate = scoreDate;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    public final void setAddress(String address) {
        // Throws if address is null, so the constructor's non-null default can only be replaced by
        // another non-null string.
        Intrinsics.checkParameterIsNotNull(address, "<set-?>");
        realmSet$address(address);
    }

    public final void setCreateTime(Date date) {
        realmSet$createTime(date);
    }

    public final void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public final void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public final void setLotusId(String lotusId) {
        Intrinsics.checkParameterIsNotNull(lotusId, "<set-?>");
        realmSet$lotusId(lotusId);
    }

    public final void setScore(int score) {
        realmSet$score(score);
    }

    public final void setScoreDate(String scoreDate) {
        Intrinsics.checkParameterIsNotNull(scoreDate, "<set-?>");
        realmSet$scoreDate(scoreDate);
    }

    public final void setType(int type) {
        realmSet$type(type);
    }
}
