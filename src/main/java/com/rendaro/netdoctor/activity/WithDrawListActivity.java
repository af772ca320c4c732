/*
 * Shows a paged bill list that requests 20 entries at a time from the bill-list API. Pulling down
 * reloads from page 1, and pulling up fetches the next page. The field pageIndex counts the pages
 * received so far, and withDraws accumulates their entries; a reset clears both before the request
 * is sent. The title-bar filter turns the chosen label into a type code and reloads. The nested
 * adapter renders each entry through a reused ViewHolder, loading the type icon and appending any
 * refusal reason to the status.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.WithDraw;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithDrawListActivity extends BaseActivity {

	 private static final String TAG = WithDrawListActivity.class.getName();

	private PullToRefreshListView listView;
	private WithDrawAdapter adapter;
	private ImageView emptyView;

	/**
	 * Number of non-empty pages appended since the last reset; the next request asks for pageIndex
	 * + 1.
	 */
	private int pageIndex;
	private List<WithDraw> withDraws = new ArrayList<WithDraw>();
	private Dialog filterDialog;
	/**
	 * Type code sent as "type"; empty means no filter, so the parameter is left out.
	 */
	private String statusType;
	private Button filterButton;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_withdraw_list);
		super.onCreate(savedInstanceState);
		// loadData uses adapter, which initViews creates, so initViews must already have run by
		// this point.
		loadData(true);
	}

	@Override
	protected void initViews() {

		TextView areaTitleView = (TextView) findViewById(R.id.tv_title_bar_title);
		areaTitleView.setText("账单");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		filterButton = (Button) findViewById(R.id.btn_title_bar_right);
		filterButton.setText("全部分类");
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showFilterDialog();
			}
		});

		emptyView = (ImageView) findViewById(R.id.tv_listview_no_data);
		listView = (PullToRefreshListView) findViewById(R.id.lv_withdraw_list);
		// Mode.BOTH enables both gestures: pull-down resets and pull-up appends the next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		adapter = new WithDrawAdapter(this, withDraws);
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}

	private void showFilterDialog() {
		final String[] names = new String[] { "全部分类", "视频看诊", "图文咨询",
				"提现" };
		filterDialog = new AlertDialog.Builder(context).setItems(names,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						filterButton.setText(names[which]);
						// The filter must be set before loadData(true) so the reset request
						// already carries the new type.
						setStatusFilter(names[which]);
						loadData(true);
					}
				}).create();
		filterDialog.show();
	}

	private void setStatusFilter(String statusName) {
		// Maps display labels to type codes. For example, "视频看诊" gives "2", while "全部分类" or any
		// unknown label gives an empty code.
		switch (statusName) {
		case "图文咨询":
			statusType = "1";
			break;
		case "视频看诊":
			statusType = "2";
			break;
		case "提现":
			statusType = "3";
			break;
		case "全部分类":
		default:
			statusType = "";
			break;
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if (filterDialog != null) {
			filterDialog.dismiss();
		}
	}
	
	private void loadData(boolean isReset) {
		if (isReset) {
			pageIndex = 0;
			// Clearing and notifying at once keeps rows from the previous filter or page set from
			// showing while the new request is pending.
			withDraws.clear();
			adapter.setData(withDraws);
			adapter.notifyDataSetChanged();
		}

		Map<String, String> params = new HashMap<String, String>();
		// Example: after two non-empty pages pageIndex is 2, so the next pull-up asks for page 3.
		params.put("page", Integer.toString(pageIndex + 1));
		params.put("pageSize", String.valueOf(20));
		if (!TextUtils.isEmpty(statusType)) {
			params.put("type", statusType);
		}

		requestApi("/api/doctor_account/getBillList", params, this);
	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		// The pull indicator is stopped before any check, so it also ends when the request fails
		// or returns no data.
		listView.onRefreshComplete();
		
		if (!requestSucceeded || responseData == null) {
			return;
		}
		Gson gson = new Gson();
		List<WithDraw> withDraws2 = gson.fromJson(responseData,
				new TypeToken<List<WithDraw>>() {
				}.getType());
		if (withDraws2 != null && !withDraws2.isEmpty()) {
			Logger.logDebug(TAG, "" + withDraws2.size());
			// pageIndex advances only when a non-empty page arrives, so an empty or failed pull-up
			// asks for the same page again next time.
			pageIndex += 1;
			withDraws.addAll(withDraws2); 
			adapter.setData(withDraws);
			adapter.notifyDataSetChanged();
		}
		// The empty image replaces the list only when nothing has accumulated, which includes a
		// failed first load only if the list was reset.
		if (withDraws.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	class WithDrawAdapter extends BaseAdapter {
		private final String TAG = WithDrawAdapter.class.getName();
		private Context context;
		private List<WithDraw> items;

		public WithDrawAdapter(Context context, List<WithDraw> items) {
			super();
			this.context = context;
			this.items = items;
		}

		/**
		 * Callers pass the same list instance the adapter already holds, so rows reflect withDraws
		 * after notifyDataSetChanged.
		 */
		public void setData(List<WithDraw> items) {
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated and looked up once per recycled row; later calls reuse the holder
			// stored in the row's tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_withdraw_list, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_item_withdraw_list_name);
				viewHolder.amountView = (TextView) convertView
						.findViewById(R.id.tv_item_withdraw_list_amount);
				viewHolder.dateView = (TextView) convertView
						.findViewById(R.id.tv_item_withdraw_list_date);
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.tv_item_withdraw_list_status);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_item_withdraw_list_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WithDraw withDraw = items.get(position);
			viewHolder.nameView.setText(withDraw.name);
			viewHolder.amountView.setText(withDraw.getAmount());
			viewHolder.dateView.setText(withDraw.getTime());
			viewHolder.statusView.setText(withDraw.status);

			BaseRequest mImageFetcher = new BaseRequest();
			// ico_yky is passed for both drawable arguments of the icon load.
			mImageFetcher.loadImageInto(MyApplication.getAppContext(),
					withDraw.typeIconUrl, viewHolder.imageView,
					R.drawable.ico_yky, R.drawable.ico_yky);

			// A non-empty refusal reason overrides the plain status with "status:reason".
			if (!TextUtils.isEmpty(withDraw.refuse_info)) {
				viewHolder.statusView.setText(withDraw.status + ":" + withDraw.refuse_info);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position serves as the item id.
			return arg0;
		}

		class ViewHolder {
			TextView nameView;
			TextView amountView;
			TextView dateView;
			TextView statusView;
			ImageView imageView;
		}
	}
}
