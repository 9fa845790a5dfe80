/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import java.io.File;

/**
 * Where a Realm file lives (Realm.init's Context.getFilesDir() plus the name, "default.realm"),
 * its schema version and the migration for older files.
 */
public class RealmConfiguration {
    private final File directory;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return "default.realm";
    }

    public String getPath() {
        return new File(directory, getRealmFileName()).getAbsolutePath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            directory = Realm.defaultDirectory();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
