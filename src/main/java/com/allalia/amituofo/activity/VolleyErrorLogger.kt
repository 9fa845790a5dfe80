/*
 * A Volley error listener that only writes each failed request's error to the debug log under the
 * tag Volley.
 */
package com.allalia.amituofo.activity

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

object VolleyErrorLogger : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.d("Volley", error.toString())
    }
}
