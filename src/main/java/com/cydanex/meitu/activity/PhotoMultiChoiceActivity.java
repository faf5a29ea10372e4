/*
 * Shows local images in a four-column grid and returns the ones the user ticks. onCreate starts a
 * background thread that runs getPhotoList, and mHandler receives the list on the main thread,
 * hides the progress dialog and builds the adapter. Ticking a cell flips that PhotoBean's selected
 * flag and keeps selectedCount under maxNum. Tapping a cell puts the list into DataHolder and
 * opens PhotoMultiChoicePreviewActivity, whose result swaps in the list read back from DataHolder
 * along with its count. Confirm returns the selected beans as a parcelable list under "data", and
 * onDestroy clears DataHolder.
 */
package com.cydanex.meitu.activity;

import android.widget.Toast;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.PhotoMultiChoiceAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.DataHolder;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PhotoMultiChoiceActivity extends BaseActivity {
    RecyclerView photoRv;
    ArrayList<PhotoBean> localPhotoList;
    PhotoMultiChoiceAdapter adapter;
    private static final int REQUEST_MULTI_SELECT_CODE = 1000;
    /**
     * The cap covers the whole selection, including the starting count passed in as "num".
     */
    private static final int maxNum = 15;
    int selectedCount = 0;

    /**
     * The field initializer runs when the activity is created on the main thread, so this Handler
     * is bound to the main looper and the adapter is built there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideProgressDialog();
            // msg.obj is the list built by getPhotoList on the worker thread.
            localPhotoList = (ArrayList<PhotoBean>) msg.obj;
            setRvAdapter();
            return true;
        }
    });

    public static void show(Activity activity, int requestCode, int num) {
        Intent intent = new Intent(activity, PhotoMultiChoiceActivity.class);
        intent.putExtra("num", num);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photomultichoice);
        setTitle("");
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_confirm:
                        // Confirm does nothing until the list has loaded and is non-empty; when
                        // nothing is ticked it returns an empty list.
                        if (adapter != null && localPhotoList != null && localPhotoList.size() > 0) {
                            Intent data = new Intent();
                            ArrayList<PhotoBean> photoBeans = new ArrayList<>();
                            for (PhotoBean bean : localPhotoList) {
                                if (bean.isSelected()) {
                                    photoBeans.add(bean);
                                }
                            }
                            data.putParcelableArrayListExtra("data", photoBeans);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                        break;
                }
                return true;
            }
        });
        // Starts the count from the number the caller has already picked, e.g. 10 leaves room for
        // 5 more.
        selectedCount = getIntent().getIntExtra("num", 0);
        initViews();
        showProgressDialog();
        // The query runs on a background thread, so onCreate returns and the progress dialog can
        // appear first. The result comes back through the main-thread handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoBean> list = getPhotoList(PhotoMultiChoiceActivity.this);
                Message msg = Message.obtain();
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    protected void initViews() {
        photoRv = findViewById(R.id.rv_photo);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // The decoration is given the same span count, 4, and a 5dp gap converted to pixels.
        photoRv.addItemDecoration(new GridSpacingItemDecoration(4, PublicTools.dip2px(this, 5), true, 0));
        photoRv.setLayoutManager(gridLayoutManager);
    }

    protected void setRvAdapter() {
        adapter = new PhotoMultiChoiceAdapter(this, localPhotoList);
        photoRv.setAdapter(adapter);
        adapter.setOnItemClickListener(new PhotoMultiChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The preview reads and writes this same list through DataHolder rather than
                // through Intent extras.
                DataHolder.setPhotoData(localPhotoList);
                PhotoMultiChoicePreviewActivity.show(PhotoMultiChoiceActivity.this, position, selectedCount, maxNum, REQUEST_MULTI_SELECT_CODE);
            }

            @Override
            public void onItemCheckClick(int position, boolean isChecked) {
                // The cap is checked only when ticking, so unticking always succeeds; a refused
                // tick leaves the bean's flag unchanged.
                if(selectedCount >= maxNum && isChecked) {
                    HGToast.makeText(PhotoMultiChoiceActivity.this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (isChecked == true) {
                        localPhotoList.get(position).setSelected(true);
                        selectedCount += 1;
                    } else {
                        localPhotoList.get(position).setSelected(false);
                        selectedCount -= 1;
                    }
                }
                // Runs in every case so the cell is redrawn to match the bean, including after a
                // refused tick.
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Queries external images newest first by DATE_ADDED and keeps a row only if its path ends in
     * jpg, jpeg or png (in any case), its width is at least 800 and its path has not been seen
     * yet. For example, "/a/IMG.JPG" at 1080 wide is kept, but the same file at 640 wide is
     * dropped.
     */
    public ArrayList<PhotoBean> getPhotoList(Context context) {
        ArrayList<PhotoBean> photoList = new ArrayList<PhotoBean>();
        ContentResolver contentResolver = context.getContentResolver();
        //图片属性（图片id，图片绝对路径，图片宽度)
        String[] projection = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
        };
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        //图片绝对路径
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        cursor.moveToFirst();
        String id = null;
        String path = null;
        int width = 0;
        // Despite its name, this list stores paths and is used to skip repeated paths.
        List<String> ids = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            id = cursor.getString(idColumn);
            path = cursor.getString(dataColumn);
            width = cursor.getInt(widthColumn);
            // A null path becomes [""], so its suffix is empty and the row fails the filter; a
            // path without a dot uses the whole path as its suffix.
            String[] split = path == null ? new String[]{""} : path.split("\\.");
            String suffix = split[split.length - 1].toLowerCase();
            if (ids.contains(path) == false
                    && (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png"))
                    && width >= 800) {
                ids.add(path);
                PhotoBean photoBean = new PhotoBean();
                photoBean.setPath(path);
                photoBean.setId(id);
                photoList.add(photoBean);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return photoList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the preview has already written its list back to DataHolder and put the new
        // count into the extra, so both replace the local state before the grid refreshes.
        if(requestCode == REQUEST_MULTI_SELECT_CODE && resultCode == RESULT_OK) {
            localPhotoList = DataHolder.getPhotoData();
            selectedCount = data.getIntExtra("selectedCount", 0);
            adapter.refreshDatas(localPhotoList);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list so DataHolder does not keep it after the picker closes.
        DataHolder.clearPhotoData();
    }
}
