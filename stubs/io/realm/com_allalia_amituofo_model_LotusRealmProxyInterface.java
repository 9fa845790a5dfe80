/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Lotus (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_LotusRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    int realmGet$color();
    void realmSet$color(int value);
    int realmGet$score();
    void realmSet$score(int value);
    boolean realmGet$isLive();
    void realmSet$isLive(boolean value);
    int realmGet$getNumbers();
    void realmSet$getNumbers(int value);
    double realmGet$longitude();
    void realmSet$longitude(double value);
    double realmGet$latitude();
    void realmSet$latitude(double value);
    String realmGet$address();
    void realmSet$address(String value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
    Date realmGet$updateTime();
    void realmSet$updateTime(Date value);
}
