/*
 * Defines a stored setting: a string key and value plus two int fields, type and appType.
 * Accessors go through the realmGet$/realmSet$ pairs so a proxy subclass can override storage. The
 * initializer sets key and value to empty strings to match their REQUIRED columns, while type and
 * appType start at 0. The appType column is added as a required int in the migration step from
 * version 9.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_PreferenceRealmProxyInterface;

/**
 * 偏好设置
 */
public class Preference extends RealmObject implements com_allalia_amituofo_model_PreferenceRealmProxyInterface {
    /**
     * 参数
     */
    @Expose
    private String key;
    public final String getKey() {
        return realmGet$key();
    }
    public final void setKey( String key) {
        realmSet$key(key);
    }
    /**
     * 参数值
     */
    @Expose
    private String value;
    public final String getValue() {
        return realmGet$value();
    }
    public final void setValue( String value) {
        realmSet$value(value);
    }
    @Expose
    private int type;
    public final int getType() {
        return realmGet$type();
    }
    public final void setType(int type) {
        realmSet$type(type);
    }
    /**
     * 应用范围
     */
    @Expose
    private int appType;
    public final int getAppType() {
        return realmGet$appType();
    }
    public final void setAppType(int appType) {
        realmSet$appType(appType);
    }

    {
        // The context must be injected before the realmSet$ defaults below, since a proxy's
        // overrides handle those calls.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        realmSet$key("");
        realmSet$value("");

    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String value) {
        key = value;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        // this. is needed here because the parameter named value shadows the field of the same
        // name.
        this.value = value;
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
    public int realmGet$appType() {
        return appType;
    }

    @Override
    public void realmSet$appType(int value) {
        appType = value;
    }
}
