/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The objects a query found, as a read-only List. Like the real RealmResults it is live: after a
 * commit (or any add or delete) on the file it runs its query again on the next access. An
 * iterator walks the objects as they were when it was made.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<RealmQuery.FieldCondition> conditions;
    private final java.lang.reflect.Field sortField;
    private final Sort sortOrder;
    private List<E> found;
    private long foundAt = -1;

    RealmResults(Realm realm, Class<E> clazz, List<RealmQuery.FieldCondition> conditions,
            java.lang.reflect.Field sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private synchronized List<E> current() {
        long version = realm.store.changes();
        if (found == null || foundAt != version) {
            found = Collections.unmodifiableList(realm.store.find(clazz, conditions, sortField, sortOrder));
            foundAt = version;
        }
        return found;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return current().iterator();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * The same objects ordered by the field; null values come first in ascending order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, clazz, conditions, RealmStore.field(clazz, fieldName), sortOrder);
    }

    /**
     * Removes every object of this result from the Realm. Needs a write transaction.
     */
    public boolean deleteAllFromRealm() {
        List<E> objects = new ArrayList<>(current());
        for (E object : objects) {
            realm.store.remove(object);
        }
        return !objects.isEmpty();
    }
}
