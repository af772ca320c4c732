// Stand-in for iFlytek's InitListener: told when a speech component is set up.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
