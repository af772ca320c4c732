/*
 * Runs a two-pane bank picker. The left pane lists areas that /api/common/getBankData returns for
 * the Bank passed in under "data". The right pane lists the banks of the selected area, fetched
 * again with that area's own id, banktype and level. Tapping a bank opens BankListActivity for a
 * result. A bank that comes back is handed on as this activity's own RESULT_OK result, and the
 * activity finishes. The areas and banks lists are replaced by new lists on each response, so each
 * adapter is pointed at the new list before it is notified.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HdlChildAdapter;
import com.rendaro.netdoctor.adapter.HdlGroupAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Bank;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankAreaListActivity extends BaseActivity

{
	private static final String TAG3 = BankAreaListActivity.class.getName();
	private Bank bank;
	
	/**
	 * Replaced by the parsed list in onResponse; empty until the first area response arrives.
	 */
	List<Bank> areas = new ArrayList<Bank>();
	/**
	 * Cleared in place when an area is chosen, then replaced by a new list when that area's banks
	 * arrive.
	 */
	List<Bank> banks = new ArrayList<Bank>();
	
	
	ListView areaListView = null;
	ListView bankListView = null;
	
	HdlGroupAdapter areaAdapter = null;
	HdlChildAdapter bankAdapter = null;
	
	/**
	 * Created during construction on the main thread, so handleMessage applies the new bank list
	 * on that thread whatever thread the request callback runs on.
	 */
	Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  

        	// The callback assigned a new list object to banks, so the adapter must be given it
        	// before notifyDataSetChanged can show it.
        	bankAdapter.setItems(banks);
        	
        	areaAdapter.notifyDataSetChanged();
        	
        	bankAdapter.notifyDataSetChanged();
        	
        	
        }  
	}; 
	
	
	@Override
	protected void initViews()
	{

    	findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
				
			}});
		
    	areaListView = (ListView)findViewById(R.id.lv_hdl_left);
		bankListView = (ListView)findViewById(R.id.lv_hdl_right);
		
		areaAdapter = new HdlGroupAdapter(this, areas);
		areaListView.setAdapter(areaAdapter);
		
		bankAdapter = new HdlChildAdapter(this, banks);
		bankListView.setAdapter(bankAdapter);
		
		areaListView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			 public void  onItemClick(AdapterView<?> parent, View view, int position,  long id){
				// Marks the tapped area as selected, then empties the right pane and requests that
				// area's banks.
				areaAdapter.setSelectedIndex(position);
				 loadSubBanks(position);
			 }
		 });
		
		bankListView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			 public void  onItemClick(AdapterView<?> parent, View view, int position,  long id){
				 // Position indexes banks directly, since the right ListView has no header rows.
				 Bank bank = banks.get(position);
				 Intent intent = new Intent(BankAreaListActivity.this,BankListActivity.class);
				 intent.putExtra("data", bank);
				 // The chosen bank comes back through onActivityResult.
				 startActivityForResult(intent, 0);
			 }
		});
		
	}
	
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		// The layout is set before super.onCreate because BaseActivity.onCreate calls initViews,
		// which looks up these views.
		setContentView(R.layout.horizontal_double_listview);
	    super.onCreate(savedInstanceState);
	    // Without a "data" extra an empty Bank is used, and its fields become the first request's
	    // parameters.
	    bank = (Bank)getIntent().getSerializableExtra("data");
		if (bank == null) {
			bank = new Bank();
		}
		showTitle("开户区域");
		// The areas load once, here, not on every resume.
		loadAreas();
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Only RESULT_OK with a non-null bank closes this screen; any other result leaves the
        // picker open.
        if (resultCode == RESULT_OK) 
        {  
        	Bank bank = (Bank)data.getSerializableExtra("data");
        	if ( bank != null)
        	{
        		Intent intent = new Intent();  
            	intent.putExtra("data", bank);  
            	setResult(RESULT_OK, intent);   
            	finish(); 
        	}
        }  
    }  
	
	private void loadAreas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", bank.id);
		params.put("banktype", bank.banktype);
		params.put("level", bank.level);

		requestApi("/api/common/getBankData", params, this);
		
	}
	
	@Override
	public void onPause() {

		super.onPause();

	}
	
	
	@Override
	public void onResponse(String json) {
		super.onResponse(json);
		dismissDialog();
		if (requestSucceeded) 
		{
			if (responseData != null) {

				// When responseData is null, areas keeps its current list and the selection below
				// still resets to 0.
				areas = new Gson().fromJson(
					responseData,
					new TypeToken<List<Bank>>(){}.getType());
			}
			
			areaAdapter.setItems(areas);
			// Selects the first area and loads its banks; with no areas, loadSubBanks(0) only
			// empties the right pane.
			areaAdapter.setSelectedIndex(0);
			loadSubBanks(0);
			areaAdapter.notifyDataSetChanged();
		}
	
	}
	
	// 加载子地址
	private void loadSubBanks(final int position)
	{
		// Emptying the list first keeps the old area's banks off screen while the new request is
		// pending.
		banks.clear();
		bankAdapter.notifyDataSetChanged();
		
		// nothing to load when there is no area at this position
		if (position >= areas.size()) {
			return;
		}
		
		Bank bank = areas.get(position);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", bank.id);
		params.put("banktype", bank.banktype);
		params.put("level", bank.level);
		
		// This request shows the progress dialog, and the callback below dismisses it.
		requestApi("/api/common/getBankData", params, new PathCallback() {
			
			@Override
			public void onResponse(String json) 
			{
				HttpRequestResponse response = new BaseRequest().parseResponse(json);
				dismissDialog();
				// Only a successful response with data replaces banks.
				if (response.result == true && response.data != null) 
				{
					
					// Only the field is replaced here; the empty message below lets the handler
					// hand the new list to the adapter.
					banks = (List<Bank>) new BaseRequest().fromJson(response.data.toString(), new TypeToken<List<Bank>>(){}.getType());
					Message msg = handler.obtainMessage();  
		            handler.sendMessage(msg);  
				}
			}
		});
	}
    
}
