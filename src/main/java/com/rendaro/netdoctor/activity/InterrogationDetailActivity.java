/*
 * Shows one image-and-text consultation: a list header with the patient's details and uploaded
 * photos, a pull-to-refresh chat list of replies, and an input bar for text, photo and voice
 * replies. Startup loads the consultation detail and its review over the network, and a successful
 * detail response binds the header, sets up the action area, then loads replies. Replies come
 * straight from the server when ignoreLocalCache is set; otherwise a page of cached records is
 * read from InterrogationDetailStore first, and then newer records are fetched from the server
 * using the stored flag. Sending adds a record marked as sending, saves it unless the cache is
 * ignored, posts it, and then marks it sent or failed and merges the records the server returns.
 * lastUpdateFlag (server cursor) and lastRequestTime (local paging cursor) are the shared state
 * that these paths read and advance.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ChatAdapter;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.AnswerRequestData;
import com.rendaro.netdoctor.data.AssignDoctor;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.InterrogationDetail;
import com.rendaro.netdoctor.data.InterrogationDetailDetail;
import com.rendaro.netdoctor.data.InterrogationDetailReversion;
import com.rendaro.netdoctor.data.RecordImages;
import com.rendaro.netdoctor.data.UserReviewDetail;
import com.rendaro.netdoctor.database.TableInterrogationDetailFlag;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.helper.AudioFocusHelper;
import com.rendaro.netdoctor.helper.AudioPlayer;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.InterrogationDetailStore;
import com.rendaro.netdoctor.helper.VoiceRecorder;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.util.VoiceInputHelper;
import com.rendaro.netdoctor.view.ExpandedGridView_H;
import com.rendaro.netdoctor.view.VoiceButton;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One click handler serves every view registered with setOnClickListener(this) and dispatches on
 * the view id in onClick.
 */
public class InterrogationDetailActivity extends UploadWithPhotoBaseActivity implements
		OnClickListener {
	private PullToRefreshListView listView;
	private ChatAdapter adapter4;
	private TextView nameText, spanTimeText, isCuredText;
	private TextView sendText, finishText, statusText;
	private ImageView voiceIcon, moreButton, refreshButton;
	private EditText inputEdit;
	private LinearLayout buttonArea, detailsLayout, spanTimeLayout, isCuredLayout, assignLayout;
	private LinearLayout reviewLayout;
	private View sendLayout, detailsView;
	private View showVoiceInputView, showTextInputView;
	private VoiceButton voiceButton;

	private ExpandedGridView_H photoGrid;
	private View headView;
	private RatingBar ratingBar;
	
	/**
	 * Shared player instance; it is stopped when recording starts and in onPause, so playback
	 * never runs during a recording or in the background.
	 */
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();
	/**
	 * Set to true in setupChatList and set to false whenever a load path ends; loadReversions
	 * reads it to decide whether to retry loading the detail when none has arrived yet.
	 */
	private boolean canLoadMore = false;
	/**
	 * Server cursor sent as lastUpdateTime; it starts at "0" and is replaced through
	 * updateLastFlag by every reply-list or answer response, so the next request only asks for
	 * newer records.
	 */
	private String lastUpdateFlag = "0";
	/**
	 * Set in onDestroy; it ends the volume-polling thread and stops playVoice from starting
	 * playback after teardown.
	 */
	private boolean destroyed;
	private DialogManager loadingDialog;
	private String interrogationId;
	/**
	 * Read once from the intent; when true, replies are never read from or written to
	 * InterrogationDetailStore and the flag is kept only in memory.
	 */
	private boolean ignoreLocalCache;// 是否忽略数据库中的数据
	/**
	 * Stays null until getConsultDetail succeeds; loadReversions and readFlagAndLoadReversions
	 * stop early while it is null.
	 */
	private InterrogationDetail consultDetail;
	/**
	 * bindPatientInfo, postMessage, updateActionArea and the assign methods read this without a
	 * null check, so they must only run after loadConsultDetail has set it.
	 */
	private InterrogationDetailDetail interrogationInfo;
	private ImageTextReceiver imageTextReceiver;
	/**
	 * Paging cursor into the local store; it starts at "0" and is replaced by the requestTime
	 * returned by each findAllRecords call and by the time of each newly sent record.
	 */
	private String lastRequestTime = "0";
	/**
	 * Doctor list used by the assign dialog; it stays null until getAssignList succeeds, and
	 * showAssignDialog fetches it on demand when it is null or empty.
	 */
	private List<AssignDoctor> assignDoctors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// headView is inflated before super.onCreate and before setupChatList, because initViews
		// looks up views inside it and setupChatList adds it as the list header.
		setContentView(R.layout.activity_interrogation_detail);
		headView = getLayoutInflater().inflate(R.layout.interrogationdetail_headview,
				null);
		super.onCreate(savedInstanceState);
		// Reads the intent extras and builds the adapter, then starts the first network loads;
		// this needs listView, which initViews has already found.
		setupChatList();
		// Registered here and unregistered in onDestroy, so a broadcast can trigger a reply reload
		// for as long as the activity exists.
		registerImageReceiver();
	}
	/**
	 * Every way of leaving, including the back button, returns RESULT_OK with the consultation id;
	 * setResult must come before super.finish, or the caller would not receive it.
	 */
	@Override
	public void finish() {
		//通过Intent对象返回结果
		Intent intent = new Intent();  
        intent.putExtra("interrogationId", interrogationId);  
		this.setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
	@Override
	public String getPageName() {
		return CommonUtil.nullToEmpty(interrogationId);
	}
	
	/**
	 * Header rows are looked up in headView and the input bar in the activity layout; the send
	 * area starts invisible until updateActionArea decides what to show.
	 */
	@Override
	protected void initViews() {
		enableBackButton();
		showTitle("图文咨询详情");
		
		nameText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_name);
		spanTimeText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_spantime);
		isCuredText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_iscure);
		spanTimeLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details_spantime);
		isCuredLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details_iscure);
		detailsLayout = (LinearLayout) headView.findViewById(R.id.ll_interrogation_detail_details);
		photoGrid = (ExpandedGridView_H) headView.findViewById(R.id.egv_netcousult_details_photos);
		detailsView = headView.findViewById(R.id.rl_netcousult_details);

		inputEdit = (EditText) findViewById(R.id.et_netcousult_sendtext);
		listView = (PullToRefreshListView) findViewById(R.id.lv_interrogation_detail_details_lsit);
		sendText = (TextView) findViewById(R.id.tv_netcousult_send);
		sendLayout = findViewById(R.id.ll_netcousult_send);
		finishText = (TextView) findViewById(R.id.tv_interrogation_detail_finish);
		statusText = (TextView) findViewById(R.id.tv_interrogation_detail_status);
		voiceIcon = (ImageView) findViewById(R.id.tv_netcousult_voice);
		reviewLayout = (LinearLayout) findViewById(R.id.ll_interrogation_detail_review);
		moreButton = (ImageView) findViewById(R.id.iv_netcousult_more_button);
		refreshButton = (ImageView) findViewById(R.id.iv_title_bar_right_shuaxin);
		buttonArea = (LinearLayout) findViewById(R.id.ll_interrogation_detail_button_area);
		ratingBar = (RatingBar) findViewById(R.id.rb_user_rating_small);
		assignLayout = (LinearLayout) findViewById(R.id.ll_interrogation_detail_assign);
		assignLayout.setOnClickListener(this);
		refreshButton.setVisibility(View.GONE);
		sendLayout.setVisibility(View.INVISIBLE);

		voiceIcon.setOnClickListener(this);
		sendText.setOnClickListener(this);
		detailsLayout.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).setOnClickListener(this);
		findViewById(R.id.iv_interrogation_detail_addphoto_select).setOnClickListener(this);

		showTextInputView = findViewById(R.id.tv_netcousult_show_input_text);
		showVoiceInputView = findViewById(R.id.tv_netcousult_show_input_voice);
		showTextInputView.setOnClickListener(this);
		showVoiceInputView.setOnClickListener(this);
		// Does nothing until the detail has loaded, because bizId and bizType come from
		// interrogationInfo.
		headView.findViewById(R.id.ll_interrogation_detail_emslist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到EMRList
				if (interrogationInfo != null){
					Intent intent = new Intent(MyApplication.getAppContext(),EmrListActivity.class);
					intent.putExtra("bizId", interrogationInfo.getBizId());
					intent.putExtra("bizType", interrogationInfo.getBizType());
					startActivity(intent);
				}
			}
		});

		// Only photo taps do anything; the add and delete callbacks are empty, so the header grid
		// can only open photos.
		photoGrid.setOnGridItemClick(new LocalPhotoAdapter.PhotoGridListener() {
			@Override
			public void onPhotoClick(int position) {
				openPhoto(position);
			}

			@Override
			public void onAddClick() {

			}

			@Override
			public void onDeleteClick(int position) {

			}
		});

		// When the text field gains focus, the extra button area collapses, so the keyboard and
		// that area are never shown together.
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					showMoreMenu(false);
				}
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Trims the text before deciding, so "  " counts as empty and the more button stays;
			// any visible character swaps it for the send button.
			@Override
			public void afterTextChanged(Editable s) {
				String text = inputEdit.getText().toString().trim();
				boolean enabled = !TextUtils.isEmpty(text);
				toggleSendButton(enabled);
			}
		});

		// Empty labels show the refresh indicator without any pull, refresh or release text.
		listView.setPullLabel("");
		listView.setRefreshingLabel("");
		listView.setReleaseLabel("");

		// BOTH enables pull-down and pull-up; each direction is handled separately below.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// In server-only mode both directions ask for replies newer than lastUpdateFlag; with
			// the cache, pull-down pages older cached records and pull-up reads the stored flag
			// and fetches newer ones from the server.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (ignoreLocalCache){
					loadReversionList(lastUpdateFlag);
				}else{
					loadReversions(false, false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (ignoreLocalCache){
					loadReversionList(lastUpdateFlag);
				}else{
					readFlagAndLoadReversions();
				}
			}
		});

		// Starts with the button area closed and the more button shown, since the text field is
		// empty.
		showMoreMenu(false);
		toggleSendButton(false);

		voiceButton = (VoiceButton) findViewById(R.id.btn_voiceButton);
		initVoiceRecorder();
	}

	/**
	 * 初始化录音按钮，并定时刷新音量显示
	 */
	private void initVoiceRecorder() {
		// Recording start stops playback; a finished file is sent only if it exists, and each
		// recording gets a new amr path from AudioFileHelper.
		VoiceRecorder.RecordingCallback recordingCallback = new VoiceRecorder.RecordingCallback() {
			@Override
			public void onRecordingStarted() {
				audioPlayer.stop();
			}

			@Override
			public void onRecordingFinished(File file) {
				if (file != null && file.exists()) {
					Logger.logInfo("录音完成:" + file.getAbsolutePath() + " "
							+ file.exists());
					sendRecordedVoice(file);
				}
			}

			@Override
			public String getOutputPath() {
				return AudioFileHelper.newFilePath("amr");
			}
		};
		VoiceRecorder mediaRecorderHelper = new VoiceRecorder(recordingCallback);
		voiceButton.setMediaRecoderHelper(mediaRecorderHelper);

		// Polls about every 100 ms until destroyed is set; an interrupt is only printed and the
		// loop keeps going, so destroyed is the only way to end it.
		new Thread() {
			public void run() {
				while (!destroyed) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					// refreshState touches a view, so each tick is posted to the UI thread
					// instead of running on this background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voiceButton.refreshState();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 发送录下来的语音
	 * 
	 * @param localFile
	 */
	private void sendRecordedVoice(File localFile) {
		// MediaPlayer.create returns null for a file it cannot open, and in that case nothing is
		// sent.
		MediaPlayer player = MediaPlayer
				.create(this, Uri.fromFile(localFile));
		if (player != null) {
			int duration = player.getDuration(); // in ms
			player.release();
			// Rounds to whole seconds with a minimum of 1: 1499 ms gives 1, 1500 ms gives 2, and
			// 300 ms rounds to 0 and is raised to 1.
			int seconds = (int) Math.round(duration / 1000.0); // in seconds
			if (seconds < 1)
				seconds = 1;

			sendMessage("3", null, localFile, seconds + "");
		}
	}

	/**
	 * Opens the consultation's own uploaded photos at the given index; it does nothing before the
	 * detail has loaded.
	 */
	private void openPhoto(int position) {
		if (interrogationInfo != null) {
			GalleryActivity.start(this, interrogationInfo.getFilePath(), position);
		}
	}
	
	private void setupChatList() {
		// The extras are read before loadData runs, because every request uses interrogationId and
		// the reply paths branch on ignoreLocalCache.
		ignoreLocalCache = getIntent().getBooleanExtra("ignoreLocalCache", false);
		canLoadMore = true;
		loadingDialog = new DialogManager();
		interrogationId = getIntent().getStringExtra("interrogationId");
		// Taps on voice messages go to handleReversionClick and resend taps go to resendMessage;
		// images open only for settled records whose content is an http URL, and long presses on
		// text offer copying.
		ChatAdapter.ChatRecordListener listener = new ChatAdapter.ChatRecordListener() {
			@Override
			public void onHeadImageClick(ChatRecord record) {
			}
			
			@Override
			public void onVoiceClick(ChatRecord record, int position) {
				handleReversionClick((InterrogationDetailReversion) record, position);
			}

			@Override
			public void onVideoTipsClick(ChatRecord record, int position) {
			}
			
			@Override
			public void onReSendClick(ChatRecord record) {
				resendMessage((InterrogationDetailReversion) record);
			}
			
			@Override
			public void onImageMsgClick(ChatRecord record) {
				if (!record.isSending() && !record.isSendfail()) {
					String content = record.getRequestContent();
					if (!TextUtils.isEmpty(content) && content.startsWith("http")) {
						openRemoteImage(content);
					}
				}
			}
			
			@Override
			public void onTextMsgLongClick(ChatRecord record) {
				showCopyMenu((InterrogationDetailReversion) record);
			}
		};
		adapter4 = new ChatAdapter(this, listener);
		
		((ListView) listView.getRefreshableView()).addHeaderView(headView);
		listView.setAdapter(adapter4);

		loadData();
	}
	
	/**
	 * Fetches the full image list for this consultation and opens the gallery at the tapped URL's
	 * index; indexOf gives -1 when the URL is not in that list.
	 */
	private void openRemoteImage(final String url) {
		loadingDialog.showLoadingDialog(this);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("interrogationId", interrogationId);
		requestApi(ServerConfig.buildUrl("/api/net_interrogation/getInterrogationImages"), paramsMap, new PathCallback() {
			@Override
			public void onResponse(String result) {
				loadingDialog.dismissAll();
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(result);
				if (response.result) {
					RecordImages recordImages = (RecordImages) request.fromJsonElement(response.data, RecordImages.class);
					if (recordImages != null && recordImages.getList() != null) {
						GalleryActivity.start(InterrogationDetailActivity.this, recordImages.getList(), recordImages.getList().indexOf(url));
					}
				}
			}
		}, false);
	}

	/**
	 * 按本地保存的标记从服务端拉取新回复
	 */
	private void readFlagAndLoadReversions() {
		// With no detail loaded, the refresh ends without any request.
		if (consultDetail == null) {
			listView.onRefreshComplete();
			canLoadMore = false;
			return;
		} 
		
		/*
		 * 数据库中查询数据的最后一条的时间请求
		 */ 
		new InterrogationDetailStore().findFlag(interrogationId, new ActivityResultListener() {
			@Override
			public void onResult(boolean success, Intent data) {
				if (success) {
					lastUpdateFlag = data.getStringExtra("flag");
					loadReversionList(lastUpdateFlag);
				} else {
					listView.onRefreshComplete();
					canLoadMore = false;
				}
			}
		});
	}

	/**
	 * The parameter shadows the field, so the request uses the value passed in; showQuestion is
	 * always "1", and isOffline is passed through from the intent.
	 */
	private void loadReversionList(final String lastUpdateFlag) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("interrogationId", interrogationId);
		paramsMap.put("lastUpdateTime", lastUpdateFlag);  
		paramsMap.put("showQuestion", "1");  
		paramsMap.put("isOffline", getIntent().getStringExtra("isOffline"));
		requestApi("/api/net_interrogation/getReversionList", paramsMap, new PathCallback() {
			@Override  
			public void onResponse(String responseInfo) {
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(responseInfo);
				dismissDialog();
				if (response.result && response.data != null) {
					final AnswerRequestData answerRequestData =  (AnswerRequestData) request.fromJsonElement(response.data, AnswerRequestData.class);
					if (answerRequestData != null) {
						// The cursor advances before the list is handled, so the next request
						// starts after these records even if saving them fails.
						updateLastFlag(answerRequestData.getLastUpdateTime());

						final List<InterrogationDetailReversion> list = answerRequestData.getList();
						if (list == null){
							listView.onRefreshComplete();
							canLoadMore = false;
						}else{
							// Server-only mode shows the records right away; otherwise they are
							// saved first and shown only if the save succeeds, but the refresh
							// ends either way.
							if (ignoreLocalCache) {
								showNewReversions(list);
								listView.onRefreshComplete();
								canLoadMore = false;
							} else {
								new InterrogationDetailStore().saveRecords(list,new ActivityResultListener() {
									@Override  
									public void onResult(boolean success, Intent data) {
										if (success) {
											showNewReversions(list);
										}
										listView.onRefreshComplete();
										canLoadMore = false;
									}
								});
							}
						}
					}
					
				} else {
					listView.onRefreshComplete();
					canLoadMore = false;
				}
			}
		}, false);
	}
	
	
	/**
	 * Reads up to 20 cached records using lastRequestTime, and the returned requestTime becomes
	 * the cursor for the next page. showLast chooses whether the list sticks to the bottom.
	 * isPullToRefresh chains into readFlagAndLoadReversions to ask the server for newer replies.
	 */
	private void loadReversions(final boolean showLast,final boolean isPullToRefresh) {
		// Without a detail, the detail and review are reloaded only when canLoadMore is false,
		// meaning an earlier load has already finished; otherwise nothing happens.
		if (consultDetail == null) {
			if (!canLoadMore){
				loadData();
			}
			return;
		}
		
		// Pages of up to 20 records start at lastRequestTime; a page comes back through the
		// listener as a serializable extra.
		new InterrogationDetailStore().findAllRecords(interrogationId, lastRequestTime,20, new ActivityResultListener() {
			@Override
			public void onResult(boolean success, Intent data) {
				if (success) {
					lastRequestTime = data.getStringExtra("requestTime");
					List<InterrogationDetailReversion> dblist = (List<InterrogationDetailReversion>) data.getSerializableExtra("reversionList");
					Logger.logWarning("从数据库加载聊天记录dblist===="+ Arrays.toString(dblist.toArray()));
					// An empty page leaves the adapter and the scroll mode untouched, but the
					// server follow-up below still runs when requested.
					if(dblist.size()>0){
						showCachedReversions(dblist);
						if (showLast) {
							((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}else{
							((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						}
					}
					if(isPullToRefresh){
						readFlagAndLoadReversions();
					}else{
						listView.onRefreshComplete();
						canLoadMore = false;
					}
					
				} else {
					listView.onRefreshComplete();
					canLoadMore = false;
				}
			}
		});
	}

	/**
	 * Both requests start together; the review request does not wait for the detail.
	 */
	private void loadData() {
		loadConsultDetail();
		loadReviewDetail();
	}
	
	/**
	 * Also called after a doctor is assigned, so a successful assignment refreshes the header, the
	 * action area and the replies.
	 */
	private void loadConsultDetail() {
		if (isFinishing()) {
			return;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("interrogationId", interrogationId);
		paramsMap.put("isOffline", getIntent().getStringExtra("isOffline"));
		requestApi("/api/consult/getConsultDetail", paramsMap, new PathCallback() {
			@Override
			public void onResponse(String responseInfo) {
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(responseInfo);
				if (response.result && response.data != null) {
					// interrogationInfo has to be set before applyDetail, which binds the header
					// from it and may use it when sending or assigning.
					consultDetail = (InterrogationDetail) request.fromJsonElement(response.data, InterrogationDetail.class);
					if (consultDetail == null) {
						listView.onRefreshComplete();
						canLoadMore = false;
						return;
					}
					interrogationInfo = consultDetail.getDetail();
					showTextInput();
					applyDetail();
				} else {
					listView.onRefreshComplete();
					canLoadMore = false;
				}
			}
		});
	}

	/**
	 * The first reply load follows the binding: server-only mode asks from lastUpdateFlag ("0" on
	 * the first call), and otherwise a cached page sticks to the bottom and is followed by a
	 * server fetch.
	 */
	private void applyDetail() {
		bindPatientInfo();
		updateActionArea();
		
		if (ignoreLocalCache){
			loadReversionList(lastUpdateFlag);
		}else{
			loadReversions(true,true);
		}
	}

	/**
	 * Older cached pages go to addRecords with normal transcript mode, so the list only follows
	 * new items when the last row is already visible.
	 */
	private void showCachedReversions(List<InterrogationDetailReversion> list) {
		if (interrogationInfo == null) {
			if (!canLoadMore){
			}
			return;
		}

		if (list == null || list.size() <= 0) {
			return;
		}
		Logger.logWarning("list" + "===========" + list);
		adapter4.addRecords(list);
		((ListView) listView.getRefreshableView())
				.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		
	}

	/**
	 * New replies go to updateRecords with always-scroll, so the list jumps to the newest record.
	 */
	private void showNewReversions(List<InterrogationDetailReversion> list) {
		if (interrogationInfo == null) {
			return;
		}

		if (list == null || list.size() <= 0) {

			return;
		}
		Logger.logWarning("list" + "===========" + list);

		adapter4.updateRecords(list);
		((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * Sex "1" shows 男, any other non-empty value shows 女, and an empty value shows nothing; for
	 * example sex "1" and age 30 show the name followed by "  男  30岁".
	 */
	private void bindPatientInfo() {

		String sexType = interrogationInfo.getSex();
		String sex = "";
		if (!TextUtils.isEmpty(sexType)) {
			sex = "1".equals(sexType) ? "男" : "女";
		}
		String nameString = interrogationInfo.getPatientName() + "  " + sex
				+ "  " + interrogationInfo.getAge() + "岁";
		nameText.setText(nameString);
		spanTimeText.setText(interrogationInfo.getIllnessConditionContent());
		isCuredText.setText(interrogationInfo.getIsCuredContent());
		
		// The condition and outcome rows are hidden whenever their text is empty.
		if (TextUtils.isEmpty(interrogationInfo.getIllnessConditionContent())) {
			spanTimeLayout.setVisibility(View.GONE);
		} else {
			spanTimeLayout.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(interrogationInfo.getIsCuredContent())) {
			isCuredLayout.setVisibility(View.GONE);
		} else {
			isCuredLayout.setVisibility(View.VISIBLE);
		}
		
		// setImages receives the list even when it is null, but the grid is shown only when the
		// list has at least one path.
		List<String> uploadPhotos = interrogationInfo.getFilePath();
		photoGrid.setImages(uploadPhotos,this);
		if (uploadPhotos != null && !uploadPhotos.isEmpty()) {
			photoGrid.setVisibility(View.VISIBLE);
		} else {
			photoGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_netcousult_show_input_voice:
			showVoiceInput();
			hideKeyboard();
			break;
		case R.id.tv_netcousult_show_input_text:
			showTextInput();
			break;
		case R.id.tv_netcousult_send:
			// The untrimmed text is sent; clearing the field then fires the watcher, which brings
			// the more button back.
			String text = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				sendMessage("1", text, null, null);
				inputEdit.setText("");
			}
			break;
		case R.id.iv_netcousult_more_button:
			// The more button toggles the button area based on its current visibility.
			boolean show = buttonArea.getVisibility() == View.VISIBLE ? false
					: true;
			showMoreMenu(show);
			break;
		case R.id.iv_interrogation_detail_addphoto_bycamera:
			// singleMode is set before the camera or selector opens, so onActivityResult takes
			// singlePhoto as the only selected photo.
			singleMode = true;
			openCamera();
			break;
		case R.id.iv_interrogation_detail_addphoto_select:
			singleMode = true;
			openPhotoSelector(true);
			break;
		case R.id.tv_netcousult_voice:
			// Each recognition result is appended to whatever is already in the field rather than
			// replacing it; isLast and errors are ignored.
			VoiceInputHelper voice = new VoiceInputHelper(this,
					new RecognizerDialogListener() {

						@Override
						public void onResult(RecognizerResult result,
								boolean isLast) {
							String resultText = JsonResultParser
									.extractText(result.getResultString());
							StringBuffer sb = new StringBuffer(
									inputEdit.getText()).append(resultText);
							inputEdit.setText(sb.toString());
						}

						@Override
						public void onError(SpeechError error) {

						}
					});

			voice.startRecognition();
			break;
		case R.id.ll_interrogation_detail_assign:
			showAssignDialog();
			break;
		case R.id.ll_interrogation_detail_details:
			// Tapping the detail block opens the uploaded photos at the first one.
			openPhoto(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Always hides the button area, the text field and the send button; the voice button and the
	 * switch back to text appear only while the detail is missing or allows voice.
	 */
	private void showVoiceInput() {
		buttonArea.setVisibility(View.GONE);
		inputEdit.setVisibility(View.GONE);
		
		toggleSendButton(false);
		if (consultDetail == null || consultDetail.isShowVoiceButton()) {
			voiceButton.setVisibility(View.VISIBLE);
			showTextInputView.setVisibility(View.VISIBLE);
			showVoiceInputView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the text field; the input switches change only while the detail is missing or allows
	 * voice, otherwise updateActionArea has already hidden them.
	 */
	private void showTextInput() {
		buttonArea.setVisibility(View.GONE);
		inputEdit.setVisibility(View.VISIBLE);
		if (consultDetail == null || consultDetail.isShowVoiceButton()) {
			voiceButton.setVisibility(View.GONE);
			showTextInputView.setVisibility(View.GONE);
			showVoiceInputView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Opening the menu also switches to text input, drops focus and hides the keyboard; closing it
	 * only hides the button area.
	 */
	private void showMoreMenu(boolean show) {
		
		if (show) {
			showTextInput();
			buttonArea.setVisibility(View.VISIBLE);
			inputEdit.clearFocus();
			hideKeyboard();
		} else {
			buttonArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Exactly one of the send and more buttons is visible at any time.
	 */
	private void toggleSendButton(boolean enabled) {
		
		if (enabled) {
			sendText.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		} else {
			sendText.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Both request codes are handled the same way: with RESULT_OK the single chosen photo is
	 * compressed, and onPhotosCompressed then sends it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 113:
		case 1006:
			if (resultCode == RESULT_OK) {
				List<LocalPhotoItem> selectedPhotos = new ArrayList<LocalPhotoItem>();
				selectedPhotos.add(singlePhoto);
				// 重新压缩
				new CompressPhotosTask().execute(selectedPhotos);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPhotosCompressed(List<String> imageList) {
		// Only the first compressed path is sent as a photo message, which matches the
		// single-photo mode set before picking.
		if (imageList != null && !imageList.isEmpty()) {
			sendMessage("2", null, new File(imageList.get(0)), null);
		}
	}
	
	@Override
	protected void onPhotosChanged() {
		
	}

	/**
	 * A null reversion marks this as a new message rather than a resend.
	 */
	private void sendMessage(final String msgType, final String content,
			final File file, final String duration) {
		dispatchMessage(msgType, content, file, duration, null);
	}

	/**
	 * Server-only mode sends with the in-memory flag; otherwise the stored flag is read first, and
	 * if that lookup fails nothing is sent and no record is added.
	 */
	private void dispatchMessage(final String msgType, final String content,
			final File file, final String duration,
			final InterrogationDetailReversion reversion) {
		if (ignoreLocalCache) {
			postMessage(lastUpdateFlag, msgType, reversion, content, file, duration);
		} else {
			new InterrogationDetailStore().findFlag(interrogationId,
					new ActivityResultListener() {
						@Override
						public void onResult(boolean success, Intent data) {
							if (success) {
								String flag = data.getStringExtra("flag");
								postMessage(flag, msgType, reversion, content,
										file, duration);
							}
						}
					});
		}
	}

	/**
	 * Returns without sending or adding a record for an empty type, empty text, a missing photo or
	 * voice file, or any type other than "1", "2" or "3".
	 */
	private void postMessage(String lastUpdateFlag, final String msgType,
			final InterrogationDetailReversion reversion, String content,
			File file, String duration) {
		if (TextUtils.isEmpty(msgType)) {
			return;
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// A resend reuses the existing record object, so the row already in the adapter changes in
		// place instead of a new row being added.
		final InterrogationDetailReversion sent = reversion == null ? new InterrogationDetailReversion()
				: reversion;
		if (msgType.equalsIgnoreCase("1")) {// 文字
			if (TextUtils.isEmpty(content)) {
				return;
			}
			paramsMap.put("requestContent", content);
			sent.setRequestContent(content);
		} else if (msgType.equalsIgnoreCase("2")) {// 照片
			if (file == null || !file.exists()) {
				return;
			}
			// Photos and voice files are uploaded under the same "userfile0" key; voice also sends
			// its duration in seconds.
			paramsMap.put("userfile0", file);
			sent.setRequestContent(file.getPath());
			
			List<String> filePaths = new ArrayList<String>();
			filePaths.add(file.getPath());
			sent.setFilePath(filePaths);
		} else if (msgType.equalsIgnoreCase("3")) {// 语音
			if (file == null || !file.exists()) {
				return;
			}
			paramsMap.put("userfile0", file);
			sent.setRequestContent(file.getPath());
			paramsMap.put("audioDuration", duration + "");
			sent.setAudioDuration(duration);
		} else {
			return;
		}
		paramsMap.put("interrogationId", interrogationId);
		paramsMap.put("msgType", msgType);
		paramsMap.put("lastUpdateTime", lastUpdateFlag);
		
		// Marks the record as outgoing (type "1"), sending and not failed, with the doctor id from
		// the loaded detail and the user's stored head image.
		sent.setInterrogationId(interrogationId);
		sent.setMsgType(msgType);
		sent.setType("1");
		sent.setDoctorId(interrogationInfo.getDoctorId());
		sent.setSending(true);
		sent.setSendfail(false);
		String userIcon = AppPrefs.getPrefs().getString("key_user_head_img", "");
		sent.setUserIcon(userIcon);
		
		// A new message gets a fresh uuid and the current timestamp; a resend sends its original
		// uuid again and keeps its original request time.
		if (reversion == null) {
			String uuid = UUID.randomUUID().toString();
			paramsMap.put("uuid", uuid);
			sent.setUuid(uuid);
			
			String requestTime = DateUtil.getCurrentTimestamp();
			sent.setRequestTime(requestTime);
			String requestTimeFormat = DateUtil.formatDateString(requestTime, "yyyy-MM-dd HH:mm");
			sent.setRequestTimeFormat(requestTimeFormat);
		} else {
			paramsMap.put("uuid", reversion.getUuid());
			sent.setUuid(reversion.getUuid());
			
			sent.setRequestTime(reversion.getRequestTime());
			String requestTimeFormat = DateUtil.formatDateString(sent.getRequestTime(), "yyyy-MM-dd HH:mm");
			sent.setRequestTimeFormat(requestTimeFormat);
		}
		
		//忽略本地缓存不入库
		if (!ignoreLocalCache){
			saveReversion(sent);
		}
			
		// Only a new record is appended, and lastRequestTime moves to its time; a resend just
		// redraws the list.
		if (reversion == null) {
			((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			adapter4.addRecord(sent);
			lastRequestTime = sent.getRequestTime();
		} else {
			adapter4.notifyDataSetChanged();
		}

		sendRequest("/api/net_interrogation/answer", paramsMap, new PathCallback() {
			@Override
			public void onResponse(String responseInfo) {
				dismissDialog();
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(responseInfo);
				// The record stops showing as sending whatever the outcome, and shows as failed
				// exactly when the response result is false.
				sent.setSendfail(!response.result);
				sent.setSending(false);

				if (response.result) {
					
					// A successful answer advances the flag and merges the returned records into
					// the adapter through updateRecordDetails; they are also saved unless the
					// cache is ignored.
					AnswerRequestData answerData = (AnswerRequestData) request.fromJsonElement(response.data, AnswerRequestData.class);
					if (answerData != null) {
						updateLastFlag(answerData.getLastUpdateTime());
						final List<InterrogationDetailReversion> list = answerData.getList();
						if (list == null || list.isEmpty()) {
							// 排除本地重复插入
						} else {
							adapter4.updateRecordDetails(list);
							if (!ignoreLocalCache){
								saveReversions(list);
							}
						}
					}
				}
				
				//忽略本地缓存不入库
				if (!ignoreLocalCache){
					saveReversion(sent);
				}
				
				((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				adapter4.notifyDataSetChanged();
			}
		}, false);
	}//end of postMessage

	/**
	 * The in-memory flag is always replaced, even by null; it is persisted only when the local
	 * cache is in use.
	 */
	private void updateLastFlag(String lastUpdateTime) {
		Logger.logDebug("InterrogationDetailActivity", "updateFlag() flag" + lastUpdateTime);
		this.lastUpdateFlag = lastUpdateTime;
		
		if (!ignoreLocalCache){
			persistFlag(lastUpdateTime);
		}
	}

	/**
	 * Stores the flag with this consultation id; the null listener means the outcome is not
	 * checked.
	 */
	private void persistFlag(String flag) {
		TableInterrogationDetailFlag tableFlag = new TableInterrogationDetailFlag();
		tableFlag.setFlag(flag);
		tableFlag.setInterrogationId(interrogationId);
		new InterrogationDetailStore().updateFlag(tableFlag, null);
	}

	/**
	 * The listener is empty, so save failures are not reported.
	 */
	private void saveReversion(InterrogationDetailReversion sent) {
		ActivityResultListener listener = new ActivityResultListener() {
			@Override
			public void onResult(boolean success, Intent data) {
			}
		};
		new InterrogationDetailStore().saveRecord(sent,listener);
	}

	private void saveReversions(List<InterrogationDetailReversion> list) {
		new InterrogationDetailStore().saveRecords(list, null);
	}

	/**
	 * A text record resends its content, while photo and voice records treat requestContent as a
	 * local file path; postMessage then drops the resend if that file no longer exists.
	 */
	private void resendMessage(final InterrogationDetailReversion reversion) {
		
		String msgType = reversion.getMsgType();
		String content = reversion.getRequestContent();
		File file = null;
		if (msgType.equalsIgnoreCase("1")) {
			content = reversion.getRequestContent();
		} else {
			file = new File(reversion.getRequestContent());
		}
		dispatchMessage(msgType, content, file, reversion.getAudioDuration(), reversion);
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Asks for the review with interrogationType "1" and shows it only if the result succeeds.
	 */
	private void loadReviewDetail() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("interrogationId", interrogationId);
		paramsMap.put("interrogationType", "1");

		requestApi("/api/review/detail", paramsMap,
				new PathCallback() {

					@Override
					public void onResponse(String responseInfo) {
						BaseRequest request = new BaseRequest();
						HttpRequestResponse response = request
								.parseResponse(responseInfo);
						if (response.result) {
							UserReviewDetail detail = (UserReviewDetail) request
									.fromJsonElement(response.data,
											UserReviewDetail.class);
							showReview(detail);
						}
					}
				}, false);
	}

	/**
	 * A label that fails to parse becomes 0; the review row appears for any non-empty label, but
	 * the rating is set only when the score is above the default resource value and at most the
	 * maximum resource value.
	 */
	private void showReview(UserReviewDetail detail) {
		if (detail == null) {
			return;
		}
		
		if (!TextUtils.isEmpty(detail.getReviewLabel())) {
			reviewLayout.setVisibility(View.VISIBLE);
			int score = StringParser.parseIntOrDefault(detail.getReviewLabel(), 0);
			if (score > MyApplication.getAppContext().getResources().getInteger(R.integer.rating_default_num) 
					&& score <= MyApplication.getAppContext().getResources().getInteger(R.integer.rating_max_num)) {
				ratingBar.setRating(score);
			}
		}
	}

	//获取按钮信息
	private void updateActionArea() {
		// showAnswerButton decides between the send area and the status text; answerButtonInfo
		// fills the status tag and hides it when empty.
		boolean showAnswerButton = consultDetail.showAnswerButton();
		String statusName = interrogationInfo.getStatusName();
		String answerButtonInfo = consultDetail.getAnswerButtonInfo();
		
		//标签状态logo更新
		if (TextUtils.isEmpty(answerButtonInfo)) {
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(answerButtonInfo);
		}
		
		// All three areas are hidden first, so the same state is reached whenever the detail is
		// reloaded after an assignment.
		finishText.setVisibility(View.GONE);
		sendLayout.setVisibility(View.GONE);
		assignLayout.setVisibility(View.GONE);
		
		//当且仅当isShowTriageButton为1时，才显示分配的按钮
		if("1".equals(consultDetail.getIsShowTriageButton())){
			// Prefetches the doctor list without opening the dialog.
			assignLayout.setVisibility(View.VISIBLE);
			loadAssignDoctors(false);
		}
		
		// When voice is not allowed, text input is forced and both switches are hidden; a closed
		// consultation shows statusName only if it is non-empty.
		if (showAnswerButton) {
			sendLayout.setVisibility(View.VISIBLE);
			if (!consultDetail.isShowVoiceButton()) {
				showTextInput();
				showTextInputView.setVisibility(View.GONE);
				showVoiceInputView.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(statusName)) {
				finishText.setText(statusName);
				finishText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing for an empty content; an unread record is marked read locally, reported to the
	 * server without a callback, and saved unless the cache is ignored.
	 */
	private void handleReversionClick(final InterrogationDetailReversion currreversion, int currPosition) {
		final int position = currPosition;
		String filePath = currreversion.getRequestContent();
		if(TextUtils.isEmpty(filePath))
			return;
		if (currreversion.isUnread()) {
			//远程数据设置已读标记
			currreversion.setReadStatus("1");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("reversionId",
					currreversion.getId() + "");
			requestApi("/api/net_interrogation/updateReadStatus",
					paramsMap, null, false);
			
			//本地数据库设置数据已读标记
			if (!ignoreLocalCache){
				saveReversion(currreversion);
			}
		}
		
		//本地路径 or 服务端路径?
		if(filePath.toLowerCase().startsWith("http")){
			//下载播放
			AudioFileHelper.download(filePath,new AudioFileHelper.AudioDownloadListener() {
				@Override
				public void onDownloadSuccess(File file) {
					playVoice(file, position);
				}
				
				@Override
				public void onDownloadFailed(HttpException error, String msg) {
					Logger.logInfo("下载失败"+error.getExceptionCode()+"--"+error.getMessage()+"--"+msg);
				}
			},true);
		}else{
			//直接播放
			playVoice(new File(filePath), position);
		}
	}
	
	/**
	 * Skips a missing file and any call after destroy; onStart marks the playing row, and
	 * onFinished clears it whatever isFinished reports.
	 */
	private void playVoice(File file, final int position) {
		if (file == null || !file.exists() || destroyed) {
			return;
		}
		
		audioPlayer.play(file.getAbsolutePath(),
				new AudioPlayer.PlaybackListener() {
					@Override
					public void onStart() {
						Logger.logInfo("播放开始");
						AudioFocusHelper.setAudioFocus(InterrogationDetailActivity.this, true);
						adapter4.setPlayingPosition(position);
						((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						adapter4.notifyDataSetChanged();
					}

					@Override
					public void onFinished(boolean isFinished) {
						Logger.logInfo("播放结束");
						adapter4.clearPlayingPosition();
						((ListView) listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						adapter4.notifyDataSetChanged();
						// Audio focus taken in onStart is given back whenever playback ends.
						AudioFocusHelper.setAudioFocus(InterrogationDetailActivity.this, false);
					}
				});
	}
	
	
	/**
	 * Copies the record's requestContent to the clipboard with an empty label and shows a toast.
	 */
	private void showCopyMenu(final InterrogationDetailReversion reversion) {
		DialogManager dialog = new DialogManager();
		dialog.showCustomDialog(this, null, null, true, true, "复制文字", null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clip = (ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setPrimaryClip(ClipData.newPlainText("", reversion.getRequestContent()));
						ToastUtil.show2("复制成功");
					}
				}, null);
	}

	
	/**
	 * Stops playback and any recording in progress, and closes loading dialogs, whenever the
	 * activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		audioPlayer.stop();
		voiceButton.stopRecording();
		loadingDialog.dismissAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting destroyed ends the volume-polling thread on its next tick.
		destroyed = true;
		unregisterImageReceiver();
	}
	
	private class ImageTextReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			// Any "action_imagetext" broadcast fetches replies newer than lastUpdateFlag, in both
			// cache modes.
			if ("action_imagetext".equals(data.getAction())) {
				loadReversionList(lastUpdateFlag);
			}
		}
	}
	
	private void registerImageReceiver() {
		// Keeps one receiver instance, so the later unregister removes the same object.
		if (imageTextReceiver == null) {
			imageTextReceiver = new ImageTextReceiver();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_imagetext");
		LocalBroadcastManager.getInstance(this).registerReceiver(imageTextReceiver, filter);
	}
	
	private void unregisterImageReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(imageTextReceiver);
	}
	
	/**
	 * Uses the team id from the loaded detail and parses the "list" field with a Gson TypeToken;
	 * assignOnLoad opens the dialog once a non-empty list arrives.
	 */
	private void loadAssignDoctors(final boolean assignOnLoad) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("teamId", interrogationInfo.getTeamId());
		paramsMap.put("action", "interrogation");

		requestApi("/api/expert_team/getAssignList", paramsMap, new PathCallback() {
			@Override
			public void onResponse(String responseInfo) {
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(responseInfo);
				if (response.result) {
					JsonObject jsonObject = response.data.getAsJsonObject();
					if (jsonObject != null && jsonObject.has("list")) {
						assignDoctors = new Gson().fromJson(jsonObject.get("list"), new TypeToken<List<AssignDoctor>>(){}.getType());
						if (assignDoctors != null && !assignDoctors.isEmpty() && assignOnLoad) {
							showAssignDialog();
						}
					}
				}
			}
		}, false);
    }
	
	private void showAssignDialog() {
		// With no list yet, the list is fetched and the dialog opens on arrival, so a tap is not
		// lost.
		if (assignDoctors == null || assignDoctors.isEmpty()) {
			loadAssignDoctors(true);
			return;
		}
		
		List<String> menuList = new ArrayList<String>();
		for (AssignDoctor doctor : assignDoctors) {
			menuList.add(doctor.getMemberName() + " " + doctor.getLevelCn());
		}
		
		// Cancel is always the last entry; with 3 doctors the menu has 4 entries, and index 3
		// fails the which check below, so nothing is assigned.
		menuList.add("取    消");
		
		DialogManager dialog = new DialogManager();
		dialog.showListDialog(this, menuList.toArray(new String[]{}), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < assignDoctors.size()) {
					AssignDoctor doctor = assignDoctors.get(which);
					assignDoctor(doctor);
				}
			}
		});
	}
	
	/**
	 * Assigns the chosen member to this consultation within its team, and reloads the detail on
	 * success so the buttons and status reflect the new owner.
	 */
	private void assignDoctor(AssignDoctor doctor) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("bizId", interrogationInfo.getInterrogationId());
		paramsMap.put("action", "interrogation");
		paramsMap.put("doctorId", doctor.getMemberId());
		paramsMap.put("teamId", interrogationInfo.getTeamId());

		requestApi("/api/expert_team/assignDoctor", paramsMap, new PathCallback() {
			@Override
			public void onResponse(String responseInfo) {
				dismissDialog();
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(responseInfo);
				if (response.result) {
					loadConsultDetail();
				}
			}
		});
	}

}
