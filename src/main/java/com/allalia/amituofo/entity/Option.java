/*
 * Pairs an integer code with a display label. toString returns only the label, so anything that
 * renders the object through toString shows that text.
 */
package com.allalia.amituofo.entity;

import kotlin.jvm.internal.Intrinsics;

public final class Option {
    private final int code;
    private final String label;

    public Option(int code, String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.code = code;
        this.label = value;
    }

    public final int getCode() {
        return this.code;
    }

    public String toString() {
        return this.label;
    }
}
