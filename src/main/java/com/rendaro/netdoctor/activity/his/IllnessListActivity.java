/*
 * Lets the user search illnesses by keyword and returns the chosen one to the caller. A search
 * starts from the keyboard action or the search button, hides the keyboard and calls
 * loadIllnesses. That method posts the keyword to the illness-list API through the inherited
 * requestApi and appends the parsed IllnessInfo results to illnessList. The adapter shares that
 * list, so each change to it is followed by notifyDataSetChanged. Tapping a row puts the matching
 * IllnessInfo into the result Intent under "data" with RESULT_OK and finishes; pull-to-refresh
 * paging is wired but stays off while loadMoreEnabled is false.
 */
package com.rendaro.netdoctor.activity.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.IllnessInfo;
import com.rendaro.netdoctor.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IllnessListActivity extends BaseActivity {

    /**
     * Shared by reference with the adapter, so it is cleared or appended to in place and never
     * replaced; a refresh empties it and each non-empty response appends to it.
     */
    private final List<IllnessInfo> illnessList = new ArrayList<>();
    private IllnessListAdapter adapter;
    private PullToRefreshListView listView;
    private TextView noDataView;
    private EditText searchEditText;
    // 开启分页
    private boolean loadMoreEnabled = false;
    /**
     * Number of pages already loaded; a request asks for page + 1, and the count only moves after
     * a non-empty paged response, so with paging off it stays 0.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. setupListAdapter reads listView, which only
        // initViews assigns, so initViews must have run by the time super returns.
        setContentView(R.layout.activity_illness_list);
        super.onCreate(savedInstanceState);
        // setupListAdapter also calls showList, so the list, not the empty-data view, is visible
        // at start.
        setupListAdapter();
        setDialogCancelable(false);
        // The field gets focus and the keyboard opens after a delay, so the screen opens ready for
        // typing.
        searchEditText.requestFocus();
        CommonUtil.showKeyboardDelayed((View) searchEditText);
    }

    @Override
    protected void initViews() {
        enableBackButton();
        showTitle("选择病情");
        searchEditText = (EditText) SpanUtils.findViewById(this, R.id.et_illness_list_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, Done, or an Enter key-down all start a search; returning true consumes
                // the event so the editor takes no further action on it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event.getAction() == KeyEvent.ACTION_DOWN && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 先隐藏键盘
                    searchIllnesses();
                    handled = true;
                }
                return handled;
            }
        });
        ((TextView) SpanUtils.findViewById(this, R.id.btn_illness_list_search)).setOnClickListener(this);
        noDataView = (TextView) findViewById(R.id.tv_list_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_illness_list);
        // With paging off the list accepts no pull gestures; BOTH would let a pull-down restart
        // from page one and a pull-up fetch the next page.
        listView.setMode(loadMoreEnabled ? PullToRefreshBase.Mode.BOTH
                : PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down: resets page and list and shows no progress dialog, since the pull
                // indicator already shows progress.
                loadIllnesses(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up: keeps the existing rows and appends the next page.
                loadIllnesses(false, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is one more than the illnessList index, so position 1 returns
                // illnessList.get(0); the item is cast to Serializable so it can go into the
                // Intent.
                intent.putExtra("data", (Serializable) illnessList.get(position - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Builds the adapter over the shared illnessList and sets it on the inner ListView from
     * getRefreshableView, which is the view that actually shows the rows.
     */
    private void setupListAdapter() {
        showList();
        adapter = new IllnessListAdapter(this, illnessList);
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Calls super first so any click handling in BaseActivity still runs before the search
        // button is checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_illness_list_search:
                searchIllnesses();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard only when the activity is finishing, so a pause that is not followed
        // by finishing leaves it as it was.
        if (isFinishing()) {
            CommonUtil.hideKeyboard(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same finishing-only rule as onPause.
        if (isFinishing()) {
            CommonUtil.hideKeyboard(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard whether or not the activity is finishing, since it is being destroyed
        // either way.
        CommonUtil.hideKeyboard(this);
    }

    /**
     * Hides the keyboard, then runs a fresh search from page one with the progress dialog shown.
     */
    private void searchIllnesses() {
        CommonUtil.hideKeyboard(this);
        loadIllnesses(true, true);
    }


    /**
     * refresh true starts over at page 0 with an empty list, and showProgress decides whether
     * requestApi shows a dialog. A blank keyword shows a toast, clears the field and sends no
     * request.
     */
    private void loadIllnesses(boolean refresh, boolean showProgress) {
        // The text is trimmed before the empty check, so a query of only spaces counts as empty.
        String searchKeyWords = CommonUtil.nullToEmpty(searchEditText.getText().toString().trim());
        if (TextUtils.isEmpty(searchKeyWords)) {
            Toast.makeText(MyApplication.getAppContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            searchEditText.setText("");
            return;
        }
        if (refresh) {
            page = 0;
            illnessList.clear();
            // Notifies at once so the adapter never draws rows from the cleared list.
            adapter.notifyDataSetChanged();
        }
        // Shows the list again in case an earlier empty result had switched to the no-data view.
        showList();
        Map<String, String> params = new HashMap<>();

        params.put("searchKey", searchKeyWords);
        // page and pageSize are sent only when paging is on; after two loaded pages page is 2, so
        // the request asks for page 3 with 10 rows.
        if (loadMoreEnabled) {
            params.put("page", String.valueOf(page + 1));
            params.put("pageSize", String.valueOf(10));
        }
        requestApi("/api/puyang_hospital/getIllnessList", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                // Dismisses the dialog and ends the pull indicator before parsing, so both stop
                // whatever the response contains.
                dismissDialog();
                listView.onRefreshComplete();
                BaseRequest base = new BaseRequest();
                HttpRequestResponse resp = base.parseResponse(result);
                // On a failed result nothing changes: the rows and the view visibility stay as
                // they were.
                if (resp.result) {
                    List<IllnessInfo> list = (List<IllnessInfo>) BaseRequest.parseListField(resp.data,
                            new TypeToken<List<IllnessInfo>>() {
                            }.getType());
                    if (list != null && !list.isEmpty()) {
                        // page advances only when rows arrived, so after an empty page the next
                        // pull asks for the same page number again.
                        if (loadMoreEnabled) page++;
                        illnessList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    // Checks the whole list, not just this response, so an empty later page leaves
                    // the earlier rows on screen.
                    if (illnessList.isEmpty()) showNoData();
                    else showList();
                }
            }
        }, showProgress);
    }


    private void showNoData() {
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }


    /**
     * Renders IllnessInfo rows from the list it is given; it holds the activity's list itself, so
     * it sees changes once notifyDataSetChanged is called.
     */
    private static class IllnessListAdapter extends BaseAdapter {

        private final Context context;
        private final List<IllnessInfo> illnesses;

        private int highlightColor;


        @Override
        public Object getItem(int position) {
            return getIllnessInfo(position);
        }

        IllnessListAdapter(@NonNull Context context, @NonNull List<IllnessInfo> illnessList) {
            this.context = context;
            this.illnesses = illnessList;
            // The highlight colour is read once here and passed to every bind call.
            this.highlightColor = context.getResources().getColor(R.color.default_red);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_illness_list, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.bindViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows reuse their ViewHolder, so bind sets both text fields on every call
            // and no stale text is left behind.
            viewHolder.bind(illnesses.get(position), highlightColor);
            return convertView;
        }

        @Override
        public int getCount() {
            return illnesses.size();
        }

        public IllnessInfo getIllnessInfo(int position) {
            return illnesses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change when the list is cleared and refilled.
            return position;
        }

        private static class ViewHolder {
            TextView codeView;
            TextView contentView;

            private void bindViews(View convertView) {
                codeView = (TextView) SpanUtils.findViewById(convertView, R.id.tv_item_illness_list_code);
                contentView = (TextView) SpanUtils.findViewById(convertView, R.id.tv_item_illness_list_content);
            }

            private void bind(IllnessInfo illness, @ColorInt int colorInt) {
                codeView.setText(illness.getIllnessCode());
                // With no keyword the content is shown as plain text; otherwise the content,
                // colour and keyword go to SpanUtils.highlightMatches, and the span it returns is
                // shown.
                if (TextUtils.isEmpty(illness.getKeyword()))
                    contentView.setText(illness.getIllnessContent());
                else {
                    SpannableString spannable = SpanUtils.highlightMatches(illness.getIllnessContent(), colorInt, illness.getKeyword());
                    contentView.setText(spannable);
                }
            }
        }
    }

}
