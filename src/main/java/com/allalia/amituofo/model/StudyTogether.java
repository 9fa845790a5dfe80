/*
 * Holds one StudyTogether record for Realm storage and Gson serialization: two counters, a group
 * and user identity, a name, a statisticDate string, a type, and creation and update times. The
 * constructor takes the default group and user names from app string resources, so it needs the
 * application context whenever an instance is built, including when Realm or Gson builds it. All
 * public getters and setters pass through the realmGet$ and realmSet$ methods, which lets a Realm
 * proxy handle the values; an unmanaged object keeps them in its fields.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.MyApplication;

import kotlin.jvm.internal.Intrinsics;

import io.realm.com_allalia_amituofo_model_StudyTogetherRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.util.Date;

public class StudyTogether extends RealmObject implements com_allalia_amituofo_model_StudyTogetherRealmProxyInterface {
    @Expose
    private int count;
    @Expose
    private int countOffNum;
    @Expose
    private Date createTime;
    @Expose
    private String groupName;
    private int id;
    @Expose
    private String name;
    @Expose
    private String statisticDate;
    @Expose
    private int type;
    @Expose
    private Date updateTime;
    @Expose
    private String userId;
    @Expose
    private String userName;

    /**
     * Realm context injection comes first so that the realmSet$ calls below reach a ready proxy.
     * count, countOffNum and type keep 0, and both dates stay null.
     */
    public StudyTogether() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Construction depends on MyApplication.Companion.getAppContext() returning a usable
        // context for this resource lookup.
        String groupName = MyApplication.Companion.getAppContext().getString(R.string.amituofo);
        // Throws if the resource lookup returned null, so the constructor never stores groupName
        // as null.
        Intrinsics.checkExpressionValueIsNotNull(groupName, "MyApplication.context.getString(R.string.amituofo)");
        realmSet$groupName(groupName);
        realmSet$userId("");
        // userName gets its default the same way, from a second string resource through the same
        // context.
        String userName = MyApplication.Companion.getAppContext().getString(R.string.miaoyin);
        Intrinsics.checkExpressionValueIsNotNull(userName, "MyApplication.context.getString(R.string.miaoyin)");
        realmSet$userName(userName);
        // userId, name and statisticDate start empty rather than null, which matches the non-null
        // checks in their setters.
        realmSet$name("");
        realmSet$statisticDate("");
    }

    public final int getCount() {
        return realmGet$count();
    }

    public final int getCountOffNum() {
        return realmGet$countOffNum();
    }

    public final Date getCreateTime() {
        return realmGet$createTime();
    }

    public final String getGroupName() {
        return realmGet$groupName();
    }

    public final int getId() {
        return realmGet$id();
    }

    public final String getName() {
        return realmGet$name();
    }

    public final String getStatisticDate() {
        return realmGet$statisticDate();
    }

    public final int getType() {
        return realmGet$type();
    }

    public final Date getUpdateTime() {
        return realmGet$updateTime();
    }

    public final String getUserId() {
        return realmGet$userId();
    }

    public final String getUserName() {
        return realmGet$userName();
    }

    /**
     * The realmGet$ and realmSet$ methods read and write the fields directly. A Realm proxy
     * subclass overrides these methods to go to the database instead.
     */
    @Override
    public int realmGet$count() {
        return this.count;
    }

    @Override
    public int realmGet$countOffNum() {
        return this.countOffNum;
    }

    @Override
    public Date realmGet$createTime() {
        return this.createTime;
    }

    @Override
    public String realmGet$groupName() {
        return this.groupName;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$statisticDate() {
        return this.statisticDate;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public Date realmGet$updateTime() {
        return this.updateTime;
    }

    @Override
    public String realmGet$userId() {
        return this.userId;
    }

    @Override
    public String realmGet$userName() {
        return this.userName;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$countOffNum(int countOffNum) {
        this.countOffNum = countOffNum;
    }

    @Override
    public void realmSet$createTime(Date date) {
        this.createTime = date;
    }

    @Override
    public void realmSet$groupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$statisticDate(String statisticDate) {
        this.statisticDate = statisticDate;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$updateTime(Date date) {
        this.updateTime = date;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores any int, negatives included, with no range check on count or countOffNum.
     */
    public final void setCount(int count) {
        realmSet$count(count);
    }

    public final void setCountOffNum(int countOffNum) {
        realmSet$countOffNum(countOffNum);
    }

    public final void setCreateTime(Date date) {
        realmSet$createTime(date);
    }

    /**
     * Unlike the int and Date setters, every String setter here passes the value through Intrinsics.checkParameterIsNotNull
     * before storing it.
     */
    public final void setGroupName(String groupName) {
        Intrinsics.checkParameterIsNotNull(groupName, "<set-?>");
        realmSet$groupName(groupName);
    }

    public final void setId(int id) {
        realmSet$id(id);
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        realmSet$name(name);
    }

    public final void setStatisticDate(String statisticDate) {
        Intrinsics.checkParameterIsNotNull(statisticDate, "<set-?>");
        realmSet$statisticDate(statisticDate);
    }

    public final void setType(int type) {
        realmSet$type(type);
    }

    /**
     * None of the other setters refreshes updateTime, so callers set it themselves.
     */
    public final void setUpdateTime(Date date) {
        realmSet$updateTime(date);
    }

    public final void setUserId(String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        realmSet$userId(userId);
    }

    /**
     * Rejects null, so userName cannot lose its resource default to null through this setter.
     */
    public final void setUserName(String userName) {
        Intrinsics.checkParameterIsNotNull(userName, "<set-?>");
        realmSet$userName(userName);
    }
}
