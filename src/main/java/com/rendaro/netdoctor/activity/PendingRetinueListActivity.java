/*
 * Lists follow-up patients awaiting review, page by page in a pull-to-refresh list, and lets the
 * doctor accept or reject each one. loadRetinues sends the page request and tags it with loadSeq,
 * so only the newest reply reaches onResponse. onResponse appends the page to retinues, a list
 * shared with the inner adapter. A row's OK button accepts with applyStatus "1", and a long press
 * opens showRejectDialog, whose confirm sends "2". Both go through auditRetinue, which reloads
 * from page one after a successful reply.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.PendingRetinue;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.view.ExpandedGridView_H;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRetinueListActivity extends BaseActivity {

    /**
     * The log tag is taken from the full class name.
     */
    private static final String TAG = PendingRetinueListActivity.class.getName();

    private PullToRefreshListView listView;
    private PendingRetinueAdapter adapter;
    /**
     * Created at field initialization and never replaced. The adapter holds this same instance, so
     * clear and addAll here change what it shows.
     */
    private List<PendingRetinue> retinues = new ArrayList<>();

    private TextView noDataView;
    /**
     * Counts the non-empty pages loaded since the last refresh; the next request asks for pageNo +
     * 1.
     */
    private int pageNo;
    private Dialog dialog;
    /**
     * Counts list requests; only the response to the latest one is applied.
     */
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pendingretinue_list);
        super.onCreate(savedInstanceState);

        // Must run after the view setup, because a refresh calls adapter.setRetinues and
        // onResponse touches listView.
        loadRetinues(true);
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText("待审核随诊患者");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataView = (TextView) findViewById(R.id.tv_listview_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_pendingretinue_list);
        // BOTH lets pull-down reload from page one and pull-up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRetinues(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRetinues(false);
            }
        });

        adapter = new PendingRetinueAdapter(this, retinues);
        ListView mListView = listView.getRefreshableView();
        registerForContextMenu(mListView);
        mListView.setAdapter(adapter);
    }

    /**
     * With refresh, empties retinues, resets pageNo and redraws before sending. Otherwise the
     * loaded rows stay and the next page is requested. Example: after three non-empty pages pageNo
     * is 3, so a pull-up asks for page 4 with pageSize 20.
     */
    private void loadRetinues(boolean refresh) {
        if (refresh) {
            pageNo = 0;
            retinues.clear();
            adapter.setRetinues(retinues);
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(pageNo + 1));
        params.put("pageSize", String.valueOf(20));

        // seq is fixed at send time, and a reply whose seq no longer equals loadSeq is dropped.
        // Example: a pull-down sends seq 1 and a pull-up sends seq 2 before reply 1 returns. Both
        // ask for page 1, and only reply 2 is appended, so the page is not added twice. A dropped
        // reply also skips onRefreshComplete, which the newest reply then calls.
        final int seq = ++loadSeq;
        requestApi("/api/doctor_retinue/pendingRetinue", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                if (seq != loadSeq) {
                    return;
                }
                // Forwards to the activity's own handler, so the parsing and empty-view logic run
                // only for the newest reply.
                PendingRetinueListActivity.this.onResponse(result);
            }
        });
    }

    @Override
    public void onResponse(String result) {
        // requestSucceeded and responseData are inherited fields, read only after super.onResponse
        // has handled the reply.
        super.onResponse(result);
        // Stops the pull indicator before any early return, so a failure does not leave it
        // spinning.
        listView.onRefreshComplete();
        if (!requestSucceeded) {
            // 请求失败
            return;
        }
        if (responseData == null) {
            // 数据为null
            return;
        }
        Gson gson = new Gson();
        // The data itself is read as the JSON array of PendingRetinue, with no wrapping "list"
        // field.
        List<PendingRetinue> dtos = gson.fromJson(responseData,
                new TypeToken<List<PendingRetinue>>() {
                }.getType());
        // An empty page leaves pageNo alone, so the next pull-up retries the same page.
        if (dtos == null || dtos.isEmpty()) {
            // 这次没有数据
        } else {
            pageNo++;
            retinues.addAll(dtos);
            adapter.setRetinues(retinues);
            adapter.notifyDataSetChanged();
        }
        // The no-data view follows the whole accumulated list, not only this page.
        if (retinues.isEmpty()) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the record id and the status. On a successful reply the list is rebuilt from page one,
     * and on an unsuccessful reply nothing on screen changes.
     */
    private void auditRetinue(String recId, String applyStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("recId", recId);
        params.put("applyStatus", applyStatus);
        requestApi("/api/doctor_retinue/auditRetinue", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                Logger.logDebug(TAG, "审核随诊 " + result);
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(result);
                if (!response.result) {
                    return;
                }
                loadRetinues(true);
            }
        });
    }

    /**
     * The dialog is stored in the dialog field. Confirm dismisses it and sends status "2" for this
     * record; cancel only dismisses.
     */
    private void showRejectDialog(final PendingRetinue retinue) {
        dialog = new AlertDialog.Builder(this).setTitle("拒绝该患者?")
                // 设置一个NegativeButton
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                // 设置一个PositiveButton
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        auditRetinue(retinue.getRecId(), "2");
                    }
                }).create();
        dialog.show();
    }

    /**
     * Declared as an inner class so row callbacks can reach showRejectDialog and auditRetinue and
     * can pass the activity to the image grid.
     */
    class PendingRetinueAdapter extends BaseAdapter {
        private final String TAG = PendingRetinueAdapter.class.getName();
        private Context context;
        private List<PendingRetinue> retinues;

        public PendingRetinueAdapter(Context context, List<PendingRetinue> retinues) {
            this.context = context;
            this.retinues = retinues;
        }

        /**
         * Swaps only the list reference, so callers must call notifyDataSetChanged afterwards, as
         * the activity does.
         */
        public void setRetinues(List<PendingRetinue> retinues) {
            this.retinues = retinues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Rows are recycled. A new row is inflated and its child views cached in a ViewHolder
            // stored as the tag, while a reused row takes its holder from the tag.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_pendingretinue_list, null);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_item_pendingretinue_list_name);
                viewHolder.sexView = (TextView) convertView
                        .findViewById(R.id.tv_item_pendingretinue_list_sex);
                viewHolder.ageView = (TextView) convertView
                        .findViewById(R.id.tv_item_pendingretinue_list_age);
                viewHolder.dateView = (TextView) convertView
                        .findViewById(R.id.tv_item_pendingretinue_list_date);
                viewHolder.okButton = (Button) convertView
                        .findViewById(R.id.btn_item_pendingretinue_list_ok);
                viewHolder.imagesGrid = (ExpandedGridView_H) convertView.findViewById(R.id.egv_h_item_pendingretinue_list_imgs);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every text field, the image grid and both listeners are rebound on each call,
            // because a recycled row still carries the previous item's values and callbacks.
            final PendingRetinue retinue = retinues.get(position);
            viewHolder.nameView.setText(retinue.patientName);
            viewHolder.sexView.setText(retinue.getSex());
            viewHolder.ageView.setText(retinue.getAge());
            viewHolder.dateView.setText(retinue.getVisTime());
            List<String> images = retinue.getImage();
            viewHolder.imagesGrid.setImages(images, PendingRetinueListActivity.this);

            // The long press returns true to consume the event and asks to reject this row's item.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRejectDialog(retinue);
                    return true;
                }
            });

            viewHolder.okButton.setOnClickListener(null);
            viewHolder.okButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            auditRetinue(retinue.getRecId(), "1");
                        }
                    });

            return convertView;
        }

        @Override
        public int getCount() {
            return retinues.size();
        }

        @Override
        public Object getItem(int position) {
            return retinues.get(position);
        }

        /**
         * The row position serves as the id, so ids do not stay with an item across refreshes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the child views found once at inflation, so later binds skip findViewById.
         */
        class ViewHolder {
            TextView nameView;
            TextView sexView;
            TextView ageView;
            TextView dateView;
            Button okButton;
            ExpandedGridView_H imagesGrid;
        }
    }

}
