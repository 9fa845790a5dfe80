/*
 * Stores this device's lotus as one Realm record: a String id, color and score, an isLive flag, a
 * getNumbers count, a position with address, and creation and update times. As in the other Realm
 * models, its final accessors go through realmGet$/realmSet$ overrides. Unlike those models, the
 * instance initializer gives each new object an identity and a place: a fresh UUID from
 * UuidHelper, a preset longitude and latitude, and an empty address. A freshly built Lotus
 * therefore already has an id and a position.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import com.allalia.amituofo.util.UuidHelper;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_LotusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * 莲花 (lotus) of this device, schema since migration step 5.
 */
public class Lotus extends RealmObject implements com_allalia_amituofo_model_LotusRealmProxyInterface {
    @Expose
    private String id;
    public final String getId() {
        return realmGet$id();
    }
    public final void setId(String id) {
        realmSet$id(id);
    }
    @Expose
    private int color;
    public final int getColor() {
        return realmGet$color();
    }
    public final void setColor(int color) {
        realmSet$color(color);
    }
    /**
     * The initializer does not set color or score, so both start at 0.
     */
    @Expose
    private int score;
    public final int getScore() {
        return realmGet$score();
    }
    public final void setScore(int score) {
        realmSet$score(score);
    }
    @Expose
    private boolean isLive;
    /**
     * The accessors are named isLive()/setLive(), while the proxy pair keeps
     * realmGet$isLive/realmSet$isLive.
     */
    public final boolean isLive() {
        return realmGet$isLive();
    }
    public final void setLive(boolean isLive) {
        realmSet$isLive(isLive);
    }
    @Expose
    private int getNumbers;
    /**
     * The accessor names repeat the field's get prefix: getGetNumbers and setGetNumbers.
     */
    public final int getGetNumbers() {
        return realmGet$getNumbers();
    }
    public final void setGetNumbers(int getNumbers) {
        realmSet$getNumbers(getNumbers);
    }
    @Expose
    private double longitude;
    public final double getLongitude() {
        return realmGet$longitude();
    }
    public final void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }
    @Expose
    private double latitude;
    public final double getLatitude() {
        return realmGet$latitude();
    }
    public final void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }
    @Expose
    private String address;
    public final String getAddress() {
        return realmGet$address();
    }
    public final void setAddress(String address) {
        realmSet$address(address);
    }
    /**
     * createTime and updateTime start null; nothing here stamps them.
     */
    @Expose
    private Date createTime;
    public final Date getCreateTime() {
        return realmGet$createTime();
    }
    public final void setCreateTime(Date createTime) {
        realmSet$createTime(createTime);
    }
    @Expose
    private Date updateTime;
    public final Date getUpdateTime() {
        return realmGet$updateTime();
    }
    public final void setUpdateTime(Date updateTime) {
        realmSet$updateTime(updateTime);
    }

    {
        // Injection comes before the initializer's setter calls, so on a proxy they run after it.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Every construction draws a fresh id from UuidHelper, as Qian does; Score.lotusId refers to it.
        realmSet$id(UuidHelper.INSTANCE.generateUuid());
        // An unlocated lotus carries the same placeholder position as a new Score, the position
        // the lotus pond leaves off the map.
        realmSet$longitude(117.227308);
        realmSet$latitude(31.82057);
        // The address is emptied, while isLive stays false and getNumbers stays 0.
        realmSet$address("");
    }

    /**
     * Every final accessor above calls one of these overrides; on an unmanaged Lotus they read and
     * write the Java fields.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public int realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$color(int value) {
        color = value;
    }

    @Override
    public int realmGet$score() {
        return score;
    }

    @Override
    public void realmSet$score(int value) {
        score = value;
    }

    @Override
    public boolean realmGet$isLive() {
        return isLive;
    }

    @Override
    public void realmSet$isLive(boolean value) {
        isLive = value;
    }

    @Override
    public int realmGet$getNumbers() {
        return getNumbers;
    }

    @Override
    public void realmSet$getNumbers(int value) {
        getNumbers = value;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(double value) {
        longitude = value;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(double value) {
        latitude = value;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String value) {
        address = value;
    }

    @Override
    public Date realmGet$createTime() {
        return createTime;
    }

    @Override
    public void realmSet$createTime(Date value) {
        createTime = value;
    }

    @Override
    public Date realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$updateTime(Date value) {
        updateTime = value;
    }
}
