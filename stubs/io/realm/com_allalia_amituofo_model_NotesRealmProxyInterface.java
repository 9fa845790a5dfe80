/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Notes (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

import java.util.Date;

public interface com_allalia_amituofo_model_NotesRealmProxyInterface {
    String realmGet$articleName();
    void realmSet$articleName(String value);
    String realmGet$original();
    void realmSet$original(String value);
    String realmGet$notes();
    void realmSet$notes(String value);
    Date realmGet$createTime();
    void realmSet$createTime(Date value);
}
