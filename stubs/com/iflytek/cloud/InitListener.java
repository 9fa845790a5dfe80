// Stand-in for iFlytek MSC (com.iflytek.cloud.InitListener): engine initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
