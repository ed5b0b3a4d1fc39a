/*
 * Image picker screen: it gathers images from a fixed set of bucket names into a grid and records
 * choices in the shared list Bimp.tempSelectBitmap, capped at PublicWay.num. init loads the
 * buckets through AlbumHelper, drops entries whose files no longer exist, and builds the adapter
 * over the same shared selection list. initListener then wires selection taps and the OK button.
 * The back arrow undoes only the choices made during this visit. OK either returns RESULT_OK or,
 * when flag is 1, opens CreatePictureOriginalityAct and finishes once it returns RESULT_OK. A
 * "data.broadcast.action" broadcast makes the grid redraw.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.ui.testify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图界面，显示常用相册目录中的图片
 */
public class AlbumActivity extends Activity {

    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;           // 自定义的适配器
    private AlbumHelper helper;
    /**
     * Static, so the bucket list from AlbumHelper stays reachable after this activity is gone.
     */
    public static List<ImageBucket> contentList;
    /**
     * Placeholder decoded in onCreate and kept in a static field.
     */
    public static Bitmap bitmap;
    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private Intent intent;
    private ArrayList<ImageItem> dataList;
    private TextView preview;
    private TextView okButton;
    private Context mContext;
    /**
     * Selection count on entry; the back arrow removes every entry from this index upward.
     */
    private int originalNumber;
    /**
     * 1 sends OK on to CreatePictureOriginalityAct; any other value, including the default 0,
     * returns straight to the caller.
     */
    private int flag;

    public static Intent newIntent(Context context, int flag) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("flag", flag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        // Must be read before any tap changes the shared list, or the back-arrow undo would cut at
        // the wrong point.
        originalNumber = Bimp.tempSelectBitmap.size();
        flag = getIntent().getIntExtra("flag", 0);
        mContext = this;
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        // Registered here and unregistered in onDestroy; each broadcast only redraws the grid.
        registerReceiver(broadcastReceiver, filter);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plugin_camera_no_pictures);
        // init has to run first because initListener uses gridImageAdapter and okButton, and
        // isShowOkBt uses okButton and preview.
        init();
        initListener();
        isShowOkBt();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }

    };

    // 预览按钮的监听
    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            // The intent is this activity's own starting intent, so GalleryActivity also receives
            // its extras, such as flag, plus position "1".
            if (Bimp.tempSelectBitmap.size() > 0) {
                intent.putExtra("position", "1");
                intent.setClass(AlbumActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * 初始化，给左上角图标的加监听
     */
    private void init() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setArrowBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 撤销本次新选的图片
                for (int i = Bimp.tempSelectBitmap.size() - 1; i >= originalNumber; i--) {
                    Bimp.tempSelectBitmap.remove(i);
                }
                finish();
            }
        });
        mHeaderView.setTitle(R.string.tensity_album);

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setStatus(DefaultView.Status.loading);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        contentList = helper.getImagesBucketList(true);

        dataList = new ArrayList<ImageItem>();

        // The first pass takes four bucket names and the second pass takes five more, so images
        // from the first group come first in dataList. Within a bucket, items are walked last to
        // first, so they are added in reverse order.
        for (int i = 0; i < contentList.size(); i++) {
            if ("Camera".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        // An item whose file is gone is removed from the bucket's own list, which
                        // changes the list AlbumHelper returned, and is not shown.
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("相机".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("DCIM".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("Image".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
        }

        // Second pass over the same buckets for the remaining names; its images follow all of
        // those from the first pass.
        for (int i = 0; i < contentList.size(); i++) {
            if ("images".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("Bluetooth".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("Photo".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("Screenshots".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
            if ("Pictures".equals(contentList.get(i).bucketName)) {
                List<ImageItem> temp_imagelist = contentList.get(i).imageList;
                if (temp_imagelist != null) {
                    for (int j = temp_imagelist.size() - 1; j >= 0; j--) {
                        ImageItem item = temp_imagelist.get(j);
                        if (item != null && !new File(item.getImagePath()).exists()) {
                            temp_imagelist.remove(j);
                        } else {
                            dataList.add(item);
                        }
                    }
                }
            }
        }
        // Loading state becomes data or empty, depending only on whether any image survived the
        // filter.
        if (dataList.size() > 0) {
            mDefaultView.setStatus(DefaultView.Status.showData);
        } else {
            mDefaultView.setStatus(DefaultView.Status.nodata);
        }

        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(new PreviewListener());
        intent = getIntent();
        intent.getExtras();
        gridView = (GridView) findViewById(R.id.myGrid);
        // The adapter is handed the shared selection list itself, so it can see which items are
        // already chosen.
        gridImageAdapter = new AlbumGridViewAdapter(this,dataList,Bimp.tempSelectBitmap);
        gridView.setAdapter(gridImageAdapter);
        okButton = (TextView) findViewById(R.id.ok_button);
        // The label shows count over limit, e.g. "(3/9)" with three chosen and a limit of nine.
        okButton.setText(getResources().getString(R.string.tensity_select_finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
    }

    private void initListener() {
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(final ToggleButton toggleButton, final int position, boolean isChecked, final ImageView chooseBt) {
                // At the cap the tap is always undone on screen. If the tapped item was already
                // chosen it is removed, so deselecting still works (9 of 9 becomes 8); otherwise
                // the limit toast appears. This branch skips isShowOkBt.
                if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
                    toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(AlbumActivity.this, R.string.only_choose_num, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        // The label is refreshed after each change; isShowOkBt then also enables
                        // or disables the buttons.
                        Bimp.tempSelectBitmap.add(dataList.get(position));
                        okButton.setText(getResources().getString(R.string.tensity_select_finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
                    } else {
                        Bimp.tempSelectBitmap.remove(dataList.get(position));
                        chooseBt.setVisibility(View.GONE);
                        okButton.setText(getResources().getString(R.string.tensity_select_finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
                    }
                    isShowOkBt();
                }
            }
        });
        okButton.setOnClickListener(new AlbumSendListener());
    }

    /**
     * Returns true only when the item was in the selection and has been removed, with the label
     * updated.
     */
    private boolean removeOneData(ImageItem imageItem) {
        boolean result = false;
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            okButton.setText(getResources().getString(R.string.tensity_select_finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            result = true;
        }
        return result;
    }

    // 确定按钮监听
    private class AlbumSendListener implements View.OnClickListener {
        public void onClick(View v) {
            if (flag == 1) {
                // Request code 0 is the one onActivityResult waits for.
                startActivityForResult(CreatePictureOriginalityAct.newIntent(AlbumActivity.this),0);
            }else{
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The label is always refreshed. Preview and OK are pressed and clickable only while at least
     * one image is chosen.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            okButton.setText(getResources().getString(
                    R.string.tensity_select_finish)
                    + "(" + Bimp.tempSelectBitmap.size()
                    + "/" + PublicWay.num + ")");
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
        } else {
            okButton.setText(getResources().getString(
                    R.string.tensity_select_finish)
                    + "(" + Bimp.tempSelectBitmap.size()
                    + "/" + PublicWay.num + ")");
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK closes the picker. Its data is passed back as the result
        // unless it carries justFinishAlbumAct=true, in which case the picker just finishes. Any
        // other result keeps the picker open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data == null || !data.getBooleanExtra("justFinishAlbumAct", false))
                        setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Other screens can change the shared selection, so the buttons and count are recomputed
        // on return.
        isShowOkBt();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
