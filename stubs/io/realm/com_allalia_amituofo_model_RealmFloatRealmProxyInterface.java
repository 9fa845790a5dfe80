/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.RealmFloat (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

public interface com_allalia_amituofo_model_RealmFloatRealmProxyInterface {
    Float realmGet$floatValue();
    void realmSet$floatValue(Float value);
}
