/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.BackToPureLand (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_BackToPureLandRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$userId();
    void realmSet$userId(String value);
    String realmGet$userName();
    void realmSet$userName(String value);
    double realmGet$longitude();
    void realmSet$longitude(double value);
    double realmGet$latitude();
    void realmSet$latitude(double value);
    String realmGet$address();
    void realmSet$address(String value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
}
