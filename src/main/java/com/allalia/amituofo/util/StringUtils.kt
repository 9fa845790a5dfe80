package com.allalia.amituofo.util

/**
 * String tests and edits shared by the Java and Kotlin screens.
 */
object StringUtils {

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    /**
     * Replaces every occurrence of searchList[i] with replacementList[i] in one pass over text,
     * so a replacement is never searched again. At each position the earliest-listed match wins.
     */
    @JvmStatic
    fun replaceEach(text: String, searchList: Array<String>, replacementList: Array<String>): String {
        if (text.isEmpty() || searchList.isEmpty()) return text
        val out = StringBuilder(text.length)
        var i = 0
        scan@ while (i < text.length) {
            for (k in searchList.indices) {
                val search = searchList[k]
                if (search.isNotEmpty() && text.startsWith(search, i)) {
                    out.append(replacementList[k])
                    i += search.length
                    continue@scan
                }
            }
            out.append(text[i])
            i++
        }
        return out.toString()
    }

    /** The first max characters of text; null gives "". */
    @JvmStatic
    fun truncate(text: String?, max: Int): String {
        if (text == null) return ""
        return if (text.length > max) text.substring(0, max) else text
    }
}
