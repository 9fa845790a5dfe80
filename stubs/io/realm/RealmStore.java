/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects of one Realm file, shared by every Realm instance opened on its path in this process.
 *
 * The file is JSON: {"schemaVersion": n, "schema": {class: {field: type}}, "objects": {class:
 * [{field: value}]}}, one class per model (its simple name), Dates as epoch milliseconds. A new
 * file holds every model class of DefaultRealmModuleMediator. Objects of a class are read into
 * model objects when the class is first used; those objects are the stored data, so a setter call
 * changes what the next commit writes. Every commit writes the whole file (through a temporary
 * file, then a rename).
 *
 * Opening a file whose schemaVersion is older than the configuration's runs its RealmMigration on
 * the stored records (DynamicRealm, RealmSchema, RealmObjectSchema, DynamicRealmObject) before any
 * object is read. A file changed on disk by anyone else (a restored backup, a deleted file) is read
 * again at the next Realm.getDefaultInstance.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .serializeSpecialFloatingPointValues()
            .registerTypeHierarchyAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            })
            .create();

    private final File file;
    private RealmConfiguration configuration;
    private boolean loaded;
    private long version;
    private long fileStamp = -1;
    private long fileLength = -1;
    private String committed;
    private volatile long changes;

    /** Field name to type name, per class name. */
    final Map<String, Map<String, String>> schema = new LinkedHashMap<>();
    /** "Class.field" of the non-primitive fields made required while this store is open. */
    final java.util.Set<String> requiredFields = new java.util.HashSet<>();
    /** Records not read into objects yet, per class name. */
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    /** Stored objects, per class name. */
    private final Map<String, List<RealmModel>> objects = new HashMap<>();
    private final List<Realm> openRealms = new ArrayList<>();
    /** The thread whose write transaction is open, shared by all its instances; one at a time, as in Realm. */
    private Thread writer;

    private RealmStore(File file) {
        this.file = file;
    }

    // ---- opening, reading and writing the file ----

    static RealmStore open(Realm realm, RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(configuration.getPath(), path -> new RealmStore(new File(path)));
        }
        synchronized (store) {
            boolean otherConfiguration = store.configuration != null
                    && (store.configuration.getSchemaVersion() != configuration.getSchemaVersion()
                    || migrationClass(store.configuration) != migrationClass(configuration));
            if (otherConfiguration && !store.openRealms.isEmpty()) {
                throw new IllegalArgumentException(configuration.getPath() + " is open with schema version "
                        + store.configuration.getSchemaVersion() + " or another migration");
            }
            if (otherConfiguration) {
                store.loaded = false;
            }
            store.configuration = configuration;
            if (!store.loaded || (store.writer == null && store.changedOnDisk())) {
                store.load();
            }
            store.openRealms.add(realm);
        }
        return store;
    }

    private static Class<?> migrationClass(RealmConfiguration configuration) {
        return configuration.getMigration() == null ? null : configuration.getMigration().getClass();
    }

    synchronized void close(Realm realm) {
        openRealms.remove(realm);
    }

    private boolean changedOnDisk() {
        return file.exists() ? file.lastModified() != fileStamp || file.length() != fileLength : fileStamp != -1;
    }

    /** Detaches every object read so far and drops all records. */
    private void forget() {
        for (List<RealmModel> list : objects.values()) {
            for (RealmModel object : list) {
                setStore(object, null);
            }
        }
        objects.clear();
        records.clear();
        schema.clear();
        requiredFields.clear();
    }

    private void load() {
        forget();
        long target = configuration.getSchemaVersion();
        if (file.exists()) {
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            parse(text);
            if (version > target) {
                throw new IllegalArgumentException(file + " has schema version " + version
                        + ", newer than the configuration's " + target);
            }
            addModelClasses();
            if (version < target) {
                RealmMigration migration = configuration.getMigration();
                // Realm reports a needed migration with no RealmMigration set by throwing its own
                // RealmMigrationNeededException; this stub throws IllegalStateException instead.
                if (migration == null) {
                    throw new IllegalStateException(file + " has schema version " + version
                            + ", older than the configuration's " + target + ", which has no migration");
                }
                migration.migrate(new DynamicRealm(this), version, target);
                version = target;
                write();
            } else {
                fileStamp = file.lastModified();
                fileLength = file.length();
                committed = text;
            }
        } else {
            version = target;
            addModelClasses();
            write();
        }
        loaded = true;
        changes++;
    }

    private void parse(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        version = root.has("schemaVersion") ? root.get("schemaVersion").getAsLong() : 0;
        if (root.has("schema")) {
            for (Map.Entry<String, JsonElement> c : root.getAsJsonObject("schema").entrySet()) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : c.getValue().getAsJsonObject().entrySet()) {
                    fields.put(f.getKey(), f.getValue().getAsString());
                }
                schema.put(c.getKey(), fields);
            }
        }
        if (root.has("objects")) {
            for (Map.Entry<String, JsonElement> c : root.getAsJsonObject("objects").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    list.add(e.getAsJsonObject());
                }
                records.put(c.getKey(), list);
                schema.computeIfAbsent(c.getKey(), k -> new LinkedHashMap<>());
            }
        }
        for (String className : schema.keySet()) {
            records.computeIfAbsent(className, k -> new ArrayList<>());
        }
    }

    /** Model classes the file does not have yet get their table, as Realm creates it on open. */
    private void addModelClasses() {
        for (Class<? extends RealmModel> c : DefaultRealmModuleMediator.getModelClasses()) {
            if (!schema.containsKey(c.getSimpleName())) {
                schema.put(c.getSimpleName(), fieldTypes(c));
                records.put(c.getSimpleName(), new ArrayList<>());
            }
        }
    }

    /**
     * The stored file is one JSON text built here, unlike Realm, whose file is in its own binary
     * format and cannot be read or edited as text.
     */
    private String text() {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", version);
        JsonObject schemaJson = new JsonObject();
        JsonObject objectsJson = new JsonObject();
        for (Map.Entry<String, Map<String, String>> c : schema.entrySet()) {
            JsonObject fields = new JsonObject();
            for (Map.Entry<String, String> f : c.getValue().entrySet()) {
                fields.addProperty(f.getKey(), f.getValue());
            }
            schemaJson.add(c.getKey(), fields);
            JsonArray list = new JsonArray();
            List<RealmModel> read = objects.get(c.getKey());
            if (read != null) {
                for (RealmModel object : read) {
                    list.add(GSON.toJsonTree(object));
                }
            } else {
                List<JsonObject> stored = records.get(c.getKey());
                if (stored != null) {
                    for (JsonObject record : stored) {
                        list.add(record);
                    }
                }
            }
            objectsJson.add(c.getKey(), list);
        }
        root.add("schema", schemaJson);
        root.add("objects", objectsJson);
        return GSON.toJson(root);
    }

    private void write() {
        String text = text();
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            File tmp = new File(dir, file.getName() + ".tmp");
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        fileStamp = file.lastModified();
        fileLength = file.length();
        committed = text;
    }

    // ---- transactions ----

    /** Waits until no other thread writes, as Realm's write lock does. */
    synchronized void begin() {
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        writer = Thread.currentThread();
    }

    synchronized void end() {
        writer = null;
        notifyAll();
    }

    synchronized boolean writing() {
        return writer == Thread.currentThread();
    }

    /**
     * Each commit rewrites the entire file from text(), unlike Realm, whose commit writes only the
     * changed data into its binary file.
     */
    synchronized void commit() {
        if (!loaded) {
            load();
        }
        write();
        changes++;
    }

    /** Back to the last committed state; objects read before are detached. */
    synchronized void rollback() {
        forget();
        if (committed == null) {
            loaded = false;
        } else {
            parse(committed);
        }
        changes++;
    }

    long changes() {
        return changes;
    }

    void notifyListeners() {
        List<Realm> realms;
        synchronized (this) {
            realms = new ArrayList<>(openRealms);
        }
        Looper current = Looper.myLooper();
        for (Realm realm : realms) {
            for (RealmChangeListener<Realm> listener : realm.listeners) {
                if (realm.looper == null || realm.looper == current) {
                    listener.onChange(realm);
                } else {
                    new Handler(realm.looper).post(() -> {
                        if (!realm.isClosed() && realm.listeners.contains(listener)) {
                            listener.onChange(realm);
                        }
                    });
                }
            }
        }
    }

    private void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("A change needs beginTransaction first");
        }
    }

    // ---- objects ----

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> List<E> objectsOf(Class<E> clazz) {
        return (List<E>) table(clazz);
    }

    private List<RealmModel> table(Class<?> clazz) {
        if (!loaded) {
            load();
        }
        String name = clazz.getSimpleName();
        List<RealmModel> list = objects.get(name);
        if (list == null) {
            list = new ArrayList<>();
            List<JsonObject> stored = records.remove(name);
            if (stored != null) {
                for (JsonObject record : stored) {
                    // Each stored object is a plain instance of the model class, filled by Gson
                    // from the record, unlike Realm, whose managed objects are generated proxy
                    // subclasses that read and write the file directly.
                    RealmModel object = (RealmModel) GSON.fromJson(record, clazz);
                    setStore(object, this);
                    list.add(object);
                }
            }
            objects.put(name, list);
            schema.put(name, fieldTypes(clazz));
        }
        return list;
    }

    synchronized void add(RealmModel object) {
        checkWrite();
        List<RealmModel> list = table(object.getClass());
        if (!holds(list, object)) {
            list.add(object);
            setStore(object, this);
            changes++;
        }
    }

    synchronized void remove(RealmModel object) {
        checkWrite();
        List<RealmModel> list = table(object.getClass());
        for (Iterator<RealmModel> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
                setStore(object, null);
                changes++;
                return;
            }
        }
        throw new IllegalStateException("The object is not in the store");
    }

    synchronized void deleteAll() {
        checkWrite();
        forgetObjectsOnly();
        changes++;
    }

    private void forgetObjectsOnly() {
        for (List<RealmModel> list : objects.values()) {
            for (RealmModel object : list) {
                setStore(object, null);
            }
            list.clear();
        }
        for (List<JsonObject> list : records.values()) {
            list.clear();
        }
    }

    synchronized <E extends RealmModel> List<E> find(Class<E> clazz, List<RealmQuery.FieldCondition> conditions,
            Field sortField, Sort sortOrder) {
        List<E> found = new ArrayList<>();
        for (E object : objectsOf(clazz)) {
            boolean matches = true;
            for (RealmQuery.FieldCondition c : conditions) {
                if (!c.condition.matches(value(c.field, object))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(object);
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> order(value(sortField, a), value(sortField, b));
            found.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return found;
    }

    private boolean holds(List<RealmModel> list, RealmModel object) {
        if (object instanceof RealmObject) {
            return ((RealmObject) object).realm$store == this;
        }
        for (RealmModel o : list) {
            if (o == object) {
                return true;
            }
        }
        return false;
    }

    private static void setStore(RealmModel object, RealmStore store) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm$store = store;
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E detachedCopy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    // ---- fields and values ----

    /** The model's stored fields: every non-static, non-transient field below RealmObject. */
    private static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                chain.add(0, k);
            }
            Map<String, Field> map = new LinkedHashMap<>();
            for (Class<?> k : chain) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        map.put(f.getName(), f);
                    }
                }
            }
            return map;
        });
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + name);
        }
        return f;
    }

    static Map<String, String> fieldTypes(Class<?> clazz) {
        Map<String, String> types = new LinkedHashMap<>();
        for (Field f : fields(clazz).values()) {
            types.put(f.getName(), typeName(f.getType()));
        }
        return types;
    }

    static String typeName(Class<?> type) {
        return type.isPrimitive() ? type.getName() : type.getSimpleName();
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** equalTo: numbers by value whatever their boxed type, the rest by equals. */
    static boolean same(Object fieldValue, Object value) {
        if (fieldValue == null || value == null) {
            return fieldValue == value;
        }
        if (fieldValue instanceof Number && value instanceof Number) {
            return compareNumbers((Number) fieldValue, (Number) value) == 0;
        }
        return fieldValue.equals(value);
    }

    /** Order of two field values; null sorts before everything. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int compareNumbers(Number a, Number b) {
        boolean integral = !(a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double);
        return integral ? Long.compare(a.longValue(), b.longValue()) : Double.compare(a.doubleValue(), b.doubleValue());
    }

    // ---- records, for the migration API ----

    static Object fromJson(JsonElement e, String type) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (type == null) {
            return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsNumber() : GSON.fromJson(e, Object.class);
        }
        switch (type) {
            case "int": case "Integer": return e.getAsInt();
            case "long": case "Long": return e.getAsLong();
            case "short": case "Short": return e.getAsShort();
            case "byte": case "Byte": return e.getAsByte();
            case "float": case "Float": return e.getAsFloat();
            case "double": case "Double": return e.getAsDouble();
            case "boolean": case "Boolean": return e.getAsBoolean();
            case "String": return e.getAsString();
            case "Date": return new Date(e.getAsLong());
            default: return GSON.fromJson(e, Object.class);
        }
    }

    static JsonElement toJson(Object value, String type) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Number && type != null) {
            Number n = (Number) value;
            switch (type) {
                case "int": case "Integer": case "long": case "Long":
                case "short": case "Short": case "byte": case "Byte":
                    return new JsonPrimitive(n.longValue());
                case "float": case "Float":
                    return new JsonPrimitive(n.floatValue());
                case "double": case "Double":
                    return new JsonPrimitive(n.doubleValue());
                default:
                    break;
            }
        }
        return GSON.toJsonTree(value);
    }

    /** The value a new REQUIRED (or primitive) field gets in existing records. */
    static JsonElement defaultValue(String type) {
        switch (type) {
            case "int": case "Integer": case "long": case "Long": case "short": case "Short":
            case "byte": case "Byte": case "float": case "Float": case "double": case "Double":
            case "Date":
                return new JsonPrimitive(0);
            case "boolean": case "Boolean":
                return new JsonPrimitive(false);
            case "String":
                return new JsonPrimitive("");
            default:
                return JsonNull.INSTANCE;
        }
    }
}
