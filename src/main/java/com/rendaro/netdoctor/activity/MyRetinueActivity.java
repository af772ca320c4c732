/*
 * Shows one follow-up patient's details and message thread, and lets the doctor post replies,
 * either typed or dictated. The patient arrives as a serialized MyRetinue under the "data" extra,
 * and onCreate then starts two requests. The detail request's result lands in onResponse and fills
 * retinueDetail with the note time and the EMR value. The answer-list request fills the chat
 * thread. Sending posts the text and, on success, clears the box and reloads the thread. Voice
 * results come back through onResult and are appended to the input box. The note and EMR rows open
 * their screens only once retinueDetail is set.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.MyRetinue;
import com.rendaro.netdoctor.data.MyRetinueChat;
import com.rendaro.netdoctor.data.RetinueDetail;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.VoiceInputHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的病患沟通
 */
@Deprecated
public class MyRetinueActivity extends BaseActivity implements RecognizerDialogListener {

    private final static String LOG_TAG = MyRetinueActivity.class.getName();

    private TextView sendButton;
    private ImageView voiceButton;
    private EditText sendEditText;

    private ListView answerListView;
    private RetinueChatAdapter chatAdapter;
    /**
     * Activity-side copy of the thread. loadAnswerList replaces its contents and hands it to the
     * adapter, which copies it into its own list.
     */
    private List<MyRetinueChat> chatList = new ArrayList<MyRetinueChat>();

    private MyRetinue retinue;
    /**
     * Null until the detail request succeeds; the note and EMR taps test it before reading the
     * patient id.
     */
    private RetinueDetail retinueDetail;
    private TextView noteTextView;
    private TextView emrTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. answerListView, which only initViews assigns,
        // is used below once super.onCreate has returned.
        setContentView(R.layout.activity_myretinue);
        super.onCreate(savedInstanceState);

        retinue = (MyRetinue) getIntent().getSerializableExtra("data");
        // Without a patient the screen closes, and neither request is started, since both need ids
        // from it.
        if (retinue != null) {
            showTitle(retinue.getName() + " " + retinue.getSexCn() + " " + retinue.getAgeCn());
            loadRetinueDetail();
            loadAnswerList();
        } else {
            finish();
        }

        // The adapter is created after both requests have been started; the answer-list callback
        // reads chatAdapter when its response arrives.
        chatAdapter = new RetinueChatAdapter(this);
        answerListView.setAdapter(chatAdapter);
    }

    @Override
    protected void initViews() {
        enableBackButton();

        findViewById(R.id.ll_myretinue_note).setOnClickListener(this);
        findViewById(R.id.ll_myretinue_emr).setOnClickListener(this);

        sendEditText = (EditText) findViewById(R.id.et_netcousult_sendtext);
        answerListView = (ListView) findViewById(R.id.lv_netcousult_details_lsit);
        sendButton = (TextView) findViewById(R.id.tv_netcousult_sendbutton);
        voiceButton = (ImageView) findViewById(R.id.ib_netcousult_voice);

        noteTextView = (TextView) findViewById(R.id.tv_myretinue_note);
        emrTextView = (TextView) findViewById(R.id.tv_myretinue_emr);

        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_myretinue_note: {
                // retinueDetail is assigned only after the detail request succeeds, so taps
                // before that response has arrived are ignored.
                if (retinueDetail == null) {
                    break;
                }
                Intent intent = new Intent(this, HealthLogActivity.class);
                intent.putExtra("patientId", retinueDetail.getPatientId());
                // Name and age come from the list item passed in the intent, while the patient id
                // comes from the detail response.
                intent.putExtra("patientName", retinue.getName());
                intent.putExtra("patientAge", retinue.getAge());
                startActivity(intent);
            }
            break;

            case R.id.ll_myretinue_emr: {
                if (retinueDetail == null) {
                    break;
                }
                Intent intent = new Intent(this, RetinueEMRActivity.class);
                intent.putExtra("patientId", retinueDetail.getPatientId());
                startActivity(intent);
            }
            break;

            case R.id.ib_netcousult_voice:
                // A new helper is built on each tap, with this activity passed as both arguments.
                // The activity implements RecognizerDialogListener, so recognition results reach
                // onResult and errors reach onError below.
                VoiceInputHelper vih = new VoiceInputHelper(this, this);
                vih.startRecognition();
                break;
            case R.id.tv_netcousult_sendbutton: {
                // Empty input is ignored. The box is cleared only when the server accepts the
                // reply, so after a failure the typed text stays for another try.
                String content = sendEditText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    sendAnswer(content);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取随访详细信息
     */
    private void loadRetinueDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("recId", retinue.getRecId());
        // Passing this as the callback routes the detail response to this class's onResponse, which
        // fills retinueDetail.
        requestApi("/api/doctor_retinue/retinueDetail", params, this, false);
    }

    private void loadAnswerList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", retinue.getPatientId());
        // The thread is requested by patient id, while the detail request uses the record id.
        requestApi("/api/doctor_retinue/getRetinueAnswerList", params, new PathCallback() {
            @Override
            public void onResponse(String path) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(path);
                // Only a successful response whose data object has a "list" entry changes the
                // thread.
                if (response.result && response.data != null) {
                    JsonObject responseDataParent = response.data.getAsJsonObject();
                    if (responseDataParent != null && responseDataParent.get("list") != null) {
                        Gson gson = new Gson();
                        List<MyRetinueChat> data = gson.fromJson(response.data.getAsJsonObject().get("list"), new TypeToken<List<MyRetinueChat>>() {
                        }.getType());
                        // An empty or missing list leaves the chats already on screen in place.
                        if (data != null && !data.isEmpty()) {
                            Logger.logDebug(LOG_TAG, data.size() + "");
                            // chatList is cleared and refilled rather than appended to, so each
                            // load shows the server's current list in full.
                            chatList.clear();
                            chatList.addAll(data);
                            chatAdapter.updateChats(chatList);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void sendAnswer(String sendContent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", retinue.getPatientId());
        params.put("answerContent", sendContent);
        requestApi("/api/doctor_retinue/answerRetinue", params, new PathCallback() {
            @Override
            public void onResponse(String path) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(path);
                // On failure nothing changes: the keyboard stays up and the typed text remains.
                if (response.result) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);

                    sendEditText.setText("");
                    // The sent reply is not added locally; it appears only once the reloaded list
                    // contains it.
                    loadAnswerList();
                }
            }
        });
    }

    @Override
    public void onResponse(String jsonStr) {

        // The checks below read requestSucceeded and responseData after super.onResponse has
        // handled jsonStr.
        super.onResponse(jsonStr);

        if (requestSucceeded && responseData != null) {
            Gson gson = new Gson();
            retinueDetail = gson.fromJson(responseData, RetinueDetail.class);

            noteTextView.setText(retinueDetail.getNoteUpdateTime());
            emrTextView.setText(retinueDetail.getEMRNum());
        }

    }

    /**
     * Recognition errors are dropped and the input box is left as it is.
     */
    @Override
    public void onError(SpeechError speechError) {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        String text = JsonResultParser.extractText(recognizerResult.getResultString());

        // Recognized text is appended to the end of whatever is already typed, with no separator.
        // For example, "hello" plus a result of "world" gives "helloworld".
        StringBuffer resultBuffer = new StringBuffer(sendEditText.getText());
        resultBuffer.append(text);
        sendEditText.setText(resultBuffer.toString());
    }

    /**
     * Keeps its own copy of the thread, so later edits to chatList reach the rows only through
     * updateChats.
     */
    private class RetinueChatAdapter extends BaseAdapter {

        private List<MyRetinueChat> chats = new ArrayList<MyRetinueChat>();
        private Context context;

        public RetinueChatAdapter(Context context) {
            this.context = context;
        }

        public void updateChats(List<MyRetinueChat> data) {
            // A null or empty list is ignored and the current rows are kept.
            if (data != null && data.size() > 0) {
                this.chats.clear();
                this.chats.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return chats.size();
        }

        @Override
        public Object getItem(int position) {
            return chats.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids follow list order rather than the chat
            // entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatViewHolder holder;
            // Rows are recycled. A row is inflated and its two text views are cached in a holder
            // only when no old view is offered for reuse.
            if (convertView == null) {
                holder = new ChatViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.item_myretinue_chat, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_myretinue_details_date);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_myretinue_details_content);

                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            MyRetinueChat chat = chats.get(position);
            if (chat != null) {
                // addTime is formatted through CommonUtil.formatTimestamp with null as its second
                // argument.
                String date = CommonUtil.formatTimestamp(chat.getAddTime(), null);
                holder.dateView.setText(date);
                holder.contentView.setText(chat.getContent());
            }
            return convertView;
        }

        class ChatViewHolder {

            TextView dateView;
            TextView contentView;
        }

    }
}
