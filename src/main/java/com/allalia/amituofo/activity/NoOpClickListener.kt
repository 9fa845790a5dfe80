package com.allalia.amituofo.activity

import android.content.DialogInterface

/**
 * Helper listener that does nothing when a button is pressed.
 * Allows to dismiss a dialog by pressing a button without calling any additional code.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * Dialog buttons dismiss the dialog themselves, so nothing has to run here.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // no op
    }
}
