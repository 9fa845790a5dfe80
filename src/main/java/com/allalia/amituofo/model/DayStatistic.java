/*
 * Holds one Realm record of a daily count: a name, its count, the day as text, an int type, and
 * creation and update times. As in the other Realm models, the final accessors go through the
 * realmGet$/realmSet$ overrides of the proxy interface, so a proxy subclass can replace the plain
 * field access. A new object has an empty name and day, count and type 0, and null times.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_DayStatisticRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Per-day total of one practice name, schema since migration step 1 (type since step 6).
 */
public class DayStatistic extends RealmObject implements com_allalia_amituofo_model_DayStatisticRealmProxyInterface {
    private int id;
    public final int getId() {
        return realmGet$id();
    }
    public final void setId(int id) {
        realmSet$id(id);
    }
    @Expose
    private String name;
    public final String getName() {
        return realmGet$name();
    }
    public final void setName(String name) {
        realmSet$name(name);
    }
    @Expose
    private int count;
    public final int getCount() {
        return realmGet$count();
    }
    public final void setCount(int count) {
        realmSet$count(count);
    }
    /**
     * The day is kept as a String, apart from the two Date fields, and stays empty until
     * setStatisticDate.
     */
    @Expose
    private String statisticDate;
    public final String getStatisticDate() {
        return realmGet$statisticDate();
    }
    public final void setStatisticDate(String statisticDate) {
        realmSet$statisticDate(statisticDate);
    }
    /**
     * type defaults to 0, so a record built without setType is type 0.
     */
    @Expose
    private int type;
    public final int getType() {
        return realmGet$type();
    }
    public final void setType(int type) {
        realmSet$type(type);
    }
    @Expose
    private Date createTime;
    public final Date getCreateTime() {
        return realmGet$createTime();
    }
    public final void setCreateTime(Date createTime) {
        realmSet$createTime(createTime);
    }
    /**
     * updateTime changes only through setUpdateTime; no code here moves it when count changes.
     */
    @Expose
    private Date updateTime;
    public final Date getUpdateTime() {
        return realmGet$updateTime();
    }
    public final void setUpdateTime(Date updateTime) {
        realmSet$updateTime(updateTime);
    }

    {
        // Injection precedes the defaulting calls below, which a proxy subclass receives through
        // dispatch.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // The REQUIRED strings start as "".
        realmSet$name("");
        realmSet$statisticDate("");
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public void realmSet$count(int value) {
        count = value;
    }

    @Override
    public String realmGet$statisticDate() {
        return statisticDate;
    }

    @Override
    public void realmSet$statisticDate(String value) {
        statisticDate = value;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int value) {
        type = value;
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
