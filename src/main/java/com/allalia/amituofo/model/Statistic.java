/*
 * Holds a named statistic as a Realm object, with a nullable Float count, a location, and creation
 * and update times. Its public accessors delegate to the realmGet$ and realmSet$ methods so a
 * Realm proxy subclass can supply the values, while an unmanaged instance keeps them in its own
 * fields. No field gets a default and no setter checks for null, so count, name, location and both
 * dates start null.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.com_allalia_amituofo_model_StatisticRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.util.Date;

public class Statistic extends RealmObject implements com_allalia_amituofo_model_StatisticRealmProxyInterface {
    @Expose
    private Float count;
    @Expose
    private Date createTime;
    private int id;
    @Expose
    private String location;
    @Expose
    private String name;
    @Expose
    private Date updateTime;

    /**
     * This constructor only injects the Realm context when the instance is a proxy; an unmanaged
     * Statistic gets nothing else here.
     */
    public Statistic() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns a boxed Float that can be null, so unboxing it without a check can throw.
     */
    public final Float getCount() {
        return realmGet$count();
    }

    public final Date getCreateTime() {
        return realmGet$createTime();
    }

    public final int getId() {
        return realmGet$id();
    }

    public final String getLocation() {
        return realmGet$location();
    }

    public final String getName() {
        return realmGet$name();
    }

    public final Date getUpdateTime() {
        return realmGet$updateTime();
    }

    @Override
    public Float realmGet$count() {
        return this.count;
    }

    @Override
    public Date realmGet$createTime() {
        return this.createTime;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$location() {
        return this.location;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public Date realmGet$updateTime() {
        return this.updateTime;
    }

    @Override
    public void realmSet$count(Float count) {
        this.count = count;
    }

    @Override
    public void realmSet$createTime(Date date) {
        this.createTime = date;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$updateTime(Date date) {
        this.updateTime = date;
    }

    public final void setCount(Float count) {
        realmSet$count(count);
    }

    public final void setCreateTime(Date date) {
        realmSet$createTime(date);
    }

    public final void setId(int id) {
        realmSet$id(id);
    }

    public final void setLocation(String location) {
        realmSet$location(location);
    }

    public final void setName(String name) {
        realmSet$name(name);
    }

    public final void setUpdateTime(Date date) {
        realmSet$updateTime(date);
    }
}
