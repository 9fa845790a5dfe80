/*
 * Immutable value that pairs a date string with a holiday name. Equality, hashing and toString all
 * come from those two fields, so equal instances collapse into one in hash-based collections.
 */
package com.allalia.amituofo.entity;

import kotlin.jvm.internal.Intrinsics;

public final class Holiday {
    private final String date;
    private final String holiday;

    public Holiday(String date, String holiday) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(holiday, "holiday");
        this.date = date;
        this.holiday = holiday;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getHoliday() {
        return this.holiday;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Holiday) {
                Holiday other = (Holiday) obj;
                // Intrinsics.areEqual compares through equals and treats two nulls as equal, so
                // both fields must match by content, not by reference.
                if (Intrinsics.areEqual((Object) this.date, (Object) other.date) && Intrinsics.areEqual((Object) this.holiday, (Object) other.holiday)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String date = this.date;
        int holidayHash = 0;
        // The hash is 31 times the date's hash plus the holiday's hash, with null counted as 0;
        // for example, hashes 2 and 5 give 67.
        int hashCode = (date != null ? date.hashCode() : 0) * 31;
        String holiday = this.holiday;
        if (holiday != null) {
            holidayHash = holiday.hashCode();
        }
        return hashCode + holidayHash;
    }

    public String toString() {
        return "Holiday(date=" + this.date + ", holiday=" + this.holiday + ")";
    }
}
