/*
 * Upgrades an on-disk Realm schema step by step from any older version to the current layout.
 * migrate runs a chain of if blocks, one per source version, and each block edits the schema
 * through the DynamicRealm's RealmSchema. Every block except the last then increments oldVersion,
 * so the equality test of the next block also passes. A file at version 0 therefore passes through
 * every block in order, while a file at version 7 starts at the Copy step. The final step tightens
 * nullability through setRequiredFields, and several steps stop with a NullPointerException when a
 * class they need is absent from the schema.
 */
package com.allalia.amituofo.model;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Has no fields, so all of its behaviour is in migrate and its helper.
 */
public final class Migration implements RealmMigration {

    /**
     * oldVersion is the schema version stored in the file. The blocks must stay in ascending
     * order, and each one must end with ++oldVersion; otherwise the following equality check fails
     * and every later step is skipped for that file.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Fetched once and shared by every step, so a class created in one step can be looked up
        // by a later step in the same run.
        final RealmSchema schema = realm.getSchema();
        // Version 0: adds RealmFloat and changes Statistic.count from an integer column to a float
        // column.
        if (oldVersion == 0L) {
            //新增一个FloatRealm对象
            schema.create("RealmFloat").addField("floatValue", float.class, new FieldAttribute[0]);
            //修改Statistic对象，将count字段类型改为float
            final RealmObjectSchema statistic = schema.get("Statistic");
            // The type cannot be changed in place, so the value is copied through count_temp. The
            // copy must run before removeField or the old counts are lost, and the rename must
            // come last because count still exists until then.
            if (statistic != null) {
                //新增count_temp字段
                statistic.addField("count_temp", float.class, new FieldAttribute[0])
                        .transform(new RealmObjectSchema.Function() {
                            // Runs for each existing Statistic row. getLong reads the old count
                            // and Java widens it to float for setFloat, so 42 becomes 42.0f.
                            // Counts above 16,777,216 can round to the nearest representable
                            // float.
                            @Override
                            public final void apply(DynamicRealmObject obj) {
                                //count值赋值到count_temp中
                                obj.setFloat("count_temp", obj.getLong("count"));
                            }
                        }) //删除count字段
                        .removeField("count") //count_temp字段修改为count，类型为float
                        .renameField("count_temp", "count");

            } else {
                // A Statistic class absent from the file ends the migration with a
                // NullPointerException.
                throw null;
            }
            // Advances to version 1 so that the next block runs for this same file.
            ++oldVersion;
        }


        // Version 1: creates three classes. Primitive and String fields are created REQUIRED
        // (non-null), while the Date fields get no attribute and so accept null.
        if (oldVersion == 1L) {

            schema.create("DayStatistic").addField("id", int.class, FieldAttribute.REQUIRED)
                    .addField("name", String.class, FieldAttribute.REQUIRED)
                    .addField("count", int.class, FieldAttribute.REQUIRED)
                    .addField("statisticDate", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{})
                    .addField("updateTime", Date.class, new FieldAttribute[]{});
            schema.create("TimeStatistic").addField("id", int.class, FieldAttribute.REQUIRED)
                    .addField("type", int.class, FieldAttribute.REQUIRED)
                    .addField("remark", String.class, FieldAttribute.REQUIRED)
                    .addField("createUser", String.class, FieldAttribute.REQUIRED)
                    .addField("startDate", Date.class, new FieldAttribute[]{})
                    .addField("endDate", Date.class, new FieldAttribute[]{})
                    .addField("createTime", Date.class, new FieldAttribute[]{});
            schema.create("Punch").addField("type", int.class, FieldAttribute.REQUIRED)
                    .addField("days", int.class, FieldAttribute.REQUIRED)
                    .addField("continueDays", int.class, FieldAttribute.REQUIRED)
                    .addField("punchTime", Date.class, new FieldAttribute[]{});


            ++oldVersion;
        }
        // Version 2: adds Notes and Preference. Preference.appType is not added until the step
        // from version 9.
        if (oldVersion == 2L) {
            //新增笔记
            schema.create("Notes").addField("articleName", String.class, FieldAttribute.REQUIRED)
                    .addField("original", String.class, FieldAttribute.REQUIRED)
                    .addField("notes", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{});
            //新增偏好设置
            schema.create("Preference").addField("key", String.class, FieldAttribute.REQUIRED)
                    .addField("value", String.class, FieldAttribute.REQUIRED).addField("type", int.class, FieldAttribute.REQUIRED);


            ++oldVersion;
        }
        // Version 3: StudyTogether and Back use a boxed Integer id marked REQUIRED, so the id
        // column holds no nulls.
        if (oldVersion == 3L) {
            //添加一起修持对象
            schema.create("StudyTogether")
                    .addField("id", Integer.class, FieldAttribute.REQUIRED)
                    .addField("groupName", String.class, FieldAttribute.REQUIRED)
                    .addField("userId", String.class, FieldAttribute.REQUIRED)
                    .addField("userName", String.class, FieldAttribute.REQUIRED)
                    .addField("type", int.class, FieldAttribute.REQUIRED)
                    .addField("name", String.class, FieldAttribute.REQUIRED)
                    .addField("count", int.class, FieldAttribute.REQUIRED)
                    .addField("countOffNum", int.class, FieldAttribute.REQUIRED)
                    .addField("statisticDate", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{})
                    .addField("updateTime", Date.class, new FieldAttribute[]{});


            //添加一起修持回向对象
            schema.create("Back").addField("id", Integer.class, FieldAttribute.REQUIRED)
                    .addField("person", String.class, FieldAttribute.REQUIRED)
                    .addField("content", String.class, FieldAttribute.REQUIRED)
                    .addField("count", int.class, FieldAttribute.REQUIRED)
                    .addField("type", int.class, FieldAttribute.REQUIRED)
                    .addField("name", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{});


            //修改Record对象，新增backNumber字段
            final RealmObjectSchema record = schema.get("Record");
            // Unlike step 0, an absent Record is skipped without an error, and the version still
            // advances.
            if (record != null) {
                // Added as a boxed Integer with no attribute, so existing rows get a nullable
                // column. The step from version 9 makes it required.
                record.addField("backNumber", Integer.class, new FieldAttribute[]{});
            }


            ++oldVersion;
        }

        // Version 4: gives Record a non-null content string column.
        if (oldVersion == 4L) {

            final RealmObjectSchema record = schema.get("Record");
            if (record != null) {
                record.addField("content", String.class, FieldAttribute.REQUIRED);
            }

            ++oldVersion;
        }


        // Version 5: Lotus and Score both carry longitude, latitude and address. Score holds
        // lotusId as a plain String field.
        if (oldVersion == 5L) {
            //莲花对象
            schema.create("Lotus")
                    .addField("id", String.class, FieldAttribute.REQUIRED)
                    .addField("color", int.class, FieldAttribute.REQUIRED)
                    .addField("score", int.class, FieldAttribute.REQUIRED)
                    .addField("isLive", boolean.class, FieldAttribute.REQUIRED)
                    .addField("getNumbers", int.class, FieldAttribute.REQUIRED)

                    .addField("longitude", double.class, FieldAttribute.REQUIRED)
                    .addField("latitude", double.class, FieldAttribute.REQUIRED)
                    .addField("address", String.class, FieldAttribute.REQUIRED)

                    .addField("createTime", Date.class, new FieldAttribute[]{})
                    .addField("updateTime", Date.class, new FieldAttribute[]{});

            schema.create("Score")
                    .addField("lotusId", String.class, FieldAttribute.REQUIRED)
                    .addField("longitude", double.class, FieldAttribute.REQUIRED)
                    .addField("latitude", double.class, FieldAttribute.REQUIRED)
                    .addField("address", String.class, FieldAttribute.REQUIRED)
                    .addField("type", int.class, FieldAttribute.REQUIRED)
                    .addField("score", int.class, FieldAttribute.REQUIRED)
                    .addField("scoreDate", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{});

            ++oldVersion;
        }


        //第七次
        if (oldVersion == 6L) {
            //添加时间统计类型
            final RealmObjectSchema dayStatistic = schema.get("DayStatistic");
            // Version 6: adds a required Integer type column to DayStatistic. The column is
            // skipped without an error if DayStatistic is absent.
            if (dayStatistic != null) {
                dayStatistic.addField("type", Integer.class, FieldAttribute.REQUIRED);
            }


            //添加还净土对象
            schema.create("BackToPureLand")
                    .addField("id", Integer.class, FieldAttribute.REQUIRED)
                    .addField("content", String.class, FieldAttribute.REQUIRED)
                    .addField("userId", String.class, FieldAttribute.REQUIRED)
                    .addField("userName", String.class, FieldAttribute.REQUIRED)
                    .addField("longitude", double.class, FieldAttribute.REQUIRED)
                    .addField("latitude", double.class, FieldAttribute.REQUIRED)
                    .addField("address", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{});

            ++oldVersion;
        }

        //第八次
        if (oldVersion == 7L) {
            // Version 7: Copy.id is the only id in this migration created without REQUIRED, so it
            // starts nullable until the step from version 9 marks it required.
            schema.create("Copy")
                    .addField("id", Integer.class)
                    .addField("name", String.class, FieldAttribute.REQUIRED)
                    .addField("count", int.class, FieldAttribute.REQUIRED)
                    .addField("pageNo", int.class, FieldAttribute.REQUIRED)
                    .addField("pageContent", String.class, FieldAttribute.REQUIRED)
                    .addField("createTime", Date.class, new FieldAttribute[]{})
                    .addField("updateTime", Date.class, new FieldAttribute[]{});
            ++oldVersion;
        }


        //第九次
        if (oldVersion == 8L) {
            //添加求签表
            schema.create("Qian")
                    .addField("id", String.class, FieldAttribute.REQUIRED)
                    .addField("title", String.class, FieldAttribute.REQUIRED)
                    .addField("purpose", String.class, FieldAttribute.REQUIRED)
                    .addField("isComeTrue", int.class, FieldAttribute.REQUIRED)
                    .addField("isDelete", int.class, FieldAttribute.REQUIRED)

                    .addField("createTime", Date.class, new FieldAttribute[]{});

            // Finishes the version 8 step, which adds Qian with int isComeTrue and isDelete
            // columns.
            ++oldVersion;
        }


        //第十次
        if (oldVersion == 9L) {
            // Step from version 9, the last one. It renames Record.init and marks the listed
            // fields non-null across thirteen classes. Every class looked up here must exist, or a
            // NullPointerException aborts the migration. No ++oldVersion follows, so a new step
            // after this one needs an increment added at the end of this block.
            final RealmObjectSchema record = schema.get("Record");
            if (record != null) {
                // The rename runs first and its returned schema is passed on, so the field is
                // already called initNumber when it is marked required. backNumber, which was
                // nullable since step 3, becomes non-null here.
                setRequiredFields(record.renameField("init", "initNumber"), "id", "type", "name", "content", "count", "initNumber", "goalNumber", "backNumber");

            } else {
                throw null;
            }


            final RealmObjectSchema back = schema.get("Back");
            if (back != null) {
                setRequiredFields(back, "id");
            } else {
                throw null;
            }

            final RealmObjectSchema copy = schema.get("Copy");
            if (copy != null) {
                setRequiredFields(copy, "id");
            } else {
                throw null;
            }

            final RealmObjectSchema backToPureLand = schema.get("BackToPureLand");
            if (backToPureLand != null) {
                setRequiredFields(backToPureLand, "id");
            } else {
                throw null;
            }


            final RealmObjectSchema dayStatistic = schema.get("DayStatistic");
            if (dayStatistic != null) {
                setRequiredFields(dayStatistic, "id", "name", "count", "statisticDate", "type");
            } else {
                throw null;
            }


            final RealmObjectSchema notes = schema.get("Notes");
            if (notes != null) {
                setRequiredFields(notes, "articleName", "original", "notes");
            } else {
                throw null;
            }

            final RealmObjectSchema preference = schema.get("Preference");
            if (preference != null) {
                // appType is added already REQUIRED, so it is not in the list. key, value and type
                // were created REQUIRED in step 2, so setRequiredFields finds them required and
                // leaves them as they are.
                setRequiredFields(preference.addField("appType", int.class, FieldAttribute.REQUIRED), "key", "value", "type");
            } else {
                throw null;
            }


            final RealmObjectSchema punch = schema.get("Punch");
            if (punch != null) {
                setRequiredFields(punch, "type", "days", "continueDays");
            } else {
                throw null;
            }

            final RealmObjectSchema resource = schema.get("Resource");
            if (resource != null) {
                // Resource and User are not created by any step here, so they must already be in
                // the file's schema when this step runs.
                setRequiredFields(resource, "id", "type", "url", "name", "isNew", "isDownload", "isCloud");
            } else {
                throw null;
            }


            final RealmObjectSchema statistic = schema.get("Statistic");
            if (statistic != null) {
                setRequiredFields(statistic, "id");
            } else {
                throw null;
            }


            final RealmObjectSchema studyTogether = schema.get("StudyTogether");
            if (studyTogether != null) {
                setRequiredFields(studyTogether, "id", "statisticDate");
            } else {
                throw null;
            }


            final RealmObjectSchema timeStatistic = schema.get("TimeStatistic");
            if (timeStatistic != null) {
                setRequiredFields(timeStatistic, "id", "type", "remark", "createUser");
            } else {
                throw null;
            }

            final RealmObjectSchema user = schema.get("User");
            if (user != null) {
                setRequiredFields(user, "id", "userName", "password", "chineseName");
            } else {
                throw null;
            }
        }

    }

    /**
     * Marks each named field non-null and returns the same schema it was given. A field that
     * isRequired already reports as required is skipped, so a field created REQUIRED earlier, such
     * as DayStatistic.id from step 1, or a name listed twice leads to no second setRequired call.
     */
    private static RealmObjectSchema setRequiredFields(RealmObjectSchema objectSchema, String... fieldNames) {
        for (String fieldName : fieldNames) {
            if (!objectSchema.isRequired(fieldName)) {
                objectSchema.setRequired(fieldName, true);
            }
        }
        return objectSchema;
    }
}
