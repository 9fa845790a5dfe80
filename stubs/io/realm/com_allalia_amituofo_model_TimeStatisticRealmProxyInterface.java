/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.TimeStatistic (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_TimeStatisticRealmProxyInterface {
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
    String realmGet$createUser();
    void realmSet$createUser(String value);
    Date realmGet$endDate();
    void realmSet$endDate(Date value);
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$remark();
    void realmSet$remark(String value);
    Date realmGet$startDate();
    void realmSet$startDate(Date value);
    int realmGet$type();
    void realmSet$type(int value);
}
