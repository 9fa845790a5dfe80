package com.allalia.amituofo.model;

import c.f.a.y.a_2;

import d.y.d.g_2;

import io.realm.internal.o;
import io.realm.l1;
import io.realm.w;

import java.util.Date;

/**
 * Persisted user account. userName, password and chineseName start as empty strings. lastLogin
 * stays null until setLastLogin is called, and id stays 0 unless set.
 */
public class User extends w implements l1 {
    @a_2
    private String chineseName;
    private int id;
    @a_2
    private Date lastLogin;
    @a_2
    private String password;
    @a_2
    private String userName;

    public User() {
        if (this instanceof o) {
            ((o) this).b();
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
        g_2.b(chineseName, "<set-?>");
        realmSet$chineseName(chineseName);
    }

    public final void setId(int id) {
        realmSet$id(id);
    }

    public final void setLastLogin(Date date) {
        realmSet$lastLogin(date);
    }

    /**
     * The value is stored exactly as given. Neither this setter nor getPassword changes it.
     */
    public final void setPassword(String password) {
        g_2.b(password, "<set-?>");
        realmSet$password(password);
    }

    public final void setUserName(String userName) {
        g_2.b(userName, "<set-?>");
        realmSet$userName(userName);
    }
}
