// Stand-in for iFlytek MSC (com.iflytek.cloud.RecognizerResult): one dictation result in the SDK's JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
