/*
 * Shows one picture-and-text consultation: it loads the consultation detail from the server, fills
 * a list header and the bottom bars from it, and runs a chat thread of text, image and voice
 * messages. The load path runs from onCreate to fetchDetail to bindDetail, then to
 * loadRecords(true, true), which pages records out of ConsultationCache and then calls
 * refreshRecords and fetchReversionList for server increments. Most actions stay idle until
 * consultationDetail has loaded. lastUpdateFlag is the server increment marker, kept in step with
 * the cache by updateFlag, and lastUpdateTime is the paging cursor over cached records. Outgoing
 * messages are saved and shown as sending before they are posted, then marked by the response. A
 * local broadcast also starts an incremental fetch.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ChatAdapter;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.helper.AudioFocusHelper;
import com.rendaro.netdoctor.helper.AudioPlayer;
import com.rendaro.netdoctor.helper.ConsultationCache;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.VoiceRecorder;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.ConsultationDetail;
import com.rendaro.netdoctor.data.ConsultationRecord;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.RecordImages;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 会诊详情（图文会诊）
 */
public class ConsultationDetailActivity extends UploadWithPhotoBaseActivity implements
    View.OnClickListener, ChatAdapter.ChatRecordListener {

  /**
   * 列表控件
   */
  private PullToRefreshListView listView;

  /**
   * 列表头布局
   */
  private View headView;
  /**
   * 会话列表适配器
   */
  private ChatAdapter adapter2;

  /**
   * 会诊详情
   */
  private ConsultationDetail consultationDetail;

  /**
   * 图文会诊ID
   */
  private String consultationId;

  /**
   * 用于控制loading图
   */
  private final DialogManager progressHelper = new DialogManager();

  /**
   * reversionList接口返回的最后更新时间，0表示首次获取，非0表示获取增量
   */
  private String lastUpdateFlag = "0";

  /**
   * 本地记录分页加载的时间
   */
  private String lastUpdateTime = "0";

  /**
   * View references set in initViews. Those shown in the list header come from headView and the
   * rest from the activity layout, so they are null until initViews has run.
   */
  private CircleImageView doctorImage;
  private TextView doctorName;
  private TextView doctorLevel;
  private TextView doctorHospital;
  private TextView doctorSection;
  private TextView finishButton;
  private ViewGroup feedbackLayout;
  private TextView feedbackText;
  private TextView askTime;
  private TextView askContent;
  private ViewGroup askImagesLayout;
  private ExpandedGridView_H askImagesGrid;
  private ViewGroup patientInfoLayout;
  private TextView patientName;
  private TextView patientSex;
  private TextView patientAge;
  private TextView patientMsg;
  private ViewGroup summaryLayout;
  private TextView summaryText;
  private ViewGroup popupMsgLayout;
  private ImageButton popupMsgButton;
  private View popupMsgAnchor;
  private TextView statusText;
  private ViewGroup payLayout;
  private TextView totalMoneyText;
  private TextView leftTimeText;
  private Button cancelButton;
  private Button payButton;
  private View sendLayout;
  private EditText sendEdit;
  private TextView sendText;
  private ImageView voiceImage;
  private ImageView moreButton;
  private LinearLayout buttonArea;
  private VoiceButton voiceButton;
  private View showTextButton;
  private View showVoiceButton;

  /**
   * This player is stopped when a recording starts and in onPause, so a recording and a playback
   * never run together from this screen.
   */
  private AudioPlayer audioPlayer = AudioPlayer.getInstance();
  /**
   * Set in onDestroy. It ends the voice-button polling loop started in initVoiceButton and makes
   * playAudio do nothing.
   */
  private boolean destroyed = false;

  private ImageTextReceiver imageTextReceiver;// 接收图文会诊广播

  /**
   * Set true when fetchDetail sends its request and cleared only in stopRefresh. fetchDetail,
   * loadRecords and onResume check it so a second detail request is not sent while one is pending.
   */
  private boolean detailRequesting = false;

  /**
   * Built on the first showRefundPopup call and reused afterwards. Its reason text is filled in
   * only when it is built.
   */
  private PopupWindow refundPopup;

  /**
   * 启动图文会诊详情页面
   *
   * @param activity 启动页面
   * @param consultationId      图文会诊id
   */
  public static void start(Activity activity,
                           String consultationId) {
    // A null activity or an empty id shows a toast and starts nothing. The id travels in the
    // "consultationId" extra that onCreate reads.
    if (activity != null && !TextUtils.isEmpty(consultationId)) {
      Intent intent = new Intent(activity, ConsultationDetailActivity.class);
      intent.putExtra("consultationId", consultationId);
      activity.startActivity(intent);
    } else {
      Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Same guard as start. The caller gets its result from finish, which adds the id only once the
   * detail has loaded.
   */
  public static void startForResult(Activity activity, String consultationId,
                                    int requestCode) {
    if (activity != null && !TextUtils.isEmpty(consultationId)) {
      Intent intent = new Intent(activity, ConsultationDetailActivity.class);
      intent.putExtra("consultationId", consultationId);
      activity.startActivityForResult(intent, requestCode);
    } else {
      Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The id is read before anything else, because initViews and fetchDetail both depend on it.
    consultationId = getIntent().getStringExtra("consultationId");
    this.setContentView(R.layout.activity_consultation_detail);
    // initViews looks up views inside headView, so headView is inflated before super.onCreate.
    headView = getLayoutInflater().inflate(R.layout.headview_consultation_detail, null);
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy. It stays active while the activity is in the
    // background.
    registerImageTextReceiver();

    // true means the cached and server records load once the detail arrives.
    fetchDetail(true);
  }

  @Override
  public String getPageName() {
    // Falls back to an empty string when the activity was started without an id.
    return CommonUtil.nullToEmpty(consultationId);
  }

  @Override
  public void finish() {
    Intent intent = new Intent();
    //详情加载成功后才带回会诊ID
    if (consultationDetail != null) {
      intent.putExtra("consultationId", consultationId);
    }
    // RESULT_OK is set in every case, so a caller can tell a loaded detail from a failed one only
    // by whether the extra is present.
    setResult(Activity.RESULT_OK, intent);
    super.finish();
  }

  @Override
  protected void initViews() {
    this.enableBackButton();

    this.showTitle("咨询详情");

    doctorImage = (CircleImageView) this.findViewById(R.id.iv_consultation_detail_doctor_image);
    doctorName = (TextView) this.findViewById(R.id.tv_consultation_detail_doctor_name);
    doctorLevel = (TextView) this.findViewById(R.id.tv_consultation_detail_doctor_level);
    doctorHospital = (TextView) this.findViewById(R.id.tv_consultation_detail_doctor_hospitalname);
    doctorSection = (TextView) this.findViewById(R.id.tv_consultation_detail_doctor_sectionname);
    doctorImage.setOnClickListener(this);

    finishButton = (TextView) this.findViewById(R.id.btn_consultation_detail_finish);
    finishButton.setOnClickListener(this);

    feedbackLayout = (ViewGroup) this.findViewById(R.id.layout_consultation_detail_feedback);
    feedbackText = (TextView) this.findViewById(R.id.tv_consultation_detail_feedback);

    askTime = (TextView) headView.findViewById(R.id.tv_consultation_detail_ask_time);
    askContent = (TextView) headView.findViewById(R.id.tv_consultation_detail_ask_content);
    askImagesLayout =
        (ViewGroup) headView.findViewById(R.id.layout_consultation_detail_ask_images);
    askImagesGrid =
        (ExpandedGridView_H) headView.findViewById(R.id.gv_consultation_detail_ask_images);
    // Taps on a question image go to previewImage, which opens the server's full image list at
    // that picture.
    askImagesGrid.setOnGridItemClick(createPhotoGridListener());

    patientInfoLayout =
        (ViewGroup) headView.findViewById(R.id.layout_consultation_detail_patient_info);
    patientName = (TextView) headView.findViewById(R.id.tv_consultation_detail_patient_name);
    patientSex = (TextView) headView.findViewById(R.id.tv_consultation_detail_patient_sex);
    patientAge = (TextView) headView.findViewById(R.id.tv_consultation_detail_patient_age);
    patientMsg = (TextView) headView.findViewById(R.id.tv_consultation_detail_patient_msg);

    summaryLayout =
        (ViewGroup) headView.findViewById(R.id.layout_consultation_detail_summary_content);
    summaryText = (TextView) headView.findViewById(R.id.tv_consultation_detail_summary_content);
    summaryLayout.setOnClickListener(this);

    listView = (PullToRefreshListView) this.findViewById(R.id.lv_consultation_detail_lsit);
    // 清空上拉、下拉的提示文字。
    listView.setPullLabel("");
    listView.setRefreshingLabel("");
    listView.setReleaseLabel("");
    // 设置可以上拉、下拉加载。
    listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
    // Pulling down pages older records out of the local cache with no server call. Pulling up asks
    // the server for new records.
    listView.setOnRefreshListener(createRefreshListener());

    // The activity is passed as the ChatRecordListener, so clicks on heads, voice, images, resend
    // and long presses come back to the callbacks at the end of this class.
    adapter2 = new ChatAdapter(this, this);

    ((ListView) listView.getRefreshableView()).addHeaderView(headView);

    // The header was added before the adapter was set, which older ListView versions require.
    listView.setAdapter(adapter2);

    popupMsgLayout = (ViewGroup) this.findViewById(R.id.ll_popup_msg);
    popupMsgButton = (ImageButton) this.findViewById(R.id.ibtn_popup_msg);
    popupMsgAnchor = this.findViewById(R.id.v_popup_msg_position);
    popupMsgButton.setOnClickListener(this);

    statusText = (TextView) this.findViewById(R.id.tv_consultation_detail_status);
    payLayout = (ViewGroup) this.findViewById(R.id.layout_consultation_detail_topay);
    totalMoneyText = (TextView) this.findViewById(R.id.tv_topay_bar_total_money);
    leftTimeText = (TextView) this.findViewById(R.id.tv_topay_bar_lefttime);
    cancelButton = (Button) this.findViewById(R.id.btn_topay_bar_cancel);
    payButton = (Button) this.findViewById(R.id.btn_topay_bar_topay);
    cancelButton.setOnClickListener(this);
    payButton.setOnClickListener(this);

    sendLayout = this.findViewById(R.id.ll_netcousult_send);
    sendEdit = (EditText) this.findViewById(R.id.et_netcousult_sendtext);
    sendText = (TextView) this.findViewById(R.id.tv_netcousult_send);
    voiceImage = (ImageView) this.findViewById(R.id.tv_netcousult_voice);
    buttonArea = (LinearLayout) this.findViewById(R.id.ll_interrogation_detail_button_area);
    moreButton = (ImageView) this.findViewById(R.id.iv_netcousult_more_button);

    voiceImage.setOnClickListener(this);
    sendText.setOnClickListener(this);
    moreButton.setOnClickListener(this);

    findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).setOnClickListener(this);
    findViewById(R.id.iv_interrogation_detail_addphoto_select).setOnClickListener(this);

    showTextButton = this.findViewById(R.id.tv_netcousult_show_input_text);
    showVoiceButton = this.findViewById(R.id.tv_netcousult_show_input_voice);
    showTextButton.setOnClickListener(this);
    showVoiceButton.setOnClickListener(this);

    // Focusing the input box closes the more-buttons area, so the keyboard and that area are not
    // open together.
    sendEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          toggleMoreButtons(false);
        }
      }
    });
    // The watcher swaps the send button and the more button as text appears or disappears.
    sendEdit.addTextChangedListener(createTextWatcher());

    // The screen starts with the more-buttons area closed and the more button shown instead of
    // send.
    toggleMoreButtons(false);
    updateSendButton(false);

    // Done last, because the voice callbacks use audioPlayer and sendRecord, and the polling
    // thread reads voiceButton.
    this.initVoiceButton();
  }

  @NonNull
  private TextWatcher createTextWatcher() {
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input counts as empty and the more button stays.
        String msg = sendEdit.getText().toString().trim();
        updateSendButton(!TextUtils.isEmpty(msg));
      }
    };
  }

  @NonNull
  private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> createRefreshListener() {
    // Both branches end the pull animation through stopRefresh, either directly or after their
    // cache or server callbacks.
    return new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
        // 从缓存加载历史记录
        loadRecords(false, false);
      }

      @Override
      public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
        // 获取新消息
        refreshRecords();
      }
    };
  }

  @NonNull
  private LocalPhotoAdapter.PhotoGridListener createPhotoGridListener() {
    // Only photo taps do anything. Add and delete are left empty for the question-image grid.
    return new LocalPhotoAdapter.PhotoGridListener() {
      @Override
      public void onAddClick() {

      }

      @Override
      public void onPhotoClick(int pos) {
        previewImage(pos);
      }

      @Override
      public void onDeleteClick(int pos) {

      }
    };
  }

  /**
   * 初始化录音按钮
   */
  private void initVoiceButton() {
    this.voiceButton = (VoiceButton) this.findViewById(R.id.btn_voiceButton);
    // The recorder reports through this callback. It supplies the output path, stops playback on
    // start and hands the finished file to sendVoice.
    VoiceRecorder.RecordingCallback recordingCallback = new VoiceRecorder.RecordingCallback() {

      /**
       * 录音开始后，停止播放
       */
      @Override
      public void onRecordingStarted() {
        audioPlayer.stop();
      }

      @Override
      public void onRecordingFinished(File file) {
        // A missing file means nothing is sent, so an empty recording does not create a chat
        // record.
        if (file != null && file.exists()) {
          Logger.logInfo("录音完成:" + file.getAbsolutePath() + " " + file.exists());

          sendVoice(file);
        }
      }

      @Override
      public String getOutputPath() {
        // Each recording gets a new path with an amr extension from AudioFileHelper.
        return AudioFileHelper.newFilePath("amr");
      }
    };
    VoiceRecorder voiceRecorder = new VoiceRecorder(recordingCallback);
    this.voiceButton.setMediaRecoderHelper(voiceRecorder);

    // Polls every 100 ms and posts voiceButton.refreshState to the UI thread, so the button
    // redraws during recording. The loop ends only once destroyed is set in onDestroy.
    new Thread() {
      @Override
      public void run() {
        while (!destroyed) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            // An interrupt is only printed. The loop goes on to the next refresh.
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
   * 发送语音
   *
   * @param file 录音文件
   */
  private void sendVoice(File file) {
    //根据文件获取语音长度
    MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
    // MediaPlayer.create returns null when the file cannot be opened. The recording is then
    // dropped without being sent.
    if (player != null) {
      int duration = player.getDuration();
      player.release();
      // Rounds milliseconds to whole seconds. For example, 2600 ms gives 3, and 400 ms gives 0,
      // which the next line raises to 1, so a voice message never shows 0 seconds.
      int audioLength = (int) Math.round(duration / 1000.0);
      // Type "3" is the voice record. buildRecord stores the file path and this duration string
      // for it.
      sendRecord("3", null, file,
          String.valueOf(audioLength < 1 ? 1 : audioLength));
    }
  }

  //查看大图
  private void previewImage(int pos) {
    if (this.consultationDetail != null && this.consultationDetail.images != null &&
        !this.consultationDetail.images.isEmpty()) {
      // An index outside the list falls back to the first image. For example, pos 5 with 3 images
      // becomes 0.
      if (pos < 0 || pos > this.consultationDetail.images.size() - 1) {
        pos = 0;
      }
      // Only the URL is passed. openGallery fetches the full server image list and opens it at
      // that URL's position.
      openGallery(this.consultationDetail.images.get(pos));
    }
  }

  /**
   * 查看图片
   */
  private void openGallery(final String url) {
    // The loading dialog is closed at the start of the response callback, whatever the result.
    progressHelper.showLoadingDialog(this);
    Map<String, String> params = new HashMap<>();
    params.put("bizId", this.consultationDetail.bizId);
    params.put("bizType", this.consultationDetail.bizType);
    // This call builds the full URL through ServerConfig.buildUrl, while the other requests in
    // this class pass bare paths to requestApi.
    String reqUrl = ServerConfig.buildUrl("/api/picture_consult/getPictureConsultImages");
    this.requestApi(reqUrl, params, new PathCallback() {
      @Override
      public void onResponse(String pathCache) {
        progressHelper.dismissAll();
        BaseRequest request = new BaseRequest();
        HttpRequestResponse response = request.parseResponse(pathCache);
        if (response.result) {
          RecordImages images =
              (RecordImages) new BaseRequest().fromJsonElement(response.data,
                  RecordImages.class);
          // The gallery opens at the position of the tapped URL inside the list the server
          // returned.
          if (images != null && images.getList() != null) {
            //查看大图
            GalleryActivity.start(ConsultationDetailActivity.this, images.getList(),
              images.getList().indexOf(url));
          }
        }
      }
    }, false);
  }

  /**
   * 检测服务器是否有新消息
   */
  private void refreshRecords() {
    // With no detail there is nothing to fetch against, so only the pull animation is ended.
    if (consultationDetail == null) {
      listView.onRefreshComplete();
    } else {
      // The flag is read back from the cache, not from memory, before asking the server for
      // increments. updateFlag keeps the two in step.
      ConsultationCache.loadFlag(consultationId, new ConsultationCache.StringCallback() {
        @Override
        public void onResult(String result) {
          // The cached value replaces the in-memory flag before it is used as the starting point.
          lastUpdateFlag = result;
          fetchReversionList(lastUpdateFlag);
        }
      });
    }
  }

  /**
   * 获取增量更新的记录
   *
   * @param reverIdFrom 上次更新标识
   */
  private void fetchReversionList(String reverIdFrom) {
    // Without a detail the bizId and bizType are unknown, so the detail is fetched instead.
    // fetchDetail(true) then comes back here through loadRecords.
    if (consultationDetail == null) {
      fetchDetail(true);
      return;
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("bizId", consultationDetail.bizId);
    params.put("bizType", consultationDetail.bizType);
    // The increment flag is sent under the name lastUpdateTime. "0" asks for everything, as noted
    // on lastUpdateFlag.
    params.put("lastUpdateTime", reverIdFrom);

    String reqUrl = "/api/picture_consult/getConsultReversionList";
    this.requestApi(reqUrl, params, new PathCallback() {
      @Override
      public void onResponse(String pathCache) {
        dismissDialog();
        BaseRequest request = new BaseRequest();
        HttpRequestResponse response = request.parseResponse(pathCache);
        // A response counts only when data is a JSON object that has a "list" key. Any other
        // response just ends the refresh.
        if (response.result && response.data != null && response.data.isJsonObject()
            && response.data.getAsJsonObject().has("list")) {
          GetReversionListResponse response2 =
              (GetReversionListResponse) request.fromJsonElement(response.data,
                  GetReversionListResponse.class);
          // The flag is stored before the list is handled, so the next pull-up starts from the
          // server's new marker even if the list is null.
          updateFlag(response2.lastUpdateTime);
          // The remaining answer count from the server can hide the send bar here.
          updateLeftAnswerTimes(response2.getLeftAnswerTimesInt());
          List<ConsultationRecord> list = response2.list;
          if (list == null) {
            stopRefresh();
          } else {
            // New records go to the cache first, with no completion callback, and are then shown.
            ConsultationCache.saveRecords(list, null);
            //处理新消息列表
            prependRecords(list);
            stopRefresh();
          }
        } else {
          stopRefresh();
        }
      }
    }, false);
  }

  /**
   * 从缓存分页加载历史记录
   */
  private void loadRecords(final boolean transcriptModeToBottom,
                           final boolean refreshAfterLoadCache) {
    // If no detail request is pending, one is started. Its fetchDetail(true) path calls
    // loadRecords(true, true) again once the detail arrives.
    if (consultationDetail == null) {
      if (!detailRequesting) {
        fetchDetail(true);
      }
    } else {
      // Asks the cache for 20 records starting from the lastUpdateTime cursor, which is "0" on the
      // first page.
      ConsultationCache.loadRecords(consultationId,
          lastUpdateTime, 20, new ConsultationCache.RecordsCallback() {
            @Override
            public void onResult(boolean success, String lastupdateTime, List<ConsultationRecord> list) {
              if (!success) {
                stopRefresh();
              } else {
                // The cursor moves to the value the cache returned, so the next pull-down
                // continues from there.
                lastUpdateTime = lastupdateTime;
                if (!list.isEmpty()) {
                  addRecords(list);
                  // The first load jumps to the newest message, and later pull-downs keep the
                  // current scroll position.
                  if (transcriptModeToBottom) {
                    // 跳至底部
                    ((ListView) listView.getRefreshableView())
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                  } else {
                    // 不跳至底部
                    ((ListView) listView.getRefreshableView())
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                  }
                }
                // The first load goes straight on to a server refresh. A pull-down just ends the
                // animation.
                if (refreshAfterLoadCache) {
                  refreshRecords();
                } else {
                  stopRefresh();
                }
              }
            }
          });
    }
  }

  private void fetchDetail(final boolean loadRecordsAfterLoadDetail) {
    // Each refused case is only logged, and the pull animation is not ended here.
    if (isFinishing()) {
      Logger.logInfo("doHttpGetDetail  isFinishing");
    } else if (detailRequesting) {
      Logger.logInfo("doHttpGetDetail  isRequestDetail");
    } else if (TextUtils.isEmpty(consultationId)) {
      Logger.logInfo("doHttpGetDetail mConsultationId is empty");
    } else {
      Logger.logInfo("doHttpGetDetail  " + loadRecordsAfterLoadDetail);

      // Set before the request so onResume and loadRecords do not start another. stopRefresh
      // clears it on every outcome of the response.
      detailRequesting = true;
      Map<String, String> params = new HashMap<>();
      params.put("pictureConsultId", consultationId);
      String reqUrl = "/api/picture_consult/consultDetail";
      this.requestApi(reqUrl, params, new PathCallback() {
        @Override
        public void onResponse(String pathCache) {
          dismissDialog();
          BaseRequest request = new BaseRequest();
          HttpRequestResponse response = request.parseResponse(pathCache);
          if (response.result && response.data != null) {
            // The detail is replaced as a whole object. Actions that change state on the server
            // come back through fetchDetail(false) to rebind it.
            consultationDetail = (ConsultationDetail) request.fromJsonElement(response.data,
                ConsultationDetail.class);
            if (consultationDetail == null) {
              stopRefresh();
            } else {
              bindDetail(consultationDetail);
              // true comes from onCreate, onResume and the no-detail branches. false comes after a
              // cancel and after returning from the refund, summary and pay screens, where only
              // the detail is rebound.
              if (loadRecordsAfterLoadDetail) {
                loadRecords(true, true);
              } else {
                stopRefresh();
              }
            }
          } else {
            stopRefresh();
          }
        }
      });
    }
  }

  /**
   * Every finished detail or record load ends here, which both stops the pull animation and allows
   * the next detail request.
   */
  private void stopRefresh() {
    listView.onRefreshComplete();
    detailRequesting = false;
  }

  /**
   * Each header section is shown or hidden by a predicate on the detail, so a rebind can hide a
   * section shown earlier.
   */
  private void bindDetail(ConsultationDetail consultationDetail) {
    if (consultationDetail != null) {
      if (!TextUtils.isEmpty(consultationDetail.titleHead)) {
        this.showTitle(consultationDetail.titleHead);
      }
      //问题图片
      if (consultationDetail.hasAskImages()) {
        askImagesLayout.setVisibility(View.VISIBLE);
        askImagesGrid.setImages(consultationDetail.images, this);
      } else {
        askImagesLayout.setVisibility(View.GONE);
      }
      askContent.setText(consultationDetail.getAskContentString());
      askTime.setText(consultationDetail.getAskTimeString());
      if (consultationDetail.showPatientInfo()) {
        patientInfoLayout.setVisibility(View.VISIBLE);
      } else {
        patientInfoLayout.setVisibility(View.GONE);
      }
      if (consultationDetail.showSummaryContent()) {
        summaryLayout.setVisibility(View.VISIBLE);
        summaryText.setText(consultationDetail.summary);
      } else {
        summaryLayout.setVisibility(View.GONE);
      }

      // bindButtonInfo runs last because it calls showTextInput and updateLeftAnswerTimes, which
      // read the consultationDetail field rather than this parameter.
      this.bindDoctorInfo(consultationDetail.doctorInfo);
      this.bindPatientInfo(consultationDetail.patientInfo);
      this.bindPayInfo(consultationDetail.payInfo);
      this.bindButtonInfo(consultationDetail.buttonInfo);
    }
  }

  private void bindDoctorInfo(final ConsultationDetail.ConsultationDetailDoctorInfo doctorInfo) {
    if (doctorInfo != null) {
      // The same drawable is used as placeholder and as error image.
      new BaseRequest()
          .loadImageInto(this, doctorInfo.image, doctorImage, R.drawable.ico_yky,
              R.drawable.ico_yky);
      doctorName.setText(doctorInfo.doctorName);
      // The level text is prefixed with "/" so it reads as a suffix to the doctor name.
      doctorLevel.setText("/" + doctorInfo.levelCn);
      doctorHospital.setText(doctorInfo.hospitalName);
      doctorSection.setText(doctorInfo.sectionName);
    }
  }

  private void bindPatientInfo(ConsultationDetail.ConsultationDetailPatientInfo patientInfo) {
    if (patientInfo != null) {
      patientName.setText(patientInfo.patientName);
      // The raw value is set first, then replaced: "1" shows 男 and any other non-empty value shows
      // 女. An empty value stays as set.
      patientSex.setText(patientInfo.sex);
      if (!TextUtils.isEmpty(patientInfo.sex)) {
        if ("1".equals(patientInfo.sex)) {
          patientSex.setText("男");
        } else {
          patientSex.setText("女");
        }
      }
      patientAge.setText(patientInfo.age);
      patientMsg.setText(patientInfo.getDiseaseDesc());
    }
  }

  private void bindPayInfo(ConsultationDetail.ConsultationDetailPayInfo payInfo) {
    if (payInfo != null) {
      // The pay bar and its remaining-time text are shown or hidden together.
      if (payInfo.needPay()) {
        payLayout.setVisibility(View.VISIBLE);
        leftTimeText.setVisibility(View.VISIBLE);
      } else {
        payLayout.setVisibility(View.GONE);
        leftTimeText.setVisibility(View.GONE);
      }
      // The amount is set even when the pay bar is hidden.
      totalMoneyText.setText(payInfo.orderAmount);
    }
  }

  private void bindButtonInfo(final ConsultationDetail.ConsultationDetailButtonInfo buttonInfo) {
    if (buttonInfo != null) {
      // The finish button is the summary entry, and it goes to the same screen as the summary
      // layout.
      if (CommonUtil.isFlagSet(buttonInfo.summarizeButton)) {
        finishButton.setVisibility(View.VISIBLE);
      } else {
        finishButton.setVisibility(View.GONE);
      }

      bindFeedback(buttonInfo);//退款信息

      if (buttonInfo.showPopupMsg()) {
        popupMsgLayout.setVisibility(View.VISIBLE);
      } else {
        popupMsgLayout.setVisibility(View.GONE);
      }

      // bindStatus clears and rebuilds the status line, so the notice that updateLeftAnswerTimes
      // appends later is not kept across binds.
      bindStatus(buttonInfo);
      //待支付文字阐述
      leftTimeText.setText(buttonInfo.payLeftTimeAttention);
      //取消按钮
      cancelButton.setText(buttonInfo.cancelOrderMsg);

      // Each bind puts the input back into text mode, which also re-decides whether the voice
      // toggle appears.
      showTextInput();
      updateLeftAnswerTimes(buttonInfo.getLeftAnswerTimesInt());
    }
  }

  private void bindFeedback(
      final ConsultationDetail.ConsultationDetailButtonInfo buttonInfo) {
    // The text is cleared first because everything below uses append. A rebind after
    // fetchDetail(false) would otherwise repeat the labels.
    if (buttonInfo != null) {
      //退款信息
      feedbackText.setText("");

      if (buttonInfo.showFeedbackView()) {
        feedbackLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(buttonInfo.applyServiceMsg)) {
          feedbackText.append(buttonInfo.applyServiceMsg);
        }
        int color = this.getResources().getColor(R.color.global_green);
        // The apply-service label is a clickable span that opens the service menu built from the
        // same buttonInfo.
        if (buttonInfo.showApplyServiceButton()) {
          feedbackText.append(" ");
          String serviceLabel = buttonInfo.applyServiceButtonName;
          final CharSequence serviceLabelSpan =
              SpanUtils.createClickableSpan(serviceLabel, color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  showServiceMenu(buttonInfo);
                }
              });
          feedbackText.append(serviceLabelSpan);
        }

        String refundLabel = buttonInfo.viewServiceButtonName;
        if (buttonInfo.showViewServiceButton()) {
          // The " |" separator goes in only when both labels are shown. The text then reads
          // message, space, apply label, " |", space, view label.
          if (buttonInfo.showApplyServiceButton()) {
            feedbackText.append(" |");
          }
          feedbackText.append(" ");
          final CharSequence refundLabelSpan =
              SpanUtils.createClickableSpan(refundLabel, color, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  showRefundPopup(buttonInfo.applyRefundFailReason);
                }
              });
          feedbackText.append(refundLabelSpan);
        }
        // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight stops
        // the whole text from flashing when tapped.
        feedbackText.setHighlightColor(Color.TRANSPARENT);
        feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
      } else {
        feedbackLayout.setVisibility(View.GONE);
      }
    }
  }

  private void bindStatus(
      final ConsultationDetail.ConsultationDetailButtonInfo buttonInfo) {
    // The status line is cleared and hidden each time, and is shown again only when showStatusMsg
    // allows it.
    statusText.setText("");
    statusText.setVisibility(View.GONE);
    if (buttonInfo.showStatusMsg()) {
      statusText.setVisibility(View.VISIBLE);
      statusText.append(buttonInfo.attentionMsg);

      String refundLabel = buttonInfo.viewRefundButtonName;
      // The refund link is added only when it has a label. A tap opens the web page only when
      // refundUrl is non-empty.
      if (!TextUtils.isEmpty(refundLabel)) {
        int color2 = this.getResources().getColor(R.color.default_green);
        CharSequence refundLabelSpan2 =
            SpanUtils.createStyledClickableSpan(refundLabel, color2, true,
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    if (!TextUtils.isEmpty(consultationDetail.refundUrl)) {
                      WebViewActivity
                          .start(ConsultationDetailActivity.this, "退款详情",
                              consultationDetail.refundUrl);
                    }
                  }
                });
        statusText.append(refundLabelSpan2);
      }

      statusText.setHighlightColor(Color.TRANSPARENT);
      statusText.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  private void showServiceMenu(
      ConsultationDetail.ConsultationDetailButtonInfo buttonInfo) {
    if (buttonInfo != null) {
      DialogManager helper = new DialogManager();
      List<String> itemList = new ArrayList<>();
      // One menu item is added for each flag that is set, in a fixed order.
      if (CommonUtil.isFlagSet(buttonInfo.contactPlatformButton)) {
        itemList.add("联系平台");
      }
      if (CommonUtil.isFlagSet(buttonInfo.remindDoctorButton)) {
        itemList.add("催医生回复");
      }
      if (CommonUtil.isFlagSet(buttonInfo.applyRefundButton)) {
        itemList.add("申请退款");
      }
      // With no flags set, no dialog opens. "取消" is appended last.
      if (!itemList.isEmpty()) {
        itemList.add("取消");
        final String[] list = itemList.toArray(new String[itemList.size()]);
        helper.showListDialog(this, list, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The choice is passed on by its label text, so these strings must match the cases in
            // onServiceMenuSelected. "取消" has no case and only closes the dialog.
            onServiceMenuSelected(list[which]);
            dialog.dismiss();
          }

        });

      }
    }
  }

  private void onServiceMenuSelected(String key) {
    switch (key) {
      case "联系平台":
        startActivity(new Intent(this, ServiceOnlineActivity.class));
        break;
      case "催医生回复":
        // Uses the bizId and bizType of the loaded detail.
        remindDoctor(consultationDetail.bizId, consultationDetail.bizType);
        break;
      case "申请退款":
        // The refund screen needs payInfo and buttonInfo. Each extra goes through nullToEmpty, so
        // the refund screen receives strings rather than nulls.
        if (consultationDetail != null && consultationDetail.payInfo != null
            && consultationDetail.buttonInfo != null) {
          Intent intent = new Intent(this, RefundActivity.class);
          intent.putExtra("bizId", CommonUtil.nullToEmpty(consultationDetail.bizId));
          intent.putExtra("bizType", CommonUtil.nullToEmpty(consultationDetail.bizType));
          intent.putExtra("message", CommonUtil.nullToEmpty(consultationDetail.buttonInfo.refundPageNotice));
          intent.putExtra("explain", CommonUtil.nullToEmpty(consultationDetail.buttonInfo.refundPageYuanluNotice));
          intent.putExtra("balance", CommonUtil.nullToEmpty(consultationDetail.payInfo.freeMoney));
          intent.putExtra("realAmount", CommonUtil.nullToEmpty(consultationDetail.payInfo.realAmount));
          intent.putExtra("channel", CommonUtil.nullToEmpty(consultationDetail.payInfo.payChannelName));
          // Request code 1000 is handled in onActivityResult with fetchDetail(false), which
          // rebinds the refund state.
          startActivityForResult(intent, 1000);
        }
        break;
    }
  }

  private void showHourPopup(String leftHour) {
    LayoutInflater inflater = LayoutInflater.from(this);
    // 引入窗口配置文件
    View view = inflater.inflate(R.layout.popupwindow_consultation_detail, null);
    ((TextView) view.findViewById(R.id.tv_left_hour)).setText(leftHour);
    // The final true makes the popup focusable, so together with the background drawable, Back and
    // outside taps close it.
    PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popWindow.setContentView(view);
    popWindow.setOutsideTouchable(true);

    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
    popWindow.setBackgroundDrawable(new BitmapDrawable());
    popWindow.setAnimationStyle(R.style.PopupAnimation);

    // The popup is placed at the on-screen position of the anchor view. popupMsgButton only
    // provides the window to attach to.
    int[] location = new int[2];
    this.popupMsgAnchor.getLocationOnScreen(location);
    //对齐
    View parent = this.popupMsgButton;
    popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
        location[1]);
  }

  private void showRefundPopup(String reason) {
    // Built once and then reused. Later calls only show or hide it.
    if (refundPopup == null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      View view =
          inflater.inflate(R.layout.popupwindow_consultation_refund_detail, null);
      ((TextView) view
          .findViewById(R.id.tv_consultation_detail_apply_refund_fail_reason)).setText(reason);
      refundPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      refundPopup.setContentView(view);
    }
    // A second tap on the label hides the popup again.
    if (refundPopup.isShowing()) {
      refundPopup.dismiss();
    } else {
      refundPopup.showAsDropDown(feedbackLayout);
    }
  }

  private void remindDoctor(String bizId, String bizType) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("bizId", bizId);
    params.put("bizType", bizType);
    // A successful reply only shows a toast, and the screen does not reload.
    String reqUrl = "/api/diagnosis/remindDoc";
    this.requestApi(reqUrl, params, new PathCallback() {
      @Override
      public void onResponse(String pathCache) {
        dismissDialog();
        BaseRequest request = new BaseRequest();
        HttpRequestResponse response = request.parseResponse(pathCache);
        if (response.result) {
          ToastUtil.show2("已发送通知给医生，请您耐心等待");
        }
      }
    });
  }

  private void addRecords(List<ConsultationRecord> updateRecords) {
    if (consultationDetail == null) {
      if (!detailRequesting) {
      }
    } else if (updateRecords != null && updateRecords.size() > 0) {
      Logger.logWarning("list===========" + updateRecords);
      // Cached pages are added through the adapter's addRecords. The transcript mode is then
      // disabled so the list stays where the user pulled.
      adapter2.addRecords(updateRecords);
      //不跳至底部
      ((ListView) listView.getRefreshableView())
          .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }
  }

  private void prependRecords(List<ConsultationRecord> updateRecords) {
    if (consultationDetail != null && updateRecords != null
        && updateRecords.size() > 0) {
      Logger.logWarning("list===========" + updateRecords);
      // Server increments go through the adapter's updateRecords. The always-scroll mode keeps the
      // newest message in view.
      adapter2.updateRecords(updateRecords);
      //跳至底部
      ((ListView) listView.getRefreshableView())
          .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks are dispatched by view id. The adapter's row callbacks come in through the listener
    // methods near the end of the class instead.
    switch (v.getId()) {
      case R.id.iv_consultation_detail_doctor_image:
        if (consultationDetail != null && consultationDetail.doctorInfo != null) {
          openDoctorInfo(consultationDetail.doctorInfo.doctorId);
        }
        break;
      case R.id.btn_consultation_detail_finish:
      // The finish button and the summary area both open the summary screen under request code
      // 1001. Its result reloads the detail.
      case R.id.layout_consultation_detail_summary_content:
        Intent intent =
            new Intent(ConsultationDetailActivity.this, ConsultationSummaryActivity.class);
        intent.putExtra("pictureConsultId", consultationId);
        intent.putExtra("et_content", consultationDetail.summary);
        intent.putExtra("hasSendToPatient", consultationDetail.hasSendToPatient());
        startActivityForResult(intent, 1001);
        break;
      case R.id.ibtn_popup_msg:
        String msg = this.consultationDetail == null ? "" :
            this.consultationDetail.getPopupMsg();
        if (!TextUtils.isEmpty(msg)) {
          showHourPopup(msg);
        }
        break;
      case R.id.btn_topay_bar_cancel:
        confirmCancel();
        break;
      case R.id.btn_topay_bar_topay:
        // Request code 1002 brings the user back through onActivityResult to reload the detail
        // after paying.
        ToPayActivity.start(this, consultationDetail.bizType,
          consultationDetail.payInfo.orderId, 1002);
        break;
      case R.id.tv_netcousult_show_input_voice://显示语音
        // The keyboard is hidden because the text box is hidden in voice mode.
        showVoiceInput();
        hideKeyboard();
        break;
      case R.id.tv_netcousult_show_input_text: //显示文字
        showTextInput();
        break;
      case R.id.tv_netcousult_send: //发送文字
        // The untrimmed text is sent. Clearing the box afterwards makes the watcher swap back to
        // the more button.
        String msg2 = sendEdit.getText().toString();
        if (!TextUtils.isEmpty(msg2)) {
          sendRecord("1", msg2, null, null);
          sendEdit.setText("");
        }
        break;
      case R.id.iv_netcousult_more_button: //更多按钮
        // Opens the area when it is hidden and closes it when it is shown.
        toggleMoreButtons(buttonArea.getVisibility() != View.VISIBLE);
        break;

      case R.id.iv_interrogation_detail_addphoto_bycamera:
        //拍照
        singleMode = true;
        // singleMode asks the photo base class for one photo. The result comes back through
        // onActivityResult as singlePhoto.
        openCamera();
        break;
      case R.id.iv_interrogation_detail_addphoto_select:
        //从相册选择
        singleMode = true;
        openPhotoSelector(true);
        break;

      case R.id.tv_netcousult_voice:
        // Starts dictation. Recognized text goes into the input box instead of being sent.
        startVoiceInput();
        break;

      case R.id.ll_consultation_detail:
        // Opens the first question image.
        previewImage(0);
        break;
      default:
        break;
    }
  }

  private void openDoctorInfo(final String doctorId) {
    if (!TextUtils.isEmpty(doctorId)) {
      Map<String, String> params = new HashMap<>();
      params.put("doctorId", doctorId);
      // The server is asked whether the doctor page may be opened. Otherwise its prompt is shown
      // as a toast.
      String reqUrl = "/api/doctor/getDoctorIsValid";
      this.requestApi(reqUrl, params, new PathCallback() {

        @Override
        public void onResponse(String pathCache) {
          dismissDialogs();
          HttpRequestResponse result =
              new BaseRequest().parseResponse(pathCache);
          if (result.result) {
            IsDoctorValid isDoctorValid =
                (IsDoctorValid) new BaseRequest().fromJsonElement(result.data,
                    IsDoctorValid.class);

            if (isDoctorValid != null) {
              // Only a value of "1" opens the doctor page.
              if (isDoctorValid.isDoctorValid()) {
                Intent docIntent =
                    new Intent(ConsultationDetailActivity.this,
                        DoctorInfoActivity.class);
                docIntent.putExtra("doctorId", doctorId);
                startActivity(docIntent);
              } else {
                Toast.makeText(getApplicationContext(),
                    isDoctorValid.getPrompt(), Toast.LENGTH_SHORT)
                    .show();
              }
            }
          }
        }
      });
    }

  }

  /**
   * 取消
   */
  private void confirmCancel() {
    // Only the "是" button cancels. "否" has no listener and only closes the dialog.
    progressHelper.showConfirmDialog(this, "是否取消会诊？", null,
        "是", "否", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            cancelConsult();
          }
        }, null);
  }

  /**
   * 取消单个会诊
   */
  private void cancelConsult() {
    Map<String, String> params = new HashMap<>();
    params.put("bizType", consultationDetail.bizType);
    params.put("bizId", consultationDetail.bizId);
    String reqUrl = "/api/diagnosis/cancelConsult";
    this.requestApi(reqUrl, params, new PathCallback() {
      @Override
      public void onResponse(String pathCache) {
        dismissDialog();
        BaseRequest request = new BaseRequest();
        HttpRequestResponse response = request.parseResponse(pathCache);
        if (response.result) {
          // After a successful cancel only the detail is reloaded, which rebinds the status, pay
          // bar and buttons.
          fetchDetail(false);
        }
      }
    });
  }

  /**
   * 语音输入
   */
  private void startVoiceInput() {
    VoiceInputHelper voiceInputHelper =
        new VoiceInputHelper(this, new RecognizerDialogListener() {

          @Override
          public void onResult(RecognizerResult recognizerResult, boolean b) {
            // The recognized text is appended at the end of the box, and the watcher then shows
            // the send button. onError leaves the box unchanged.
            String text = JsonResultParser.extractText(recognizerResult
                .getResultString());
            sendEdit.append(text);
          }

          @Override
          public void onError(SpeechError speechError) {
          }
        });
    voiceInputHelper.startRecognition();
  }

  /**
   * 显示语音
   */
  private void showVoiceInput() {
    buttonArea.setVisibility(View.GONE);
    // The voice controls switch over only when the detail is loaded and allows voice. The
    // more-buttons area is hidden in either case.
    if (consultationDetail != null && consultationDetail.showVoiceButton()) {
      // In voice mode the send button gives way to the more button.
      updateSendButton(false);
      sendEdit.setVisibility(View.GONE);
      voiceButton.setVisibility(View.VISIBLE);
      showTextButton.setVisibility(View.VISIBLE);
      showVoiceButton.setVisibility(View.GONE);
    }
  }

  /**
   * 显示更多按钮
   *
   * @param visible 是否显示
   */
  private void toggleMoreButtons(boolean visible) {
    if (visible) {
      // Switching to text mode first is needed because showTextInput hides buttonArea, so the area
      // is made visible only afterwards.
      showTextInput();
      buttonArea.setVisibility(View.VISIBLE);
      // Focus is cleared so that a later tap on the box gains focus again, and its listener then
      // closes the area.
      sendEdit.clearFocus();
      hideKeyboard();
    } else {
      buttonArea.setVisibility(View.GONE);
    }
  }

  /**
   * 显示文本输入框
   */
  private void showTextInput() {
    buttonArea.setVisibility(View.GONE);
    sendEdit.setVisibility(View.VISIBLE);
    voiceButton.setVisibility(View.GONE);
    showTextButton.setVisibility(View.GONE);

    // The voice toggle is offered only when the detail allows voice. It stays hidden until
    // consultationDetail is loaded.
    if (consultationDetail != null && consultationDetail.showVoiceButton()) {
      showVoiceButton.setVisibility(View.VISIBLE);
    } else {
      showVoiceButton.setVisibility(View.GONE);
    }
  }

  /**
   * The send button and the more button are never shown together.
   */
  private void updateSendButton(boolean showSend) {
    if (showSend) {
      sendText.setVisibility(View.VISIBLE);
      moreButton.setVisibility(View.GONE);
    } else {
      sendText.setVisibility(View.GONE);
      moreButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Both codes lead to one photo, which is wrapped in a list for the compress task. The
      // compressed result arrives in onPhotosCompressed.
      case 113:
      case 1006:
        if (resultCode == Activity.RESULT_OK) {//拍照或者选择照片结束
          List<LocalPhotoItem> list = new ArrayList<>();
          list.add(singlePhoto);
          @SuppressWarnings("unchecked")
          UploadWithPhotoBaseActivity.CompressPhotosTask task
              = new UploadWithPhotoBaseActivity.CompressPhotosTask();
          task.execute(list);
        }
        break;
      case 1000:
      case 1001:
      case 1002:
        Logger.logInfo("onActivityResult " + requestCode);
        // Request codes 1000, 1001 and 1002 come from the refund, summary and pay screens started
        // in this class, and each one reloads only the detail.
        fetchDetail(false);
        break;
    }
  }

  @Override
  protected void onPhotosCompressed(List<String> dest) {
    if (dest != null && !dest.isEmpty()) {
      // Only the first compressed path is sent, as an image record of type "2".
      sendRecord("2", null, new File(dest.get(0)), null);
    }
  }

  @Override
  protected void onPhotosChanged() {

  }


  private ConsultationRecord buildRecord(String msgType, String text, File file, String audioLength) {
    ConsultationRecord record = new ConsultationRecord();
    record.setInterrogationId(consultationId);
    record.setMsgType(msgType);
    record.setType("1");
    // The doctor id and icon come from preferences and default to empty strings when missing.
    record.doctorId = AppPrefs.getPrefs().getString("ey_user_doctorid", "");
    record.setUserIcon(AppPrefs.getPrefs().getString("key_user_head_img",
        ""));

    // A random UUID per record is sent with the post as "uuid".
    record.setUuid(UUID.randomUUID().toString());
    // The current time becomes the record's request time. postRecord also uses it as the new
    // paging cursor.
    record.setRequestTime(DateUtil.getCurrentTimestamp());

    record.setRequestTimeFormat(DateUtil.formatDateString(record.getRequestTime(),
        "yyyy-MM-dd HH:mm"));

    // "1" stores the text. "2" stores the image path as content and as a one-item file list. "3"
    // stores the voice path and its duration. Any other type leaves the content empty.
    switch (msgType) {
      case "1":
        record.setRequestContent(text);
        break;
      case "2":
        record.setRequestContent(file.getPath());
        List<String> pics = new ArrayList<>();
        pics.add(file.getPath());
        record.setFilePath(pics);
        break;
      case "3":
        record.setRequestContent(file.getPath());
        record.setAudioDuration(audioLength);
        break;
    }
    return record;
  }

  /**
   * 构造请求参数
   */
  private Map<String, Object> buildParams(ConsultationRecord record) {
    Map<String, Object> params = new HashMap<>();
    // The current increment flag goes with each post. The response is read as the same reversion
    // list that fetchReversionList receives.
    params.put("lastUpdateTime", lastUpdateFlag);
    params.put("bizId", consultationDetail.bizId);
    params.put("bizType", consultationDetail.bizType);

    params.put("msgType", record.getMsgType());
    params.put("uuid", record.getUuid());
    switch (record.getMsgType()) {
      case "1":
        params.put("requestContent", record.getRequestContent());
        break;
      case "2":
        // The file is rebuilt from the stored path, so a resend uploads the same local file again.
        // The map holds Object values so that it can carry File entries.
        params.put("userfile0", new File(record.getRequestContent()));
        break;
      case "3":
        params.put("userfile0", new File(record.getRequestContent()));
        params.put("audioDuration", record.getAudioDuration());
        break;
    }

    return params;
  }

  private void sendRecord(String msgType, String text, File file, String audioLength) {
    // New messages always go in with reload=false, which appends them to the list.
    postRecord(false, buildRecord(msgType, text, file, audioLength));
  }

  /**
   * 发送问题
   *
   * @param reload 是否重新发送
   */
  private void postRecord(final boolean reload, final ConsultationRecord record) {
    if (record != null) {
      // The record is marked sending and cached before the request, so it stays in the cache even
      // if the app goes away before the reply.
      record.setSending(true);
      record.setSendfail(false);
      this.saveRecord(record);
      //数据库数据插入一条记录
      if (reload) {
        // On resend the record is already in the adapter, so only a redraw is needed.
        adapter2.notifyDataSetChanged();
      } else {
        //跳至最底下
        ((ListView) this.listView.getRefreshableView())
            .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A new record is appended at the bottom. The paging cursor moves to its time so the next
        // cache page starts from it.
        adapter2.addRecord(record);
        lastUpdateTime = record.getRequestTime();
      }

      Map<String, Object> params = buildParams(record);
      sendRequest("/api/picture_consult/consultAnswer", params, new PathCallback() {
        @Override
        public void onResponse(String pathCache) {
          dismissDialog();
          BaseRequest request = new BaseRequest();
          HttpRequestResponse response = request.parseResponse(pathCache);
          // A failed response sets sendfail, which lets the adapter offer a resend through
          // onReSendClick.
          record.setSendfail(!response.result);
          record.setSending(false);
          List<ConsultationRecord> list = null;

          if (response.result) {
            GetReversionListResponse response2 =
                (GetReversionListResponse) request.fromJsonElement(response.data,
                    GetReversionListResponse.class);

            if (response2 != null) {
              updateLeftAnswerTimes(response2.getLeftAnswerTimesInt());
              updateFlag(response2.lastUpdateTime);
              list = response2.list;
              if (list != null && !list.isEmpty()) {
                // Server copies are merged into the existing rows and cached, so local
                // placeholders pick up server fields.
                adapter2.updateRecordDetails(list);
                saveRecords(list);
              }
            }
          }

          //发送成功后刷新界面数据状态
          if (list != null && !list.isEmpty()) {
            //判断返回列表中是否已包含该记录
            boolean found = false;
            // If the returned list contains this record by equals, the cached server copy already
            // covers it. Otherwise the local record is saved with its final sending and failed
            // state.
            for (ConsultationRecord r : list) {
              if (record.equals(r)) {
                found = true;
                break;
              }
            }
            if (!found) {
              saveRecord(record);
            }
          } else {
            // On failure or an empty list, the local record is saved with its final state so that
            // the failure survives a reload.
            saveRecord(record);
          }
          ((ListView) listView.getRefreshableView())
              .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
          adapter2.notifyDataSetChanged();
        }
      }, false);
    }
  }

  private void updateLeftAnswerTimes(int left) {
    // When the consultation cannot be answered, the send bar is hidden whatever the count.
    if (consultationDetail.canAnswer()) {
      sendLayout.setVisibility(View.VISIBLE);
      if (!consultationDetail.isIgnoreLeftAnswerTimes()) {
        // The hint shows the remaining count. For example, left=3 puts 3 into the
        // chat_input_hint_left_answer_times format.
        sendEdit.setHint(String.format(Locale.US,
            getString(R.string.chat_input_hint_left_answer_times),
            left));
        // At zero or below, the send bar is hidden and the used-up notice is appended. The
        // contains check keeps repeated calls, from binding and from each increment, from adding
        // it twice. A newline separates it from existing status text.
        if (left < 1) {
          sendLayout.setVisibility(View.GONE);
          if (!statusText.getText().toString()
              .contains("回复机会已用完，如需提问请提交新的图文会诊")) {
            statusText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(statusText.getText())) {
              statusText.append("\n");
            }
            statusText.append("回复机会已用完，如需提问请提交新的图文会诊");
          }
        }
      }
    } else {
      sendLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 更新缓存和标识
   *
   * @param lastupdateTime 最后更新时间
   */
  private void updateFlag(String lastupdateTime) {
    Logger.logDebug("ConsultationDetailActivity", "updateFlag() flag" + lastupdateTime);
    // The memory and cache copies are updated together, which is what lets refreshRecords read the
    // flag back from the cache.
    lastUpdateFlag = lastupdateTime;
    ConsultationCache.saveFlag(consultationId, lastupdateTime, null);
  }

  private void saveRecord(ConsultationRecord record) {
    // Saved without a completion callback, so callers go on without waiting for the cache write.
    ConsultationCache.saveRecord(record, null);
  }

  private void saveRecords(List<ConsultationRecord> updateRecords) {
    ConsultationCache.saveRecords(updateRecords, null);
  }

  private void resendRecord(ConsultationRecord record) {
    postRecord(true, record);
  }

  private void hideKeyboard() {
    //隐藏键盘
    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the input box's window token, which works even when the box itself is hidden.
    imm1.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
  }

  private void openRecord(final ConsultationRecord record, final int position) {
    final String requestContent = record.getRequestContent();
    // A record with empty content does nothing, not even the read-status update.
    if (!TextUtils.isEmpty(requestContent)) {
      // Unread records that have a server id are marked read. The local state and cache change
      // only after the server confirms it.
      if (record.isUnread()&&!TextUtils.isEmpty(record.getId())) {
        Map<String, String> params = new HashMap<>();
        params.put("reversionId", record.getId());
        this.requestApi("/api/picture_consult/updateReadStatus", params, new PathCallback() {
          @Override
          public void onResponse(String pathCache) {
            HttpRequestResponse response = new BaseRequest().parseResponse(pathCache);
            if (response.result) {
              record.setReadStatus("1");
              ConsultationCache.saveRecord(record, null);
              adapter2.notifyDataSetChanged();
            }
          }
        }, false);
      }
      // An http prefix means a server audio file that is downloaded before playing. Any other
      // content is taken as a local path, such as a message recorded here.
      if (requestContent.toLowerCase().startsWith("http")) {
        AudioFileHelper.download(requestContent, new AudioFileHelper.AudioDownloadListener() {
          @Override
          public void onDownloadSuccess(File file) {
            playAudio(file, position);
          }

          @Override
          public void onDownloadFailed(HttpException error, String url) {
            Logger
                .logInfo("下载失败" + error.getExceptionCode() + "--" + error.getMessage() + "--" + url);
          }
        }, true);
      } else {
        playAudio(new File(requestContent), position);
      }
    }
  }

  private void playAudio(File audioFile, final int position) {
    // Does nothing for a missing file or after onDestroy, which also covers downloads that finish
    // late.
    if (audioFile != null && audioFile.exists() && !destroyed) {
      audioPlayer.play(audioFile.getAbsolutePath(), new AudioPlayer.PlaybackListener() {
        @Override
        public void onStart() {
          Logger.logInfo("播放开始");
          AudioFocusHelper.setAudioFocus(ConsultationDetailActivity.this, true);
          // The adapter marks the playing row. The transcript is disabled so the redraw does not
          // jump to the bottom.
          adapter2.setPlayingPosition(position);
          ((ListView) listView.getRefreshableView())
              .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
          adapter2.notifyDataSetChanged();
        }

        @Override
        public void onFinished(boolean success) {
          Logger.logInfo("播放结束");
          // Clears the playing mark whether playback succeeded or not.
          adapter2.clearPlayingPosition();
          ((ListView) listView.getRefreshableView())
              .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
          adapter2.notifyDataSetChanged();
          // Audio focus is given up whenever playback ends.
          AudioFocusHelper.setAudioFocus(ConsultationDetailActivity.this, false);
        }
      });
    }
  }

  private void showCopyMenu(final ChatRecord record) {
    DialogManager helper = new DialogManager();
    helper.showCustomDialog(this, null, null, true, true, "复制文字", null, new
        DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ClipboardManager cm =
                (ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the record's content with an empty clip label.
            cm.setPrimaryClip(ClipData.newPlainText("", record.getRequestContent()));

            ToastUtil.show2("复制成功");

          }
        }, null);
  }

  /**
   * Maps the doctor-validity response. Only a canViewDoctorInfo value of "1" counts as valid.
   */
  private class IsDoctorValid implements NoProguard {
    private String canViewDoctorInfo;
    /**
     * 提示语
     */
    private String prompt;

    public boolean isDoctorValid() {
      return "1".equals(canViewDoctorInfo);
    }

    public String getCanViewDoctorInfo() {
      return canViewDoctorInfo;
    }

    public void setCanViewDoctorInfo(String canViewDoctorInfo) {
      this.canViewDoctorInfo = canViewDoctorInfo;
    }

    public String getPrompt() {
      return prompt;
    }

    public void setPrompt(String prompt) {
      this.prompt = prompt;
    }

  }

  /**
   * Shared by fetchReversionList and postRecord, which both read the new flag, the records and the
   * remaining answer count from it.
   */
  private class GetReversionListResponse implements NoProguard {
    /**
     * 会话记录
     */
    public List<ConsultationRecord> list;

    /**
     * 最后更新时间
     */
    public String lastUpdateTime;
    /**
     * 剩余回复次数
     */
    public String leftAnswerTimes;

    public int getLeftAnswerTimesInt() {
      // The count string goes through CommonUtil.parseIntSafe instead of a bare parse.
      return CommonUtil.parseIntSafe(this.leftAnswerTimes);
    }

    /**
     * True only for a positive remaining count.
     */
    public boolean canAnswer() {
      return this.getLeftAnswerTimesInt() > 0;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Retries the detail load when returning to the screen after an earlier failure, unless a
    // request is already pending.
    if (consultationDetail == null && !detailRequesting) {
      fetchDetail(true);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops playback, recording and dialogs so that none of them outlive the visible screen.
    audioPlayer.stop();
    voiceButton.stopRecording();
    progressHelper.dismissAll();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the polling thread and blocks later playAudio calls.
    destroyed = true;

    unregisterImageTextReceiver();
  }

  @Override
  public void onHeadImageClick(ChatRecord chatRecord) {
    if (consultationDetail != null) {
      // The record is cast to ConsultationRecord for its doctorId. The doctor page opens only when
      // that id equals the consultation's doctor.
      String doctorId = ((ConsultationRecord)chatRecord).doctorId;
      if (TextUtils
          .equals(doctorId,
              consultationDetail.getDoctorId())) {
        openDoctorInfo(doctorId);
      }
    }
  }

  @Override
  public void onVoiceClick(ChatRecord chatRecord, int position) {
    // Plays the voice record, marking it read and downloading it first when needed.
    openRecord((ConsultationRecord)chatRecord, position);
  }

  @Override
  public void onVideoTipsClick(ChatRecord chatRecord, int position) {

  }

  @Override
  public void onReSendClick(ChatRecord chatRecord) {
    // Posts the same record again with reload=true, reusing its UUID and file.
    resendRecord((ConsultationRecord)chatRecord);
  }

  @Override
  public void onImageMsgClick(ChatRecord chatRecord) {
    // Only records that are neither sending nor failed and have an http URL open the gallery.
    // Local paths of images not yet uploaded are skipped.
    if (!chatRecord.isSending() && !chatRecord.isSendfail()) {
      final String url = chatRecord.getRequestContent();
      if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
        openGallery(url);
      }
    }
  }

  @Override
  public void onTextMsgLongClick(ChatRecord chatRecord) {
    // A long press offers to copy the message text.
    showCopyMenu(chatRecord);
  }

  private void registerImageTextReceiver() {
    // The receiver instance is reused if one exists, and it is registered on the app's
    // LocalBroadcastManager.
    if (this.imageTextReceiver == null) {
      this.imageTextReceiver = new ImageTextReceiver();
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("action_imagetext");
    LocalBroadcastManager.getInstance(this) .registerReceiver(this.imageTextReceiver,filter);
  }

  private void unregisterImageTextReceiver() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.imageTextReceiver);
  }

  private class ImageTextReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Uses the in-memory flag directly, while a pull-up first reads the flag back from the
      // cache.
      if ("action_imagetext".equals(intent.getAction())) {
        if (!TextUtils.isEmpty(consultationId)) {
          fetchReversionList(lastUpdateFlag);
        }
      }
    }

  }

}
