package com.allalia.amituofo.activity;

import com.android.volley.Response;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

final class LoginActivity$f$a<T> implements Response.Listener<String> {
    final AnkoAsyncContext receiver$0;

    LoginActivity$f$a(AnkoAsyncContext context) {
        this.receiver$0 = context;
    }

    @Override
    public final void onResponse(String str) {
        AsyncKt.uiThread(this.receiver$0, new LoginActivity$f$a$a(str));
    }
}
