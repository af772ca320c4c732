/*
 * Edits the drug lines of a prescription, held as DealEntity objects in a list shared with the
 * caller. The rows write user input straight back into those entities. Each getView call inflates
 * a fresh row, and DrugViewHolder binds it. Tapping a field passes the position and a fixed
 * request code to DrugActionListener: 120 name, 121 pathway, 122 usage, 123 delete, 124 dosage
 * unit. disableEditing and enableEditing lock or unlock every row. allFieldsFilled and
 * allQuantitiesValid check the entity list.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Drugs.DealEntity;

import java.util.List;

/**
 * 处方药品列表Adapter
 *
 */
public class DrugListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's own list, not a copy. Typed values land in it, and after changing its size the
	 * caller must call notifyDataSetChanged.
	 */
	public List<DealEntity> entities;
	private boolean enabled=true;


	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	/**
	 * The listener is called without null checks, so it must be non-null before any row is tapped.
	 */
	public DrugListAdapter(Context context, List<DealEntity> entities, DrugActionListener listener){
		this.context = context;
		this.entities = entities;
		this.listener = listener;
	}

	/**
	 * One flag covers every position, so all rows lock or unlock together.
	 */
	@Override
	public boolean isEnabled(int position) {
		return enabled;
	}

	public void disableEditing(){
		enabled=false;
		this.notifyDataSetChanged();
	}
	public void enableEditing(){
		enabled=true;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return entities.size();
	}

	public DealEntity getEntity(int position){
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface DrugActionListener {
		void onNameClick(int position, int requestCode);
		void onPathwayClick(int position, int requestCode);
		void onUsageClick(int position, int requestCode);
		void onDeleteClick(int position, int requestCode);
		void onDosageUnitClick(int position, int requestCode);
	}

	private DrugActionListener listener;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call. bindEntity only adds
		// TextWatchers, so a reused row would keep earlier watchers writing into another row's
		// entity. With a null parent, the layout root's XML layout params are not applied.
		convertView=LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.item_recipe, null);
		DrugViewHolder holder = new DrugViewHolder();
		holder.bindViews(convertView);
		convertView.setTag(holder);
		final DealEntity record = entities.get(position);
		// The edit state is applied first; for a row with no drug name, bindEntity then turns more
		// controls off.
		if(!enabled){
			holder.deleteIcon.setEnabled(false);
			holder.nameLayout.setEnabled(false);
			holder.pathwayLayout.setEnabled(false);
			holder.usageLayout.setEnabled(false);
			holder.dosageLayout.setEnabled(false);
			holder.amountEdit.setEnabled(false);
			holder.dosageEdit.setEnabled(false);
		}else{
			holder.deleteIcon.setEnabled(true);
			holder.nameLayout.setEnabled(true);
			holder.pathwayLayout.setEnabled(true);
			holder.usageLayout.setEnabled(true);
			holder.dosageLayout.setEnabled(true);
			holder.amountEdit.setEnabled(true);
			holder.dosageEdit.setEnabled(true);
		}
		holder.bindEntity(record, position);
		return convertView;
	}

	/**
	 * True for an empty list; stops at the first entity whose amount fails.
	 */
	public boolean allQuantitiesValid() {
		boolean result = true;
		for (DealEntity entity : entities) {
			if (!isQuantityEnough(entity)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Unparsable stock becomes -1, so no amount passes. Example: quantity "10" with num "12"
	 * fails, num "10" passes, and num "0" fails.
	 */
	private boolean isQuantityEnough(DealEntity entity) {
		int quantity = StringParser.parseIntOrDefault(entity.getQuantity(), -1);
		int amount = StringParser.parseInt(entity.getNum());
		return amount > 0 && amount <= quantity;
	}

	class DrugViewHolder{
		RelativeLayout nameLayout;
		RelativeLayout pathwayLayout;
		RelativeLayout usageLayout;
		RelativeLayout dosageLayout;

		TextView nameText;
		TextView stockText;
		TextView priceText;
		TextView standardText;
		TextView pathwayText;
		TextView usageText;
		TextView amountUnitText;
		ImageView deleteIcon;
		EditText amountEdit;
		TextView firmIdText;
		TextView unitText;
		TextView numText;
		EditText dosageEdit;
		ImageView otcIcon;

		public void bindViews(View convertView){
			nameLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recipe_name);
			pathwayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recipe_pathway);
			usageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recipe_usage);
			dosageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dosage_amount_unit);

			nameText = (TextView) convertView.findViewById(R.id.tv_recipe_name_content);
			unitText = (TextView) convertView.findViewById(R.id.tv_recipe_unit);
			numText = (TextView) convertView.findViewById(R.id.tv_num);
			deleteIcon = (ImageView) convertView.findViewById(R.id.iv_recipe_delete);
			standardText = (TextView) convertView.findViewById(R.id.tv_recipe_standard);
			priceText = (TextView) convertView.findViewById(R.id.tv_recipe_price);
			pathwayText = (TextView) convertView.findViewById(R.id.tv_recipe_pathway_content);
			amountUnitText = (TextView) convertView.findViewById(R.id.tv_recipe_amount_unit);
			usageText = (TextView) convertView.findViewById(R.id.tv_recipe_usagey_content);
			amountEdit = (EditText) convertView.findViewById(R.id.et_recipe_amount);
			firmIdText = (TextView) convertView.findViewById(R.id.tv_recipe_pathway_firmid);
			dosageEdit = (EditText) convertView.findViewById(R.id.et_dosage_amount);
			stockText = (TextView) convertView.findViewById(R.id.tv_stock_amount);
			otcIcon = (ImageView) convertView.findViewById(R.id.iv_recipe_otc);
		}

		/**
		 * Reads the amount from the entity, so setNum must run before this, as it does in the
		 * amount watcher. An empty field always hides the hint.
		 */
		private void updateStockHint(DealEntity record) {
			if (TextUtils.isEmpty(amountEdit.getText()) || isQuantityEnough(record)) {
				// 隐藏提示
				amountEdit.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black_text));
				stockText.setVisibility(View.GONE);
			} else {
				// 显示库存不足提示
				amountEdit.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.red));
				stockText.setVisibility(View.VISIBLE);
				stockText.setText("(当前库存" + record.getQuantity() + record.getUnits() + ")");
			}
        }
		
		/**
		 * A row without a drug name disables amount, dosage, pathway, usage and dosage unit, and
		 * leaves the name and delete controls as set in getView. Each text is set only when its
		 * value is non-empty; otherwise the layout default shows because the row is freshly
		 * inflated.
		 */
		private void bindEntity(final DealEntity record, final int position) {
			if (!TextUtils.isEmpty(record.getDrugName())) {
				nameText.setText(record.getDrugName());
			} else {
				amountEdit.setEnabled(false);
				pathwayLayout.setEnabled(false);
				dosageEdit.setEnabled(false);
				dosageLayout.setEnabled(false);
				usageLayout.setEnabled(false);
			}
			// 单位
			if (!TextUtils.isEmpty(record.getUnits()))
				unitText.setText(record.getUnits());
			// 厂家
			if (!TextUtils.isEmpty(record.getFirmId()))
				firmIdText.setText(record.getFirmId());
			// 规格
			if (!TextUtils.isEmpty(record.getDrugSpec()))
				standardText.setText(record.getDrugSpec());
			// 零售价
			if (!TextUtils.isEmpty(record.getRetailPrice()))
				priceText.setText(record.getRetailPrice());
			// 途径
			if (!TextUtils.isEmpty(record.getTujin()))
				pathwayText.setText(record.getTujin());
			// 剂量单位
			if (!TextUtils.isEmpty(record.getDosageUnit()))
				amountUnitText.setText(record.getDosageUnit());
			// 用法
			if (!TextUtils.isEmpty(record.getUsage()))
				usageText.setText(record.getUsage());
			// 数量
			if (!TextUtils.isEmpty(record.getNum()))
				amountEdit.setText(record.getNum());
			// 剂量
			if (!TextUtils.isEmpty(record.getDosage()))
                dosageEdit.setText(record.getDosage());
			// 数量标题
			if (!TextUtils.isEmpty(record.getUnits())) {
				// The unit is added to the label, for example units "box" gives "数量(box)".
				numText.setText("数量(" + record.getUnits() + ")");
			} else {
				numText.setText("数量");
			}
			// 是否OTC
			if ("1".equals(record.getOtcFlag())) {
				// The name is capped at 9 ems when the OTC icon shows and at 15 ems otherwise.
				nameText.setMaxEms(9);
				otcIcon.setVisibility(View.VISIBLE);
			} else {
				nameText.setMaxEms(15);
				otcIcon.setVisibility(View.GONE);
			}

            //库存小于开药数量
            updateStockHint(record);
			
			// Request codes are fixed per field so that the listener can tell which picker result
			// belongs to which field.
			nameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onNameClick(position, 120);
				}
			});
			pathwayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPathwayClick(position, 121);
				}
			});
			usageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onUsageClick(position, 122);
				}
			});
			dosageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDosageUnitClick(position, 124);
				}
			});
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteClick(position, 123);
				}
			});
			// The watchers are added after the texts above are set, so binding does not fire them.
			// Each later edit is written straight into the entity.
			dosageEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					record.setDosage(s.toString());
				}
			});
			// Amount edits also re-run the stock check, so the red hint follows the typing.
			amountEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					record.setNum(s.toString());
                    updateStockHint(record);
				}
			});
		}

	}

	/**
	 * Validate if all fields are filled
	 */
	public Boolean allFieldsFilled() {
		// An empty list counts as filled. Otherwise the method returns false at the first entity
		// missing any of the six fields checked.
		if (entities.size() == 0)
			return true;
		for (DealEntity entity : entities) {
			if (TextUtils.isEmpty(entity.getDrugName()))
				return false;
			if (TextUtils.isEmpty(entity.getNum()))
				return false;
			if (TextUtils.isEmpty(entity.getTujin()))
				return false;
			if (TextUtils.isEmpty(entity.getUsage()))
				return false;
			if (TextUtils.isEmpty(entity.getDosage()))
				return false;
			if (TextUtils.isEmpty(entity.getDosageUnit()))
				return false;
		}
		return true;
	}
}
