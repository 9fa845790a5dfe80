/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.allalia.amituofo.model.Resource (the real Realm library cannot run here: its core is
 * native code built for Android only). It declares the realmGet$/realmSet$ accessors the
 * model overrides; the stand-in store keeps the values in the model's own fields.
 */
package io.realm;

public interface com_allalia_amituofo_model_ResourceRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$type();
    void realmSet$type(int value);
    String realmGet$url();
    void realmSet$url(String value);
    String realmGet$name();
    void realmSet$name(String value);
    boolean realmGet$isNew();
    void realmSet$isNew(boolean value);
    boolean realmGet$isDownload();
    void realmSet$isDownload(boolean value);
    boolean realmGet$isCloud();
    void realmSet$isCloud(boolean value);
}
