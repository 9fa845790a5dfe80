package com.allalia.amituofo.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoginActivity$f$b implements Response.ErrorListener {
    public static final LoginActivity$f$b INSTANCE = new LoginActivity$f$b();

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.d("Volley", "Error!");
    }
}
