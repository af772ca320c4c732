package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.item.LocalPhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An expanded grid of read-only photos (local paths or URLs) in a detail page's header or a list
 * row. A tap on a photo goes to the listener set with setOnGridItemClick.
 */
public class ExpandedGridView_H extends ExpandedGridView {

	private LocalPhotoAdapter.PhotoGridListener listener;

	public ExpandedGridView_H(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGridItemClick(LocalPhotoAdapter.PhotoGridListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the photos, none for a null list.
	 */
	public void setImages(List<String> paths, Context context) {
		List<LocalPhotoItem> items = new ArrayList<LocalPhotoItem>();
		if (paths != null) {
			for (String path : paths) {
				LocalPhotoItem item = new LocalPhotoItem();
				item.filePath = path;
				item.deletable = false;
				items.add(item);
			}
		}
		LocalPhotoAdapter adapter = new LocalPhotoAdapter(context, items, 0, new LocalPhotoAdapter.PhotoGridListener() {
			@Override
			public void onPhotoClick(int position) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}
			}

			@Override
			public void onDeleteClick(int position) {
			}

			@Override
			public void onAddClick() {
			}
		});
		adapter.setShowAdd(false);
		adapter.setShowDelete(false);
		setAdapter(adapter);
	}
}
