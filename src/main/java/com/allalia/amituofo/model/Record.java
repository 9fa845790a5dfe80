/*
 * Defines a stored practice record: id, type, name, content, a running count, a starting number, a
 * goal, a dedication count and a creation time. Accessors route through the realmGet$/realmSet$
 * pairs so a proxy subclass can override storage. The initializer sets name and content to empty
 * strings, while the int fields start at 0 and createTime starts null. Migration steps 3 and 4 add
 * the backNumber and content columns, and the step from version 9 renames init to initNumber and
 * makes every field except createTime required.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_RecordRealmProxyInterface;

import java.util.Date;

/**
 * 功课纪级别
 */
public class Record extends RealmObject implements com_allalia_amituofo_model_RecordRealmProxyInterface {
    private int id;
    public final int getId() {
        return realmGet$id();
    }
    public final void setId(int id) {
        realmSet$id(id);
    }
    /**
     * 类型
     */
    @Expose
    private int type;
    public final int getType() {
        return realmGet$type();
    }
    public final void setType(int type) {
        realmSet$type(type);
    }
    /**
     * 功课名称
     */
    @Expose
    private String name;
    public final String getName() {
        return realmGet$name();
    }
    public final void setName( String name) {
        realmSet$name(name);
    }
    /**
     * 功课内容
     */
    @Expose
    private String content;
    public final String getContent() {
        return realmGet$content();
    }
    public final void setContent( String content) {
        realmSet$content(content);
    }
    /**
     * 累计圈数
     */
    @Expose
    private int count;
    /**
     * Kept as an int, so it starts at 0 for a new record.
     */
    public final int getCount() {
        return realmGet$count();
    }
    public final void setCount(int count) {
        realmSet$count(count);
    }
    /**
     * 启始数
     */
    @Expose
    private int initNumber;
    /**
     * The stored column was named init before migration step 9 renamed it, so existing values
     * carry over under this name.
     */
    public final int getInitNumber() {
        return realmGet$initNumber();
    }
    public final void setInitNumber(int initNumber) {
        realmSet$initNumber(initNumber);
    }
    /**
     * 目标数
     */
    @Expose
    private int goalNumber;
    /**
     * Paired with initNumber and count; this class places no ordering rule between them.
     */
    public final int getGoalNumber() {
        return realmGet$goalNumber();
    }
    public final void setGoalNumber(int goalNumber) {
        realmSet$goalNumber(goalNumber);
    }

    /**
     * 回向数
     */
    @Expose
    private int backNumber;
    /**
     * The column was added nullable in migration step 3 and made required in step 9. Here it is a
     * primitive int, so a new record starts at 0.
     */
    public final int getBackNumber() {
        return realmGet$backNumber();
    }
    public final void setBackNumber(int backNumber) {
        realmSet$backNumber(backNumber);
    }
    /**
     * 创建时间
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
        // Empty strings keep name and content non-null, matching the REQUIRED columns for both
        // fields.
        realmSet$name("");
        realmSet$content("");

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
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int value) {
        type = value;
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
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String value) {
        content = value;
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
    public int realmGet$initNumber() {
        return initNumber;
    }

    @Override
    public void realmSet$initNumber(int value) {
        initNumber = value;
    }

    @Override
    public int realmGet$goalNumber() {
        return goalNumber;
    }

    @Override
    public void realmSet$goalNumber(int value) {
        goalNumber = value;
    }

    @Override
    public int realmGet$backNumber() {
        return backNumber;
    }

    @Override
    public void realmSet$backNumber(int value) {
        backNumber = value;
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
