/*
 * Shows SettingTeamDateItem entries as text cells whose background marks selection: blue when
 * selected and grey otherwise. ItemViewHolder looks up the text view once per inflated row and
 * binds each item to it.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.SettingTeamDateItem;

import java.util.List;

public class SettingTeamDateAdapter extends BaseAdapter {

    private Context context;
    private List<SettingTeamDateItem> items;

    public SettingTeamDateAdapter(Context context, List<SettingTeamDateItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // View.inflate with a null root does not apply the layout_ attributes on the row's
            // root element.
            convertView = View.inflate(context, R.layout.item_setting_team_date, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }
        holder.bind(items.get(position));
        return convertView;
    }

    public class ItemViewHolder {
        public final TextView textView;
        public final View root;

        /**
         * Finds the text view once at construction, and root keeps the inflated row it came from.
         */
        public ItemViewHolder(View root) {
            this.textView = (TextView)root.findViewById(R.id.tv_item_setting_team_date);
            this.root = root;
        }

        /**
         * The background is set in both branches so a recycled cell never keeps the selection
         * color of its previous item.
         */
        public void bind(SettingTeamDateItem item) {
            this.textView.setText(item.getText());
            if (item.isSelected()) {
                this.textView.setBackgroundResource(R.color.blue);
            } else {
                this.textView.setBackgroundResource(R.color.grey);
            }
        }
    }
}
