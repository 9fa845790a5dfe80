/*
 * Shared click listener whose onClick does nothing; MainActivity uses it as a Snackbar action.
 */
package com.allalia.amituofo.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
   public static final EmptyClickListener INSTANCE = new EmptyClickListener();

   @Override
   public final void onClick(View view) {
   }
}
