/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

/**
 * The file's records by class name, as RealmMigration.migrate sees them before any model object is
 * read.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
