/*
 * Finds the Preference row with the stored key and appType 0 through the held realm, and changes
 * its type from 4 to 1.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.model.Preference;

import io.realm.p;
import io.realm.z;

final class PreferenceTypeUpdater implements p.a_2 {
   final p realm;
   final String key;

   @Override
   public final void a(p it) {
      z query = this.realm.c(Preference.class);
      query.a("key", this.key);
      query.a("appType", Integer.valueOf(0));
      Preference preference = (Preference)query.c();
      // A missing row, or any type other than 4, leaves the data unchanged.
      if(preference != null && preference.getType() == 4) {
         preference.setType(1);
      }

   }

   PreferenceTypeUpdater(p realm, String key) {
      this.realm = realm;
      this.key = key;
   }
}
