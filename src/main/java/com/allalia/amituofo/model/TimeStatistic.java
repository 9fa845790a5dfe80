/*
 * Holds a timed record for Realm and Gson: a start and end date, a type, a remark, the creating
 * user, a creation time and an id. Accessors delegate to the realmGet$ and realmSet$ methods so a
 * Realm proxy can supply values, and an unmanaged instance stores them in its fields. The
 * constructor makes remark and createUser empty strings and their setters reject null, so both
 * stay non-null through the public API.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.Intrinsics;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_TimeStatisticRealmProxyInterface;
import io.realm.RealmObject;

import java.util.Date;

public class TimeStatistic extends RealmObject implements com_allalia_amituofo_model_TimeStatisticRealmProxyInterface {
    @Expose
    private Date createTime;
    @Expose
    private String createUser;
    @Expose
    private Date endDate;
    private int id;
    @Expose
    private String remark;
    @Expose
    private Date startDate;
    @Expose
    private int type;

    /**
     * startDate, endDate and createTime are left null and type stays at 0; only the two String
     * fields get defaults.
     */
    public TimeStatistic() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$remark("");
        realmSet$createUser("");
    }

    public final Date getCreateTime() {
        return realmGet$createTime();
    }

    public final String getCreateUser() {
        return realmGet$createUser();
    }

    public final Date getEndDate() {
        return realmGet$endDate();
    }

    public final int getId() {
        return realmGet$id();
    }

    public final String getRemark() {
        return realmGet$remark();
    }

    public final Date getStartDate() {
        return realmGet$startDate();
    }

    public final int getType() {
        return realmGet$type();
    }

    @Override
    public Date realmGet$createTime() {
        return this.createTime;
    }

    @Override
    public String realmGet$createUser() {
        return this.createUser;
    }

    @Override
    public Date realmGet$endDate() {
        return this.endDate;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$remark() {
        return this.remark;
    }

    @Override
    public Date realmGet$startDate() {
        return this.startDate;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$createTime(Date date) {
        this.createTime = date;
    }

    @Override
    public void realmSet$createUser(String createUser) {
        this.createUser = createUser;
    }

    @Override
    public void realmSet$endDate(Date date) {
        this.endDate = date;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public void realmSet$startDate(Date date) {
        this.startDate = date;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    public final void setCreateTime(Date date) {
        realmSet$createTime(date);
    }

    public final void setCreateUser(String createUser) {
        // Applies the same null check as setRemark, here to the creating user.
        Intrinsics.checkParameterIsNotNull(createUser, "<set-?>");
        realmSet$createUser(createUser);
    }

    /**
     * Stores the end date independently of startDate; neither setter compares the two, so their
     * order is up to the caller.
     */
    public final void setEndDate(Date date) {
        realmSet$endDate(date);
    }

    public final void setId(int id) {
        realmSet$id(id);
    }

    public final void setRemark(String remark) {
        // Throws if remark is null; pass an empty string to clear it.
        Intrinsics.checkParameterIsNotNull(remark, "<set-?>");
        realmSet$remark(remark);
    }

    public final void setStartDate(Date date) {
        realmSet$startDate(date);
    }

    public final void setType(int type) {
        realmSet$type(type);
    }
}
