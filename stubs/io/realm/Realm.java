/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One opened view of a Realm file. All instances opened on the same path share one store, so a
 * commit through one instance is seen by the others and notifies their change listeners. As in
 * Realm, one thread writes at a time (another thread's begin waits), and the instances of one
 * thread share its write transaction: a second begin on the thread fails while one is open.
 */
public class Realm implements Closeable {

    /**
     * The body of executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static File defaultDirectory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    final Looper looper;
    final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;
    /** This instance began the write transaction open on its thread, so closing it cancels that. */
    private boolean began;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.looper = Looper.myLooper();
        this.store = RealmStore.open(this, configuration);
    }

    /**
     * Files go to context.getFilesDir(); the default configuration becomes "default.realm" there
     * at schema version 0 until setDefaultConfiguration replaces it.
     */
    public static synchronized void init(Context context) {
        defaultDirectory = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File defaultDirectory() {
        return defaultDirectory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * Opens the default configuration's file. A file that changed on disk since this process last
     * read or wrote it (for example a restored backup copied over it) is read again here, and an
     * older file is migrated first.
     */
    public static Realm getDefaultInstance() {
        return new Realm(getDefaultConfiguration());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writing()) {
            throw new IllegalStateException("A write is already open on this thread for " + configuration.getPath());
        }
        store.begin();
        began = true;
    }

    /**
     * Writes the file, then notifies the change listeners of every open instance of it.
     */
    public void commitTransaction() {
        checkOpen();
        if (!store.writing()) {
            throw new IllegalStateException("No write is open to commit");
        }
        try {
            store.commit();
        } finally {
            began = false;
            store.end();
        }
        store.notifyListeners();
    }

    /**
     * Drops every change since the last commit: the store reads its last committed state again.
     */
    public void cancelTransaction() {
        checkOpen();
        if (!store.writing()) {
            throw new IllegalStateException("No write is open to cancel");
        }
        try {
            store.rollback();
        } finally {
            began = false;
            store.end();
        }
    }

    /** True while a write transaction is open on this thread, begun through this instance or another. */
    public boolean isInTransaction() {
        return store.writing();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Stores the object itself (the stand-in makes no copy), so later changes through the given
     * reference are changes of the stored object.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        store.add(object);
        return object;
    }

    /**
     * As copyToRealm: no model declares a primary key, so there is nothing to update by key; an
     * object that is already stored stays as it is.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyToRealm(object);
    }

    /**
     * A copy that is not stored: changing it changes nothing in the Realm.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        return RealmStore.detachedCopy(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(RealmStore.detachedCopy(object));
        }
        return copies;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
        store.add(object);
        return object;
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }

    /**
     * The listener runs after each commit to this file: at once when the commit happens on this
     * instance's thread, else posted to the Looper of the thread that opened this instance.
     */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * An open write transaction is cancelled. Closing twice does nothing.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (began && store.writing()) {
            cancelTransaction();
        }
        closed = true;
        listeners.clear();
        store.close(this);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This instance is closed");
        }
    }
}
