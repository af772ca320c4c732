/*
 * Feeds a photo grid from a caller-owned list of LocalPhotoItem. Each cell is drawn as a photo
 * with an optional delete button, or, when showAdd is on, the last cell is drawn as an add button.
 * Photo paths starting with "http" load through BaseRequest, while other paths are decoded from a
 * local file if it exists. The setters change display flags or cell size and refresh the grid.
 * Taps on the photo, add and delete buttons go to the PhotoGridListener with the cell position.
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

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.BitmapUtils;
import com.rendaro.netdoctor.util.CommonUtil;

import java.io.File;
import java.util.List;

public class LocalPhotoAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy made here, so changes the caller makes show after the
     * next refresh; with showAdd on, its last element is a placeholder for the add cell.
     */
    private List<LocalPhotoItem> photos;
    private boolean showDelete = true;
    private boolean showAdd = true;
    /**
     * Cell width and height in pixels; -1 keeps the size from the layout.
     */
    private int itemSize = -1;
    private int addImageResId;
    private PhotoGridListener listener;

    public LocalPhotoAdapter(Context context, List<LocalPhotoItem> photos, int addImageResId, PhotoGridListener listener) {
        super();
        this.context = context;
        this.photos = photos;
        this.addImageResId = addImageResId;
        this.listener = listener;
    }

    /**
     * Converts dp to pixels before storing; the new size is applied only to cells inflated after
     * this call, since getView does not resize recycled cells.
     */
    public void setItemSize(int dpSize) {
        itemSize = CommonUtil.dpToPx(context, dpSize);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public LocalPhotoItem getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridphotos, parent, false);
            // 设置item宽高
            View root = convertView.findViewById(R.id.root_grid_items);
            ViewGroup.LayoutParams lps = root.getLayoutParams();
            // Using the same value for width and height gives square cells; if dpToPx turns the
            // given dp into 240 pixels, each new cell is 240 by 240.
            if (itemSize > 0) {
                lps.width = itemSize;
                lps.height = itemSize;
                root.setLayoutParams(lps);
            }
            gridViewHolder = new GridViewHolder();
            gridViewHolder.photoButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_photo);
            gridViewHolder.addButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_add);
            gridViewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_del);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        // With 3 photos plus the placeholder the size is 4, so position 3 becomes the add cell;
        // when showAdd is off, the last item is drawn as a normal photo.
        if (showAdd && position == photos.size() - 1) {
            gridViewHolder.photoButton.setVisibility(View.INVISIBLE);
            gridViewHolder.addButton.setVisibility(View.VISIBLE);
            gridViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            gridViewHolder.addButton.setImageResource(addImageResId);
        } else {
            gridViewHolder.photoButton.setVisibility(View.VISIBLE);
            gridViewHolder.addButton.setVisibility(View.INVISIBLE);
            // The delete button needs both the adapter-wide flag and the item's own deletable
            // flag.
            if (showDelete && photos.get(position).deletable) {
                gridViewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }
            String filePath = photos.get(position).filePath;
            // Cleared first so a recycled cell does not keep the previous photo while a remote
            // load is pending or when the path is empty or the file is missing.
            gridViewHolder.photoButton.setImageDrawable(null);
            if (!TextUtils.isEmpty(filePath)) {
            	//设置图片
            	if(filePath.startsWith("http")){
            		BaseRequest baseRequest = new BaseRequest();
            		baseRequest.loadImage(context, filePath, gridViewHolder.photoButton, 0, 0);
            		
            	}else{
            		File file = new File(filePath);
            		if (file.exists()) {
            			Bitmap bitmap = BitmapUtils.decodeBitmap(context, filePath);
            			gridViewHolder.photoButton.setImageBitmap(bitmap);
            		}
            	}
            }
        }
        // Listeners are set on all three buttons on every bind, whatever their visibility, and
        // call listener without a null check, so the listener passed to the constructor must not
        // be null.
        gridViewHolder.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });

        gridViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick();
            }
        });

        gridViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });

        return convertView;
    }

    class GridViewHolder {
        private ImageButton photoButton;
        private ImageButton addButton;
        private ImageButton deleteButton;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
        notifyDataSetChanged();
    }

    public static interface PhotoGridListener {
        public void onPhotoClick(int position);

        public void onDeleteClick(int position);

        public void onAddClick();
    }

}
