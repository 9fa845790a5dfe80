/*
 * Holds a single nullable Float as its own stored object; migration step 0 creates its class with
 * a floatValue field. The getter and setter go through the realmGet$/realmSet$ pair so a proxy
 * subclass can override storage. The initializer only injects the proxy context, so floatValue
 * starts null.
 */
package com.allalia.amituofo.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_allalia_amituofo_model_RealmFloatRealmProxyInterface;

/**
 * 兼容旧版本V0
 */
public class RealmFloat extends RealmObject implements com_allalia_amituofo_model_RealmFloatRealmProxyInterface {
    private Float floatValue;
    public final Float getFloatValue() {
        return realmGet$floatValue();
    }
    public final void setFloatValue(Float floatValue) {
        realmSet$floatValue(floatValue);
    }

    {
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

    }


    @Override
    public Float realmGet$floatValue() {
        return floatValue;
    }

    @Override
    public void realmSet$floatValue(Float value) {
        floatValue = value;
    }
}
