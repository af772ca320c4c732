/*
 * Shows the video of a two-party audio/video session in a GL view group. It holds two GLVideoView
 * panes that share one GraphicRendererMgr: a full-size pane and a small pane placed at the top
 * right. isLocalViewBig decides which pane each identifier uses. onCreate builds the panes,
 * attaches the group to the GLRootView and adds a 1x1 camera-preview SurfaceView to the window;
 * once that surface exists, setRenderMgrAndHolder can give the renderer and the holder to the AV
 * context. Member events and resume call requestView or cancelView, whose pending flags block
 * repeat calls until the SDK callbacks clear them and report to QavsdkControl.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.rendaro.avsdk.util.DisplayUtil;
import com.rendaro.avsdk.util.LOG;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.av.opengl.utils.Utils;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.Arrays;
import java.util.List;

/*
 * 音视频操作界面据操作类
 */
public class AVUIControl extends GLViewGroup {
	private static final String TAG = "AVUIControl";
	/**
	 * Small pane size in dp; the constructor converts it to pixels once with DisplayUtil.dip2px.
	 */
	private static final int SMALL_VIEW_WIDTH = 120;
	private static final int SMALL_VIEW_HEIGHT = 160;
	private Context mContext = null;
	//图形绘制
	private GraphicRendererMgr mGraphicRenderMgr = null;
	private GLRootView mGlRootView = null;
	private GLVideoView mVideoViewBig;
	private GLVideoView mVideoViewSmall;
	private int smallViewLeft;
	private int smallViewTop;
	private int smallViewWidth;
	private int smallViewHeight;
	/**
	 * Starts false, so the self id maps to the small pane and every other id to the big pane;
	 * switchVideoView flips it.
	 */
	private boolean isLocalViewBig;//本地视频显示是否在大屏
	
	//预览界面
	private SurfaceView mSurfaceView = null;//相机预览控件
	private SurfaceHolder mSurfaceHolder = null;//相机预览控件
	/**
	 * surfaceCreated sets mCameraSurfaceCreated before it notifies QavsdkControl, so
	 * setRenderMgrAndHolder already sees the surface as ready if that notification calls it.
	 */
	private SurfaceHolder.Callback mSurfaceHolderListener = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LOG.d(TAG, "surfaceCreated");
			mCameraSurfaceCreated = true;
			qavsdkControl.onSurfaceCreated();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			LOG.d(TAG, "surfaceChanged");
			if (holder.getSurface() == null) {
				return;
			}
			// Fixes the buffer at the size the system reports; this is skipped when the holder has
			// no surface yet.
			holder.setFixedSize(width, height);	
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LOG.d(TAG, "surfaceDestroyed");
		}
	};
	
	//请求画面相关
	private boolean isViewRequesting;
	private boolean isViewCanceling;
	private boolean hasPaused;
	private QavsdkControl qavsdkControl;
	private AVEndpoint.RequestViewListCompleteCallback requestViewListCompleteCallback = new AVEndpoint.RequestViewListCompleteCallback() {
		// Clears the pending flag whatever the result is, and reports only the first returned
		// identifier to onVideoShow.
		protected void OnComplete(String[] identifierList, AVView[] avViewList, int result, final int requestCount) {
			super.OnComplete(identifierList, avViewList, result, requestCount);
			isViewRequesting = false;
			if(identifierList != null && identifierList.length > 0){
				String identifier = identifierList[0];
				Intent intent = new Intent().putExtra("identifier", identifier);
				qavsdkControl.onVideoShow(intent);
			}
		}
	};
	private AVEndpoint.CancelAllViewCompleteCallback cancelAllViewCompleteCallback = new AVEndpoint.CancelAllViewCompleteCallback() {
		protected void OnComplete(int result) {
			super.OnComplete(result);
			isViewCanceling = false;
			// cancelAllView carries no identifier, so the identifier reported as closed is the
			// remote one held by QavsdkControl, not the one passed to cancelView.
			Intent intent = new Intent().putExtra("identifier", qavsdkControl.getRemoteIdentifier());
			qavsdkControl.onVideoClosed(intent);
		}
	};
	//其他
	boolean mCameraSurfaceCreated = false;//CameraSurfaceView是否可以开始预览视频
	
	//构造和gl相关
	AVUIControl(Context context, QavsdkControl qavsdkControl) {
		// Only sizes and references are set here; the GL panes and the preview surface are created
		// later in onCreate.
		smallViewWidth = DisplayUtil.dip2px(context, SMALL_VIEW_WIDTH);
		smallViewHeight = DisplayUtil.dip2px(context, SMALL_VIEW_HEIGHT);
		mContext = context;
		this.qavsdkControl = qavsdkControl;
	}
	/**
	 * Must run before any show, layout or switch call, because those calls dereference the panes
	 * that initQQGlView creates.
	 */
	void onCreate(GLRootView mRootView) {
		initQQGlView(mRootView);
		initCameraPreview();
	}
	void initQQGlView(GLRootView mRootView) {
		LOG.d(TAG, "initQQGlView");
		mGlRootView = mRootView;
		mGraphicRenderMgr = new GraphicRendererMgr();
		mVideoViewBig = new GLVideoView(mContext.getApplicationContext(), mGraphicRenderMgr);
		mVideoViewSmall = new GLVideoView(mContext.getApplicationContext(), mGraphicRenderMgr);
		
		// Both panes start at visibility 1; the show methods set 0 and closeVideoView sets 1
		// again.
		mVideoViewBig.setVisibility(1);
		mVideoViewSmall.setVisibility(1);
		addView(mVideoViewBig);
		addView(mVideoViewSmall);

		
		// After this group is installed as the root view's content, resumeShowVideo returns early
		// unless an AV context exists and onPause has already run.
		mGlRootView.setContentPane(this);
		resumeShowVideo();
	}	
	void initCameraPreview()
	{
		LOG.d(TAG, "initCameraPreview");
		// The preview window is 1x1 at the top left, so the camera surface exists without taking
		// visible space; the flags, type and holder type are passed as raw numbers.
		WindowManager mwm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);		
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		localLayoutParams.width = 1;
		localLayoutParams.height = 1;
		localLayoutParams.flags = 776;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		localLayoutParams.windowAnimations = 0;
		localLayoutParams.type = 2005;
		localLayoutParams.gravity = Gravity.TOP
				| android.view.Gravity.LEFT;
				
		try  {           
			mSurfaceView = new SurfaceView(mContext);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(mSurfaceHolderListener);
            mSurfaceHolder.setType(3);
            mSurfaceView.setZOrderMediaOverlay(true);
        	mwm.addView(mSurfaceView, localLayoutParams); 
	    } catch(IllegalStateException e) {  
	    	mwm.updateViewLayout(mSurfaceView, localLayoutParams);
	    } catch(Exception e) {  
	    }  
		
	}	
	void unInitCameraaPreview()
	{
		LOG.d(TAG, "unInitCameraaPreview");
		try  {   
	        WindowManager mwm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	        // If removal throws, the exception is swallowed and both fields keep their values.
	        mwm.removeView(mSurfaceView);
			mSurfaceView = null;
			mSurfaceHolder = null;
	    } catch(Exception e) {
        } 
	}	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LOG.d(TAG, "onLayout left: " + l + ", top: " + t + ", right: " + r
				+ ", bottom: " + b);
		// Every layout pass puts both panes back at their default bounds, so a small pane moved by
		// checkAndChangeMargin returns to the top right.
		layoutVideoView(false);
	}
	void onResume(){
		LOG.d(TAG, "onResume");
		if (mGlRootView != null) {
			mGlRootView.onResume();
		}
	}
	void onPause(){
		LOG.d(TAG, "onPause");
		// Never cleared; once it is set, a later initQQGlView replays video through
		// resumeShowVideo.
		hasPaused = true;
		if (mGlRootView != null) {
			mGlRootView.onPause();
		}
	}
	void onDestroy(){
		Log.e(TAG, "onDestroy");
		// The preview window is removed and the remote view cancelled before the panes are flushed
		// and set to null. Call this only once, since the panes are null afterwards.
		unInitCameraaPreview();
		closeRemoteVideo();
		removeAllView();
		mVideoViewBig.flush();
		mVideoViewBig.clearRender();
		mVideoViewBig = null;
		mVideoViewSmall.flush();
		mVideoViewSmall.clearRender();
		mVideoViewSmall = null;
		
		// The touch listener and the content pane are detached before the root reference is
		// dropped.
		mGlRootView.setOnTouchListener(null);
		mGlRootView.setContentPane(null);
		mGraphicRenderMgr = null;
		mGlRootView = null;
		this.mRootView = null;
	}
	
	//设置绘制
	boolean setRenderMgrAndHolder()
	{
		LOG.d(TAG, "setRenderMgrAndHolder");

		// Needs both an AV context and a created preview surface. The hand-off happens once,
		// guarded by the AV context control's flag, but later calls still return true.
		boolean isAVContextOk = qavsdkControl.hasAVContext() && mCameraSurfaceCreated;
		if (isAVContextOk) {
			if(!qavsdkControl.getAVContextControl().hasSetRenderMgrAndHolder()){
				LOG.d(TAG, "setRenderMgrAndHolder start");
				qavsdkControl.getAVContextControl().setHasSetRenderMgrAndHolder(true);
				qavsdkControl.getAVContext().setRenderMgrAndHolder(mGraphicRenderMgr, mSurfaceHolder);
			}
		}
		return isAVContextOk;
	}
	void enableDefaultRender() {
		// Points the AV context at the renderer manager's decoder-frame function;
		// mGraphicRenderMgr must already exist from initQQGlView.
		qavsdkControl.getAVContext().setRenderFunctionPtr(mGraphicRenderMgr.getRecvDecoderFrameFunctionptr());
	}

	//控制视频渲染
	void showLocalVideo(boolean isLocalHasVideo, String identifier) {
		
		LOG.d(TAG, "showLocalVideo() isLocalHasVideo " + isLocalHasVideo
				+ " identifier " + identifier);		
		// Local video is skipped when the context is null or the GL version is 1; showRemoteVideo
		// checks only for a null context.
		if(mContext == null || Utils.getGLVersion(mContext) == 1){
			return;
		}
		if(isLocalHasVideo) {
			GLVideoView videoView = getViewById(identifier);
			// The render target is replaced, with source type 1, only when the pane currently
			// shows a different identifier; mirroring follows the current camera facing.
			if (!identifier.equals(videoView.getIdentifier())) {
				videoView.setRender(identifier, 1);
			}
			videoView.setIsPC(false);
			videoView.enableLoading(false);
			videoView.setNeedRenderVideo(true);
			videoView.setVisibility(0);
			videoView.setMirror(qavsdkControl.isFrontCamera());
		}
		else {
			closeVideoView(identifier);
		}
	
	}
	void showRemoteVideo(boolean isRemoteHasVideo, String remoteIdentifier) {
		LOG.d(TAG, "showRemoteVideo() isRemoteHasVideo " + isRemoteHasVideo
				+ " remoteIdentifier " + remoteIdentifier);
		if(mContext == null){
			return;
		}
		if(isRemoteHasVideo) {
			GLVideoView videoView = getViewById(remoteIdentifier);
			if (!remoteIdentifier.equals(videoView.getIdentifier())) {
				videoView.setRender(remoteIdentifier, 1);
			}
			videoView.setIsPC(false);
			videoView.enableLoading(false);
			videoView.setNeedRenderVideo(true);
			videoView.setVisibility(0);
		} else {
			closeVideoView(remoteIdentifier);
		}
	}
	private void resumeShowVideo(){
		LOG.d(TAG, "resumeShowVideo");
		if (!qavsdkControl.hasAVContext() || !hasPaused) {
			return;
		}
		// The self member shows its camera pane directly and remote members get a view request;
		// requestView skips any further remote while a request is still pending.
		List<QavMemberInfo> memberList = qavsdkControl.getMemberList();
		for(QavMemberInfo memberInfo : memberList) {
			String identifier = memberInfo.getId();
			AVEndpoint ep = qavsdkControl.getAVEndpoint(identifier);
			if (ep == null) {
				continue;
			}
			if (qavsdkControl.isSelfId(identifier)) {
				boolean  localhasVideo = ep.hasCameraVideo();
				showLocalVideo(localhasVideo, identifier);
			} else if (qavsdkControl.isRemoteId(identifier)) {
				requestView(identifier);
			}
		}
	}
	private void pauseShowVideo(){
	}
	/**
	 * Hides and clears the pane the identifier maps to, then lays out both panes again.
	 */
	void closeVideoView(String identifier) {
		GLVideoView videoView = getViewById(identifier);
		videoView.setVisibility(1);
		videoView.setNeedRenderVideo(false);
		videoView.enableLoading(false);
		videoView.setIsPC(false);
		videoView.clearRender();
		layoutVideoView(false);
	}
	
	//根据uin获取视频显示控件
	private GLVideoView getViewById(String identifier) {
		// Example: with isLocalViewBig false, the self id gets mVideoViewSmall, and any other id,
		// including an unknown one, gets mVideoViewBig.
		if (qavsdkControl.isSelfId(identifier)) {
			return isLocalViewBig ? mVideoViewBig : mVideoViewSmall;
		} else {
			return isLocalViewBig ? mVideoViewSmall : mVideoViewBig;
		}
	}
	
	//布局
	void layoutVideoView(boolean virtical) {
		// The virtical argument is only logged; both panes are placed the same way either way.
		LOG.d(TAG, "layoutVideoView virtical " + virtical);
		if(mContext == null){
			return;
		}
		layoutBigVideoView();
		layoutSmallVideoView();
	}

	private void layoutSmallVideoView(){
		// Example: in a group 1080 pixels wide with a small width of 360, the small pane's left
		// edge is 720 and its top is 0.
		smallViewLeft = getWidth() - smallViewWidth;
		smallViewTop = 0;
		QavVideoViewOption smallVideoViewOption = new QavVideoViewOption(smallViewLeft, smallViewTop, smallViewWidth, smallViewHeight);
		layoutSmallVideoView(smallVideoViewOption);
		
	}
	void layoutSmallVideoView(QavVideoViewOption smallVideoViewOption) {
		
		// Places the small pane at the caller's bounds without clamping and paints it opaque
		// black.
		LOG.d(TAG, "layoutBigVideoView QavVideoViewOption " + smallVideoViewOption);
		mVideoViewSmall.layout(smallVideoViewOption.getLeft(), smallVideoViewOption.getTop(), smallVideoViewOption.getRight(), smallVideoViewOption.getBottom());
		mVideoViewSmall.setBackgroundColor(0xff000000);
		invalidate();
	}
	
	private void layoutBigVideoView(){
		int w = getWidth();
		int h = getHeight();
		QavVideoViewOption bigVideoViewOption = new QavVideoViewOption(0, 0, w, h);
		layoutBigVideoView(bigVideoViewOption);
	}
	void layoutBigVideoView(QavVideoViewOption bigVideoViewOption) {
		// The big pane takes the caller's bounds, which by default are the whole group, and an
		// opaque black background.
		mVideoViewBig.layout(bigVideoViewOption.getLeft(), bigVideoViewOption.getTop(), bigVideoViewOption.getRight(), bigVideoViewOption.getBottom());
		mVideoViewBig.setBackgroundColor(0xff000000);
		invalidate();
	}

	//切换大小屏显示
	void switchVideoView(boolean isLocalViewBig) {
		
		LOG.d(TAG, "switchVideo() isLocalViewBig " + isLocalViewBig);
		// Each pane's identifier, source type, PC, mirror and loading state are copied into the
		// other pane before isLocalViewBig is toggled, so each identifier keeps its video while
		// getViewById maps it to the swapped pane. The parameter is only logged.
		String bigIdentifer = mVideoViewBig.getIdentifier();
		int videoSrcType = mVideoViewBig.getVideoSrcType();
		boolean isBigPc = mVideoViewBig.isPC();
		boolean isBigMirror = mVideoViewBig.isMirror();
		boolean bigEnableLoading = mVideoViewBig.isLoading();
		
		String smallIdentifier = mVideoViewSmall.getIdentifier();
		int videoSmallSrcType = mVideoViewSmall.getVideoSrcType();
		boolean isSmallPc = mVideoViewSmall.isPC();
		boolean isSmallMirror = mVideoViewSmall.isMirror();
		boolean smallEnableLoading = mVideoViewSmall.isLoading();
		
		mVideoViewBig.setRender(smallIdentifier, videoSmallSrcType);
		mVideoViewBig.setIsPC(isSmallPc);
		mVideoViewBig.setMirror(isSmallMirror);
		mVideoViewBig.enableLoading(smallEnableLoading);
	
		
		mVideoViewSmall.setRender(bigIdentifer, videoSrcType);
		mVideoViewSmall.setIsPC(isBigPc);
		mVideoViewSmall.setMirror(isBigMirror);
		mVideoViewSmall.enableLoading(bigEnableLoading);
		this.isLocalViewBig = !this.isLocalViewBig;
	}

	/**
	 * Moves the small pane by a drag delta and keeps it inside the group. Example: with bounds
	 * 1080x1920 and a 360x480 pane, left 700 plus dX 100 gives 800, clamped to 720; top 10 plus dY
	 * -30 gives -20, clamped to 0.
	 */
	void checkAndChangeMargin(int dX, int dY) {
		if (mContext == null) {
			return;
		}
		Rect rootViewBounds = getBounds();
		int rootViewWidth = rootViewBounds.width();
		int rootViewHeight = rootViewBounds.height();
		
		int left = rootViewWidth - smallViewWidth;
		int top = rootViewHeight - smallViewHeight;
		int leftMargin = mVideoViewSmall.getBounds().left + dX;
		int topMargin = mVideoViewSmall.getBounds().top + dY;
		
		if (leftMargin < 0) {
			leftMargin = 0;
		} else if (leftMargin > left) {
			leftMargin = left;
		}
		if (topMargin < 0) {
			topMargin = 0;
		}  else if (topMargin > top) {
			topMargin = top;
		}
		
		int right = leftMargin + smallViewWidth;
		int bottom = topMargin + smallViewHeight;
		mVideoViewSmall.layout(leftMargin, topMargin, right, bottom);
	}
	
	//设置渲染器的本地id
	void setSelfId(String selfId) {
		// Does nothing for an empty id or before initQQGlView has created the renderer; otherwise
		// the renderer gets the id with "_1" appended.
		if (!TextUtils.isEmpty(selfId) && mGraphicRenderMgr != null) {
			mGraphicRenderMgr.setSelfId(selfId + "_1");
		}
	}
	
	//远端画面相关
	void onMemberChange(int eventid, String[] updateList)
	{
		LOG.d(TAG, "onMemberChange eventid " + eventid + " " + Arrays.toString(updateList));
		if(updateList == null){
			return;
		}
		// Unknown event ids do nothing, and enter and exit events reach handlers that ignore them.
		switch (eventid) {
        case 1://成员进入房间
        	onMemberEnterRoom(updateList);
            break;
        case 2://成员退出房间
        	onMemberExitRoom(updateList);
            break;
        case 3://成员开启摄像头
        	onMemberOpenCamera(updateList);
            break;
        case 4://成员关闭摄像头
        	onMemberCloseCamera(updateList);
            break;
		}
		
	}
	private void onMemberEnterRoom(String[] updateList) {
		//ignore
	}

	private void onMemberExitRoom(String[] updateList) {
		//ignore
	}
	
	private void onMemberOpenCamera(String[] updateList) {
		LOG.d(TAG, "onMemberOpenCamera updateList " + Arrays.toString(updateList));
		for(String closeIdentifier : updateList) {
			if (qavsdkControl.isRemoteId(closeIdentifier)) {
				requestView(closeIdentifier);
				// After each remote request, the big pane is made visible whichever pane the
				// identifier maps to.
				GLVideoView glView = mVideoViewBig;
				glView.setVisibility(0);		
			}	
		}	
	}

	private void onMemberCloseCamera(String[] updateList) {
		LOG.d(TAG, "onMemberCloseCamera updateList " + Arrays.toString(updateList));
		for (String closeIdentifier : updateList) {
			if (qavsdkControl.isRemoteId(closeIdentifier)) {
				// cancelView cancels every view, not only this identifier's.
				cancelView(closeIdentifier);
				if(mVideoViewBig != null) {
					mVideoViewBig.setVisibility(1);
				}
			}
		}
	}
	
	//请求和取消画面
	void requestView(String identifier) {
		LOG.d(TAG, "requestView() identifier " + identifier);
		if (TextUtils.isEmpty(identifier)) {
			return;
		}
		// Returns without action while a request is pending, for the self id, without a room, or
		// when the endpoint has no camera video. The flag stays set only if the SDK accepts the
		// call with result 0, and the completion callback then clears it.
		if (isViewRequesting) {
			return;
		}
		if (qavsdkControl.isSelfId(identifier)) {
			return;
		}
		AVRoomMulti room = qavsdkControl.getRoom();
		if (room == null) {
			return;
		}
		AVEndpoint avendpoint = room.getEndpointById(identifier);
		if (avendpoint == null || !avendpoint.hasCameraVideo()) {
			return;
		}
		isViewRequesting = true;
		AVView avview = new AVView();
		// Requests one identifier with source type 1 and size type 1 through the static
		// requestViewList.
		avview.videoSrcType = 1;
		avview.viewSizeType = 1;
		int flag = AVEndpoint.requestViewList(
				new String[] { identifier }, 
				new AVView[] { avview }, 1, 
				requestViewListCompleteCallback);
		
		LOG.d(TAG, "endpoint.requestView result " + flag);
		if (flag != 0) {
			isViewRequesting = false;
		}		
	}
	void cancelView(String identifier) {
		LOG.d(TAG, "cancelView() identifier " + identifier);		
		if (TextUtils.isEmpty(identifier)) {
			return;
		}
		if (isViewCanceling) {
			return;
		}
		if (qavsdkControl.isSelfId(identifier)) {
			return;
		}
		AVRoomMulti room = qavsdkControl.getRoom();
		if (room == null) {
			return;
		}
		AVEndpoint endpoint = room.getEndpointById(identifier);
		if (endpoint == null ) {
			return;
		}
		// Only checks that the endpoint exists, then cancels every view; the callback reports
		// QavsdkControl's remote identifier as closed.
		isViewCanceling = true;
		int flag = AVEndpoint.cancelAllView(cancelAllViewCompleteCallback);
		LOG.d(TAG, "endpoint.cancelView result " + flag);
		if (flag != 0) {
			isViewCanceling = false;
		}
	}
	
	void closeRemoteVideo(){
		LOG.d(TAG, "closeRemoteVideo");
		// Goes through cancelView, so nothing happens while another cancel is pending or when
		// there is no room or endpoint for the remote.
		cancelView(qavsdkControl.getRemoteIdentifier());
	}
	
	//界面回调
	protected void onCameraSwitched(String identifier, boolean isFrontCamera){
		// Applies mirroring to the pane the identifier maps to; an empty identifier does nothing.
		if (!TextUtils.isEmpty(identifier)) {
			GLVideoView videoView = getViewById(identifier);
			if (videoView != null) {
				videoView.setMirror(isFrontCamera);
			}
		}
	}
}
