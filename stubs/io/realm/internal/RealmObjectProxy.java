/*
 * Stand-in for Realm (io.realm, realm-java): the real library cannot run here, because its core is
 * native code built for Android only and its managed objects need Realm's build plugins. This
 * stand-in keeps the objects in the configured file (see RealmStore) and offers the real API names.
 */
package io.realm.internal;

/**
 * In the real library the generated proxy subclasses of the models implement this; the models call
 * realm$injectObjectContext() from their initialisers when they are such a proxy. The stand-in
 * creates no proxies (it stores the model objects themselves), so nothing implements it here.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
