/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Qian (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_QianRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$purpose();
    void realmSet$purpose(String value);
    int realmGet$isComeTrue();
    void realmSet$isComeTrue(int value);
    int realmGet$isDelete();
    void realmSet$isDelete(int value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
}
