/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conditions on the fields of one model class, all of which an object must meet. Field names are
 * the model's Java field names; an unknown name throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmModel> {

    /** One condition on one field's value. */
    interface Condition {
        boolean matches(Object fieldValue);
    }

    static final class FieldCondition {
        final java.lang.reflect.Field field;
        final Condition condition;

        FieldCondition(java.lang.reflect.Field field, Condition condition) {
            this.field = field;
            this.condition = condition;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<FieldCondition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        conditions.add(new FieldCondition(RealmStore.field(clazz, fieldName), condition));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> {
            for (Integer value : values) {
                if (RealmStore.same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> RealmStore.order(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> RealmStore.order(v, value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> RealmStore.order(v, value) <= 0);
    }

    /**
     * The matching objects, in the order they were stored; the result follows later commits.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, new ArrayList<>(conditions), null, Sort.ASCENDING);
    }

    /**
     * The first matching object in stored order, or null.
     */
    public E findFirst() {
        List<E> found = realm.store.find(clazz, conditions, null, Sort.ASCENDING);
        return found.isEmpty() ? null : found.get(0);
    }
}
