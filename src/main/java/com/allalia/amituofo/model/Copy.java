/*
 * Keeps one copying record in Realm: the text's name, a total count, the current page number with
 * that page's saved text, and creation and update times. As in the other Realm models, the final
 * accessors go through realmGet$/realmSet$ overrides, which hold the values in plain fields on an
 * unmanaged object. A new object starts on page 1 with an empty name and empty page content, count
 * 0 and both times null.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_CopyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * 抄写 (copying) progress of one text: total count, current page and its saved content, schema since migration step 7.
 */
public class Copy extends RealmObject implements com_allalia_amituofo_model_CopyRealmProxyInterface {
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
    /**
     * count starts at 0 and is stored apart from pageNo, so setting the page leaves it unchanged.
     */
    @Expose
    private int count;
    public final int getCount() {
        return realmGet$count();
    }
    public final void setCount(int count) {
        realmSet$count(count);
    }
    @Expose
    private int pageNo = 1; // pages count from 1 (CopyFoJingActivity cuts page pageNo)
    public final int getPageNo() {
        return realmGet$pageNo();
    }
    public final void setPageNo(int pageNo) {
        realmSet$pageNo(pageNo);
    }
    @Expose
    private String pageContent;
    public final String getPageContent() {
        return realmGet$pageContent();
    }
    public final void setPageContent(String pageContent) {
        realmSet$pageContent(pageContent);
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
     * Nothing here refreshes updateTime when other fields change; callers set it.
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
        // The field initializer for pageNo has already run when this block starts, because Java
        // runs initializers in text order.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // The REQUIRED strings start as "".
        realmSet$name("");
        // Page content starts empty, so a new record has no saved text for page 1.
        realmSet$pageContent("");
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
    public int realmGet$pageNo() {
        return pageNo;
    }

    @Override
    public void realmSet$pageNo(int value) {
        pageNo = value;
    }

    @Override
    public String realmGet$pageContent() {
        return pageContent;
    }

    @Override
    public void realmSet$pageContent(String value) {
        pageContent = value;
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
