/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

/**
 * Base class of the models. A model object the store holds (copyToRealm, createObject, a query
 * result) is the stored object itself; its setters change the stored data, which the next
 * commitTransaction writes to the file.
 */
public abstract class RealmObject implements RealmModel {
    /** The store holding this object; null while the object is not stored. Not a model field. */
    transient RealmStore realm$store;

    /**
     * Removes this object from its Realm. Needs a write transaction, like every change.
     */
    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("deleteFromRealm on an object that is not stored");
        }
        store.remove(this);
    }
}
