package com.allalia.amituofo.util

import org.json.JSONObject

object SpeechResultParser {

    /**
     * The text of one iFlytek dictation result: its "ws" words in order, each the first
     * candidate ("cw"[0]."w"). Text that is not such JSON gives "".
     */
    @JvmStatic
    fun parseResult(json: String?): String {
        val text = StringBuilder()
        try {
            val words = JSONObject(json ?: return "").getJSONArray("ws")
            for (i in 0 until words.length()) {
                val candidates = words.getJSONObject(i).getJSONArray("cw")
                text.append(candidates.getJSONObject(0).getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return text.toString()
    }
}
