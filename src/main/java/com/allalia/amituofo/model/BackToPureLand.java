/*
 * Stores one good-deed entry as a Realm record: its text, the user's id and name, a longitude and
 * latitude with an address, and a creation time. Every public getter and setter is final and
 * passes through the realmGet$/realmSet$ pair of its field, which implements the Realm proxy
 * interface. On an unmanaged object that pair just reads or writes the Java field, and a proxy
 * subclass can override it. The instance initializer runs on each construction and gives the four
 * strings an empty value instead of null.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_BackToPureLandRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * 还净土 good-deed entry with the place it was done, schema since migration step 6.
 */
public class BackToPureLand extends RealmObject implements com_allalia_amituofo_model_BackToPureLandRealmProxyInterface {
    private int id;
    public final int getId() {
        return realmGet$id();
    }
    public final void setId(int id) {
        realmSet$id(id);
    }
    @Expose
    private String content;
    public final String getContent() {
        return realmGet$content();
    }
    public final void setContent(String content) {
        realmSet$content(content);
    }
    @Expose
    private String userId;
    public final String getUserId() {
        return realmGet$userId();
    }
    public final void setUserId(String userId) {
        realmSet$userId(userId);
    }
    @Expose
    private String userName;
    public final String getUserName() {
        return realmGet$userName();
    }
    public final void setUserName(String userName) {
        realmSet$userName(userName);
    }
    /**
     * No position is preset, unlike Lotus: a new entry has longitude and latitude 0.0 until they
     * are set.
     */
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
     * createTime is not defaulted and stays null until set.
     */
    @Expose
    private Date createTime;
    public final Date getCreateTime() {
        return realmGet$createTime();
    }
    public final void setCreateTime(Date createTime) {
        realmSet$createTime(createTime);
    }

    {
        // Injection comes before the setter calls. On a proxy, where those calls dispatch to the
        // subclass, they therefore run with the context in place.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // The REQUIRED strings start as "".
        realmSet$content("");
        realmSet$userId("");
        realmSet$userName("");
        realmSet$address("");
    }

    /**
     * The final accessors above call these overrides, so any subclass override here changes what
     * getId and setId see.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String value) {
        content = value;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$userId(String value) {
        userId = value;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String value) {
        userName = value;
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
}
