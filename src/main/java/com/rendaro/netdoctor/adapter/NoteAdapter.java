/*
 * Shows Note records, one row each with the date and the note text. setData copies the given notes
 * into the adapter's own list and refreshes. getView inflates item_log_note only for new rows and
 * keeps its two TextViews in a ViewHolder stored as the view's tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Note;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter {
    private Context context;
    private List<Note> notes = new ArrayList<Note>();

    public NoteAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy of the given list.
     */
    public void setData(List<Note> notes) {
        if (notes != null) {
            this.notes.clear();
            this.notes.addAll(notes);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return notes.size();
    }

    public Object getItem(int i) {
        return notes.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < notes.size()) {
            ViewHolder holder;
            Note note;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_log_note, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.noteView = (TextView) view.findViewById(R.id.tv_note);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            note = notes.get(i);
            // Only the date is shown, formatted as yyyy-MM-dd.
            String time = DateUtil.formatDateString(note.getDate(), "yyyy-MM-dd");
            holder.timeView.setText(time);
            holder.noteView.setText(note.getNote());
        }
        return view;
    }

    class ViewHolder {
        TextView timeView;
        TextView noteView;
    }
}
