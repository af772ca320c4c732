/*
 * Drives a grid of photo cells with up to two action cells after the photos: an add cell right
 * after the last photo and a clear cell in the last position. Each photo cell shows an image
 * loaded from a web address or a local file, plus a name and optional status text taken from the
 * item's tag, and a delete button when editing is allowed. Photo, delete, add and clear clicks are
 * forwarded to the PhotoActionListener, with the cell position for photo and delete. setEditable
 * and setShowAddItem refresh the grid at once, while the other setters take effect on the next
 * redraw.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.MemberInfo;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.BitmapUtils;

import java.io.File;
import java.util.List;

public class LocalPhotoGridAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Combined with each item's own deletable field to decide whether the delete button shows.
	 */
	private boolean editable = true;
	private boolean showAddItem = true;
	private boolean showClearItem = false;
	private boolean showDescription = true;
	/**
	 * Label shown under the add cell.
	 */
	private String addText = "添加医生";
	private List<LocalPhotoItem> photos;
	private PhotoActionListener listener;
	/**
	 * Image resource shown on the add cell's button.
	 */
	private int addIconRes;

	public LocalPhotoGridAdapter(Context context,List<LocalPhotoItem> photos,int addIconRes,PhotoActionListener listener) {
		this.context = context;
		this.photos = photos;
		this.addIconRes = addIconRes;
		this.listener = listener;
	}

	/**
	 * Does not call notifyDataSetChanged, so the clear cell appears or disappears on the next
	 * redraw.
	 */
	public void setShowClearItem(boolean showClearItem) {
		this.showClearItem = showClearItem;
	}
	
	/**
	 * Also takes effect only on the next redraw.
	 */
	public void setShowDescription(boolean flag){
		this.showDescription = flag;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		notifyDataSetChanged();
	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setShowAddItem(boolean showAddItem) {
		this.showAddItem = showAddItem;
		notifyDataSetChanged();
	}

	/**
	 * Also takes effect only on the next redraw.
	 */
	public void setAddText(String addText) {
		this.addText = addText;
	}

	@Override
	public int getCount() {
		// The count is the number of photos plus one for each enabled action cell: 3 photos with
		// both cells on gives 5.
		int count = photos.size();
		if (showClearItem) {
			count++;
		}
		if (showAddItem) {
			count ++;
		}
		return count;
	}

	public LocalPhotoItem getPhotoItem(int position) {
		// Add and clear positions lie past the photo list, so they yield null here and in getItem.
		if (position < photos.size()) {
			return (LocalPhotoItem) photos.get(position);
		} else {
			return null;
		}
	}

	@Override
	public Object getItem(int position) {
		return getPhotoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == v) {
			// Inflating with the parent and false keeps the layout parameters of the item's root
			// without adding it to the grid yet.
			v = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
			holder = new ViewHolder();
			holder.photoButton = (ImageButton) v.findViewById(R.id.btn_gridphotos_photo);
			holder.addButton = (ImageButton) v.findViewById(R.id.btn_gridphotos_add);
			holder.deleteButton = (ImageButton) v.findViewById(R.id.btn_gridphotos_del);
			holder.nameView = (TextView) v.findViewById(R.id.tv_doctor_name);
			holder.descriptionView = (TextView) v.findViewById(R.id.tv_item_gridview_img_bottom);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Listeners are set again on every bind because the cell may be recycled from another
		// position, and the closure captures this position.
		holder.photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPhotoClick(position);
			}
		});
		// Cleared so a photo cell reused from an add or clear cell does not keep that action.
		holder.addButton.setOnClickListener(null);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteClick(position);
			}
		});

		// With 3 photos and both cells on, the add cell is at 3 and the clear cell at 4. With only
		// the clear cell on, it takes position 3. A disabled cell keeps -1, which no position
		// matches.
		int clearItemPos = -1;
		if (showClearItem) {
			clearItemPos = getCount() - 1;
		}
		int addItemPos = -1;
		if (showAddItem) {
			addItemPos = photos.size();
		}
		if (position == clearItemPos) {
			holder.photoButton.setVisibility(View.INVISIBLE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.addButton.setImageResource(R.drawable.ico_shan);
			holder.descriptionView.setVisibility(View.GONE);
			holder.nameView.setText("");
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clear cell reports through onClearClick, and the add cell reports through
					// onAddClick.
					listener.onClearClick();
				}
			});
		} else if (position == addItemPos) {
			holder.photoButton.setVisibility(View.INVISIBLE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.addButton.setImageResource(addIconRes);
			holder.descriptionView.setVisibility(View.GONE);
			holder.nameView.setText(addText);
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAddClick();
				}
			});
		} else if (position < photos.size()) {
			holder.photoButton.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.INVISIBLE);
			// The delete button needs both the adapter-wide editable flag and the item's own
			// deletable flag.
			if (editable && photos.get(position).deletable) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}
			//取出数据
			LocalPhotoItem data = photos.get(position);
			String filePath = data.filePath;
			String description = "";
			//姓名
			String name = "";
			// The tag decides the texts. A MemberInfo gives name and status name, a FindDoctor
			// gives only a name, and a null or any other tag leaves both empty.
			Object obj = data.getTag();
			if(obj == null){
				description = "";
				name = "";
			}else if(obj instanceof MemberInfo){
				MemberInfo memberInfo = (MemberInfo)data.getTag();
				name = memberInfo.getMemberName();
				description = memberInfo.getStatusName();
			}else if(obj instanceof FindDoctor){
				FindDoctor doctor = (FindDoctor)data.getTag();
				name = doctor.getDoctorName();
			}
			
			//加載頭像
			if(!TextUtils.isEmpty(filePath)){
				// Paths starting with "http" are loaded as network images. Anything else is
				// treated as a local file path.
				if(filePath.startsWith("http")){
					//如果是网络图片,下载
					new BaseRequest().loadImage(context, filePath, holder.photoButton, data.placeholderRes, data.errorRes);
				}else{
					File file = new File(filePath);
					if(file.exists()){
						// The bitmap is decoded inside getView, so this work runs while the grid
						// lays out its cells.
						Bitmap bitmap = BitmapUtils.decodeBitmap(context, filePath);
						holder.photoButton.setImageBitmap(bitmap);
					}else{
						// A missing local file is handled like an empty path. loadImage gets a
						// null source together with the item's placeholder and error drawables.
						new BaseRequest().loadImage(context, null, holder.photoButton, data.placeholderRes, data.errorRes);
					}
				}
			}else{
				new BaseRequest().loadImage(context, null, holder.photoButton, data.placeholderRes, data.errorRes);
			}
			
			//设置是否显示底部控制
			if(!showDescription){
				holder.descriptionView.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(description)){
				holder.descriptionView.setVisibility(View.GONE);
			}else{
				holder.descriptionView.setVisibility(View.VISIBLE);
				holder.descriptionView.setText(description);
			}
			holder.nameView.setText(name);
		}
		return v;
	}
	/**
	 * Child views of one cell, looked up once at inflation and kept in its tag.
	 */
	class ViewHolder {
		private ImageButton photoButton;
		private ImageButton addButton;
		private ImageButton deleteButton;
		private TextView nameView;
		private TextView descriptionView;
	}
	
	/**
	 * Callbacks for cell clicks. Photo and delete report the adapter position, while add and clear
	 * carry none. The listener is called without a null check, so one must be supplied whenever
	 * cells can be clicked.
	 */
	public interface PhotoActionListener {
		void onPhotoClick(int position);
		void onAddClick();
		void onClearClick();
		void onDeleteClick(int position);
	}
}
