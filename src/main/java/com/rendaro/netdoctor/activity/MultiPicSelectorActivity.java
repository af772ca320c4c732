/*
 * Reads the image file paths of one album from MediaStore, newest first, into photos and shows
 * them in a grid through LocalPhotoAdapter. Each item's deletable flag marks it as picked. The
 * picked items are also held in selected, and onPhotoClick and onDeleteClick keep the flag and the
 * list in step. On finishing, selected is copied into the shared PhotoSelectModel list, replacing
 * its earlier contents, and the caller receives RESULT_OK with no intent data.
 */
package com.rendaro.netdoctor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.data.Constants;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album ("bucket_id"). With "single" a tap picks the photo; otherwise taps mark
 * up to Constants.MAX_SELECTION photos (a marked photo shows its remove button) and the title
 * button finishes. The picks go to PhotoSelectModel and the screen returns RESULT_OK.
 */
public class MultiPicSelectorActivity extends BaseActivity implements LocalPhotoAdapter.PhotoGridListener {

    private final List<LocalPhotoItem> photos = new ArrayList<LocalPhotoItem>();
    /**
     * Holds the same item objects as photos, in the order they were picked, so removing by item
     * finds the one that was added.
     */
    private final List<LocalPhotoItem> selected = new ArrayList<LocalPhotoItem>();
    private LocalPhotoAdapter adapter;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_multi_pic_selector);
        super.onCreate(savedInstanceState);
        // A missing extra counts as single-pick mode.
        single = getIntent().getBooleanExtra("single", true);
        if (!single) {
            Button doneButton = (Button) findViewById(R.id.btn_title_bar_right);
            doneButton.setText("完成");
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(this);
        }
        // Runs after super.onCreate because loadPhotos ends by refreshing the adapter that
        // initViews creates.
        loadPhotos(getIntent().getStringExtra("bucket_id"));
    }

    @Override
    protected void initViews() {
        showTitle("选择照片");
        enableBackButton();
        adapter = new LocalPhotoAdapter(this, photos, 0, this);
        adapter.setShowAdd(false);
        ((GridView) findViewById(R.id.gv_multi_pic_selector)).setAdapter(adapter);
    }

    private void loadPhotos(String bucketId) {
        // Only the DATA column is requested, so column 0 read below is the file path; the bucket
        // id is bound as a selection argument.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{bucketId}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalPhotoItem item = new LocalPhotoItem();
                item.filePath = cursor.getString(0);
                // not picked yet
                item.deletable = false;
                photos.add(item);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoClick(int position) {
        LocalPhotoItem item = photos.get(position);
        if (single) {
            // In single mode the first tap is the whole pick: one item is marked, stored and
            // returned at once.
            item.deletable = true;
            selected.add(item);
            finishWithSelection();
        } else if (item.deletable) {
            onDeleteClick(position);
        } else if (selected.size() >= Constants.MAX_SELECTION) {
            ToastUtil.showShort("最多可以选择" + Constants.MAX_SELECTION + "张图片");
        } else {
            item.deletable = true;
            selected.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        LocalPhotoItem item = photos.get(position);
        item.deletable = false;
        // Removing an item that is not in selected leaves selected unchanged.
        selected.remove(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddClick() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_bar_right) {
            finishWithSelection();
        }
    }

    private void finishWithSelection() {
        // The shared list is cleared and refilled in place, so anyone holding it sees only this
        // pick; an empty pick leaves it empty.
        List<LocalPhotoItem> result = PhotoSelectModel.getInstance().getSelectPhotoList();
        result.clear();
        result.addAll(selected);
        setResult(RESULT_OK);
        finish();
    }
}
