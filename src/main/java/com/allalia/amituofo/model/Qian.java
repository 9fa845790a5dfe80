/*
 * Defines a stored draw record with a string id, a title, a purpose, two int flags and a creation
 * time, matching the Qian class from migration step 8. Each accessor goes through its
 * realmGet$/realmSet$ pair so a proxy subclass can override storage. The instance initializer
 * gives every new object an id from UuidHelper and empty strings for title and purpose, matching
 * their REQUIRED columns. createTime starts null, and the two int flags start at 0.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import com.allalia.amituofo.util.UuidHelper;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_QianRealmProxyInterface;

import java.util.Date;

/**
 * 求签
 */
public class Qian extends RealmObject implements com_allalia_amituofo_model_QianRealmProxyInterface {
    @Expose
    private String id;
    public final String getId() {
        return realmGet$id();
    }
    public final void setId( String id) {
        realmSet$id(id);
    }
    /**
     * 签名标题
     */
    @Expose
    private String title;
    public final String getTitle() {
        return realmGet$title();
    }
    public final void setTitle( String title) {
        realmSet$title(title);
    }
    /**
     * 所求愿望
     */
    @Expose
    private String purpose;
    public final String getPurpose() {
        return realmGet$purpose();
    }
    public final void setPurpose( String purpose) {
        realmSet$purpose(purpose);
    }
    /**
     * 是否实现
     */
    @Expose
    private int isComeTrue;
    /**
     * Named like a boolean getter but returns the stored int unchanged; the flag's values are not
     * limited by this class.
     */
    public final int isComeTrue() {
        return realmGet$isComeTrue();
    }
    /**
     * Writes through realmSet$isComeTrue; the "is" prefix is dropped only in this public setter
     * name.
     */
    public final void setComeTrue(int isComeTrue) {
        realmSet$isComeTrue(isComeTrue);
    }
    /**
     * 是否删除
     */
    @Expose
    private int isDelete;
    /**
     * Returns the int flag as stored, with the same naming pattern as isComeTrue.
     */
    public final int isDelete() {
        return realmGet$isDelete();
    }
    public final void setDelete(int isDelete) {
        realmSet$isDelete(isDelete);
    }
    /**
     * 时间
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
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Runs for each construction, so an object always holds an id before any setter is called.
        // A later setId call replaces it.
        realmSet$id(UuidHelper.instance.generateUuid());
        realmSet$title("");
        realmSet$purpose("");
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public String realmGet$purpose() {
        return purpose;
    }

    @Override
    public void realmSet$purpose(String value) {
        purpose = value;
    }

    @Override
    public int realmGet$isComeTrue() {
        return isComeTrue;
    }

    @Override
    public void realmSet$isComeTrue(int value) {
        isComeTrue = value;
    }

    @Override
    public int realmGet$isDelete() {
        return isDelete;
    }

    @Override
    public void realmSet$isDelete(int value) {
        isDelete = value;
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
