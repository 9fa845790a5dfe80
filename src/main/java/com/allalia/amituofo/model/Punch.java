/*
 * Defines a stored punch-in tally: an int type, total days, the latest consecutive-day count and
 * the time of the latest punch. Accessors route through the realmGet$/realmSet$ pairs so a proxy
 * subclass can take over storage. The initializer only injects the proxy context and sets no
 * defaults, so the three ints start at 0 and punchTime starts null, which its Date column created
 * without REQUIRED allows.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_PunchRealmProxyInterface;

import java.util.Date;

/**
 * type has no comment of its own. Like days and continueDays, it maps to a REQUIRED int column
 * created in migration step 1.
 */
public class Punch extends RealmObject implements com_allalia_amituofo_model_PunchRealmProxyInterface {
    @Expose
    private int type;
    public final int getType() {
        return realmGet$type();
    }
    public final void setType(int type) {
        realmSet$type(type);
    }
    /**
     * 打卡总天数
     */
    @Expose
    private int days;
    public final int getDays() {
        return realmGet$days();
    }
    public final void setDays(int days) {
        realmSet$days(days);
    }
    /**
     * 最近连续打卡天数
     */
    @Expose
    private int continueDays;
    public final int getContinueDays() {
        return realmGet$continueDays();
    }
    public final void setContinueDays(int continueDays) {
        realmSet$continueDays(continueDays);
    }
    /**
     * 最近打卡时间
     */
    @Expose
    private Date punchTime;
    public final Date getPunchTime() {
        return realmGet$punchTime();
    }
    public final void setPunchTime(Date punchTime) {
        realmSet$punchTime(punchTime);
    }

    {
        // Sets no field defaults, so values come only from the setters or from storage.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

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
    public int realmGet$days() {
        return days;
    }

    @Override
    public void realmSet$days(int value) {
        days = value;
    }

    @Override
    public int realmGet$continueDays() {
        return continueDays;
    }

    @Override
    public void realmSet$continueDays(int value) {
        continueDays = value;
    }

    @Override
    public Date realmGet$punchTime() {
        return punchTime;
    }

    @Override
    public void realmSet$punchTime(Date value) {
        punchTime = value;
    }
}
