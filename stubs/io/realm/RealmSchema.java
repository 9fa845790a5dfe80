/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The classes of a Realm file by name (the model's simple class name).
 */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /**
     * A new class without fields or records. A class the file already has is returned as it is: a
     * file this stand-in wrote holds every model class from the start, so an older file may already
     * have what a migration step creates.
     */
    public RealmObjectSchema create(String className) {
        store.schema.computeIfAbsent(className, k -> new LinkedHashMap<>());
        store.records.computeIfAbsent(className, k -> new ArrayList<>());
        return new RealmObjectSchema(store, className);
    }

    /**
     * The class, or null when the file has no such class.
     */
    public RealmObjectSchema get(String className) {
        return store.schema.containsKey(className) ? new RealmObjectSchema(store, className) : null;
    }
}
