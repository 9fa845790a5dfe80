/*
 * Defines a stored note: an article name, the original text, the note text and a creation time,
 * matching the Notes class that migration step 2 creates. Each public getter and setter goes
 * through its realmGet$/realmSet$ pair instead of the field, so a subclass implementing
 * RealmObjectProxy can override those pairs. The instance initializer gives the three strings an
 * empty value, while createTime starts null. @Expose marks the fields that Gson includes when it
 * is set to require that annotation.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_NotesRealmProxyInterface;

import java.util.Date;

/**
 * 笔记对象
 */
public class Notes extends RealmObject implements com_allalia_amituofo_model_NotesRealmProxyInterface {
    /**
     * 标题
     */
    @Expose
    private String articleName;
    public final String getArticleName() {
        return realmGet$articleName();
    }
    public final void setArticleName( String articleName) {
        realmSet$articleName(articleName);
    }
    /**
     * 原文
     */
    @Expose
    private String original;
    public final String getOriginal() {
        return realmGet$original();
    }
    public final void setOriginal( String original) {
        realmSet$original(original);
    }
    /**
     * 笔记内容
     */
    @Expose
    private String notes;
    public final String getNotes() {
        return realmGet$notes();
    }
    public final void setNotes( String notes) {
        realmSet$notes(notes);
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
        // Injects the proxy context first, because when this is a proxy the realmSet$ calls below
        // reach its overrides.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Empty strings rather than null, to match the REQUIRED string columns that the schema
        // defines for Notes.
        realmSet$articleName("");
        realmSet$original("");
        realmSet$notes("");

    }


    @Override
    public String realmGet$articleName() {
        return articleName;
    }

    @Override
    public void realmSet$articleName(String value) {
        articleName = value;
    }

    @Override
    public String realmGet$original() {
        return original;
    }

    @Override
    public void realmSet$original(String value) {
        original = value;
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    @Override
    public void realmSet$notes(String value) {
        notes = value;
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
