// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechError): an engine error; its message holds the text and code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
