/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One class of a Realm file during a migration: its fields (name to type) and its stored records.
 * Every change applies to all records of the class at once.
 */
public class RealmObjectSchema {

    /**
     * Applied to each record by transform.
     */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    private Map<String, String> fields() {
        return store.schema.get(className);
    }

    private List<JsonObject> records() {
        List<JsonObject> records = store.records.get(className);
        return records == null ? Collections.<JsonObject>emptyList() : records;
    }

    private void checkField(String fieldName) {
        if (!fields().containsKey(fieldName)) {
            throw new IllegalArgumentException(className + " has no field " + fieldName);
        }
    }

    /**
     * Adds the field to every record: a primitive or REQUIRED field with its type's default (0,
     * false, ""), any other with null. A field the class already has is left as it is.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields().containsKey(fieldName)) {
            return this;
        }
        String type = RealmStore.typeName(fieldType);
        boolean required = fieldType.isPrimitive();
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.REQUIRED || attribute == FieldAttribute.PRIMARY_KEY) {
                required = true;
            }
        }
        fields().put(fieldName, type);
        if (required) {
            store.requiredFields.add(className + "." + fieldName);
        }
        JsonElement value = required ? RealmStore.defaultValue(type) : JsonNull.INSTANCE;
        for (JsonObject record : records()) {
            record.add(fieldName, value.deepCopy());
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkField(fieldName);
        fields().remove(fieldName);
        for (JsonObject record : records()) {
            record.remove(fieldName);
        }
        return this;
    }

    /**
     * Moves the field's type and values to the new name. When the class has only the new name
     * already, nothing changes.
     */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!fields().containsKey(currentFieldName) && fields().containsKey(newFieldName)) {
            return this;
        }
        checkField(currentFieldName);
        if (fields().containsKey(newFieldName)) {
            throw new IllegalArgumentException(className + " already has a field " + newFieldName);
        }
        Map<String, String> renamed = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, String> f : fields().entrySet()) {
            renamed.put(f.getKey().equals(currentFieldName) ? newFieldName : f.getKey(), f.getValue());
        }
        fields().clear();
        fields().putAll(renamed);
        for (JsonObject record : records()) {
            JsonElement value = record.remove(currentFieldName);
            record.add(newFieldName, value == null ? JsonNull.INSTANCE : value);
        }
        return this;
    }

    /**
     * A required field can hold no null: the records holding null get the type's default.
     */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        checkField(fieldName);
        if (required) {
            store.requiredFields.add(className + "." + fieldName);
            JsonElement value = RealmStore.defaultValue(fields().get(fieldName));
            for (JsonObject record : records()) {
                JsonElement current = record.get(fieldName);
                if (current == null || current.isJsonNull()) {
                    record.add(fieldName, value.deepCopy());
                }
            }
        }
        return this;
    }

    /**
     * Primitive fields (lower-case type names) always are; others once added REQUIRED or set required.
     */
    public boolean isRequired(String fieldName) {
        checkField(fieldName);
        return Character.isLowerCase(fields().get(fieldName).charAt(0))
                || store.requiredFields.contains(className + "." + fieldName);
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonObject record : records()) {
            function.apply(new DynamicRealmObject(className, fields(), record));
        }
        return this;
    }
}
