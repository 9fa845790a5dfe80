/*
 * Generates random UUIDs as 32 uppercase hexadecimal characters without hyphens.
 */
package com.allalia.amituofo.util

import java.util.UUID

object UuidHelper {
    @JvmField val instance = this
    fun generateUuid(): String {

        val s = UUID.randomUUID().toString()
        val s1 = s.toUpperCase()

        return s1.replace("-", "")
    }
}
