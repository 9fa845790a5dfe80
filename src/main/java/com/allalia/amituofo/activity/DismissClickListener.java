/*
 * A single shared click listener with an empty onClick, for Snackbar actions that need no work of
 * their own.
 */
package com.allalia.amituofo.activity;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(View it) {
    }
}
