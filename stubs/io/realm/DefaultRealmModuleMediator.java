/*
 * Stand-in for the class Realm's annotation processor generates to list the app's model classes
 * (the real Realm library cannot run here: its core is native code built for Android only). A new
 * Realm file gets a table for each of these classes, as a real Realm file does.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DefaultRealmModuleMediator {
    private static final String[] MODEL_CLASSES = {
            "com.allalia.amituofo.model.Back",
            "com.allalia.amituofo.model.BackToPureLand",
            "com.allalia.amituofo.model.Copy",
            "com.allalia.amituofo.model.DayStatistic",
            "com.allalia.amituofo.model.Lotus",
            "com.allalia.amituofo.model.Notes",
            "com.allalia.amituofo.model.Preference",
            "com.allalia.amituofo.model.Punch",
            "com.allalia.amituofo.model.Qian",
            "com.allalia.amituofo.model.RealmFloat",
            "com.allalia.amituofo.model.Record",
            "com.allalia.amituofo.model.Resource",
            "com.allalia.amituofo.model.Score",
            "com.allalia.amituofo.model.Statistic",
            "com.allalia.amituofo.model.StudyTogether",
            "com.allalia.amituofo.model.TimeStatistic",
            "com.allalia.amituofo.model.User",
    };

    private static List<Class<? extends RealmModel>> modelClasses;

    private DefaultRealmModuleMediator() {
    }

    /** The model classes present on the class path. */
    static synchronized List<Class<? extends RealmModel>> getModelClasses() {
        if (modelClasses == null) {
            List<Class<? extends RealmModel>> classes = new ArrayList<>();
            for (String name : MODEL_CLASSES) {
                try {
                    classes.add(Class.forName(name, false, DefaultRealmModuleMediator.class.getClassLoader())
                            .asSubclass(RealmModel.class));
                } catch (ClassNotFoundException | ClassCastException e) {
                    // not in this build
                }
            }
            modelClasses = Collections.unmodifiableList(classes);
        }
        return modelClasses;
    }
}
