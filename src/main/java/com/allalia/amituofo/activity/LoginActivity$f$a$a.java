package com.allalia.amituofo.activity;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoginActivity$f$a$a extends Lambda implements Function1 {
    final String $message;

    LoginActivity$f$a$a(String str) {
        super(1);
        this.$message = str;
    }

    public final void logVolleyMessage(LoginActivity loginActivity) {
        Intrinsics.checkParameterIsNotNull(loginActivity, "it");
        Log.d("Volley", this.$message);
    }

    @Override
    public Object invoke(Object obj) {
        logVolleyMessage((LoginActivity) obj);
        return Unit.INSTANCE;
    }
}
