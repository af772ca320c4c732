/*
 * Keeps a chat transcript as a list of records sorted by request time and binds each one to a row.
 * Records arrive through addNewRecords (skips ones already present), mergeRecords (replaces
 * matches), addRecord (plain append) and updateRecords (copies fields onto matches). The first
 * three end in notifyDataSetChanged, which this class overrides to sort before the list redraws.
 * getView shows each record in one of three item views, chosen by sender and type, and passes taps
 * to a ChatRecordListener. playingPosition is a list index that getView compares with each row's
 * position.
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
import com.rendaro.netdoctor.data.GroupchatRecord;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.view.ChatRecordItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {
    /**
     * Every record shown, in display order after each sort. getRecord casts entries to
     * GroupchatRecord, so every stored record must be one.
     */
    private List<ChatRecord> records = new ArrayList<ChatRecord>();
    private LayoutInflater inflater;

    /**
     * -1 means no row is playing; stopPlaying restores it.
     */
    private int playingPosition = -1;

    public ChatRecordAdapter(Context context, ChatRecordListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    
    /**
     * Duplicates are found with equals, and the object already stored is kept. Null or empty input
     * returns without a refresh. Example: list [A, B] and input [B, C] gives [A, B, C], and then
     * the list is sorted.
     */
    public void addNewRecords(List<? extends ChatRecord> newRecords){
        if(newRecords==null || newRecords.isEmpty()){
            return;
        }
        for(ChatRecord record:newRecords){
            int index = indexOfRecord(record, this.records);
            if(index==-1){
                this.records.add(record);
            }
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Unlike addNewRecords, a match is replaced at its index with the incoming object. Example:
     * list [A, B] and input [B', C] with B' equal to B gives [A, B', C].
     */
    public void mergeRecords(List<? extends ChatRecord> newRecords){
        if(newRecords==null || newRecords.isEmpty()){
            return;
        }
        for(ChatRecord record:newRecords){
            int index = indexOfRecord(record, this.records);
            if(index==-1){
                this.records.add(record);
            }else{
                this.records.set(index, record);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Copies fields onto the existing objects instead of replacing them and does not call
     * notifyDataSetChanged, so the caller must refresh. Each stored record is compared with each
     * incoming one. newRecords must not be null while records is non-empty, because the inner loop
     * iterates it.
     */
    public void updateRecords(List<? extends ChatRecord> newRecords){
        for(ChatRecord oldRecord : records){
            for(ChatRecord record : newRecords){
                if(oldRecord.equals(record)){
                    oldRecord.setRequestTime(record.getRequestTime());
                    oldRecord.setRequestTimeFormat(record.getRequestTimeFormat());
                    oldRecord.setFilePath(record.getFilePath());
                    oldRecord.setImgfile(record.getImgfile());
                    oldRecord.setUserIcon(record.getUserIcon());

                    // With non-empty new content, the old content is used as a file path. The
                    // content changes only if that file exists, after the file is renamed to the
                    // audio path built from the new content. Otherwise the old content stays.
                    // Empty new content is copied over as is.
                    String newContent=record.getRequestContent();
                    if(!TextUtils.isEmpty(newContent)){
                        // 本地文件存在时按新内容重命名
                        String oldRecordContent=oldRecord.getRequestContent();
                        if(!TextUtils.isEmpty(oldRecordContent)){
                            File file=new File(oldRecordContent);
                            if(file.exists()){
                                File newfile=new File(AudioFileHelper.getAudioFilePath(newContent));
                                file.renameTo(newfile);
                                oldRecord.setRequestContent(newContent);
                            }
                        }
                    }else{
                        oldRecord.setRequestContent(record.getRequestContent());
                    }
                }
            }
        }
    } 
    
    /**
     * Sorts in place by plain string order of the request time, so "9" sorts after "10". Records
     * with a null or empty time come first, and two such records compare equal. Collections.sort
     * is stable, so equal times keep their earlier order.
     */
    private void sortByRequestTime(List<? extends ChatRecord> records){
        if(records==null || records.isEmpty()){
            return;
        }
        Collections.sort(records,new Comparator<ChatRecord>(){
            
            @Override
            public int compare(ChatRecord lhs, ChatRecord rhs) {
                if(lhs==null || TextUtils.isEmpty(lhs.getRequestTime())){
                    return (rhs==null || TextUtils.isEmpty(rhs.getRequestTime())) ? 0 : -1;
                }
                if(rhs==null || TextUtils.isEmpty(rhs.getRequestTime())){
                    return 1;
                }
                return lhs.getRequestTime().compareTo(rhs.getRequestTime()) ;
            }});
    }
    
    /**
     * Linear scan that returns the first index equal to record, or -1 on no match or a null or
     * empty argument.
     */
    private int indexOfRecord(ChatRecord record, List<? extends ChatRecord> list){
        if(record==null || list==null || list.isEmpty()){
            return -1;
        }
        int index=-1;
        for(int i=0;i<list.size();i++){
            if(record.equals(list.get(i))){
                index=i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Every refresh, including calls from outside, re-sorts records first, so a position can refer
     * to a different record after any refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        sortByRequestTime(this.records);
        super.notifyDataSetChanged();
    }
    /**
     * Rows cannot be selected as list items; taps are handled only by the listeners set on the
     * inner views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    public void stopPlaying() {
        this.playingPosition = -1;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    /**
     * Throws ClassCastException if a plain ChatRecord was added.
     */
    public GroupchatRecord getRecord(int position) {
        return (GroupchatRecord) records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a record across a re-sort.
        return position;
    }

    /**
     * Appends without the duplicate check that addNewRecords does.
     */
    public void addRecord(ChatRecord chatRecord) {
        this.records.add(chatRecord);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupchatRecord record = getRecord(position);
        // Binding changes the record itself: any type other than "3" becomes "1".
        if (!TextUtils.equals(record.getType(), "3")) {
            record.setType("1");
        }
        ChatViewHolder holder = null;

        // Inflates and looks up the child views only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netconsult, parent, false);
            holder = new ChatViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // 设置当前语音是否正在播放
        record.setPlaying(this.playingPosition == position);

        // Listeners are rebuilt on every bind and capture this record and position, so a recycled
        // row always reports the record it now shows.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTextLongClick(record);
                }
                return true;
            }
        };

        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(record);
                }
            }
        };
        final View.OnClickListener voiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(record, position);
                }
            }
        };

        final View.OnClickListener resendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResendClick(record);
                }
            }
        };

        // All three are hidden first because a recycled row may still show the side used for its
        // previous record.
        holder.rightView.setVisibility(View.GONE);
        holder.leftView.setVisibility(View.GONE);
        holder.middleView.setVisibility(View.GONE);
        ChatRecordItemView recordView = null;
        // The sender test comes first. A message whose userId equals the doctor id goes right even
        // when its type is "3".
        if (TextUtils.equals(record.getUserId(), CommonUtil.getDoctorId())) {
            recordView = holder.rightView;
        } else if (TextUtils.equals("3", record.getType())) {
            recordView = holder.middleView;
        } else {
            recordView = holder.leftView;
        }
        recordView.setVisibility(View.VISIBLE);
        recordView.setOnVoiceClick(voiceClickListener);
        recordView.setOnReSendClick(resendClickListener);
        recordView.setOnTextMsgLongClick(longClickListener);
        recordView.setOnImageMsgClick(imageClickListener);
        recordView.bindRecord(record);
        return convertView;
    }

    /**
     * Callbacks are skipped when the listener passed to the constructor is null.
     */
    public interface ChatRecordListener {
        void onResendClick(ChatRecord record);

        void onVoiceClick(ChatRecord record, int position);

        void onTextLongClick(ChatRecord record);

        void onImageClick(ChatRecord doctorChatRecord);
    }

    private ChatRecordListener listener;

    /**
     * Caches the three item views of one row so that recycled rows skip the findViewById lookups.
     */
    private class ChatViewHolder {
        ChatRecordItemView rightView;
        ChatRecordItemView leftView;
        ChatRecordItemView middleView;

        public void bindViews(View v) {
            rightView = (ChatRecordItemView) v.findViewById(R.id.chateview_right);
            leftView = (ChatRecordItemView) v.findViewById(R.id.chateview_left);
            middleView = (ChatRecordItemView) v.findViewById(R.id.chatview_middle);
        }
    }
}
