/*
 * Shows each FrequentlyAskedQuestion's title as an item_frequently_asked_question row in a list.
 * Views are looked up in the holder's bindViews, which runs once when a row is inflated. Recycled
 * rows reuse the holder stored as their tag, so only the title text changes per bind.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.FrequentlyAskedQuestion;

import java.util.List;

public class FrequentlyAskedQuestionAdapter extends BaseAdapter {
    private List<FrequentlyAskedQuestion> questions;
    private Context context = null;

    public FrequentlyAskedQuestionAdapter(List<FrequentlyAskedQuestion> questions , Context context){
        this.questions = questions;
        this.context = context;
    }
    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder viewHolder;
        if(convertView == null){
            // View.inflate with a null root, which behaves like the inflater call without a
            // parent.
            convertView = View.inflate(context , R.layout.item_frequently_asked_question,null);
            viewHolder = new QuestionViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (QuestionViewHolder)convertView.getTag();
        }
        FrequentlyAskedQuestion question = questions.get(position);
        viewHolder.titleView.setText(question.getTitle());
        return convertView;
    }

    /**
     * bindViews must run before titleView is read; getView does this on the inflation path, before
     * setTag stores the holder.
     */
    private class QuestionViewHolder {
        TextView titleView;
        void bindViews(View containerView) {
            titleView = (TextView) containerView.findViewById(R.id.tv_item_fqa);
        }

    }
}
