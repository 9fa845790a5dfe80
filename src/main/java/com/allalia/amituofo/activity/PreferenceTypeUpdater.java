/*
 * Finds the Preference row with the stored key and appType 0 through the held realm, and changes
 * its type from 4 to 1.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.model.Preference;

import io.realm.Realm;
import io.realm.RealmQuery;

final class PreferenceTypeUpdater implements Realm.Transaction {
   final Realm realm;
   final String key;

   @Override
   public final void execute(Realm it) {
      RealmQuery query = this.realm.where(Preference.class);
      query.equalTo("key", this.key);
      query.equalTo("appType", Integer.valueOf(0));
      Preference preference = (Preference)query.findFirst();
      // A missing row, or any type other than 4, leaves the data unchanged.
      if(preference != null && preference.getType() == 4) {
         preference.setType(1);
      }

   }

   PreferenceTypeUpdater(Realm realm, String key) {
      this.realm = realm;
      this.key = key;
   }
}
