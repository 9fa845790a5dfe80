package com.allalia.amituofo.util

object IntParser {

    /** text as an Int, or defaultValue when it is not a whole number. */
    @JvmStatic
    fun parseIntOrDefault(text: String?, defaultValue: Int): Int = text?.trim()?.toIntOrNull() ?: defaultValue
}
