/*
 * Shows shop products as rows with image, name, summary, sale price, an optional struck-through
 * old price and a multi-spec tag. Tapping a row's commission icon opens a dialog titled with that
 * product's share-percentage text. One dialog is built on first use and reused for every row, so
 * it lives as long as the adapter.
 */
package com.rendaro.netdoctor.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.VipSpread;

import java.util.List;

/**
 * VIP商城
 */
public class VipSpreadAdapter extends BaseAdapter {

	private Context context;
	private List<VipSpread> vipSpreads;
	/**
	 * Built on first use by showDialog and shared by all rows.
	 */
	private Dialog dialog;
	
	public VipSpreadAdapter(Context context,List<VipSpread> vipSpreads) {
		this.context = context;
		this.vipSpreads = vipSpreads;
	}

	/**
	 * Replaces the list reference without notifying, so the new data appears only after
	 * notifyDataSetChanged.
	 */
	public void setVipSpreads(List<VipSpread> vipSpreads){
		this.vipSpreads = vipSpreads;
	}
	
	@Override
	public int getCount() {
		return vipSpreads.size();
	}

	@Override
	public Object getItem(int position) {
		return vipSpreads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null root drops layout parameters declared on the item's root
			// element.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_spread, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_vip_mall);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_vipmall_title);
			holder.messageView = (TextView) convertView.findViewById(R.id.tv_vipmall_message);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_vipmall_money);
			holder.oldMoneyView = (TextView) convertView.findViewById(R.id.tv_vipmall_old_money);
			holder.specTagView = (TextView) convertView.findViewById(R.id.tv_vipmall_various_spec);
			holder.commissionIcon = (ImageView) convertView.findViewById(R.id.iv_vipmall_commission);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//数据
		final VipSpread spread = vipSpreads.get(position);
		//图片
		if(!TextUtils.isEmpty(spread.getProductImage())){
			// Images load with the application context. An empty image address sets the default
			// drawable directly, which also clears an image left on a recycled row.
			new BaseRequest().loadImage(MyApplication.getAppContext(), spread.getProductImage(), holder.imageView, 
					R.drawable.ico_morenchanpin, R.drawable.ico_morenchanpin);
		}else{
			holder.imageView.setImageResource(R.drawable.ico_morenchanpin);
		}
		//标题
		holder.titleView.setText(spread.getProductName());
		//内容
		holder.messageView.setText(spread.getSummary());
		//金额
		holder.moneyView.setText(spread.getSalePrice());
		//多规格
		if("1".equals(spread.getIsMultiplePrice())){
			// Multi-price flag "1" shows the spec tag. Other values hide it.
			holder.specTagView.setVisibility(View.VISIBLE);
		}else{
			holder.specTagView.setVisibility(View.GONE);
		}
		//原价
		if(!TextUtils.isEmpty(spread.getOldPrice())){
			holder.oldMoneyView.setVisibility(View.VISIBLE);
			holder.oldMoneyView.setText(spread.getOldPrice()+"元");
			// setFlags replaces all of the paint's flags with strike-through plus anti-aliasing.
			holder.oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);	//添加删除线
		}else{
			// INVISIBLE keeps the old price's space, so the row layout does not shift.
			holder.oldMoneyView.setVisibility(View.INVISIBLE);
		}
		// Reattached on every bind so the click reads the product now in this row, not one from a
		// recycled position. Empty text opens nothing.
		holder.commissionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = spread.getSharePercentTextInfo();
				if(!TextUtils.isEmpty(message)){
					showDialog(message);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the dialog on first use with a single confirm button, and afterwards only swaps the
	 * title. The adapter's context must be able to host a window, such as an Activity, for show to
	 * work.
	 */
	private void showDialog(String info){
		if(dialog == null){
			dialog = new AlertDialog.Builder(context).setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses through the adapter's field, which holds this same dialog.
							VipSpreadAdapter.this.dialog.dismiss();
						}
					}).create();
		}
		dialog.setTitle(info);
		dialog.show();
	}
	
	/**
	 * Child views of one row, looked up once at inflation.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView titleView;	//标题
		TextView messageView;	//内容
		TextView moneyView;	//金额
		TextView oldMoneyView;	//原价
		ImageView commissionIcon;
		TextView specTagView;
	}
}
