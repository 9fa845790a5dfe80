/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One stored record of a class during a migration, read and written by field name. Values come
 * out as the field's type (int fields as Integer, Date fields as Date, ...); a value set is stored
 * as the field's type (a number set on a float field becomes a float).
 */
public class DynamicRealmObject {
    private final String className;
    private final Map<String, String> fields;
    private final JsonObject record;

    DynamicRealmObject(String className, Map<String, String> fields, JsonObject record) {
        this.className = className;
        this.fields = fields;
        this.record = record;
    }

    private String type(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException(className + " has no field " + fieldName);
        }
        return fields.get(fieldName);
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) RealmStore.fromJson(record.get(fieldName), type(fieldName));
    }

    public void set(String fieldName, Object value) {
        record.add(fieldName, RealmStore.toJson(value, type(fieldName)));
    }

    public long getLong(String fieldName) {
        return ((Number) get(fieldName)).longValue();
    }

    public void setFloat(String fieldName, float value) {
        set(fieldName, value);
    }
}
