/*
 * Holds a user account as a Realm object: user name, chineseName, password, last login time and an
 * id. Public accessors go through realmGet$ and realmSet$ so a Realm proxy can back the values,
 * and an unmanaged instance keeps them in its fields. The three String fields start as empty
 * strings and their setters reject null.
 */
package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.Intrinsics;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_UserRealmProxyInterface;
import io.realm.RealmObject;

import java.util.Date;

public class User extends RealmObject implements com_allalia_amituofo_model_UserRealmProxyInterface {
    @Expose
    private String chineseName;
    private int id;
    @Expose
    private Date lastLogin;
    @Expose
    private String password;
    @Expose
    private String userName;

    /**
     * lastLogin stays null and id stays 0 until their setters run.
     */
    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userName("");
        realmSet$password("");
        realmSet$chineseName("");
    }

    public final String getChineseName() {
        return realmGet$chineseName();
    }

    public final int getId() {
        return realmGet$id();
    }

    public final Date getLastLogin() {
        return realmGet$lastLogin();
    }

    public final String getPassword() {
        return realmGet$password();
    }

    public final String getUserName() {
        return realmGet$userName();
    }

    @Override
    public String realmGet$chineseName() {
        return this.chineseName;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public Date realmGet$lastLogin() {
        return this.lastLogin;
    }

    @Override
    public String realmGet$password() {
        return this.password;
    }

    @Override
    public String realmGet$userName() {
        return this.userName;
    }

    @Override
    public void realmSet$chineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastLogin(Date date) {
        this.lastLogin = date;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    public final void setChineseName(String chineseName) {
        Intrinsics.checkParameterIsNotNull(chineseName, "<set-?>");
        realmSet$chineseName(chineseName);
    }

    public final void setId(int id) {
        realmSet$id(id);
    }

    /**
     * Accepts null, so lastLogin can be cleared, unlike the String fields.
     */
    public final void setLastLogin(Date date) {
        realmSet$lastLogin(date);
    }

    public final void setPassword(String password) {
        Intrinsics.checkParameterIsNotNull(password, "<set-?>");
        realmSet$password(password);
    }

    public final void setUserName(String userName) {
        // Throws on null; pass an empty string to clear the user name.
        Intrinsics.checkParameterIsNotNull(userName, "<set-?>");
        realmSet$userName(userName);
    }
}
