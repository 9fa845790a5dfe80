/*
 * Mutable holder for one chanting setup: a count, a vibrate flag, a pattern number, a title and a
 * sound name, each read and written through plain accessors.
 */
package com.allalia.amituofo.entity;

import com.allalia.amituofo.R;
import kotlin.jvm.internal.Intrinsics;

public class ChantSettings {
    private int count;
    private boolean vibrate;
    private int pattern;
    private String title;
    private String sound;

    /**
     * Needs MyApplication.Companion.getAppContext() to return a context, because the default sound
     * comes from a string resource. Count and pattern start at 0 and vibrate at false.
     */
    public ChantSettings() {
        // looked up but not stored
        MyApplication.Companion.getAppContext().getString(R.string.amituofo);
        this.title = "";
        this.sound = MyApplication.Companion.getAppContext().getString(R.string.miaoyin);
    }

    public final int getPattern() {
        return this.pattern;
    }

    public final void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public final void setTitle(String title) {
        // A null title is rejected here with an exception, which keeps getTitle non-null; setSound
        // does the same.
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSound(String sound) {
        Intrinsics.checkNotNullParameter(sound, "<set-?>");
        this.sound = sound;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSound() {
        return this.sound;
    }

    public final boolean isVibrate() {
        return this.vibrate;
    }
}
