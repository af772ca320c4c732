/*
 * Lists prescriptions as a row of buttons, where the last position is drawn as an add button
 * instead of a prescription. getView shows each earlier position as a numbered "处方n" button with a
 * delete icon. It wires all three buttons to the PrescriptionListener given at construction for
 * select, add and delete, passing the row position where one applies.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Prescriptiondisposal;

import java.util.List;

/**
 * 处方列表adapter
 */
public class PrescriptionAdapter extends BaseAdapter {
	private Context context;
	private List<Prescriptiondisposal> prescriptions;
	private PrescriptionListener listener;

	public PrescriptionAdapter(Context context,
			List<Prescriptiondisposal> prescriptions, PrescriptionListener listener) {
		this.context = context;
		this.prescriptions = prescriptions;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return prescriptions.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getPrescription return the same entry; the typed getter spares callers a
		// cast.
		return getPrescription(position);
	}
	
	public Prescriptiondisposal getPrescription(int position) {
		return prescriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (null == convertView) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_prescription, parent, false);
			holder = new ViewHolder();
			holder.textButton = (Button) view
					.findViewById(R.id.btn_prescription_text);
			holder.addButton = (ImageButton) view
					.findViewById(R.id.btn_prescription_add);
			holder.deleteButton = (ImageButton) view
					.findViewById(R.id.btn_prescription_del);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// For a list of 3 entries, positions 0 and 1 read "处方1" and "处方2" with delete icons, while
		// position 2 shows only the add button; hidden buttons are INVISIBLE, so they still keep
		// their space in the layout.
		if (position == prescriptions.size() - 1) {
			holder.textButton.setVisibility(View.INVISIBLE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
		} else {
			holder.textButton.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.textButton.setText("处方" + (position + 1));
		}
		// All three listeners are replaced on every bind because they capture position; otherwise
		// a recycled row would report the index it was first drawn for.
		holder.textButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPrescriptionClick(position);
			}
		});
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAddPrescriptionClick();
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeletePrescription(position);
			}
		});
		return view;
	}

	class ViewHolder {
		private Button textButton;
		private ImageButton addButton;
		private ImageButton deleteButton;
	}

	public interface PrescriptionListener {

		/** 点击切换查看处方列表 **/
		void onPrescriptionClick(int position);

		/** 点击加号可以开处方 **/
		void onAddPrescriptionClick();

		/** 点击叉号删除处方 **/
		void onDeletePrescription(int position);
	}
}
