/*
 * Drives the lifecycle of one AVContext for QavsdkControl and reports each step back through that
 * class's completion methods, with 0 meaning success. login builds the context config and signs in
 * to the IM SDK; createContext uses that config, startContext starts the context, and stopContext
 * stops and destroys it. Flags stop start or stop calls from overlapping and track whether
 * rendering has been set up for the current context.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rendaro.avsdk.util.LOG;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVContext;
import com.tencent.openqq.IMSdkInt;

class AVContextControl {
    private static final String TAG = "AvContextControl";
    // start/stop context
    private boolean mIsInStartContext = false;
    /**
     * Set while a stop is pending and cleared by whichever finishes first, the stop callback or
     * the 10-second timer.
     */
    private boolean mIsInStopContext = false;
    private AVContext mAVContext = null;
    /**
     * Built by login and read by createContext, so login must run first for the context to carry
     * the caller's app id and identifier.
     */
    private AVContext.Config mConfig = null;
    private QavsdkControl qavsdkControl;
    private Context mContext;
    private boolean testEnvStatus = false;
    /**
     * Reset to false whenever a context is created or destroyed, so render setup recorded for one
     * context never carries over to the next.
     */
    private boolean mHasSetRenderMgrAndHolder;

    AVContextControl(Context mContext, QavsdkControl qavsdkControl) {
        this.mContext = mContext;
        this.qavsdkControl = qavsdkControl;
    }

    void createContext() {
        // Does nothing if a context already exists; the old one must be destroyed before a new
        // config takes effect.
        if (mAVContext == null) {
            mAVContext = AVContext.createInstance(mContext, mConfig);
            setHasSetRenderMgrAndHolder(false);
        }
    }

    void startContext() {
        LOG.d(TAG, "startContext()");

        // Calls made while a start is pending are ignored and get no completion of their own;
        // mAVContext must be non-null here, so createContext has to run first.
        if (!mIsInStartContext) {
            mIsInStartContext = true;
            int ret = mAVContext.start(new AVContext.StartCallback() {
                @Override
                public void OnComplete(int result) {
                    mIsInStartContext = false;
                    LOG.d(TAG, "StartContextCompleteCallback.OnComplete result = " + result);
                    qavsdkControl.onStartContextCompleted(result);
                }
            });
            LOG.d(TAG, "startContext result " + ret);
            // A nonzero return means the start was rejected at once, so the flag is cleared and
            // that code is reported immediately.
            if (ret != 0) {
                mIsInStartContext = false;
                qavsdkControl.onStartContextCompleted(ret);
            }
        }
    }

    void stopContext() {
        LOG.d(TAG, "stopContext");

        // A stop call made while another is pending is ignored; otherwise a missing context
        // reports 1, a room entry in progress destroys the context without stopping it and reports
        // 1, and a normal stop reports 0.
        if (!mIsInStopContext) {
            if (!hasAVContext()) {
                qavsdkControl.onStopContextCompleted(1);
                return;
            }

            if (qavsdkControl.isInEnterRoom()) {
                // 正在进房时直接销毁 context
                destroyContext();
                qavsdkControl.onStopContextCompleted(1);
                return;
            }

            mIsInStopContext = true;
            // Captured so the deferred handlers can skip teardown if mAVContext was destroyed or
            // replaced in the meantime.
            final AVContext stoppingContext = mAVContext;
            mAVContext.stop(new AVContext.StopCallback() {
                @Override
                public void OnComplete() {
                    LOG.d(TAG, "StopContextCompleteCallback.OnComplete");
                    if (mIsInStopContext && mAVContext == stoppingContext) {
                        mIsInStopContext = false;
                        destroyContext();
                        qavsdkControl.onStopContextCompleted(0);
                    }
                }
            });
            // hold context 10s
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper after 10000 ms; because it checks the same flag as
                    // the stop callback, the two together tear down and report at most once.
                    if (mIsInStopContext && mAVContext == stoppingContext) {
                        mIsInStopContext = false;
                        destroyContext();
                        qavsdkControl.onStopContextCompleted(0);
                    }
                }
            }, 10000);
        }
    }

    /**
     * With no context, only the render flag is cleared.
     */
    void destroyContext() {
        if (mAVContext != null) {
            mAVContext.destroy();
            mAVContext = null;
            LOG.d(TAG, "destroyContext OK");
        }
        setHasSetRenderMgrAndHolder(false);
    }

    boolean isInStartContext() {
        return mIsInStartContext;
    }

    boolean isInStopContext() {
        return mIsInStopContext;
    }

    boolean hasAVContext() {
        return mAVContext != null;
    }

    AVContext getAVContext() {
        return mAVContext;
    }

    void login(QavAuthInfo authInfo) {
        LOG.d(TAG, "login QavAuthInfo " + authInfo);

        // Must be set through setTestEnvStatus before login; it is applied only here.
        if (testEnvStatus) {
            TIMManager.getInstance().setEnv(1);
        }

        mConfig = new AVContext.Config();
        mConfig.sdkAppId = authInfo.getAppId();
        mConfig.accountType = authInfo.getAccountType();
        // The third-party app id is the decimal text of the numeric app id, the same value given
        // to the TIMUser below.
        mConfig.appIdAt3rd = Integer.toString(authInfo.getAppId());
        mConfig.identifier = authInfo.getIdentifier();

        // IM-SDK 登录
        TIMManager.getInstance().init(mContext);
        TIMUser user = new TIMUser();
        user.setAccountType(authInfo.getAccountType());
        user.setAppIdAt3rd(String.valueOf(authInfo.getAppId()));
        user.setIdentifier(authInfo.getIdentifier());
        // The IM login outcome is reduced to 0 on success or 1 on any error; the code and
        // description are only logged.
        TIMManager.getInstance().login(mConfig.sdkAppId, user, authInfo.getUsersig(),
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        // 登录成功
                        LOG.d(TAG, "login successfully. tiny id = "
                                + IMSdkInt.get().getTinyId());
                        qavsdkControl.onLoginCompleted(0);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // 登录失败
                        LOG.d(TAG, "login failed. code is " + code + " , desc is " + desc);
                        qavsdkControl.onLoginCompleted(1);
                    }
                });
    }

    void logout() {
        LOG.d(TAG, "logout");
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int errorCode, String s) {
                LOG.d(TAG, "logout.onError s " + s);
                onLogout(false);
            }

            @Override
            public void onSuccess() {
                LOG.d(TAG, "logout.onSuccess");
                onLogout(true);
            }
        });
    }

    /**
     * Uses the same 0/1 convention as login.
     */
    private void onLogout(boolean result) {
        LOG.d(TAG, "onLogout result " + result);
        qavsdkControl.onLogoutCompleted(result ? 0 : 1);
    }

    void setTestEnvStatus(boolean testEnvStatus) {
        this.testEnvStatus = testEnvStatus;
    }

    public boolean hasSetRenderMgrAndHolder() {
        LOG.d(TAG, "hasSetRenderMgrAndHolder " + mHasSetRenderMgrAndHolder);
        return mHasSetRenderMgrAndHolder;
    }

    public void setHasSetRenderMgrAndHolder(boolean mHasSetRenderMgrAndHolder) {
        LOG.d(TAG, "setHasSetRenderMgrAndHolder " + mHasSetRenderMgrAndHolder);
        this.mHasSetRenderMgrAndHolder = mHasSetRenderMgrAndHolder;
    }
}
