// Stand-in for com.iflytek.cloud.InitListener: told when the synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
