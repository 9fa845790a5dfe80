/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Punch (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_PunchRealmProxyInterface {
    int realmGet$type();
    void realmSet$type(int value);
    int realmGet$days();
    void realmSet$days(int value);
    int realmGet$continueDays();
    void realmSet$continueDays(int value);
    Date realmGet$punchTime();
    void realmSet$punchTime(Date value);
}
