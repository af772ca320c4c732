/*
 * Tracks camera state and sends enable and switch requests to the AV SDK video controller.
 * enableCamera and toggleCamera set an in-progress flag. The SDK completion callbacks clear that
 * flag, record the new state only on result 0, and notify QavsdkControl. initAVVideo resets
 * everything to a disabled front camera.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.util.Log;

import com.rendaro.avsdk.util.LOG;
import com.tencent.av.sdk.AVVideoCtrl;

class AVVideoControl {
	private static final String TAG = "AVVideoControl";
	private Context mContext = null;
	private boolean mIsEnableCamera = false;//摄像头是否开启
	private boolean mIsFrontCamera = true;//当前正在使用的摄像头是否是前置摄像头true：前置摄像头		false：后置摄像头	
	private boolean mIsInEnableCamera = false;
	private boolean mIsInSwitchCamera = false;

    private final QavsdkControl qavsdkControl;

	AVVideoControl(Context context, QavsdkControl qavsdkControl) {
		mContext = context;
        this.qavsdkControl  = qavsdkControl;
	}
	void initAVVideo(){
		//重置摄像头状态
		mIsEnableCamera = false;
		mIsFrontCamera = true;
		mIsInEnableCamera = false;
		mIsInSwitchCamera = false;
	}
	//打开或关闭摄像头
	int enableCamera(boolean isEnable) 
	{
		int result = 0;
		LOG.d(TAG, "enableCamera enable " + isEnable + " mIsEnableCamera " + mIsEnableCamera);
		// When the camera is already in the requested state, QavsdkControl is notified at once and
		// 0 is returned without an SDK call. Otherwise the camera index is 0 for front and 1 for
		// back, and a nonzero result clears the pending flag immediately.
		if (mIsEnableCamera == isEnable) {
			qavsdkControl.onCameraEnabled();
		} else {
			AVVideoCtrl videoController = qavsdkControl.getAVContext().getVideoCtrl();
	    	mIsInEnableCamera = true;
	    	result = videoController.enableCamera(
	    			mIsFrontCamera ? 0 : 1, 
	    			isEnable, 
	    			mEnableCameraCompleteCallback);
	        if (result != 0)
	        {
	        	mIsInEnableCamera = false;
	        }
		}
		Log.d(TAG, "enableCamera result = " + result); 	
		return result;
	}
	private AVVideoCtrl.EnableCameraCompleteCallback mEnableCameraCompleteCallback = new AVVideoCtrl.EnableCameraCompleteCallback() {
        @Override
        protected void onComplete(boolean enable,
                int result) {
            super.onComplete(enable, result);
            LOG.d(TAG, "mEnableCameraCompleteCallback.onComplete enable " + enable + 
                    " result " + result);
            mIsInEnableCamera = false;
            // A failed result leaves mIsEnableCamera unchanged, but QavsdkControl is notified
            // either way.
            if (result == 0) {
            	mIsEnableCamera = enable;
            }
            qavsdkControl.onCameraEnabled();
        }
	};
	
	//切换前后置摄像头
	int toggleCamera() 
	{
		//摄像头未开启或只有一个摄像头时返回1
		int result = 1;
		LOG.d(TAG, "toggleCamera mIsFrontCamera " + mIsFrontCamera);	
		AVVideoCtrl videoController = qavsdkControl.getAVContext().getVideoCtrl();
		// The default of 1 is returned with no SDK call when the camera is off or the controller
		// reports no more than one camera.
		if (mIsEnableCamera && videoController.getCameraNum() > 1) {
	    	mIsInSwitchCamera = true;
	    	// The target is the opposite of the current facing: 1 when front, 0 when back.
	    	result = videoController.switchCamera(mIsFrontCamera?1:0, mSwitchCameraCompleteCallback);
	        LOG.d(TAG, "toggleCamera result = " + result);
			if (result != 0) {
				mIsInSwitchCamera = false;
			}
		}
		return result;
	}
	private AVVideoCtrl.SwitchCameraCompleteCallback mSwitchCameraCompleteCallback = new AVVideoCtrl.SwitchCameraCompleteCallback() {
        @Override
        protected void onComplete(int targetCameraId,
                int result) {
            super.onComplete(targetCameraId, result);
            LOG.d(TAG, "mSwitchCameraCompleteCallback.onComplete cameraId = " + 
                    targetCameraId + " result " + result);	
            mIsInSwitchCamera = false;
            // Camera id 0 counts as front, the same index enableCamera uses; the facing changes
            // only on result 0, while the pending flag and the notification happen either way.
            boolean isFrontCamera = (targetCameraId == 0) ? true : false;
            if (result == 0) {
				mIsFrontCamera = isFrontCamera;
			}
            qavsdkControl.onCameraSwitched();
        }
	};
	
	//设置视频旋转角度
	void setRotation(int rotate)
	{
		qavsdkControl.getAVContext().getVideoCtrl().setRotation(rotate);
		LOG.e(TAG, "setRotation rotation = " + rotate); 
	}
	
	//标记当前摄像头操作状态
	boolean isInEnableCamera(){
		return mIsInEnableCamera;
	}
	boolean isInSwitchCamera(){
		return mIsInSwitchCamera;
	}
	boolean isEnableCamera(){
		return mIsEnableCamera;
	}
	boolean isFrontCamera(){
		return mIsFrontCamera;
	}
}
