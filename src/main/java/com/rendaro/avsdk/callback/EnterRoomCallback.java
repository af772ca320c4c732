/*
 * Reports the outcome of the multi-step room entry, then keeps receiving changes to the remote
 * member's state.
 */
package com.rendaro.avsdk.callback;

public interface EnterRoomCallback {

    void onSuccessed();

    void onFailed(int errCode, String errMsg);

    /**
     * 对方成员状态改变，state 为 AVRoomControl.TYPE_MEMBER_CHANGE_* 之一
     */
    void onRemoteMemberUpdate(int state);
}
