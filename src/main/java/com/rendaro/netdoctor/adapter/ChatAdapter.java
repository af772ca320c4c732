/*
 * Backs a chat list with an in-memory list of ChatRecord objects that is kept in ascending
 * request-time order. addRecords, updateRecords and addRecord change the list and then call the
 * overridden notifyDataSetChanged, which sorts the list before the view refreshes.
 * updateRecordDetails edits matching records in place instead. getView picks one of three bubble
 * views per row from the record's type and marks the record as playing when its row index equals
 * playingPosition. It forwards every tap to the ChatRecordListener given at construction.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.view.ChatRecordItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Re-sorted by request time on every notifyDataSetChanged; duplicates are detected with
     * ChatRecord.equals.
     */
    private List<ChatRecord> records = new ArrayList<ChatRecord>();

    /**
     * May be null; every click handler built in getView checks it before calling.
     */
    private ChatRecordListener listener;

    /**
     * Row index in the sorted list whose record is shown as playing, or -1 for none; because
     * sorting can move records, an insert that sorts earlier shifts which record this index marks.
     */
    private int playingPosition = -1;

    public ChatAdapter(Context context, ChatRecordListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Appends only records not already present by equals, so a record seen before keeps its old
     * object and fields; null or empty input returns without a refresh.
     */
    public void addRecords(List<? extends ChatRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        for (ChatRecord record : records) {
            if (indexOfRecord(record, this.records) == -1) {
                this.records.add(record);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Like addRecords, but a record already present is replaced by the new object at the same
     * index; for example, an incoming copy equal to the record at index 4 overwrites index 4, and
     * then the sort may move it.
     */
    public void updateRecords(List<? extends ChatRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        for (ChatRecord record : records) {
            int index = indexOfRecord(record, this.records);
            if (index == -1) {// 没有该条记录并添加集合中
                this.records.add(record);
            } else {// 替换已有记录
                this.records.set(index, record);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For each stored record equal to a detail, copies the time, file, image and icon fields from
     * the detail. This edits the objects in place and does not call notifyDataSetChanged, so the
     * list is neither re-sorted nor redrawn until a later refresh.
     */
    public void updateRecordDetails(List<? extends ChatRecord> details) {
        for (ChatRecord record : records) {
            for (ChatRecord detail : details) {
                if (record.equals(detail)) {
                    record.setRequestTime(detail.getRequestTime());
                    record.setRequestTimeFormat(detail.getRequestTimeFormat());
                    record.setFilePath(detail.getFilePath());
                    record.setImgfile(detail.getImgfile());
                    record.setUserIcon(detail.getUserIcon());
                    // A non-empty detail content names the audio file anew. The file at the
                    // record's current content path is renamed to the path AudioFileHelper builds
                    // from the new content, and the content is switched only if that old file
                    // existed. The current content must not be null here, because the File
                    // constructor rejects a null path.
                    String tempPath = detail.getRequestContent();
                    if (!TextUtils.isEmpty(tempPath)) {
                        String oldPath = record.getRequestContent();
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            File newFile = new File(
                                    AudioFileHelper.getAudioFilePath(tempPath));
                            oldFile.renameTo(newFile);
                            record.setRequestContent(tempPath);
                        }
                    } else {
                        // Empty or null detail content is copied over unchanged.
                        record.setRequestContent(detail.getRequestContent());
                    }

                }
            }
        }
    }

    // 按照时间进行升序排序
    private void sortRecords(List<ChatRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        Collections.sort(records, new Comparator<ChatRecord>() {
            @Override
            public int compare(ChatRecord left, ChatRecord right) {
                return left.getRequestTime().compareTo(right.getRequestTime());
            }
        });
    }

    /**
     * Linear search by equals; returns -1 for a null record or a null or empty list.
     */
    private int indexOfRecord(ChatRecord record, List<ChatRecord> records) {
        if (record == null || records == null || records.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < records.size(); i++) {
            if (record.equals(records.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorting here means each mutation that refreshes the list reorders it first, so positions
     * passed to getView and to the listener follow the order of the last sort.
     */
    @Override
    public void notifyDataSetChanged() {
        sortRecords(this.records);
        super.notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    public void clearPlayingPosition() {
        this.playingPosition = -1;
    }

    public static interface ChatRecordListener {
        public void onHeadImageClick(ChatRecord record);

        public void onVoiceClick(ChatRecord record, int position);

        public void onReSendClick(ChatRecord chatRecord);

        public void onVideoTipsClick(ChatRecord record, int position);

        public void onImageMsgClick(ChatRecord record);

        public void onTextMsgLongClick(ChatRecord record);
    }

    /**
     * Returning false makes rows themselves not selectable; all interaction goes through the
     * listeners attached to the inner item views.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike addRecords, this skips the duplicate check, so adding a record equal to one already
     * listed shows it twice.
     */
    public void addRecord(ChatRecord record) {
        records.add(record);
        notifyDataSetChanged();
    }

    /**
     * Holds all three bubble views of one inflated row; getView makes exactly one of them visible.
     */
    class ChatViewHolder {
        ChatRecordItemView rightChatView;
        ChatRecordItemView leftChatView;
        ChatRecordItemView middleChatView;

        public void bindViews(View convertView) {
            rightChatView = (ChatRecordItemView) convertView.findViewById(R.id.chateview_right);
            leftChatView = (ChatRecordItemView) convertView.findViewById(R.id.chateview_left);
            middleChatView = (ChatRecordItemView) convertView.findViewById(R.id.chatview_middle);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Copied into final locals so the anonymous listeners below capture this row's record and
        // position.
        final int pos = position;
        final ChatRecord record = this.records.get(position);
        ChatViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netconsult, null);
            holder = new ChatViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        // 设置播放状态
        boolean playing = playingPosition == position;
        // Written onto the record on every bind so the item view can draw the playing state; with
        // playingPosition 3, only the fourth row gets true and every other bound record is reset
        // to false.
        record.setPlaying(playing);
        View.OnClickListener headImgOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadImageClick(record);
                }
            }
        };
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTextMsgLongClick(record);
                }
                return true;
            }
        };
        View.OnClickListener onImageMsgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageMsgClick(record);
                }
            }
        };
        View.OnClickListener playVoiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(record, pos);
                }
            }
        };
        View.OnClickListener playVideoTipsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoTipsClick(record, pos);
                }
            }
        };
        View.OnClickListener reSentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReSendClick(record);
                }
            }
        };

        View target = null;
        // All three are hidden first because a recycled row may still have another bubble visible.
        holder.leftChatView.setVisibility(View.GONE);
        holder.rightChatView.setVisibility(View.GONE);
        holder.middleChatView.setVisibility(View.GONE);
        // Type "1" uses the right bubble, "0" the middle one, and any other value, including null,
        // the left one.
        if ("1".equals(record.getType())) {
            target = holder.rightChatView;
        } else if (TextUtils.equals("0",record.getType())){
            target = holder.middleChatView;
        } else {
            target = holder.leftChatView;
        }

        target.setVisibility(View.VISIBLE);
        ChatRecordItemView itemView = (ChatRecordItemView) target;
        // Listeners are rebuilt and reattached on every bind so a recycled view never fires for
        // the record it showed before.
        itemView.setOnHeadImageClick(headImgOnClickListener);
        itemView.setOnVoiceClick(playVoiceClickListener);
        itemView.setOnVideoTipsClick(playVideoTipsClickListener);
        itemView.setOnReSendClick(reSentClickListener);
        itemView.setOnTextMsgLongClick(onLongClickListener);
        itemView.setOnImageMsgClick(onImageMsgClickListener);
        itemView.bindRecord(record);
        return convertView;
    }
}
