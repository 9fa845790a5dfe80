// Stand-in for iFlytek MSC: the parameter store that SpeechRecognizer and SpeechSynthesizer share.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechParameters {
    final Map<String, String> params = new HashMap<>();

    /** SpeechConstant.PARAMS with null clears every parameter. */
    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }
}
