/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.User (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_UserRealmProxyInterface {
    String realmGet$chineseName();
    void realmSet$chineseName(String value);
    int realmGet$id();
    void realmSet$id(int value);
    Date realmGet$lastLogin();
    void realmSet$lastLogin(Date value);
    String realmGet$password();
    void realmSet$password(String value);
    String realmGet$userName();
    void realmSet$userName(String value);
}
