/*
 * A Realm record with an id, name, count, person, content, type and creation time. Each public
 * getter and setter goes through the matching realmGet$ or realmSet$ accessor. On a Realm-managed
 * proxy subclass, those overrides read and write the database; an unmanaged instance uses the
 * plain fields below. An instance initializer sets the three string fields before any setter runs.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.com_allalia_amituofo_model_BackRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * 回向 (dedication) entry, schema since migration step 3.
 */
public class Back extends RealmObject implements com_allalia_amituofo_model_BackRealmProxyInterface {
    private int id;
    /**
     * Reads through the accessor rather than the field, so a managed proxy's override is used.
     */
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
    @Expose
    private String person;
    public final String getPerson() {
        return realmGet$person();
    }
    public final void setPerson(String person) {
        realmSet$person(person);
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

    {
        // The proxy needs its Realm context injected before the realmSet$ calls below can work.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // The REQUIRED strings start as "".
        realmSet$name("");
        realmSet$person("");
        realmSet$content("");
    }

    /**
     * These field-backed accessors serve unmanaged objects; a proxy subclass overrides them.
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
    public String realmGet$person() {
        return person;
    }

    @Override
    public void realmSet$person(String value) {
        person = value;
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
}
