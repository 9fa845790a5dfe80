/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Preference (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

public interface com_allalia_amituofo_model_PreferenceRealmProxyInterface {
    String realmGet$key();
    void realmSet$key(String value);
    String realmGet$value();
    void realmSet$value(String value);
    int realmGet$type();
    void realmSet$type(int value);
    int realmGet$appType();
    void realmSet$appType(int value);
}
