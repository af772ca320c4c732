/*
 * Lists frequently asked questions in a pull-to-refresh list, 20 per page, and opens a tapped
 * question's URL in WebViewActivity. initViews runs inside super.onCreate and binds the views and
 * the pull listeners, then setupQuestionList creates mList and the adapter and asks for page 1. A
 * pull-down starts again from page 1, and a pull-up asks for the next page. Each reply is appended
 * to mList, and the empty-data view is switched on or off to match.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.FrequentlyAskedQuestionAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.FrequentlyAskedQuestion;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题Activity
 */
public class CommonQuestionActivity extends BaseActivity {
    private PullToRefreshListView questionList;
    private List<FrequentlyAskedQuestion> mList;
    private FrequentlyAskedQuestionAdapter adapter;
    private TextView noDataView;
    /**
     * The last page number requested; it is 0 before the first request and after a refresh.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setupQuestionList runs after it, because it needs
        // questionList from initViews.
        setContentView(R.layout.activity_common_question);
        super.onCreate(savedInstanceState);
        setupQuestionList();
    }

    private void setupQuestionList() {
        mList = new ArrayList<>();
        Logger.logWarning("mList==="+mList+mList.size());
        // The adapter keeps mList, so later addAll calls show up through notifyDataSetChanged.
        adapter = new FrequentlyAskedQuestionAdapter(mList,this);
        loadQuestions(true);
        questionList.setAdapter(adapter);
    }

    /**
     * 获取常见问题列表数据
     * @param refresh true表示刷新   false表示加载更多
     */
    private void loadQuestions (boolean refresh) {
        if(refresh) {
            // Reset to 0 so that the ++page below requests page 1.
            page = 0;
            mList.clear();
            if(null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
        Map<String,String> map = new HashMap<>();
        // The requested number is kept in a final local so the callback can compare it against
        // page: from page 2, this request asks for 3.
        final int requestedPage = ++page;
        map.put("page", String.valueOf(requestedPage));
        map.put("pageSize",String.valueOf(20));
        requestApi("/api/index_app/getFaqList", map, new PathCallback() {
            @Override
            public void onResponse(String response) {
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                // The refresh indicator and the dialog are cleared before the result is checked,
                // so they stop on failures as well.
                questionList.onRefreshComplete();
                dismissDialog();
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    Gson gson = new Gson();
                    List<FrequentlyAskedQuestion> questions = gson.fromJson(httpRequestResponse.data,
                            new TypeToken<List<FrequentlyAskedQuestion>>() {}.getType());
                    if (null != questions && !questions.isEmpty()) {
                        mList.addAll(questions);
                        adapter.notifyDataSetChanged();
                    }

                    // The check runs against the whole mList, so an empty later page does not hide
                    // questions that are already loaded.
                    if(mList.isEmpty()) {
                        questionList.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        questionList.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                } else if (page == requestedPage) {
                    page--;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        showTitle("常见问题");
        setBackButtonVisible(true);
        noDataView = (TextView)findViewById(R.id.tv_listview_no_data);
        questionList = (PullToRefreshListView) findViewById(R.id.lv_fqa_questionlist);
        // BOTH turns on pull-down (refresh) and pull-up (next page).
        questionList.setMode(PullToRefreshBase.Mode.BOTH);
        questionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions(false);
            }
        });
        ListView listView = questionList.getRefreshableView();
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through parent.getItemAtPosition rather than an index into
                // mList, so the list itself maps the position, and the null check skips rows that
                // have no question.
                final FrequentlyAskedQuestion question = (FrequentlyAskedQuestion) parent
                        .getItemAtPosition(position);
                if (null != question) {
                    WebViewActivity.start(CommonQuestionActivity.this, "常见问题",
                            question.getUrl());
                }
            }
        });
    }
}
