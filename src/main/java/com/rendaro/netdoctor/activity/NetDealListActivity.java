/*
 * Shows a paged list of deals from /api/net_deal/getNetDealList, filtered by one saved clinic card
 * or by none. initViews restores the saved card from AppPrefs, wires the title-bar button that
 * fetches the card list and opens a picker, and triggers the first load. loadNetDeals builds each
 * request, and this activity's own onResponse appends the returned page to netDeals, a list the
 * adapter shares. Pull-down restarts at page one and pull-up asks for the next page. Picking a
 * card writes it back to AppPrefs and reloads from scratch, so clinicCardNum must be set before
 * loadNetDeals runs.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.NetDealAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.ClinicCard;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.NetDeal;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子处方列表
 */
public class NetDealListActivity extends BaseActivity {

    /**
     * Holds the activity itself and is used to build the picker dialog, so the dialog is built on
     * the activity rather than the application context.
     */
    private Context context = this;
    private PullToRefreshListView listView;
    private NetDealAdapter adapter;
    private List<NetDeal> netDeals;

    private Dialog dialog;
    private Button rightButton;

    private String cardName;
    private String cardNum;
    private String clinicCardNum;

    private TextView noDataView;
    /**
     * Counts the non-empty pages loaded since the last refresh. The next request asks for
     * currentPage + 1, and the count only grows when a page comes back with rows.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_netdeal_list);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitle.setText("电子处方");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataView = (TextView) findViewById(R.id.tv_listview_no_data);
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setVisibility(View.VISIBLE);
        // Both saved values must be non-empty for the card to count. If either is missing, the
        // list is unfiltered and clinicCardNum is an empty string, which is sent as-is in every
        // request.
        cardName = AppPrefs.getPrefs().getString("default_clinicCard_name", "");
        cardNum = AppPrefs.getPrefs().getString("default_clinicCard_num", "");
        if (TextUtils.isEmpty(cardName) || TextUtils.isEmpty(cardNum)) {
            rightButton.setText("选择就诊人");
            clinicCardNum = "";
        } else {
            rightButton.setText(cardName);
            clinicCardNum = cardNum;
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> items = new ArrayList<>();
                items.add("全部");

                // Fetches only the first 100 cards in a single page, so any cards beyond that
                // never appear in the picker.
                Map<String, String> params = new HashMap<>();
                params.put("page", "1");
                params.put("pageSize", "100");
                // 就诊人
                requestApi("/api/card/getCardList", params, new PathCallback() {
                    @Override
                    public void onResponse(String result) {

                        // The reply is parsed by hand because this callback replaces the
                        // activity's own onResponse. A failure, missing data or a missing "list"
                        // ends silently with no picker.
                        dismissDialog();
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse response = baseRequest.parseResponse(result);
                        if (!response.result) {
                            return;
                        }
                        if (response.data == null) {
                            return;
                        }
                        JsonObject jsonObj = response.data.getAsJsonObject();
                        if (jsonObj == null || !jsonObj.has("list")) {
                            return;
                        }
                        Gson gson = new Gson();
                        List<ClinicCard> clinicCards = gson.fromJson(jsonObj.get("list"),
                                new TypeToken<List<ClinicCard>>() {
                                }.getType());
                        // An empty card list shows a toast instead of a picker, since the picker
                        // would then hold only "all" and "cancel".
                        if (clinicCards == null || clinicCards.isEmpty()) {
                            Toast.makeText(MyApplication.getAppContext(), "尚未添加就诊人", Toast.LENGTH_SHORT).show();
                        } else {
                            showClinicCardDialog(clinicCards);
                        }
                    }
                });
            }
        });

        netDeals = new ArrayList<>();
        listView = (PullToRefreshListView) findViewById(R.id.lv_netdeal_list);
        // BOTH enables pull-down, which reloads from page one, and pull-up, which fetches the next
        // page, on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNetDeals(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNetDeals(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the pull-to-refresh header row, so position 1 is netDeals[0].
                // Using the position directly would open the wrong deal and run past the end on
                // the last row.
                Logger.logDebug("NetDealListActivity", netDeals.get(position - 1).toString());
                // 跳转到Webview
                NetDeal netDeal = netDeals.get(position - 1);
                Intent intent = new Intent(NetDealListActivity.this, WebViewActivity.class);
                // Only the deal id and a fixed "from" value of 1004 are handed to the web view.
                intent.putExtra("from", 1004);
                intent.putExtra("id", netDeal.getId());
                startActivity(intent);
            }
        });
        // The adapter gets the same list instance that loadNetDeals clears and onResponse fills.
        adapter = new NetDealAdapter(this, netDeals);
        ListView mListView = listView.getRefreshableView();
        registerForContextMenu(mListView);
        mListView.setAdapter(adapter);

        // The first load happens here, after adapter and listView exist, because loadNetDeals and
        // onResponse both use them.
        loadNetDeals(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dismisses the card picker so it does not stay attached to an activity that is leaving
        // the foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * With refresh, clears the list and the page counter and redraws the empty list before
     * sending. Without it, the loaded rows stay and the following page is requested. Example:
     * after two non-empty pages currentPage is 2, so a pull-up requests page 3 with pageSize 20.
     */
    private void loadNetDeals(boolean refresh) {
        if (refresh) {
            currentPage = 0;
            netDeals.clear();
            adapter.setDeals(netDeals);
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(currentPage + 1));
        params.put("pageSize", String.valueOf(20));
        // loginMode is sent as the hospitalId value.
        params.put("hospitalId", MyApplication.loginMode + "");
        params.put("clinicCardNum", clinicCardNum);

        // Passing this routes the reply to the onResponse override below.
        requestApi("/api/net_deal/getNetDealList", params, this);
    }

    @Override
    public void onResponse(String result) {
        // requestSucceeded and responseData are inherited fields, read only after super.onResponse
        // has handled the raw result.
        super.onResponse(result);
        // Called before any early return so the pull indicator stops even on failure or empty
        // data.
        listView.onRefreshComplete();
        Logger.logDebug("NetDealListActivity", "getNetDealList result data : " + result);
        if (!requestSucceeded) {
            // 请求失败
            return;
        }
        if (responseData == null) {
            // 数据为null
            return;
        }
        JsonObject jsonObj = responseData.getAsJsonObject();
        if (jsonObj == null || !jsonObj.has("list")) {
            return;
        }
        Gson gson = new Gson();
        List<NetDeal> deals = gson.fromJson(jsonObj.get("list"),
                new TypeToken<List<NetDeal>>() {
                }.getType());
        // An empty page leaves currentPage unchanged, so the next pull-up asks for the same page
        // again.
        if (deals == null || deals.isEmpty()) {
            // 这次没有数据
        } else {
            Logger.logDebug("NetDealListActivity", "" + deals.size());
            currentPage++;
            netDeals.addAll(deals);
            adapter.setDeals(netDeals);
            adapter.notifyDataSetChanged();
        }

        // Decided from the whole accumulated list, not from this page. An empty later page keeps
        // earlier rows visible, while an empty first page swaps in the no-data view.
        if (netDeals.isEmpty()) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the labels as "all", then one name per card, then "cancel", so which maps to cards at
     * index which - 1. Example with three cards: the array has length 5; which 0 clears the
     * filter, 1 to 3 pick items 0 to 2, and 4 cancels.
     */
    private void showClinicCardDialog(final List<ClinicCard> items) {

        if (items == null) {
            return;
        }

        final String[] itemNames = new String[items.size() + 2];
        itemNames[0] = "全部";
        for (int i = 0; i < items.size(); i++) {
            itemNames[i + 1] = items.get(i).name;
        }
        itemNames[itemNames.length - 1] = "取消";

        dialog = new AlertDialog.Builder(context).setItems(itemNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "all" clears both saved values and the filter, then reloads from page
                // one.
                if (which == 0) {
                    // 全部
                    cardName = "";
                    cardNum = "";
                    AppPrefs.putString("default_clinicCard_name", cardName);
                    AppPrefs.putString("default_clinicCard_num", cardNum);
                    rightButton.setText("选择就诊人");
                    clinicCardNum = "";

                    // 刷新
                    loadNetDeals(true);

                } else if (itemNames.length - 1 == which) {
                    // The field dialog is named through the outer class because the callback
                    // parameter of the same name shadows it.
                    NetDealListActivity.this.dialog.dismiss();
                } else {
                    // Saves the chosen card's name and number to AppPrefs so the next visit starts
                    // with the same filter, then reloads from page one.
                    cardName = items.get(which - 1).name;
                    cardNum = items.get(which - 1).clinicCardNum;
                    AppPrefs.putString("default_clinicCard_name", cardName);
                    AppPrefs.putString("default_clinicCard_num", cardNum);
                    rightButton.setText(cardName);
                    clinicCardNum = cardNum;

                    // 刷新
                    loadNetDeals(true);
                }
            }
        }).create();
        // 设置标题
        dialog.setTitle("选择就诊人");
        dialog.show();
    }

}
