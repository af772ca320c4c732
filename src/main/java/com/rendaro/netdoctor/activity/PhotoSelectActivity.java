/*
 * Shows the device's image albums in a list and passes the chosen album on to a picker screen.
 * onCreate builds the list with an empty adapter, then starts AlbumLoadTask. That task queries the
 * media store for one row per bucket off the main thread, reorders the outer albums list with
 * sortAlbums and drops covers that have no thumbnail. It then copies the result into AlbumAdapter
 * on the main thread. Tapping a row starts MultiPicSelectorActivity with that bucket's id and the
 * single-select flag, and an OK result from it finishes this screen with RESULT_OK.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.image.ImageLoader;
import com.rendaro.netdoctor.util.BitmapUtils;

import java.util.ArrayList;

public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AlbumLoadTask loadTask;
    /**
     * Shared by AlbumLoadTask, sortAlbums and onItemClick; list positions index into it, since the
     * adapter holds a copy in the same order.
     */
    private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    private AlbumAdapter albumAdapter;
    private ImageLoader imageLoader;
    private ListView listView;
    private boolean singleSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselect);
        // Defaults to true when the "single" extra is absent, and is forwarded unchanged to
        // MultiPicSelectorActivity.
        singleSelect = getIntent().getBooleanExtra("single", true);
        // Must run before enableClicks, which sets the item listener on the listView created here.
        setupAlbumList();
        enableClicks();
        loadAlbums();
    }

    /**
     * Returns -1 when the query fails and 1 otherwise; onPostExecute refreshes the adapter
     * whatever the result.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            ArrayList<AlbumInfo> list = this.queryAlbums(params);

            // The outer albums list is cleared only after a successful query, so a failure leaves
            // its previous contents, which start empty, on screen.
            if (list == null) {
                return -1;
            }
            albums.clear();
            albums.addAll(list);

            sortAlbums();

            // 缩略图找不到的相册不显示封面
            for (AlbumInfo album : albums) {
                if (!BitmapUtils.hasThumbnail(getApplicationContext(), album.coverPath)) {
                    album.coverPath = null;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            this.onAlbumsLoaded(result);
        }

        protected void onAlbumsLoaded(Integer result) {

            super.onPostExecute(result);
            this.refreshAdapter();
        }

        protected ArrayList<AlbumInfo> queryAlbums(Void... params) {
            ArrayList<AlbumInfo> result = new ArrayList<AlbumInfo>();
            // The loop reads these by index: 0 (the _id of a row in the group) into coverPath, 1
            // the bucket name, 2 the bucket id, 3 the image count.
            String[] columns = new String[]{"_id", "bucket_display_name", "bucket_id", "COUNT(*) AS calls_count"};
            Cursor cursor = null;

            try {
                // The selection string closes the WHERE parenthesis and appends GROUP BY
                // bucket_id, so each row returned is one album and COUNT(*) counts its images.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "1=1) GROUP BY (bucket_id", (String[]) null, (String) null);
                if (cursor != null) {
                    for (boolean item = cursor.moveToFirst(); item; item = cursor.moveToNext()) {
                        AlbumInfo item1 = new AlbumInfo();
                        item1.coverPath = cursor.getString(0);
                        item1.bucketName = cursor.getString(1);
                        item1.bucketId = cursor.getString(2);
                        item1.count = cursor.getInt(3);
                        result.add(item1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception makes queryAlbums return null, which doInBackground turns into -1;
                // the finally block still closes the cursor.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return result;
        }

        /**
         * setAlbums copies the list, so later changes to albums only show after another call.
         */
        private void refreshAdapter() {

            albumAdapter.setAlbums(albums);
        }
    }

    class AlbumAdapter extends BaseAdapter {

        private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();


        /**
         * Replaces the adapter's own list with a copy of the given one; null leaves it empty, and
         * notifyDataSetChanged makes the ListView redraw its rows.
         */
        private void setAlbums(ArrayList<AlbumInfo> albums) {
            this.albums.clear();
            if (albums != null) {
                this.albums.addAll(albums);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {

            return this.albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is re-sorted.
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AlbumInfo albumInfo = this.albums.get(position);
            ViewHolder holder = null;
            // A row is inflated and its views cached in a ViewHolder tag only when the ListView
            // offers no recycled row; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_photoselect, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_photo_select);
                holder.albumName = (TextView) convertView.findViewById(R.id.tv_albumname);
                holder.divider = convertView.findViewById(R.id.photo_select_album_list_item_line);
                holder.count = (TextView) convertView.findViewById(R.id.tv_albummum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            imageLoader.cancel(holder.cover);
            // Rows are recycled, so the cover is always reset: cleared to no bitmap when the album
            // has no cover path, else loaded from that path.
            if (TextUtils.isEmpty(albumInfo.coverPath)) {
                holder.cover.setImageBitmap(null);
            } else {
                imageLoader.load(holder.cover, albumInfo.coverPath, 0);
            }

            // count is an int, and TextView.setText(int) would treat it as a resource id, hence
            // the conversion to a String.
            holder.count.setText(String.valueOf(albumInfo.count));
            holder.albumName.setText(albumInfo.bucketName);
            return convertView;
        }
    }

    class ViewHolder {
        public TextView albumName;
        public ImageView cover;
        public TextView count;
        public View divider;
    }

    public class AlbumInfo {
        public String bucketId;
        public String bucketName;
        public String coverPath;
        public int count;
    }

    private void enableClicks() {

        this.enableBackButton();
        this.listView.setOnItemClickListener(this);
    }

    private void setupAlbumList() {

        this.showTitle("选择照片");
        this.imageLoader = new ImageLoader(this);
        this.listView = ((ListView) this.findViewById(R.id.lv_activity_list));
        this.albumAdapter = new AlbumAdapter();
        this.listView.setAdapter(this.albumAdapter);
        // Binds the still-empty albums list, so the ListView shows no rows until AlbumLoadTask
        // finishes.
        this.albumAdapter.setAlbums(this.albums);
    }

    private void loadAlbums() {

        loadTask = new AlbumLoadTask();
        // A new task is created on each call because an AsyncTask instance can run only once.
        loadTask.execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * 重新调整列表浏览顺序,按照照片张数倒序排列，但camera,screenshot位于(第一，第二)
     **/
    private void sortAlbums() {

        String[] names = new String[]{"camera", "screenshots"};
        ArrayList<AlbumInfo> newlist = new ArrayList<AlbumInfo>();
        int albumSize = 0;

        for (int ii = 0; ii < names.length; ii++) {

            for (AlbumInfo album : albums) {

                // Names are compared in lower case, so "Camera" or "Screenshots" also match; only
                // the first album found for each name is pinned, camera before screenshots.
                if (album.bucketName != null && names[ii].equals(album.bucketName.toLowerCase())) {

                    newlist.add(album);
                    // The break right after removing keeps the for-each iterator from being
                    // advanced after the change, which would throw
                    // ConcurrentModificationException.
                    albums.remove(album);
                    // albumSize counts pinned albums; the insertion search below starts after
                    // them, so they stay at the front.
                    albumSize++;
                    break;
                }
            }
        }

        // Insertion sort from the last album to the first: each album goes before the first entry
        // with a smaller count, or at the end. Counts 5, 9, 3 give: 3 appended, 9 before 3, 5
        // before 3, so 9, 5, 3. Walking backwards means removing the current album never shifts
        // indices still to be visited.
        for (int ii = this.albums.size() - 1; ii >= 0; --ii) {

            AlbumInfo album = this.albums.get(ii);
            boolean sort = false;

            for (int k = albumSize; k < newlist.size(); ++k) {
                AlbumInfo item1 = newlist.get(k);
                if (item1.count < album.count) {

                    newlist.add(k, album);
                    albums.remove(album);
                    sort = true;
                    break;
                }
            }

            if (!sort) {
                newlist.add(album);
                albums.remove(album);
            }
        }

        // albums is empty by now and is refilled in the new order, so the same list object that
        // the task and onItemClick use holds the result.
        this.albums.clear();
        this.albums.addAll(newlist);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AlbumInfo item = albums.get(position);
        Intent intent = new Intent();

        intent.setClass(this, MultiPicSelectorActivity.class);
        intent.putExtra("bucket_id", item.bucketId);
        intent.putExtra("single", singleSelect);

        // Request code 1004 is matched again in onActivityResult.
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only an OK result from the picker started with request 1004
        // closes this screen, reporting RESULT_OK with no data.
        if (resultCode == -1 && requestCode == 1004) {

            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
