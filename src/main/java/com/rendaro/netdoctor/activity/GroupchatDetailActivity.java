/*
 * Shows one team's group chat by merging a locally stored history with incremental server updates,
 * and sends text, photo and voice messages. The team id comes from the launching Intent. Loading
 * runs readFlagAndLoad, then loadHistory, which reads a local page of 20 records using requestTime
 * as a cursor, then fetchUpdates, which asks the server for records after lastUpdateFlag, stores
 * them and advances the flag through updateFlag. Sending builds a GroupchatRecord, shows and saves
 * it at once as "sending", posts it, then records success or failure and merges the list the
 * server returns. A local "action_groupchat_new" broadcast for the same team also triggers
 * fetchUpdates.
 */
package com.rendaro.netdoctor.activity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ChatRecordAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.GroupchatRecord;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.RecordImages;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.helper.AudioFocusHelper;
import com.rendaro.netdoctor.helper.AudioPlayer;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.helper.VoiceRecorder;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.util.VoiceInputHelper;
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
 * Photo capture and selection come from UploadWithPhotoBaseActivity: singleMode, singlePhoto,
 * openCamera, openPhotoSelector and CompressPhotosTask are used here, and the compressed files
 * come back through onPhotosCompressed.
 */
public class GroupchatDetailActivity extends
		UploadWithPhotoBaseActivity implements
		View.OnClickListener {

	/**
	 * Created on first registration in registerMessageReceiver and unregistered in onDestroy.
	 */
	private TeamMessageReceiver messageReceiver;

	private PullToRefreshListView listView;

	private ChatRecordAdapter adapter3;

	private TextView sendButton;

	private EditText inputText;

	/**
	 * Read from the "teamId" extra in onCreate. It is sent with every request, saved on every
	 * record, and used to filter broadcasts.
	 */
	private String teamId;

	private View bottomBar;

	/**
	 * Starts false and is set only in loadVoiceConfig's callback. showTextInput, showVoiceInput
	 * and initInputState read it to decide whether the voice toggle appears.
	 */
	private boolean voiceEnabled;

	private VoiceButton recordButton;

	private DialogManager loadingDialog;

	private TextView finishText;

	private AudioPlayer audioPlayer = AudioPlayer.getInstance();

	private GroupchatDetail detail;

	private ImageView voiceIcon;

	private LinearLayout buttonArea;

	private ImageView moreButton;

	private View showTextButton, showVoiceButton;

	/**
	 * Set in onDestroy. It ends the polling loop in setUpVoiceRecorder and stops playAudio from
	 * starting playback after the page is gone.
	 */
	private boolean destroyed = false;

	private boolean loading;

	/**
	 * The server update marker, "0" until readFlagAndLoad reads the stored one. It is sent as
	 * "lastUpdateTime" by fetchUpdates and sendMessageRecord, and replaced by updateFlag or by a
	 * new message's local request time.
	 */
	private String lastUpdateFlag = "0";

	/**
	 * The cursor for local history pages. "0" means no local page has loaded yet, and
	 * readFlagAndLoad checks exactly that; each successful loadHistory replaces it with the
	 * repository's "requestTime" extra.
	 */
	private String requestTime = "0";

	@Override
	protected void uploadIcon(PathCallback callback) {
		super.uploadIcon(callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupchat_detail);
		super.onCreate(savedInstanceState);
		teamId = getIntent().getStringExtra("teamId");

		// With no team id nothing is registered or loaded; the user sees a toast and the activity
		// finishes.
		if (TextUtils.isEmpty(teamId)){
			Logger.logWarningWithTag("InterrogationDetailActivity", "集团信息错误");
			Toast.makeText(this.getApplicationContext(), "集团信息错误", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			registerMessageReceiver();

			initInputState();

			readFlagAndLoad();
		}
	}



	@Override
	protected void initViews() {
		enableBackButton();
		ImageView icon1  = (ImageView) findViewById(R.id.iv_title_bar_right_shuaxin);
		icon1.setImageResource(R.drawable.qunzu);
		icon1.setVisibility(View.VISIBLE);
		icon1.setOnClickListener(this);

		inputText = (EditText) findViewById(R.id.et_netcousult_sendtext);
		listView = (PullToRefreshListView) findViewById(R.id.lv_groupchat_detail_list);
		sendButton = (TextView) findViewById(R.id.tv_netcousult_send);
		bottomBar = findViewById(R.id.ll_groupchat_detail_bottom);
		finishText = (TextView) findViewById(R.id.tv_groupchat_detail_finish);

		voiceIcon = (ImageView) findViewById(R.id.tv_netcousult_voice);
		// 展开菜单按钮
		moreButton = (ImageView) findViewById(R.id.iv_netcousult_more_button);


		// 菜单区域
		buttonArea = (LinearLayout) findViewById(R.id.ll_interrogation_detail_button_area);
		// Kept invisible here; initInputState makes it visible once onCreate has a valid team id.
		bottomBar.setVisibility(View.INVISIBLE);

		voiceIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		findViewById(R.id.iv_interrogation_detail_addphoto_bycamera)
				.setOnClickListener(this);
		findViewById(R.id.iv_interrogation_detail_addphoto_select)
				.setOnClickListener(this);

		showTextButton = findViewById(R.id.tv_netcousult_show_input_text);
		showVoiceButton = findViewById(R.id.tv_netcousult_show_input_voice);
		showTextButton.setOnClickListener(this);
		showVoiceButton.setOnClickListener(this);

		// 点击输入类型，收起下面菜单
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setBottomPanelVisible(false);
				}
			}
		});

		// 输入框更新
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text decides which button shows. "  " counts as empty, so the more
				// button stays and the send button stays hidden.
				String inputtedString = inputText.getText().toString().trim();
				boolean executeSearch = !TextUtils.isEmpty(inputtedString);
				setSendButtonVisible(executeSearch);
			}
		});

		listView.setPullLabel("");
		listView.setRefreshingLabel("");
		listView.setReleaseLabel("");

		// BOTH enables both directions: pulling down reads another local page, and pulling up asks
		// the server for updates.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Neither flag is set, so no server fetch follows, and the transcript mode
						// is left disabled so the list is not forced to the bottom while older
						// records are added.
						loadHistory(false, false);
					}

					// Pulling up reads the stored flag and asks the server for updates. A local
					// page is read only while none has loaded, so the page cursor stays for
					// pull-downs.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						readFlagAndLoad();
					}
				});

		loadVoiceConfig();

		// 默认隐藏更多按钮里菜单
		setBottomPanelVisible(false);
		// 没有输入内容时默认隐藏
		setSendButtonVisible(false);

		// 设置录音页面
		recordButton = (VoiceButton) findViewById(R.id.btn_voiceButton);

		setUpVoiceRecorder();

		loadingDialog = new DialogManager();

		// Routes row events from the adapter. onVoiceClick casts the record to GroupchatRecord, so
		// rows are expected to hold that type.
		ChatRecordAdapter.ChatRecordListener listener = new ChatRecordAdapter.ChatRecordListener() {

			@Override
			public void onVoiceClick(ChatRecord record,
					int position) {
				// 语音点击
				onRecordClick((GroupchatRecord) record,
						position);
			}

			@Override
			public void onResendClick(ChatRecord record) {
				resendMessage(record);
			}

			@Override
			public void onTextLongClick(
					ChatRecord record) {
				showCopyMenu(record);
			}

			@Override
			public void onImageClick(ChatRecord record) {
				openTeamImages(record.getRequestContent());
			}
		};
		// 创建adapter
		adapter3 = new ChatRecordAdapter(
				this, listener);
		listView.setAdapter(adapter3);
	}

	/**
	 * Asks the server for all of the team's images, then opens the gallery at the tapped image's
	 * position. If the URL is not in the returned list, indexOf gives -1 and that value is passed
	 * on unchanged.
	 */
	private void openTeamImages(final String imageUrl) {
		loadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamId", teamId);

		String url = ServerConfig
				.buildUrl("/api/expert_team/teamReversionImages");
		requestApi(url, params, new PathCallback() {

			@Override
			public void onResponse(String result) {
				// The dialog is closed before parsing, so it closes whatever the response holds.
				loadingDialog.dismissAll();
				HttpRequestResponse response = new BaseRequest()
						.parseResponse(result);
				if (response.result) {
					RecordImages recordImages = (RecordImages) new BaseRequest()
							.fromJsonElement(response.data, RecordImages.class);
					if (null != recordImages
							&& null != recordImages.getList()) {
						GalleryActivity.start(GroupchatDetailActivity.this,
								recordImages.getList(), recordImages
										.getList().indexOf(imageUrl));
					}
				}
			}
		}, false);
	}

	/**
	 * 获取配置参数
	 */
	private void loadVoiceConfig() {
		// A null note leaves voiceEnabled false and leaves the voice toggle's visibility as it
		// was.
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {

			@Override
			public void onResult(AppNoteService note) {
				if (null != note) {
					voiceEnabled = note.showTeamChatVoiceButton();
					showVoiceButton
							.setVisibility(voiceEnabled ? View.VISIBLE
									: View.GONE);
				}
			}
		});
	}

	private void setUpVoiceRecorder() {
		VoiceRecorder.RecordingCallback cb = new VoiceRecorder.RecordingCallback() {

			@Override
			public void onRecordingStarted() {
				// Stopping playback first keeps a playing message from running while the
				// microphone records.
				audioPlayer.stop();

			}

			@Override
			public void onRecordingFinished(File targetFile) {
				if (null != targetFile && targetFile.exists()) {
					// 发送语音
					Logger.logInfo("录音完成:" + targetFile.getAbsolutePath()
							+ " " + targetFile.exists());
					sendVoiceMessage(targetFile);
				}
			}

			@Override
			public String getOutputPath() {
				// Each recording gets a new "amr" path from AudioFileHelper.
				return AudioFileHelper.newFilePath("amr");
			}
		};

		VoiceRecorder newReloadHelper = new VoiceRecorder(cb);

		recordButton.setMediaRecoderHelper(newReloadHelper);

		// 定时刷新录音按钮状态，直到页面销毁
		new Thread() {
			public void run() {
				while (!destroyed) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							recordButton.refreshState();
						}
					});
				}
			};
		}.start();

	}

	/**
	 * 发送语音
	 */
	private void sendVoiceMessage(File recordFile) {
		// MediaPlayer.create returns null when the file cannot be opened; in that case no voice
		// message is sent.
		MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile((recordFile)));
		if (null != mp) {
			int duration = mp.getDuration();
			mp.release();

			// The length in milliseconds is rounded to whole seconds, with a minimum of 1. For
			// example 1499 ms gives 1, 2500 ms gives 3, and 300 ms rounds to 0 and is raised to 1.
			int seconds = (int) Math.round(duration / 1000.0);
			sendMessage("3", null, recordFile,
					"" + ((seconds >= 1) ? seconds : 1));
		}
	}

	/**
	 * Reads the stored update flag for this team. It then loads the newest local page, while none
	 * has loaded, and asks the server for everything after that flag. On failure it only ends the
	 * refresh.
	 */
	private void readFlagAndLoad(){
		GroupchatRepository repository = new GroupchatRepository();
		repository.findFlag(teamId, new ActivityResultListener() {

			@Override
			public void onResult(boolean success, Intent data) {
				if (success){
					// The repository returns the stored flag in the "flag" extra.
					lastUpdateFlag=data.getStringExtra("flag");
					// While no local page has loaded, loadHistory(true, true) shows the newest
					// page scrolled to the bottom and then chains fetchUpdates. Otherwise only the
					// server is asked.
					if ("0".equals(requestTime)) {
						loadHistory(true, true);
					} else {
						fetchUpdates(lastUpdateFlag);
					}
				}else {

					// On failure the pull indicator is closed so the list can be refreshed again.
					listView.onRefreshComplete();
					loading = false;
				}
			}



		});

	}

	/**
	 * Asks the server for the team's records after the given flag. The title comes from the
	 * response, the flag is stored, voice records are marked unread, and the records are merged
	 * into the list and saved locally.
	 */
	private void fetchUpdates(final String time) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("teamId", teamId);
		params.put("lastUpdateTime", time);

		requestApi("/api/expert_team/teamReversionList", params, new PathCallback() {

			@Override
			public void onResponse(String result) {
				// The refresh is closed before parsing, so it ends on any response, including
				// failures.
				dismissDialog();
				listView.onRefreshComplete();
				loading = false;
				HttpRequestResponse response = new BaseRequest()
						.parseResponse(result);
				if (response.result && null != response.data) {
					GroupchatDetail result1 = (GroupchatDetail) new BaseRequest()
							.fromJsonElement(response.data,
									GroupchatDetail.class);
					if (null != result1) {
						showTitle(result1.getHead());
						// This runs before the list is checked, so the flag advances even when no
						// records come back. An empty flag in the response becomes "0" through
						// getLastUpdateTime.
						updateFlag(result1.getLastUpdateTime());
						List<GroupchatRecord> list = result1
								.getList();
						if (null != list) {
							for (GroupchatRecord r : list) {
								/*
								 * 语音消息重置阅读状态
								 */
								if (TextUtils.equals(
										"3",
										r.getMsgType())) {
									// Voice messages from the server get readStatus "0", which
									// onRecordClick uses to send a read update the first time a
									// message is played.
									r.setReadStatus("0");
								}
							}
							addNewRecords(result1.getList());

							saveRecords(result1.getList());
						}

					}
				}

			}
		}, false);
	}

	/**
	 * Reads up to 20 records from the local store at the requestTime cursor. isGetBack picks
	 * ALWAYS_SCROLL (true) or DISABLED (false) for the list. shoudFetchUpdate chains fetchUpdates,
	 * which then ends the refresh; without it the refresh ends here.
	 */
	private void loadHistory(final boolean isGetBack, final boolean shoudFetchUpdate) {

		GroupchatRepository repository = new GroupchatRepository();
		repository.findRecord(teamId, requestTime, 20,
				new ActivityResultListener() {

					@Override
					public void onResult(boolean success, Intent data) {
						if (!success) {
							listView.onRefreshComplete();
							loading = false;
						} else {
							requestTime=data.getStringExtra("requestTime");
							@SuppressWarnings("unchecked")
							List<ChatRecord> inputList = (List<ChatRecord>) data
									.getSerializableExtra("recordList");
							Logger.logWarning("从数据库加载聊天记录dblist===="+ Arrays.toString(inputList.toArray()));
							if (inputList.size() > 0) {
								// showRecords sets DISABLED, and the branch right after overrides
								// that with ALWAYS_SCROLL for the initial load.
								showRecords(inputList);
								if (isGetBack){
									((ListView) listView.getRefreshableView())
											.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								}else {
									((ListView) listView.getRefreshableView())
											.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
								}
							}
							// The server is asked even when the local page is empty, so a first
							// visit with no stored records still loads.
							if (shoudFetchUpdate) {
								fetchUpdates(lastUpdateFlag);
							} else {
								listView.onRefreshComplete();
								loading = false;
							}
						}
					}



				});
	}

	/**
	 * Used for local pages: records go through the adapter's addNewRecords and the list is not
	 * forced to the bottom.
	 */
	private void showRecords(List<ChatRecord> list) {
		if (null != list && list.size() > 0) {
			Logger.logWarning("list==========="+list);
			adapter3.addNewRecords(list);
			((ListView) listView.getRefreshableView())
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

	/**
	 * Used for server records: records go through mergeRecords, and the list scrolls to the bottom
	 * so new messages are seen.
	 */
	private void addNewRecords(List<? extends ChatRecord> list) {
		if (null != list && list.size() > 0) {
			adapter3.mergeRecords(list);
			((ListView) listView.getRefreshableView())
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_netcousult_show_input_voice:

			showVoiceInput();

			hideKeyboard();
			break;

		case R.id.tv_netcousult_show_input_text:

			showTextInput();
			break;
		case R.id.tv_netcousult_send:
			// 发送文字
			String textToSend = inputText.getText().toString();
			// The text is sent as typed, untrimmed. The field is cleared only when something was
			// sent.
			if (!TextUtils.isEmpty(textToSend)) {
				sendMessage("1", textToSend, null,
						null);
				inputText.setText("");
			}
			break;
		case R.id.iv_netcousult_more_button:
			// 展开更多
			setBottomPanelVisible(buttonArea.getVisibility() == View.VISIBLE ? false
					: true);
			break;
		case R.id.iv_interrogation_detail_addphoto_bycamera:
			// 拍照
			singleMode = true;
			openCamera();
			break;
		case R.id.iv_interrogation_detail_addphoto_select:
			// 相册图片
			singleMode = true;
			openPhotoSelector(true);
			break;
		case R.id.tv_netcousult_voice:
			// 语音输入
			new VoiceInputHelper(this, new RecognizerDialogListener() {
				@Override
				public void onResult(RecognizerResult results, boolean isLast) {
					// Each recognized fragment is appended to what is already in the field, not
					// substituted for it. Recognition errors are ignored.
					String resultText = JsonResultParser.extractText(results
							.getResultString());
					StringBuffer sb = new StringBuffer(inputText.getText())
							.append(resultText);
					inputText.setText(sb.toString());
				}

				@Override
				public void onError(SpeechError error) {

				}
			}).startRecognition();
			break;
		case R.id.iv_title_bar_right_shuaxin:
			Intent intent=new Intent(this, TeamMemberListActivity.class);
			intent.putExtra("teamId", teamId);
			intent.putExtra("type",100);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示语音输入相关界面
	 */
	private void showVoiceInput() {
		// Hides the menu area, the text field and the send button. The record button and the
		// toggles are switched only when the condition below holds.
		buttonArea.setVisibility(View.GONE);
		inputText.setVisibility(View.GONE);
		setSendButtonVisible(false);

		if (null == detail || voiceEnabled) {
			recordButton.setVisibility(View.VISIBLE);
			showTextButton.setVisibility(View.VISIBLE);
			showVoiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示文字输入界面
	 */
	private void showTextInput() {
		buttonArea.setVisibility(View.GONE);
		inputText.setVisibility(View.VISIBLE);

		if (null == detail || voiceEnabled) {
			recordButton.setVisibility(View.GONE);
			showTextButton.setVisibility(View.GONE);
			// The voice toggle comes back only when voice is enabled; otherwise it stays hidden
			// after switching to text.
			if (voiceEnabled) {
				showVoiceButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示底部操作区域, 默认显示输入框
	 */
	private void setBottomPanelVisible(boolean visible) {
		// Opening the panel forces text input and hides the keyboard. Focus is cleared because the
		// focus listener closes the panel whenever the text field gains focus.
		if (visible) {
			showTextInput();

			buttonArea.setVisibility(View.VISIBLE);

			// 收起键盘
			inputText.clearFocus();
			hideKeyboard();
		} else {
			buttonArea.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置发送按钮是否可见
	 */
	private void setSendButtonVisible(boolean visible) {
		// The send button and the more button take the same slot, so exactly one of them is
		// visible.
		if (visible) {
			sendButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 拍照和图片选择结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both request codes are handled the same way: on RESULT_OK the single chosen photo is
		// compressed in the background and then arrives in onPhotosCompressed.
		case 113:
			// 拍照
		case 1006:
			if (RESULT_OK == resultCode) {
				List<LocalPhotoItem> files = new ArrayList<LocalPhotoItem>();
				files.add(singlePhoto);
				new CompressPhotosTask().execute(files);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPhotosCompressed(List<String> result) {
		// 处理压缩过的图片

		if (null != result && !result.isEmpty()) {
			// Only the first compressed file is sent, as message type "2".
			sendMessage("2", null, new File(
					result.get(0)), null);
		}
	}

	@Override
	protected void onPhotosChanged() {
	}

	/**
	 * Sends a new message; a null resend record makes sendMessageRecord create a fresh one.
	 */
	private void sendMessage(String msgType, String requestText,
			File requestFile, String audioDuration) {
		sendMessageRecord(msgType, requestText, requestFile, audioDuration,
				null);
	}

	/**
	 * 发送消息
	 */
	private void sendMessageRecord(String msgType, String requestText,
			File requestFile, String audioDuration, GroupchatRecord resend) {

		// The call sites use type "1" for text, "2" for a photo and "3" for voice. Any other type,
		// an empty text, or a missing file returns before anything is saved or shown.
		if(TextUtils.isEmpty(msgType)){
			return ;
		}

		Map<String, Object> params = new HashMap<String, Object>();

		GroupchatRecord record = null;
		// A resend reuses the record already in the adapter, so its existing row is updated in
		// place.
		if (null == resend) {
			record = new GroupchatRecord();
		} else {
			record = resend;
		}

		switch (msgType) {
		case "2":
			if (null == requestFile || !requestFile.exists()) {
				return;
			}
			params.put("userfile0", requestFile);
			record.setRequestContent(requestFile.getPath());
			List<String> pathList = new ArrayList<String>();
			pathList.add(requestFile.getPath());
			record.setFilePath(pathList);
			break;
		case "1":
			if (TextUtils.isEmpty(requestText)) {
				return;
			}
			params.put("requestContent", requestText);
			record.setRequestContent(requestText);
			break;
		case "3":
			if (null == requestFile || !requestFile.exists()) {
				return;
			}
			params.put("userfile0", requestFile);
			record.setRequestContent(requestFile.getPath());
			params.put("audioDuration", "" + audioDuration);
			record.setAudioDuration(audioDuration);
			break;
		default:
			return;
		}
		// Every message type carries the team, the current flag and the type.
		params.put("teamId", teamId);
		params.put("lastUpdateTime", lastUpdateFlag);
		params.put("msgType", msgType);
		record.setTeamId(teamId);
		record.setUserName(AppPrefs.getPrefs().getString(
				"key_user_doctorname", ""));
		record.setUserId(CommonUtil.getDoctorId());
		record.setMsgType(msgType);
		// The row shows as in progress until the response callback sets sending to false.
		record.setSending(true);
		record.setSendfail(false);
		if (null == resend) {

			// A new message gets a fresh uuid. A resend sends the record's stored uuid again,
			// together with its original request time.
			String uuid = UUID.randomUUID().toString();
			params.put("uuid", uuid);
			record.setUuid(uuid);
			/*
			 * 新的消息
			 */
			record.setRequestTime(DateUtil.getCurrentTimestamp());
			record.setRequestTimeFormat(DateUtil.formatDateString(
					record.getRequestTime(),
					"yyyy-MM-dd HH:mm"));
		} else {
			/*
			 * 重发的消息
			 */
			params.put("uuid", resend.getUuid());
			record.setUuid(resend.getUuid());
			record.setRequestTime(resend.getRequestTime());
			record.setRequestTimeFormat(DateUtil.formatDateString(
					record.getRequestTime(),
					"yyyy-MM-dd HH:mm"));
		}

		// Saving before the request keeps the message in local history even if no response ever
		// arrives.
		saveRecord(record);

		if (null == resend) {
			((ListView) listView.getRefreshableView())
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			adapter3.addRecord(record);
			// The in-memory flag moves to the message's local timestamp, but only updateFlag
			// persists a flag, and that runs later with the server's value.
			lastUpdateFlag = record.getRequestTime();

		} else {
			// 刷新
			adapter3.notifyDataSetChanged();
		}
		final GroupchatRecord sentRecord = record;
		sendRequest("/api/expert_team/replyTeamReversion",
				params, new PathCallback() {

					@Override
					public void onResponse(String result) {
						dismissDialog();
						HttpRequestResponse response = new BaseRequest()
								.parseResponse(result);
						// A failed response sets sendfail, which marks the row for resend.
						sentRecord.setSendfail(!response.result);
						sentRecord.setSending(false);

						List<GroupchatRecord> list = null;

						if (response.result) {
							GroupchatDetail detail = (GroupchatDetail) new BaseRequest()
									.fromJsonElement(response.data,
											GroupchatDetail.class);
							if (null != detail) {
								updateFlag(detail.getLastUpdateTime());

								list = detail.getList();
							}
						}

						// Without a returned list, the sent record is saved again with its final
						// status. Otherwise the server's records are saved, and the sent record is
						// saved separately only if none of them equals it under
						// GroupchatRecord.equals.
						if (null == list || list.isEmpty()) {

							saveRecord(sentRecord);
						} else {
							/*
							 * 保存列表返回的数据
							 */
							saveRecords(list);

							boolean foundSameMessage = false;
							for (GroupchatRecord r : list) {
								if (sentRecord.equals(r)) {
									foundSameMessage = true;
									break;
								}
							}

							if (!foundSameMessage) {

								saveRecord(sentRecord);
							}

							// The returned records update the adapter's rows, and the list is then
							// redrawn and scrolled to the bottom in every case.
							adapter3.updateRecords(list);
						}
						adapter3.notifyDataSetChanged();
						((ListView) listView.getRefreshableView())
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}, false);
	}

	/**
	 * Sets the in-memory flag and stores it for this doctor and team, so the next readFlagAndLoad
	 * continues from it. The storage result is ignored.
	 */
	private void updateFlag(String updateTime) {
		Logger.logDebug("InterrogationDetailActivity", "updateFlag() flag"
				+ updateTime);
		lastUpdateFlag = updateTime;
		TableGroupchatInfo info = new TableGroupchatInfo();
		info.setDoctorId(CommonUtil.getDoctorId());
		info.setTeamId(teamId);
		info.setFlag(updateTime);
		GroupchatRepository repository = new GroupchatRepository();
		repository.updateFlag(info, new ActivityResultListener() {

			@Override
			public void onResult(boolean success, Intent data) {
				// ignore
			}
		});
	}

	/**
	 * 保存单条记录
	 */
	private void saveRecord(GroupchatRecord record) {
		// Saves the record without waiting for the result; failures are not reported.
		GroupchatRepository repository = new GroupchatRepository();
		repository.saveRecord(record, new ActivityResultListener() {

			@Override
			public void onResult(boolean success, Intent data) {
				// ignore
			}
		});
	}

	/**
	 * 保存记录
	 */
	private void saveRecords(List<GroupchatRecord> list) {
		// Saves the list without waiting for the result; failures are not reported.
		GroupchatRepository repository = new GroupchatRepository();
		repository.saveRecords(list, new ActivityResultListener() {

			@Override
			public void onResult(boolean success, Intent data) {
				// ignore
			}

		});
	}

	/**
	 * 重新发送消息
	 */
	private void resendMessage(ChatRecord record) {

		String msgType = record.getMsgType();
		String requestText = null;
		File requestFile = null;
		// Type "1" resends the stored content as text. Any other type treats the content as a file
		// path, so a missing file ends the resend silently in sendMessageRecord.
		if (msgType.equalsIgnoreCase("1")) {
			requestText = record.getRequestContent();
		} else {
			requestFile = new File(record.getRequestContent());
		}
		sendMessageRecord(msgType, requestText, requestFile,
				record.getAudioDuration(), (GroupchatRecord) record);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * Hides the finish text and shows the input bar. While voice is not enabled, text input is
	 * forced and both toggles are hidden; loadVoiceConfig's callback may show the voice toggle
	 * later.
	 */
	private void initInputState() {
		finishText.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);

		if (!voiceEnabled) {
			showTextInput();
			showTextButton.setVisibility(View.GONE);
			showVoiceButton.setVisibility(View.GONE);
		}
	}

	private void onRecordClick(final GroupchatRecord record,
			final int position) {
		String path = record.getRequestContent();
		if (!TextUtils.isEmpty(path)) {
			// Only unread records that have a server id send a read update. On success, readStatus
			// becomes "1", the record is saved again and the row is redrawn. Playback below does
			// not wait for this.
			if (record.isUnread() && !TextUtils.isEmpty(record.getId())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("reversionId", record.getId());
				requestApi("/api/expert_team/updateReadStatus", params, new PathCallback() {

					@Override
					public void onResponse(String result) {
						HttpRequestResponse response = new BaseRequest()
								.parseResponse(result);
                        if (response.result) {
                            // 标记已读
                            record.setReadStatus("1");

                            new GroupchatRepository().saveRecord(record, null);
                            adapter3.notifyDataSetChanged();
                        }
					}
				}, false);

			}

			// The prefix test is case-insensitive through toLowerCase. Remote audio is downloaded
			// first and played from the downloaded file; any other content is treated as a local
			// path.
			if (path.toLowerCase().startsWith("http")) {
				// 从云端下载再播放
				AudioFileHelper.download(path,
						new AudioFileHelper.AudioDownloadListener() {

							@Override
							public void onDownloadSuccess(File file) {
								// 播放
								playAudio(file, position);
							}

							@Override
							public void onDownloadFailed(HttpException error,
									String response) {
								Logger.logInfo("下载失败" + error.getExceptionCode() + "--"
										+ error.getMessage() + "--" + response);
							}
						}, true);
			} else {
				// 直接播放本地文件
				playAudio(new File(path), position);
			}
		}
	}

	private void playAudio(File file, final int position) {
		// A download can finish after the page is gone, so playback needs a file that exists and a
		// page that has not been destroyed.
		if (null != file && file.exists() && !destroyed) {
			audioPlayer.play(file.getAbsolutePath(),
					new AudioPlayer.PlaybackListener() {

						@Override
						public void onStart() {
							// 播放开始
							Logger.logInfo("播放开始");

							AudioFocusHelper.setAudioFocus(
									GroupchatDetailActivity.this, true);

							// The adapter marks the playing row, and the transcript mode is
							// disabled so the redraw does not jump to the bottom.
							adapter3.setPlayingPosition(position);

							((ListView) listView.getRefreshableView())
									.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							adapter3.notifyDataSetChanged();
						}

						@Override
						public void onFinished(boolean needCloseSoundBoost) {
							Logger.logInfo("播放结束");
							adapter3.stopPlaying();

							((ListView) listView.getRefreshableView())
									.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							adapter3.notifyDataSetChanged();

							// Audio focus taken on every start is given back whenever playback
							// ends.
							AudioFocusHelper.setAudioFocus(
									GroupchatDetailActivity.this, false);
						}
					});
		}
	}

	/**
	 * 显示复制选项
	 */
	private void showCopyMenu(final ChatRecord record) {

		// Offers one "copy text" action, which puts the record's content on the clipboard with an
		// empty label and shows a toast.
		new DialogManager().showCustomDialog(this, null, null, true, true,
				"复制文字", null, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) MyApplication
								.getAppContext().getSystemService(
										Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("",
								record.getRequestContent()));
						ToastUtil.show2("复制成功");
					}
				}, null);
	}

	@Override
	protected void onPause() {
		// Leaving the page stops playback and recording and closes the dialogs, so audio does not
		// continue in the background.
		super.onPause();
		audioPlayer.stop();
		recordButton.stopRecording();
		loadingDialog.dismissAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting destroyed ends the polling thread and blocks any playback that starts later.
		destroyed = true;
		unregisterMessageReceiver();
	}

	/**
	 * Listens for new group chat messages through LocalBroadcastManager, so only broadcasts sent
	 * inside this app reach the receiver.
	 */
	private void registerMessageReceiver() {
		if (null == messageReceiver) {
			messageReceiver = new TeamMessageReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_groupchat_new");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				messageReceiver, filter);
	}

	private void unregisterMessageReceiver() {
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(messageReceiver);
	}

	/**
	 * The Gson model for the data part of the list and reply responses. The JSON key "flag" maps
	 * to lastUpdateTime.
	 */
	private class GroupchatDetail implements
			NoProguard {

		private String head;

		@SerializedName("flag")
		private String lastUpdateTime;

		private List<GroupchatRecord> list;

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		public String getLastUpdateTime() {
			// An empty or missing flag is read as "0", the same value lastUpdateFlag starts with.
			return TextUtils.isEmpty(lastUpdateTime) ? "0" : lastUpdateTime;
		}

		public void setLastUpdateTime(String lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}

		public List<GroupchatRecord> getList() {
			return list;
		}

		public void setList(List<GroupchatRecord> list) {
			this.list = list;
		}
	}

	/**
	 * Fetches updates only for broadcasts whose "teamId" equals this page's team; broadcasts for
	 * other teams are ignored.
	 */
	private class TeamMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_groupchat_new".equals(intent.getAction())) {
				String newTeam = intent.getStringExtra("teamId");
				if (TextUtils.equals(teamId, newTeam)) {
					fetchUpdates(lastUpdateFlag);
				}
			}
		}
	}

}
