/*
 * Lists the banks under the Bank passed in "data", fetched from /api/common/getBankData, and
 * filters them by name as the user types. allBanks holds every bank received. filteredBanks is the
 * list object the adapter displays, so it is always changed in place and then notified.
 * filterBanks rebuilds it from allBanks on each text change. Tapping a bank returns it as a
 * RESULT_OK result and finishes the activity.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.Bank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity implements TextWatcher
{
    private static final String TAG = BankListActivity.class.getName();

    private Bank bank;
    
    private final List<Bank> allBanks = new ArrayList<Bank>();
    private final List<Bank> filteredBanks = new ArrayList<Bank>();
    private EditText searchEdit;
    private ImageButton clearButton;
    private PullToRefreshListView listView;
    private BankListAdapter adapter;
    /**
     * Reset to 1 by loadBanks(true) and incremented once for each non-null list received.
     */
    private int pageNumber;
 

    @Override
    public void onCreate(Bundle savedInstanceState) {

    
        // Set before super.onCreate because BaseActivity.onCreate calls initViews, which needs
        // these views.
        setContentView(R.layout.activity_bank_list);
 
        super.onCreate(savedInstanceState);
        
        bank = (Bank)getIntent().getSerializableExtra("data");
		if (bank == null) {
			bank = new Bank();
		}
		// Runs after super.onCreate because loadBanks notifies the adapter, which initViews
		// creates.
		loadBanks(true);
    }
    
    @Override
    protected void initViews()
    {
        enableBackButton();

        searchEdit = (EditText) findViewById(R.id.et_bank_list_search);
        searchEdit.addTextChangedListener(this);

        clearButton = (ImageButton) findViewById(R.id.ibtn_bank_list_clear);
        // BaseActivity implements OnClickListener, so the click reaches the onClick override
        // below.
        clearButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.lv_bank_list);
        // With the mode DISABLED the pull gestures are off, so the refresh listeners below run
        // only if the mode is changed.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBanks(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBanks(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inner ListView of PullToRefreshListView counts the library's header row as
                // position 0, so the first bank is at position 1.
                Bank bank = filteredBanks.get(position - 1);
                Intent intent = new Intent();  
            	intent.putExtra("data", bank);  
            	setResult(RESULT_OK, intent);   
            	finish(); 
            }
        });

        View nodataView = LayoutInflater.from(this).inflate(R.layout.layout_list_nodata, null);
        listView.setEmptyView(nodataView);

        // The adapter shares the filteredBanks object itself, so in-place edits plus
        // notifyDataSetChanged update the list.
        adapter = new BankListAdapter(this, filteredBanks);
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.ibtn_bank_list_clear:
                // Clearing the text fires afterTextChanged, which hides this button and restores
                // the full list.
                searchEdit.setText("");
                break;

        }
    }

    /**
     * An empty condition copies every bank. Otherwise only non-null banks whose name contains the
     * text are kept, and the match is case-sensitive: "Bank" keeps "City Bank" but not "city
     * bank".
     */
    private void filterBanks(String condition)
    {
        filteredBanks.clear();

        if (TextUtils.isEmpty(condition)) {
            filteredBanks.addAll(allBanks);
        } else {
            for (Bank bank : allBanks) {
                if (bank != null && !TextUtils.isEmpty(bank.name)) {
                    if (bank.name.contains(condition)) {
                        filteredBanks.add(bank);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void loadBanks(boolean reset)
    {
        // A reset starts again at page 1 and empties the displayed list at once.
        if (reset) {
            pageNumber = 1;
            filteredBanks.clear();
            adapter.notifyDataSetChanged();
        }
        
        Map<String, String> params = new HashMap<String, String>();
		params.put("id", bank.id);
		params.put("banktype", bank.banktype);
		params.put("level", bank.level);

		requestApi("/api/common/getBankData", params, this);
    }

    @Override
    public void onResponse(String json)
    {
        // The base method dismisses the dialog and fills requestSucceeded and responseData, which
        // are read below.
        super.onResponse(json);

        if (requestSucceeded) {

            if (responseData != null) {

            	List<Bank> templist = (List<Bank>) new BaseRequest().fromJson(responseData.toString(),
    					new TypeToken<List<Bank>>() {}.getType());
	    		if (templist != null) {
	    			
	    			allBanks.addAll(templist);
                    // The whole of allBanks is appended, not the current search result; the search
                    // text applies again only on the next edit.
                    filteredBanks.addAll(allBanks);
	    			pageNumber++;
                    adapter.notifyDataSetChanged();
	    		}

            }
        }

        // Called on every response, including failures, so any refresh indicator stops.
        listView.onRefreshComplete();
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The clear button shows only while there is text to clear.
		if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
		
		String condition = s.toString();
        filterBanks(condition);
	}
	
    private class BankListAdapter
    extends BaseAdapter
    {
        /**
         * Built on the list it is given and never copies it, so changes to that list show after
         * notifyDataSetChanged.
         */
        private final String TAG = BankListAdapter.class.getName();

        private Context context;
        private List<Bank> banks;

        public BankListAdapter(Context context, List<Bank> banks)
        {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder in its tag and skips inflation and lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_list, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_bank_list_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bank bank = banks.get(position);

            holder.nameView.setText(bank.name);

            return convertView;
        }

        @Override
        public int getCount()
        {
            return banks.size();
        }

        @Override
        public Object getItem(int location)
        {
            return banks.get(location);
        }

        @Override
        public long getItemId(int position)
        {
            // The item id is the position itself.
            return position;
        }

        class ViewHolder
        {
            TextView nameView;
        }

    }

}
