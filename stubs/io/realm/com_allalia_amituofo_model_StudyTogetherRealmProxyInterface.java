/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.StudyTogether (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_StudyTogetherRealmProxyInterface {
    int realmGet$count();
    void realmSet$count(int value);
    int realmGet$countOffNum();
    void realmSet$countOffNum(int value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
    String realmGet$groupName();
    void realmSet$groupName(String value);
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$statisticDate();
    void realmSet$statisticDate(String value);
    int realmGet$type();
    void realmSet$type(int value);
    Date realmGet$updateTime();
    void realmSet$updateTime(Date value);
    String realmGet$userId();
    void realmSet$userId(String value);
    String realmGet$userName();
    void realmSet$userName(String value);
}
