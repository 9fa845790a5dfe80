package com.allalia.amituofo.model;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

/**
 * 修改v0版本 count字段类型为float
 */
final class Migration$migrate$1 implements RealmObjectSchema.Function {
    /**
     * Stateless, so one shared instance can serve every row.
     */
    public static final Migration$migrate$1 INSTANCE = new Migration$migrate$1();


    @Override
    public final void apply(DynamicRealmObject obj) {
        //count值赋值到count_temp中
        obj.a("count_temp", obj.a("count"));
    }
}
