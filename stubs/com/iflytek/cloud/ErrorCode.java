// Stand-in for iFlytek MSC (com.iflytek.cloud.ErrorCode): the codes the stand-in engines report.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Silence until the front-end timeout (vad_bos). */
    public static final int NOTHING_HEARD = 1;
    /** The speech-service app is not installed. */
    public static final int NO_SERVICE_APP = 2;
}
