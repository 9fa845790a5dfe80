// Stand-in for iFlytek MSC (com.iflytek.cloud.ErrorCode): the codes the stand-in engines report.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech heard before the front-end silence timeout (vad_bos). */
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21002;
}
