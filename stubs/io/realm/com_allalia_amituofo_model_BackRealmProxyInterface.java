/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Back (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_BackRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$name();
    void realmSet$name(String value);
    int realmGet$count();
    void realmSet$count(int value);
    String realmGet$person();
    void realmSet$person(String value);
    String realmGet$content();
    void realmSet$content(String value);
    int realmGet$type();
    void realmSet$type(int value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
}
