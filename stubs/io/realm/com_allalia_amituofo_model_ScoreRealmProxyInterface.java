/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Score (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_ScoreRealmProxyInterface {
    String realmGet$address();
    void realmSet$address(String value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
    double realmGet$latitude();
    void realmSet$latitude(double value);
    double realmGet$longitude();
    void realmSet$longitude(double value);
    String realmGet$lotusId();
    void realmSet$lotusId(String value);
    int realmGet$score();
    void realmSet$score(int value);
    String realmGet$scoreDate();
    void realmSet$scoreDate(String value);
    int realmGet$type();
    void realmSet$type(int value);
}
