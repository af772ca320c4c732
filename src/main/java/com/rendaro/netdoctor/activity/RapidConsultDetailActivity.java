/*
 * Shows one rapid consultation between the doctor and a patient: a header with the patient's
 * details, a chat list, and an input bar for sending text, photos and recorded voice. The consult
 * detail is fetched first. Once it arrives, its button flags control which controls are shown, and
 * only then are the chat records loaded. Records come from a local store paged by requestTime and
 * from the server, which is queried from the lastUpdateTime cursor. With the ignoreLocalCache
 * extra set, records come only from the server. Sent messages are added to the list at once,
 * marked as sending, and updated when the answer call returns. Local broadcasts, closed child
 * screens, and accept or end actions all trigger a reload of the detail.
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
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.rendaro.common.helper.SpanUtils;
import com.rendaro.common.helper.StringParser;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.EMRDetailActivity;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.adapter.ChatAdapter;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.AnswerRequestData;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.InterrogationDetailReversion;
import com.rendaro.netdoctor.data.RapidConsultDetail;
import com.rendaro.netdoctor.data.RecordImages;
import com.rendaro.netdoctor.data.UserReviewDetail;
import com.rendaro.netdoctor.database.TableRapidConsultDetailFlag;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.helper.AudioFocusHelper;
import com.rendaro.netdoctor.helper.AudioPlayer;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.InterrogationRecordStore;
import com.rendaro.netdoctor.helper.VoiceRecorder;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.util.CommonUtil;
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

public class RapidConsultDetailActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener {


	/**
	 * Starts the screen for a result under the caller's requestId. bizId and type are read back
	 * from the intent when the detail is loaded. The isOffline and ignoreLocalCache extras are not
	 * set here, so a caller has to add them itself if it needs them.
	 */
	public static void start(Activity context, String bizId, String type, int requestId) {
		Intent i = new Intent(context, RapidConsultDetailActivity.class);
		i.putExtra("bizId", bizId);
		i.putExtra("type", type);
		context.startActivityForResult(i, requestId);
	}

	private String bizId;
	/**
	 * Stays null until getRapidConsultDetail succeeds. Many handlers dereference it, and the load
	 * paths check it to decide whether records may be shown yet.
	 */
	private RapidConsultDetail consultDetail;
	private ChatAdapter chatAdapter;
	/**
	 * Server sync cursor. It is sent as lastUpdateTime with getReversionList and with every
	 * answer, and is replaced by the value each response returns, through updateLastFlag.
	 */
	private String lastUpdateTime = "0";
	/**
	 * Paging cursor into the local record store. findAllRecords replaces it after each page, and a
	 * newly sent message sets it to that message's requestTime.
	 */
	private String requestTime = "0";
	/**
	 * Only read while consultDetail is still null. In that case loadRecords retries refresh() once
	 * this has dropped to false, which happens after any load path finishes.
	 */
	private boolean hasMore;
	private PullToRefreshListView listView;
	private View headView;
	private ExpandedGridView_H photoGrid;
	private TextView sendButton;
	private EditText inputEditText;
	private DialogManager dialogHelper;
	private LinearLayout buttonArea;
	private View footerView;
	private ImageView moreButton;
	private ChatRefreshReceiver refreshReceiver;
	private VoiceButton voiceButton;
	private ImageView voiceIcon;
	private ViewGroup videoLayout;
	private View showTextInputButton;
	private View showVoiceInputButton;
	private View sendArea;
    /**
     * Taken from the intent. When true, records are never read from or written to
     * InterrogationRecordStore, and every refresh asks the server from lastUpdateTime.
     */
    private boolean ignoreLocalCache;
	private LinearLayout reviewLayout;
	private RatingBar ratingBar;
	private Button closeButton;
	private TextView nameText;
	private TextView spanTimeText;
	private TextView isCuredText;
	private LinearLayout spanTimeLayout;
	private LinearLayout isCuredLayout;
	private LinearLayout detailLayout;
	private TextView suggestPrescribeText;
	private ImageButton floatNoticesButton;
	private TextView floatNoticesText;
	private ImageButton emrButton;
	private Button acceptButton;
	private View emsListView;
	private TextView bottomNoticeText;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation.AnimationListener fadeInListener;
	private Animation.AnimationListener fadeOutListener;
	/**
	 * Volatile because the voice-button polling thread reads it off the UI thread. onDestroy sets
	 * it so that loop ends.
	 */
	private volatile boolean destroyed;

	/**
	 * initData, called right after super, adds headView to listView and binds the adapter, so the
	 * views set up in initViews must already exist at that point. The receiver is registered last,
	 * once the loading has been started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rapid_consult_detail);
		super.onCreate(savedInstanceState);
		initData();
		registerRefreshReceiver();
	}

	/**
	 * Every way of leaving the page, including the occupied dialog, returns RESULT_OK with this
	 * bizId, so the caller that used start() can tell which consult to refresh.
	 */
	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("bizId", bizId);
		setResult(RESULT_OK, resultIntent);
		super.finish();
	}

	@Override
	public String getPageName() {
		return CommonUtil.nullToEmpty(bizId);
	}

	/**
	 * Binds the header (inflated separately and added to the list in initData) and the bottom
	 * input bar. It wires every clickable view to onClick and sets the starting state of the input
	 * bar. The send area stays INVISIBLE until bindButtons decides, from the loaded detail,
	 * whether answering is allowed.
	 */
	@Override
	protected void initViews() {
		enableBackButton();
        showTitle("咨询详情");
		headView = getLayoutInflater().inflate(R.layout.headview_rapid_consult_detail, null);
		footerView = new View(this);
		// The empty footer is 1 px wide and 60 dp tall. It lets the last chat row scroll clear of
		// the bottom bar that sits over the list.
		footerView.setLayoutParams(new AbsListView.LayoutParams(1, CommonUtil.dpToPx(this, 60f)));
		closeButton = (Button) headView.findViewById(R.id.btn_rapid_consult_detail_close);
		nameText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_name);
		spanTimeText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_spantime);
		isCuredText = (TextView) headView.findViewById(R.id.tv_interrogation_detail_details_iscure);
		spanTimeLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details_spantime);
		isCuredLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details_iscure);
		detailLayout = (LinearLayout) headView.findViewById(R.id.ll_interrogation_detail_details);
		photoGrid = (ExpandedGridView_H) headView.findViewById(R.id.egv_netcousult_details_photos);
		emsListView = headView.findViewById(R.id.ll_interrogation_detail_emslist);
		ratingBar = (RatingBar) findViewById(R.id.rb_user_rating_small);

		emsListView.setOnClickListener(this);

		suggestPrescribeText = (TextView) SpanUtils.findViewById(this, R.id.tv_interrogation_detail_top);
		floatNoticesButton = (ImageButton) findViewById(R.id.ibtn_rapid_consult_float_notices);
		floatNoticesText = (TextView) findViewById(R.id.tv_rapid_consult_float_notices);
		emrButton = (ImageButton) findViewById(R.id.ibtn_rapid_consult_emr);
		acceptButton = (Button) findViewById(R.id.btn_interrogation_detail_accept);
		floatNoticesButton.setOnClickListener(this);
		floatNoticesText.setOnClickListener(this);
		emrButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);

		inputEditText = (EditText) findViewById(R.id.et_netcousult_sendtext);
		listView = (PullToRefreshListView) findViewById(R.id.lv_interrogation_detail_details_lsit);
		sendButton = (TextView) findViewById(R.id.tv_netcousult_send);
		sendArea = findViewById(R.id.ll_netcousult_send);
		bottomNoticeText = (TextView) findViewById(R.id.tv_interrogation_detail_bottom_notices);
		voiceIcon = (ImageView) findViewById(R.id.tv_netcousult_voice);
		videoLayout = (ViewGroup) findViewById(R.id.layout_netcousult_video);
		moreButton = (ImageView) findViewById(R.id.iv_netcousult_more_button);
		reviewLayout = (LinearLayout) findViewById(R.id.ll_interrogation_detail_review);
		buttonArea = (LinearLayout) findViewById(R.id.ll_interrogation_detail_button_area);
		sendArea.setVisibility(View.INVISIBLE);

		voiceIcon.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).setOnClickListener(this);
		findViewById(R.id.iv_interrogation_detail_addphoto_select).setOnClickListener(this);
		showTextInputButton = findViewById(R.id.tv_netcousult_show_input_text);
		showVoiceInputButton = findViewById(R.id.tv_netcousult_show_input_voice);
		showTextInputButton.setOnClickListener(this);
		showVoiceInputButton.setOnClickListener(this);

		photoGrid.setOnGridItemClick(new LocalPhotoAdapter.PhotoGridListener() {

			@Override
			public void onDeleteClick(int pos) {
			}

			@Override
			public void onAddClick() {

			}

			// Reads the consult's own photo list. An out-of-range position leaves url empty, and
			// the empty string is passed to openImageUrl unchanged.
			@Override
			public void onPhotoClick(int pos) {
				List<String> photoList = consultDetail.getFilePath();
				String url = "";
				if (pos >= 0 && pos < photoList.size()) {
					url = photoList.get(pos);
				}
                openImageUrl(url);
			}

		});

		// Tapping into the text field collapses the extra button area, so the panel and the
		// keyboard are not both open.
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					displayButtonArea(false);
				}
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Uses the trimmed text, so input made only of spaces keeps the more button shown
			// instead of the send button.
			@Override
			public void afterTextChanged(Editable s) {
				String text = inputEditText.getText().toString().trim();
				setSendVisible(!TextUtils.isEmpty(text));
			}
		});


		//上下拉刷新
		listView.setPullLabel("");
		listView.setRefreshingLabel("");
		listView.setReleaseLabel("");
		// Both pull directions share one rule. In server-only mode each one fetches new records
		// from lastUpdateTime. Otherwise, pull-down shows the next local page without going to the
		// network, and pull-up syncs with the server.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				{
                    if(ignoreLocalCache) {
                        loadReversionList(lastUpdateTime);
                    } else {
                        loadRecords(false, false);
                    }
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				{
                    if(ignoreLocalCache) {
                        loadReversionList(lastUpdateTime);
                    } else {
                        loadMoreRecords();
                    }
				}
			}

		});

		// Starts collapsed, with the more button showing rather than send. setSendVisible swaps
		// the two so exactly one of them is visible.
		displayButtonArea(false);
		setSendVisible(false);
		voiceButton = (VoiceButton) findViewById(R.id.btn_voiceButton);
		initVoiceRecorder();
	}

	/**
	 * Shared player from getInstance. It is stopped when recording starts and in onPause, so
	 * playback does not overlap a recording or outlive the page.
	 */
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();

	/**
	 * Connects VoiceRecorder to the on-screen voice button. A finished recording file in amr
	 * format, with its path chosen by AudioFileHelper, is sent as a message of type "3". A missing
	 * or absent file is dropped without sending.
	 */
	private void initVoiceRecorder() {
		VoiceRecorder.RecordingCallback recordingCallback = new VoiceRecorder.RecordingCallback() {
			@Override
			public void onRecordingStarted() {
				audioPlayer.stop();
			}

			@Override
			public void onRecordingFinished(File recordingFile) {
				if (recordingFile == null || !recordingFile.exists()) return;
				Logger.logInfo("录音完成:" + recordingFile.getAbsolutePath() + " "
                        + recordingFile.exists());
				sendAudioMessage(recordingFile);
			}

			@Override
			public String getOutputPath() {
				return AudioFileHelper.newFilePath("amr");
			}
		};

		VoiceRecorder recoderHelper = new VoiceRecorder(recordingCallback);
		voiceButton.setMediaRecoderHelper(recoderHelper);

		// 录音期间定时刷新语音按钮
		new Thread() {
			// Runs on a plain background thread. Each tick posts refreshState to the UI thread,
			// because views may only be touched there.
			@Override
			public void run() {
				// This loop polls every 100 ms, refreshing the voice button on the UI thread, and
				// stops once the activity is finishing or destroyed. An interrupt is only logged
				// and the loop continues.
				while (!isFinishing() && !destroyed) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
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
	 * Uses a MediaPlayer only to read the clip length, then releases it. If MediaPlayer.create
	 * returns null, nothing is sent. The length is rounded to whole seconds with a minimum of 1:
	 * 2500 ms gives 3, 1499 ms gives 1, and 400 ms rounds to 0 and is sent as "1".
	 */
	private void sendAudioMessage(File file) {
		MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
		if (player != null) {
			int duration = player.getDuration();
			player.release();
			int second = (int) Math.round(duration / 1000.0);
			sendMessage("3", null, file, "" + (second > 0 ? second : 1));
		}
	}



    private void openGallery(int index) {
        GalleryActivity.start(this, consultDetail.getFilePath(), index);
	}

	/**
	 * Reads the intent extras and builds the adapter, whose callbacks send voice, video, resend,
	 * image and copy actions back into this class. Then refresh() starts the first load.
	 */
	private void initData() {
		ignoreLocalCache = getIntent().getBooleanExtra("ignoreLocalCache", false);
		hasMore = true;
		dialogHelper = new DialogManager();
		bizId = getIntent().getStringExtra("bizId");

		ChatAdapter.ChatRecordListener listener = new ChatAdapter.ChatRecordListener() {
			@Override
			public void onHeadImageClick(ChatRecord record) {

			}

			@Override
			public void onVoiceClick(ChatRecord record, int position) {
				{
					playVoiceMessage((InterrogationDetailReversion) record, position);
				}
			}

			@Override
			public void onVideoTipsClick(ChatRecord record, int position) {
				{
					checkVideoAvailable();
				}
			}

			@Override
			public void onReSendClick(ChatRecord record) {
				{
					resendMessage((InterrogationDetailReversion) record);
				}
			}

			// Images that are still sending or failed to send are ignored. Only a server URL
			// starting with "http" opens the gallery, so a local file path shown while uploading
			// does not.
			@Override
			public void onImageMsgClick(ChatRecord record) {
				{
					if (record.isSending() || record.isSendfail()) return;
					String url = record.getRequestContent();
					boolean isHttpUrl = !TextUtils.isEmpty(url) && url.startsWith("http");
                    if (isHttpUrl) {
                        openImageUrl(url);
                    }
				}
			}

			@Override
			public void onTextMsgLongClick(ChatRecord record) {
				{
					showCopyDialog((InterrogationDetailReversion) record);
				}
			}
		};
		chatAdapter = new ChatAdapter(this, listener);
		((ListView) listView.getRefreshableView()).addHeaderView(headView);
		((ListView) listView.getRefreshableView()).addFooterView(footerView);
		listView.setAdapter(chatAdapter);
		refresh();
	}

	/**
	 * Shows a loading dialog, fetches every image URL for this consult, and opens the gallery at
	 * the clicked URL's index in that list. indexOf returns -1 when the URL is not found. The
	 * dialog is dismissed on any response, and nothing opens if the result fails or the list is
	 * null.
	 */
	private void openImageUrl(final String clickUrl) {
		dialogHelper.showLoadingDialog(this);

		Map<String, String> param = new HashMap<String, String>();
		param.put("bizId", bizId);
		String url = ServerConfig.buildUrl("/api/rapid_consult/getInterrogationImages");

		requestApi(url, param, new PathCallback() {
			@Override
			public void onResponse(String json) {
                dialogHelper.dismissAll();
				HttpRequestResponse response = new BaseRequest().parseResponse(json);
				if (response.result) {
					RecordImages images = (RecordImages) new BaseRequest().fromJsonElement(response.data, RecordImages.class);
					if (images != null && images.getList() != null) {
						GalleryActivity.start(RapidConsultDetailActivity.this, images.getList(), images.getList().indexOf(clickUrl));
					}
				}
			}
		}, false);
	}

	/**
	 * Pull-up path and tail of the first load. If the detail is not loaded yet, the spinner is
	 * stopped. Otherwise the stored cursor is read and handed to loadReversionList, and a lookup
	 * failure simply ends the refresh.
	 */
	private void loadMoreRecords() {
		if (consultDetail == null) {
			listView.onRefreshComplete();
			hasMore = false;
		} else {
			InterrogationRecordStore recordStore = new InterrogationRecordStore();
			// Resumes from the last lastUpdateTime stored for this bizId ("0" when none is stored).
			recordStore.findFlag(consultDetail.getBizId(), new ActivityResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					String lastFlag;
					if (success) {
						lastFlag = data.getStringExtra("flag");
						lastUpdateTime = lastFlag;
						loadReversionList(lastUpdateTime);
					} else {
						listView.onRefreshComplete();
						hasMore = false;
					}
				}
			});

		}
	}


	//加载消息
	private void loadReversionList(String flag) {
		{
			// showQuestion is always "1". isOffline is passed through from the intent and may be
			// absent.
			Map<String, String> param = new HashMap<String, String>();
			param.put("bizId", bizId);
			param.put("lastUpdateTime", flag);
			param.put("showQuestion", "1");
			param.put("isOffline", getIntent().getStringExtra("isOffline"));
			requestApi("/api/rapid_consult/getReversionList", param, new PathCallback() {
				@Override
				public void onResponse(String json) {
					HttpRequestResponse response = new BaseRequest().parseResponse(json);
					dismissDialog();
					if (response.result && response.data != null) {

						// The cursor is advanced and stored before the list is handled, so it
						// moves forward even when the list is null or the local save fails.
						AnswerRequestData reqData = (AnswerRequestData) new BaseRequest().fromJsonElement(response.data, AnswerRequestData.class);
						String newFlag = reqData.getLastUpdateTime();
						updateLastFlag(newFlag);

						final List<InterrogationDetailReversion> list = reqData.getList();
						if (list == null) {
							listView.onRefreshComplete();
							hasMore = false;
						} else {
							InterrogationRecordStore recordStore = new InterrogationRecordStore();
							// Records are shown only after they are saved, so the list matches the
							// store. Every branch ends the pull-to-refresh spinner.
							recordStore.saveRecords(list, new ActivityResultListener() {
								@Override
								public void onResult(boolean success, Intent data) {
									if (success) {
										appendNewRecords(list);
									}
									listView.onRefreshComplete();
									hasMore = false;
								}
							});
						}
					} else {
						listView.onRefreshComplete();
						hasMore = false;
					}

				}
			}, false);
		}
	}

	/**
	 * Reads one page of up to 20 records from the local store, starting at requestTime, and then
	 * moves requestTime on. loadMore chooses the scroll behaviour: after showRecords disables it,
	 * true switches to always-scroll so the first load lands at the newest row. getFromNet chains
	 * into a server sync through loadMoreRecords instead of ending the refresh.
	 */
	private void loadRecords(final boolean loadMore, final boolean getFromNet) {
		if (consultDetail == null) {
			// With no detail yet, this either waits (hasMore still true) or starts a fresh detail
			// request.
			if (hasMore) {
				//do nothing
			} else {
				refresh();
			}
		} else {
			InterrogationRecordStore recordStore = new InterrogationRecordStore();
			recordStore.findAllRecords(bizId, requestTime, 20, new ActivityResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					if (!success) {
						listView.onRefreshComplete();
						hasMore = false;
					} else {
						requestTime = data.getStringExtra("requestTime");
						List<InterrogationDetailReversion> dblist = (List<InterrogationDetailReversion>) data.getSerializableExtra("reversionList");
						Logger.logInfo("从数据库加载聊天记录dblist====" + Arrays.toString(dblist.toArray()));
						// An empty page adds nothing but still falls through to the network step
						// or the refresh completion below.
						if (dblist.size() > 0) {
							showRecords(dblist);
							if (loadMore) {
								((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							} else {
								((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
							}
						}
						if (getFromNet) {
							loadMoreRecords();
						} else {
							listView.onRefreshComplete();
							hasMore = false;
						}
					}
				}
			});
		}

	}


	/**
	 * The detail and review requests are independent and run side by side. The review result only
	 * affects the rating row.
	 */
	private void refresh() {
		loadConsultDetail();
		loadReviewDetail();
	}

	/**
	 * The request is skipped while finishing, so a detail that arrives late never rebinds a
	 * closing page. Each successful reload rebinds the header and buttons and runs the record
	 * loading again through onDetailLoaded. A failed or empty response only stops the refresh.
	 */
	private void loadConsultDetail() {
		if (!isFinishing()) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("bizId", bizId);
			param.put("type", getIntent().getStringExtra("type"));
			param.put("isOffline", getIntent().getStringExtra("isOffline"));
			requestApi("/api/rapid_consult/getRapidConsultDetail", param, new PathCallback() {
				@Override
				public void onResponse(String json) {
					dismissDialog();

					HttpRequestResponse response = new BaseRequest().parseResponse(json);
					if (response.result && response.data != null) {
						consultDetail = (RapidConsultDetail) new BaseRequest().fromJsonElement(response.data, RapidConsultDetail.class);
						if (consultDetail == null) {
							listView.onRefreshComplete();
							hasMore = false;
						} else {
							// showTextInput runs after bindButtons so that the input mode resets
							// to text on every reload, whatever the voice-input state was before.
							onDetailLoaded();
                            showTextInput();
						}
					} else {
						listView.onRefreshComplete();
						hasMore = false;
					}

				}
			});

		}
	}

	/**
	 * Views must be bound from the new detail before records load, because loadRecords and
	 * showRecords check consultDetail. The first load uses loadRecords(true, true): local page,
	 * scroll to the bottom, then a server sync.
	 */
	private void onDetailLoaded() {
		bindDetail();
		bindButtons();
        if (ignoreLocalCache) {
            loadReversionList(lastUpdateTime);
        } else {
            loadRecords(true, true);
        }
	}

	/**
	 * Local pages keep the current scroll position (transcript disabled), so rows added during a
	 * pull-down do not jump the list.
	 */
	private void showRecords(List<InterrogationDetailReversion> dblist) {
		if (consultDetail == null) {
			if (hasMore) {
			} else {
			}
		} else {
			if (dblist == null || dblist.size() <= 0) {
				return;
			}
			chatAdapter.addRecords(dblist);
			((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

	/**
	 * Server results switch to always-scroll, so incoming messages bring the list to the newest
	 * row.
	 */
	private void appendNewRecords(List<InterrogationDetailReversion> records) {
		if (consultDetail == null) {
			return;
		}

		if (records == null || records.size() <= 0) {
			return;
		}
		chatAdapter.addRecords(records);
		((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

	}

	/**
	 * Fills the header from the patient info. Sex "1" shows 男, any other non-empty value shows 女,
	 * and an empty value shows nothing. For example, name N, sex "1" and age 30 give "N  男  30岁".
	 * The two condition rows and the photo grid are hidden when their content is empty.
	 */
	private void bindDetail() {
		if(StringParser.isTrue(consultDetail.getButtonInfo().getCloseRapidConsultButton())) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		detailLayout.setVisibility(View.VISIBLE);
		String st = consultDetail.getPatientInfo().getSex();
        String sexName = TextUtils.isEmpty(st) ? "" : ("1".equals(st) ? "男" : "女");
		String txt = consultDetail.getPatientInfo().getPatientName()+"  " + sexName +"  "+ consultDetail.getPatientInfo().getAge()+"岁";
		nameText.setText(txt);
		spanTimeText.setText(consultDetail.getPatientInfo().getIllnessConditionContent());
		isCuredText.setText(consultDetail.getPatientInfo().getIsCuredContent());
		if(TextUtils.isEmpty(consultDetail.getPatientInfo().getIllnessConditionContent())) {
			spanTimeLayout.setVisibility(View.GONE);
		} else {
			spanTimeLayout.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(consultDetail.getPatientInfo().getIsCuredContent())) {
			isCuredLayout.setVisibility(View.GONE);
		} else {
			isCuredLayout.setVisibility(View.VISIBLE);
		}

		final List<String> imageList = consultDetail.getFilePath();
		photoGrid.setImages(imageList, this);
		if(imageList.isEmpty()) {
			photoGrid.setVisibility(View.GONE);
		} else {
			photoGrid.setVisibility(View.VISIBLE);
		}
		emsListView.setVisibility(View.VISIBLE);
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
				String str = inputEditText.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					sendMessage("1", str, null, null);
					inputEditText.setText("");
				}
				break;
			case R.id.iv_netcousult_more_button:
				displayButtonArea(!(buttonArea.getVisibility() == View.VISIBLE));
				break;
			case R.id.iv_interrogation_detail_addphoto_bycamera:
				// singleMode is set before either picker opens, so only one photo comes back.
				// onActivityResult then compresses just that item.
				singleMode = true;
				openCamera();
				break;
			case R.id.iv_interrogation_detail_addphoto_select:
				singleMode = true;
				openPhotoSelector(true);
				break;


			case R.id.tv_netcousult_voice:
				// Recognized speech is appended to whatever is already typed, not put in its
				// place, so the user can dictate in several passes.
				VoiceInputHelper voiceInputHelper = new VoiceInputHelper(this, new RecognizerDialogListener() {
					@Override
					public void onResult(RecognizerResult recognizerResult, boolean b) {
						String str = JsonResultParser.extractText(recognizerResult.getResultString());
						inputEditText.setText(String.format("%s%s", inputEditText.getText(), str));
					}

					@Override
					public void onError(SpeechError speechError) {

					}
				});

				voiceInputHelper.startRecognition();
				break;

			//发起语音视频
			case R.id.layout_netcousult_video:
				checkVideoAvailable();
				break;

			case R.id.btn_interrogation_detail_accept:
				checkAcceptConsult(consultDetail);
				break;

			case R.id.ibtn_rapid_consult_float_notices:
			case R.id.tv_rapid_consult_float_notices:
				toggleFloatNotices();
				break;

			case R.id.ibtn_rapid_consult_emr:
				Intent emr = new Intent(this, EMRDetailActivity.class);
				emr.putExtra("bizId",  bizId);
				emr.putExtra("bizType",  "19");
				emr.putExtra("from", 1000);
				emr.putExtra("age", consultDetail.getPatientInfo().getAge());
				// Request code 100 makes onActivityResult reload the detail, so flags such as the
				// medical record or prescription ids are up to date when the doctor returns.
				startActivityForResult(emr, 100);
				break;

			case R.id.ll_interrogation_detail_details:
				openGallery(0);
				break;

			case R.id.ll_interrogation_detail_emslist:
				if(consultDetail != null) {
					Intent intent = new Intent(MyApplication.getAppContext(), EmrListActivity.class);
					intent.putExtra("bizType", consultDetail.getBizType());
					intent.putExtra("bizId", consultDetail.getBizId());
					startActivity(intent);
				}
				break;

			// Ending needs a medical record id, and without one only a toast is shown. If a record
			// exists, the confirmation wording depends on whether a prescription id is present.
			case R.id.btn_rapid_consult_detail_close: {
				if (TextUtils.isEmpty(consultDetail.getElectronicMedicalId())) {
					Toast.makeText(MyApplication.getAppContext(), "请先编辑病历及处方", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(consultDetail.getPrescriptionId())) {
					confirmEndConsult(bizId, consultDetail.getCloseRapidConsultNotExistPresNoticeText());
				} else {
                    confirmEndConsult(bizId, consultDetail.getCloseRapidConsultExistPresNoticeText());
				}
				break;
			}

			default:
				break;
		}
	}


	//检查是否可以接诊
	private void checkAcceptConsult(final RapidConsultDetail detail) {
		// Asks the server whether this consult can still be taken. isOccupied true shows the
		// notice and then leaves the page. Any other parsed value goes to the accept confirmation.
		// A failed response or a missing field does nothing.
		Map<String, String> param = new HashMap<String, String>();
		param.put("bizId", detail.getBizId());
		requestApi("/api/rapid_consult/canReceiveConsult", param, new PathCallback() {
			@Override
			public void onResponse(String json) {
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse response = baseRequest.parseResponse(json);
				if (response.result && response.data != null && response.data.isJsonObject()) {
					JsonObject jsObj = response.data.getAsJsonObject();
					if (jsObj == null) {
					} else {
						String isOccupied = (String) baseRequest.fromJsonElement(jsObj.get("isOccupied"), String.class);
						if (isOccupied == null) {
						} else {
							if (StringParser.isTrue(isOccupied)) {
								String noticeText = (String) baseRequest.fromJsonElement(jsObj.get("noticeText"), String.class);
								showOccupiedDialog(noticeText);
							} else {
								showAcceptConfirm(detail);
							}
						}
					}
				} else {
				}

			}
		});
	}


	/**
	 * Dismisses every dialog and finishes, returning bizId through finish, because the consult can
	 * no longer be taken from here.
	 */
	private void showOccupiedDialog(String text) {
		dialogHelper.showConfirmDialog(this, null, text, "确定", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogHelper.dismissAll();
				finish();
			}
		}, null);
	}

	private void showAcceptConfirm(final RapidConsultDetail detail) {
		dialogHelper.showConfirmDialog(RapidConsultDetailActivity.this, "确定接诊该患者？", detail.getOccupyConsultNoticeText(), "确认接诊", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				occupyConsult(detail);
			}
		}, null);
	}

	//检查视频可用性
	private void checkVideoAvailable() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("bizId", bizId);
		// The video button and the video tip in the chat both come here. A session starts only
		// when canStartVideo parses as true. Otherwise the server's noticeText is shown as a long
		// toast.
		requestApi("/api/rapid_consult/checkUserValid", param, new PathCallback() {
			@Override
			public void onResponse(String json) {
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse response = baseRequest.parseResponse(json);
				if (response.result && response.data != null && response.data.isJsonObject()) {
					JsonObject jsObj = response.data.getAsJsonObject();
					if (jsObj == null) {
					} else {
						String canStartVideo = (String) baseRequest.fromJsonElement(jsObj.get("canStartVideo"), String.class);
						if (canStartVideo == null) {
						} else {
							if (StringParser.isTrue(canStartVideo)) {
								startVideoSession();
							} else {
								String noticeText = (String) baseRequest.fromJsonElement(jsObj.get("noticeText"), String.class);
								Toast.makeText(MyApplication.getAppContext(), noticeText, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {

				}
			}
		});
	}



	/**
	 * Request code 101 makes onActivityResult reload the detail when the call ends. The room info
	 * is built for the patient's user id.
	 */
	private void startVideoSession() {
		Intent i = new Intent(this, VideoSessionActivity.class);
		i.putExtra("from", 102);
		i.putExtra("bizType", "19");
		i.putExtra("bizId", bizId);
		i.putExtra("doctorId", consultDetail.getDoctorId());
		i.putExtra("patientUserId", consultDetail.getUserId());
		i.putExtra("patientName", consultDetail.getPatientInfo().getPatientName());
		i.putExtra("age", consultDetail.getPatientInfo().getAge());
		i.putExtra("roomInfo", AvSdkHelper.createRoomInfo(true, consultDetail.getUserId()));
		startActivityForResult(i, 101);
	}


	private void confirmEndConsult(final String bizId, String msg) {
		dialogHelper.showConfirmDialog(this, null, msg, "结束会话", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				endConsult(bizId);
			}
		}, null);
	}

	/**
	 * The detail is reloaded whatever the response says, so the header and buttons show the
	 * server's state after the attempt.
	 */
	private void endConsult(String bizId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("bizId", bizId);
		requestApi("/api/rapid_consult/endConsult", param, new PathCallback() {
			@Override
			public void onResponse(String json) {
				dismissDialog();
				loadConsultDetail();
			}
		});
	}



	/**
	 * A second check at the moment of taking the consult: if it is already occupied by then, the
	 * occupied dialog closes the page. Every other outcome, including failures and missing fields,
	 * reloads the detail so the buttons show the new state.
	 */
	private void occupyConsult(final RapidConsultDetail detail) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("bizId", detail.getBizId());
		requestApi("/api/rapid_consult/occupyConsult", param, new PathCallback() {
			@Override
			public void onResponse(String json) {
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse response = baseRequest.parseResponse(json);
				if (response.result && response.data != null && response.data.isJsonObject()) {
					JsonObject jsObj = response.data.getAsJsonObject();
					if (jsObj == null) {
						loadConsultDetail();
					} else {
						String isOccupied = (String) baseRequest.fromJsonElement(jsObj.get("isOccupied"), String.class);
						if (isOccupied == null) {
							loadConsultDetail();
						} else {
							if (StringParser.isTrue(isOccupied)) {
								//Occupied
								String noticeText = (String) baseRequest.fromJsonElement(jsObj.get("noticeText"), String.class);
								showOccupiedDialog(noticeText);
							} else {
								loadConsultDetail();
							}
						}
					}
				} else {
					loadConsultDetail();
				}
			}
		});
	}

	/**
	 * Does nothing unless the detail allows voice. It hides the text field, send button and extra
	 * button area, and swaps the toggle so the text-input button is offered next.
	 */
	private void showVoiceInput() {
		if(StringParser.isTrue(consultDetail.getButtonInfo().getVoiceButton())) {
			buttonArea.setVisibility(View.GONE);
			inputEditText.setVisibility(View.GONE);
			setSendVisible(false);
			showVoiceInputButton.setVisibility(View.GONE);
			showTextInputButton.setVisibility(View.VISIBLE);

			voiceButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Unlike showVoiceInput, this does not touch the send/more pair, which keeps whatever state
	 * the text watcher last set.
	 */
	private void showTextInput() {
		buttonArea.setVisibility(View.GONE);
		inputEditText.setVisibility(View.VISIBLE);
		showTextInputButton.setVisibility(View.GONE);
		voiceButton.setVisibility(View.GONE);
		if(StringParser.isTrue(consultDetail.getButtonInfo().getVoiceButton())) {
			showVoiceInputButton.setVisibility(View.VISIBLE);
		} else {
			showVoiceInputButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Opening the panel first returns to text mode, then clears focus and hides the keyboard. The
	 * focus listener collapses the panel again as soon as the text field is tapped.
	 */
	private void displayButtonArea(boolean display) {
		Logger.logInfo("RapidConsultDetailActivity displayButtonArea "+display);
		if (display) {
			showTextInput();
			buttonArea.setVisibility(View.VISIBLE);
			inputEditText.clearFocus();
			hideKeyboard();
		} else {
			buttonArea.setVisibility(View.GONE);
		}
	}

	private void setSendVisible(boolean visible) {
		if (visible) {
			sendButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 and 101 are the codes used for the medical record screen and the video session, and
		// both reload the detail. For 113 and 1006 with RESULT_OK, the inherited singlePhoto is
		// wrapped in a one-element list and compressed, and onPhotosCompressed then sends it.
		switch (requestCode) {
			case 113:
			case 1006:
				if (resultCode == RESULT_OK) {
					List<LocalPhotoItem> result = new ArrayList<LocalPhotoItem>();
					result.add(singlePhoto);
					new CompressPhotosTask().execute(result);
				}
				break;
			case 101:
			case 100:
				loadConsultDetail();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onPhotosChanged() {

	}

	@Override
	protected void onPhotosCompressed(List<String> results) {
		// Only the first compressed file is sent, as message type "2". An empty or null result
		// sends nothing.
		if (results == null || results.isEmpty()) return;
		sendMessage("2", null, new File(results.get(0)), null);
	}

	private void sendMessage(String msgType, String textContent, File fileContent, String audioDuration) {
		sendMessageInternal(msgType, textContent, fileContent, audioDuration, null);
	}

	/**
	 * Type "1" needs non-empty text, and types "2" and "3" need an existing file. Anything else
	 * returns before any state changes. The record is filled in, saved locally when caching is on,
	 * and shown as sending before the upload starts. For a resend, the original record object, its
	 * uuid and its requestTime are reused, so the list updates that row in place and the server
	 * receives the same uuid again.
	 */
	private void sendMessageInternal(String msgType, String textContent, File fileContent, String audioDuration, final InterrogationDetailReversion originalReversion) {

		if (TextUtils.isEmpty(msgType)) return;
		Map<String, Object> params = new HashMap<String, Object>();
		final InterrogationDetailReversion reversion = (originalReversion == null) ? new InterrogationDetailReversion()
				: originalReversion;
		if (msgType.equalsIgnoreCase("1")) {

			if (TextUtils.isEmpty(textContent)) return;
			params.put("requestContent", textContent);
			reversion.setRequestContent(textContent);
		} else if (msgType.equalsIgnoreCase("2")) {

			if (fileContent == null || !fileContent.exists()) return;
			// The file itself goes into the parameter map under userfile0, which is why the map
			// holds Objects rather than Strings.
			params.put("userfile0", fileContent);
			reversion.setRequestContent(fileContent.getPath());
			List<String> filelist = new ArrayList<String>();
			filelist.add(fileContent.getPath());
			reversion.setFilePath(filelist);
		} else if (msgType.equalsIgnoreCase("3")) {

			if (fileContent == null || !fileContent.exists()) return;
			params.put("userfile0", fileContent);
			reversion.setRequestContent(fileContent.getPath());
			params.put("audioDuration", "" + audioDuration);
			reversion.setAudioDuration(audioDuration);
		} else {
			return;
		}

		params.put("bizId", bizId);
		params.put("bizType", "19");
		params.put("msgType", msgType);
		// Sending the current cursor lets the answer response return the records that are newer
		// than it, and these are merged below.
		params.put("lastUpdateTime", lastUpdateTime);


		reversion.setBizId(bizId);
		reversion.setInterrogationId(bizId);
		reversion.setMsgType(msgType);
		reversion.setType("1");
		reversion.setDoctorId(AppPrefs.getPrefs().getString(
				"ey_user_doctorid", ""));
		reversion.setSending(true);
		reversion.setSendfail(false);
		reversion.setUserIcon(AppPrefs.getPrefs().getString(
				"key_user_head_img", ""));

		// A new message gets a fresh random uuid and the current time. requestTime is also
		// advanced to this time further down, so the local paging cursor moves past the new row.
		if (originalReversion == null) {
			String uuid = UUID.randomUUID().toString();
			params.put("uuid", uuid);
			reversion.setUuid(uuid);
			reversion.setRequestTime(DateUtil.getCurrentTimestamp());
			reversion.setRequestTimeFormat(DateUtil.formatDateString(reversion.getRequestTime(), "yyyy-MM-dd HH:mm"));
		} else {
			params.put("uuid", originalReversion.getUuid());
			reversion.setUuid(originalReversion.getUuid());
			reversion.setRequestTime(originalReversion.getRequestTime());
			reversion.setRequestTimeFormat(DateUtil.formatDateString(reversion.getRequestTime(), "yyyy-MM-dd HH:mm"));
		}

		if (!ignoreLocalCache) {
            saveReversion(reversion);
		}
		if (originalReversion == null) {
			((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			chatAdapter.addRecord(reversion);
			requestTime = reversion.getRequestTime();
		} else {
			chatAdapter.notifyDataSetChanged();
		}
		final InterrogationDetailReversion sentReversion = reversion;
		// On response, sendfail is set to the inverse of result, sending is cleared, the cursor is
		// advanced, and the returned records are merged and saved. The sent record is saved again
		// so the store keeps its final sending or failed state.
		sendRequest("/api/rapid_consult/answer", params, new PathCallback() {
			@Override
			public void onResponse(String json) {
				dismissDialog();
				HttpRequestResponse response = new BaseRequest().parseResponse(json);
				sentReversion.setSendfail(!response.result);
				sentReversion.setSending(false);
				{
					if (response.result) {
						AnswerRequestData reqData = (AnswerRequestData) new BaseRequest().fromJsonElement(response.data, AnswerRequestData.class);
						if (reqData != null) {
							String newFlag = reqData.getLastUpdateTime();
							updateLastFlag(newFlag);

							final List<InterrogationDetailReversion> list = reqData.getList();
							if (list != null && !list.isEmpty()) {
								// updateRecords receives the server's list. The local row that was
								// marked as sending is still updated through sentReversion and the
								// notifyDataSetChanged call below.
								chatAdapter.updateRecords(list);
								if (!ignoreLocalCache) {
                                    saveReversions(list);
                                }
							}
						}
					}
					if (!ignoreLocalCache) {
                        saveReversion(sentReversion);
					}
					((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					chatAdapter.notifyDataSetChanged();

				}
			}
		}, false);
	}


	/**
	 * The in-memory cursor always changes. The per-bizId stored copy, which loadMoreRecords reads
	 * back, is written only when local caching is on.
	 */
	private void updateLastFlag(String flag) {
		Logger.logDebug("RapidConsultDetailActivity", "updateFlag() flag" + flag);
		lastUpdateTime = flag;
		if (ignoreLocalCache) {
		} else {
			TableRapidConsultDetailFlag newTable = new TableRapidConsultDetailFlag();
			newTable.setFlag(flag);
			newTable.setBizId(bizId);
			InterrogationRecordStore recordStore = new InterrogationRecordStore();
			recordStore.updateFlag(newTable, null);
		}
	}

	private void saveReversion(InterrogationDetailReversion table) {
		InterrogationRecordStore recordStore = new InterrogationRecordStore();
		recordStore.saveRecord(table, null);
	}

	private void saveReversions(List<InterrogationDetailReversion> tables) {
		InterrogationRecordStore recordStore = new InterrogationRecordStore();
		recordStore.saveRecords(tables, null);
	}

	/**
	 * Text reuses the stored content. Other types treat requestContent as a local file path, so if
	 * that file no longer exists sendMessageInternal returns early and the row stays failed.
	 */
	private void resendMessage(InterrogationDetailReversion reversion) {
		String msgType = reversion.getMsgType();
		String textContent = null;
		File fileContent = null;
		if (msgType.equalsIgnoreCase("1")) {
			textContent = reversion.getRequestContent();
		} else {
			fileContent = new File(reversion.getRequestContent());
		}
		sendMessageInternal(msgType, textContent, fileContent, reversion.getAudioDuration(), reversion);


	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(inputEditText
						.getWindowToken(),
				0);
	}


	/**
	 * Looks up the patient review for this consult. interrogationId carries bizId, and nothing is
	 * shown if the request fails.
	 */
	private void loadReviewDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("interrogationId", bizId);
		params.put("interrogationType", "19");
		requestApi("/api/review/detail", params, new PathCallback() {
			@Override
			public void onResponse(String resultData) {
				HttpRequestResponse response = new BaseRequest().parseResponse(resultData);
				if (response.result) {
					UserReviewDetail detail = (UserReviewDetail) new BaseRequest().fromJsonElement(response.data, UserReviewDetail.class);
					showReviewRating(detail);
				}
			}
		}, false);
	}

	/**
	 * The review row is shown whenever a label exists. The stars are set only when the parsed
	 * number lies above rating_default_num and no higher than rating_max_num. A label that cannot
	 * be parsed becomes 0 and leaves the stars as they are.
	 */
	private void showReviewRating(UserReviewDetail detail) {
		if(detail != null && !TextUtils.isEmpty(detail.getReviewLabel())) {
			reviewLayout.setVisibility(View.VISIBLE);
			int ratingNum = StringParser.parseIntOrDefault(detail.getReviewLabel(), 0);
			if (ratingNum > MyApplication.getAppContext().getResources().getInteger(R.integer.rating_default_num)
					&& ratingNum <= MyApplication.getAppContext().getResources().getInteger(R.integer.rating_max_num)) {
				ratingBar.setRating(ratingNum);
			}
		}
	}

	/**
	 * Shows or hides each control from the detail's notice texts and button flags. The send area
	 * is hidden only when the answer flag parses as false, so a value that is neither true nor
	 * false still allows answering.
	 */
	private void bindButtons() {
		String text = consultDetail.getRapidConsultSuggestPrescribeNoticeText();
		if(TextUtils.isEmpty(text)) {
			suggestPrescribeText.setText(null);
			suggestPrescribeText.setVisibility(View.GONE);
		} else {
			suggestPrescribeText.setText(text);
			suggestPrescribeText.setVisibility(View.VISIBLE);
		}

		String ckText = consultDetail.getButtonInfo().getCloseMsg();
		floatNoticesText.setText(ckText);
		if(TextUtils.isEmpty(ckText)) {
			floatNoticesButton.setVisibility(View.GONE);
		} else {
			floatNoticesButton.setVisibility(View.VISIBLE);
		}

		if(StringParser.isTrue(consultDetail.getButtonInfo().getEditMedicalButton())) {
			emrButton.setVisibility(View.VISIBLE);
		} else {
			emrButton.setVisibility(View.GONE);
		}


		String ckText1 = consultDetail.getStatusCn();
		if(TextUtils.isEmpty(ckText1)) {
			bottomNoticeText.setVisibility(View.GONE);
		} else {
			bottomNoticeText.setVisibility(View.VISIBLE);
			bottomNoticeText.setText(ckText1);
		}

		if(StringParser.isTrue(consultDetail.getButtonInfo().getBeginRapidConsultButton())) {
			acceptButton.setVisibility(View.VISIBLE);
		} else {
			acceptButton.setVisibility(View.GONE);
		}

		if(StringParser.isFalse(consultDetail.getButtonInfo().getAnswerButton())) {
			sendArea.setVisibility(View.GONE);
		} else {
			sendArea.setVisibility(View.VISIBLE);
			showTextInput();
			// 首次进入时展开按钮区并显示引导
			if(AppPrefs.getPrefs().getBoolean("key_words_new_guide_rapid_consult_detail", true)) {
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onClick(moreButton);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showGuideTips();
							}
						}, 500);
					}
				}, 500);


				AppPrefs.putBoolean("key_words_new_guide_rapid_consult_detail", false);
			}

			if(StringParser.isTrue(consultDetail.getButtonInfo().getReponseVideoButton())) {
				videoLayout.setVisibility(View.VISIBLE);
			} else {
				videoLayout.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * Shows two tips in order, first on the medical record button and then on the video entry. The
	 * overlay is keyed by this activity's local class name.
	 */
	private void showGuideTips() {
		com.guide.GuideConfig config = new com.guide.GuideConfig();
		config.setDelay(0L);
		com.guide.GuideOverlay guide = new com.guide.GuideOverlay(this, getLocalClassName());
		guide.setConfig(config);
		guide.addItem(new com.guide.GuideTipBuilder.Builder(this).setTarget(emrButton).setDismissOnTouch(false).setContentText("随时编辑病历及处方").setDismissText("我知道啦").build());
        guide.addItem(new com.guide.GuideTipBuilder.Builder(this).setTarget(videoLayout).setDismissOnTouch(false).setContentText("可根据实际情况，随时向患者发起视频").setDismissText("我知道啦").build());
		guide.start();
	}


	/**
	 * An unread clip is marked read locally, reported to the server with no callback, and saved
	 * when caching is on, before playback starts. The content is either an http URL, which is
	 * downloaded before playing (a failed download is only logged), or a local path, which is
	 * played directly.
	 */
	private void playVoiceMessage(final InterrogationDetailReversion record, final int position) {
		final String text = record.getRequestContent();
		if (!TextUtils.isEmpty(text)) {
			if(record.isUnread()) {
				//已读
				record.setReadStatus("1");
				Map<String, String> param = new HashMap<String, String>();
				param.put("reversionId", record.getId());
				requestApi("/api/rapid_consult/updateReadStatus", param, null, false);

                if (!ignoreLocalCache) {
                    saveReversion(record);
                }

			}
			boolean isHttpUrl = text.toLowerCase().startsWith("http");
			if (isHttpUrl) {
				//is audio message
				AudioFileHelper.download(text, new AudioFileHelper.AudioDownloadListener() {
					@Override
					public void onDownloadSuccess(File file) {
						playRecord(file, position);
					}

					@Override
					public void onDownloadFailed(HttpException reason, String imageUri) {
						Logger.logInfo("下载失败" + reason.getExceptionCode() + "--" + reason.getMessage() + "--" + imageUri);
					}
				}, true);
			} else {
				playRecord(new File(text), position);
			}

		}
	}

	/**
	 * Does nothing for a missing file or a finishing page. Audio focus is requested when playback
	 * starts. The adapter's playing position drives the row animation, and the transcript mode is
	 * disabled so the list does not jump while it redraws.
	 */
	private void playRecord(File file, final int pos) {
		if (file == null || !file.exists() || isFinishing()) {
			return;
		}

		audioPlayer.play(file.getAbsolutePath(), new AudioPlayer.PlaybackListener() {
			@Override
			public void onStart() {
				Logger.logInfo("播放开始");
				AudioFocusHelper.setAudioFocus(RapidConsultDetailActivity.this, true);
				chatAdapter.setPlayingPosition(pos);
				((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

				chatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinished(boolean isFinished) {
				Logger.logInfo("播放结束");
				chatAdapter.clearPlayingPosition();
				((ListView) listView.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

				chatAdapter.notifyDataSetChanged();

				// Audio focus taken in onStart is given back whenever playback ends.
				AudioFocusHelper.setAudioFocus(RapidConsultDetailActivity.this, false);
			}
		});
	}


	/**
	 * The dialog offers one action that copies the message text to the clipboard under an empty
	 * label.
	 */
	private void showCopyDialog(final InterrogationDetailReversion reversion) {
		final String text = reversion.getRequestContent();
		new DialogManager().showCustomDialog(this, null, null, true, true, "复制文字", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cmb = (ClipboardManager) MyApplication.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("",text));
				ToastUtil.show2("复制成功");
			}
		}, null);
	}

	/**
	 * Playback, recording and dialogs are stopped on every pause. The receiver is removed here
	 * only when the page is finishing, so a page that is just in the background keeps receiving
	 * refresh broadcasts.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		audioPlayer.stop();
		voiceButton.stopRecording();
		dialogHelper.dismissAll();
		if (isFinishing()) {
			unregisterRefreshReceiver();
		}
	}

	/**
	 * Setting destroyed first ends the voice-button polling loop on its next check.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	/**
	 * action_imagetext fetches records newer than lastUpdateTime without going through the local
	 * store. action_chat_refresh_detail reloads the whole detail, and with it the buttons and
	 * records.
	 */
	private class ChatRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_imagetext".equals(intent.getAction())) {
                loadReversionList(lastUpdateTime);
			} else if("action_chat_refresh_detail".equals(intent.getAction())) {
				loadConsultDetail();
			}
		}
	}

	private void registerRefreshReceiver() {
		// The receiver instance is created once and reused, so unregisterRefreshReceiver removes the
		// same object that was registered.
		if (refreshReceiver == null) {
			refreshReceiver = new ChatRefreshReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_imagetext");
		filter.addAction("action_chat_refresh_detail");
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}


	/**
	 * isShown picks the direction. The text is shown or hidden only through the animation
	 * listeners, which set its visibility on start and end.
	 */
	private void toggleFloatNotices() {
		if(floatNoticesText.isShown()) {
			Animation anim = getFadeOutAnimation();
			floatNoticesText.startAnimation(anim);
		} else {
			Animation anim = getFadeInAnimation();
			floatNoticesText.startAnimation(anim);
		}
	}


	/**
	 * 浮动提示淡入动画
	 */
	public Animation getFadeInAnimation() {
		if (fadeInAnimation == null) {
			fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			fadeInAnimation.setAnimationListener(getFadeInListener());
		}
		return fadeInAnimation;
	}

	/**
	 * 浮动提示淡出动画
	 */
	public Animation getFadeOutAnimation() {
		if (fadeOutAnimation == null) {
			fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			fadeOutAnimation.setAnimationListener(getFadeOutListener());
		}
		return fadeOutAnimation;
	}

	public Animation.AnimationListener getFadeInListener() {
		if (fadeInListener == null) {
			fadeInListener = createFadeListener(true);
		}
		return fadeInListener;
	}

	public Animation.AnimationListener getFadeOutListener() {
		if (fadeOutListener == null) {
			fadeOutListener = createFadeListener(false);
		}
		return fadeOutListener;
	}

	/**
	 * Both controls are disabled while a fade runs, so a second tap cannot start an opposite fade
	 * midway. The text is made visible at the start so a fade-in can be seen, and it is set to
	 * INVISIBLE at the end only when fading out.
	 */
	private Animation.AnimationListener createFadeListener(final boolean show) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				floatNoticesButton.setEnabled(false);
				floatNoticesText.setEnabled(false);
				floatNoticesText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				floatNoticesButton.setEnabled(true);
				floatNoticesText.setEnabled(true);
				if (!show) {
					floatNoticesText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
	}
}
