/*
 * Lets the user pick or photograph up to nine pictures, give the work a name and labels, then
 * either register every picture online or save them only on the device. The pictures live in the
 * shared Bimp.tempSelectBitmap list, and the upload works on its head one round at a time:
 * checkUpload sends message 8, fileUpload copies files and records cache rows, upload sends the
 * file to OSS, message 6 calls addCreation, and a successful registration removes the head and
 * calls checkUpload(0) again until the list is empty. The fields current, total, tempIndex,
 * firstTimes, names and info carry state from one round to the next. Every failure goes through
 * handleCertFailure, which opens the not-certified list under request code 10000; an OK result
 * from that screen finishes this one too.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.GalleryActivity;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.album.PictureShowAdapter;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.flowlayout.FlowLayout;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagAdapter;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Function Description: 创作图片存证页面
 */
public class CreatePictureOriginalityAct extends BaseActivity {
    /**
     * Static, so it is shared by every instance and keeps its bitmap after the activity is gone.
     * findViews sets it from the add-picture icon resource.
     */
    public static Bitmap bimap;
    private EditText mOriName;
    private ImageView selectLabel;
    private TagFlowLayout mLabelsLayout;
    private TagAdapter<String> mLabelAdapter;
    /**
     * Label names shown as chips. It stays aligned by index with selectedLabels, because
     * obtainData fills both together and a chip's delete button removes the same index from both.
     */
    private List<String> mVals = new ArrayList<>();
    /**
     * Tag objects behind the chips. They are handed to TagListAct as the current selection, and
     * getSelectedId reads their ids from here.
     */
    private List<Tag> selectedLabels = new ArrayList<>();
    /**
     * One object reused for every upload round. checkUpload, fileUpload and the OSS callbacks
     * overwrite its fields for each picture, and addCreation sends it to the server.
     */
    private OriginalityInfo info;
    private TestifyHelper testifyHelper;
    private PictureShowAdapter mAdapter;
    private GridView mGridView;
    /**
     * Upload step counter, starting at 1. It is raised after every successful OSS upload and
     * whenever a missing file is skipped after step 1. Several one-time steps run only while it is still 1.
     */
    private int current = 1; // 上传步骤
    private DBManager mDbManager;
    private TaskHandler mTaskHandler;
    /**
     * Upload names generated in step 1, one per picture and in list order. tempIndex indexes it to
     * find the cache row of the picture at the head.
     */
    private List<String> firstTimes = new ArrayList<>();
    /**
     * Filled in step 1 only when no work name was typed, with one picture name per picture.
     * fileUpload reads names.get(tempIndex) whenever info.name is empty.
     */
    private List<String> names = new ArrayList<>();
    private String userId;
    /**
     * Index into firstTimes and names for the picture now at the head of Bimp.tempSelectBitmap.
     */
    private int tempIndex;
    private HeaderView mHeaderView;
    /**
     * Count of registrations the server accepted. It is returned as the certSuccessTotal extra
     * when the final success dialog is confirmed.
     */
    private int certSuccessTotal;
    /**
     * Number of pictures when the upload began. checkUpload sets it only while current is 1, so it
     * stays fixed while the head pictures are removed.
     */
    private int total;
    /**
     * The storage space check runs only before the first upload. Its success callback clears this
     * flag, so later rounds go straight to message 8.
     */
    private boolean isFirstUpload = true;

    /**
     * The addCreation handler now in flight. A new request cancels it in onPreExecute, and
     * onDestroy cancels it as well.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Message codes used on this screen: 5 shows the save failure and opens the not-certified
     * list, 6 registers an uploaded picture, 7 updates the loading text, and 8 uploads the head of
     * Bimp.tempSelectBitmap. Every message except 7 clears mTaskHandler before it is dispatched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Code 7 comes from onProgress while the OSS task is still running, so it keeps
            // mTaskHandler. upload() and onDestroy need that handle to cancel the task.
            if (msg.what != 7) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                case 5: // 上传存证信息失败
                    handleCertFailure(R.string.no_cert_save_failure);
                    break;
                case 6:
                    addCreation((OriginalityInfo) msg.obj);
                    break;
                case 7:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
                case 8:
                    // Always uploads the head of the shared list with the shared info object.
                    // checkUpload sends code 8 only after checking that the list is not empty.
                    fileUpload(Bimp.tempSelectBitmap.get(0).getImagePath(), info);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Plain intent with no extras. The screen reads only the shared picture list and the user data
     * in Constants.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CreatePictureOriginalityAct.class);
        return intent;
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_picture;
    }

    @Override
    protected void initData() {
        testifyHelper = new TestifyHelper(this);
        mDbManager = DBManager.getInstance(this);
        // Read once here and used for the local cache rows. checkUpload reads the id again into
        // info.userId on each call.
        userId = Constants.getUserInfo().getId();
    }

    @Override
    protected void findViews() {
        // The placeholder is decoded again each time the views are set up.
        bimap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused);
        info = new OriginalityInfo();
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mOriName = (EditText) findViewById(R.id.et_name_tesify_picture);
        selectLabel = (ImageView) findViewById(R.id.iv_select_label_picture);
        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_picture);
        // Chips render mVals. Each chip captures its position when its view is built, and its
        // delete button uses that position for both lists.
        mLabelAdapter = new TagAdapter<String>(mVals) {
            final LayoutInflater mInflater = LayoutInflater.from(CreatePictureOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position, String o) {
                final View view = mInflater.inflate(R.layout.widage_selected_label,
                        mLabelsLayout, false);
                TextView labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) view.findViewById(R.id.widage_selected_label_delete);
                labelName.setText(o);
                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both lists drop the same index, so the chip names and the Tag objects
                        // stay paired.
                        mVals.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        // Hides the layout once the last chip is gone, which matches the
                        // visibility rule in onActivityResult.
                        if (mLabelAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });
                return view;
            }
        };
        mLabelsLayout.setAdapter(mLabelAdapter);
        mGridView = (GridView) findViewById(R.id.gv_picture_tesify);
        mAdapter = new PictureShowAdapter(this);

        // Runs after every view reference above is assigned, because both methods attach listeners
        // to those views.
        initHeader();
        setView();
    }

    /**
     * @Description: 设置监听
     */
    private void setView() {
        // 选择图片标签
        selectLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0. The current selection is passed along so TagListAct can show it,
                // and the reply is handled in the case 0 branch of onActivityResult.
                CreatePictureOriginalityAct.this.startActivityForResult(TagListAct.newIntent(CreatePictureOriginalityAct.this, 1, selectedLabels), 0);
            }
        });

        // 设置作品名称
        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 60 characters. Pasting 75 characters keeps the first 60, puts
                // the cursor at the end and shows a hint. The setText call fires this watcher
                // again with length 60, which no longer exceeds the cap, so it does not loop.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriName.setText(str);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mAdapter.setmDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button carries its ImageItem as the view tag, and that object is
                // removed from the shared list.
                ImageItem item = (ImageItem) v.getTag();
                Bimp.tempSelectBitmap.remove(item);
                mAdapter.notifyDataSetChanged();
            }
        });
        // 设置上传图片列表
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click one past the last picture counts as the add slot. With 3 pictures,
                // position 3 opens the source menu and positions 0 to 2 open the preview.
                if (position == Bimp.tempSelectBitmap.size()) {
                    testifyHelper.showImageResourcePop(new TestifyHelper.OnClickSourceMenuListener() {
                        @Override
                        public void click(int index, Object object) {
                            // Index 0 gives a capture intent from the helper, started with request
                            // code 1. Index 1 opens the album with request code 2.
                            switch (index) {
                                case 0:
                                    if (object != null && object instanceof Intent) {
                                        startActivityForResult((Intent) object, 1);
                                    }
                                    break;
                                case 1:
                                    Intent intent = new Intent(CreatePictureOriginalityAct.this,
                                            AlbumActivity.class);
                                    startActivityForResult(intent, 2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    // Opens the full-screen preview with the extra "position" set to "1" and "ID"
                    // set to the clicked index.
                    Intent intent = new Intent(CreatePictureOriginalityAct.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * @Description: 添加已选择的图片标签
     */
    private void obtainData(List<Tag> labels) {
        // Replaces the selection completely. A null list leaves both lists empty, and the chip
        // layout is refreshed in both cases.
        mVals.clear();
        selectedLabels.clear();
        if (labels == null) {
            mLabelAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < labels.size(); i++) {
                mVals.add(labels.get(i).getName());
                selectedLabels.add(labels.get(i));
            }
            mLabelAdapter.notifyDataChanged();
        }
    }


    /**
     * @Description: 获取图片标签数据和拍照后的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// 标签数据
                    // Unchecked cast of the serializable extra that TagListAct returns.
                    List<Tag> labels = (List<Tag>) data.getSerializableExtra("selectedTags");
                    obtainData(labels);
                    // Shows the chip layout only when at least one label is selected and hides it
                    // otherwise.
                    if (mLabelAdapter != null && mLabelAdapter.getCount() > 0) {
                        mLabelsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLabelsLayout.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // A photo is added only while fewer than 9 pictures are selected. With 9
                    // already chosen, the result is ignored.
                    if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                        // Fixed temporary path that the capture intent is expected to write. A
                        // missing file shows the take-photo failure toast.
                        String path = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {

                            // When the image needs rotating, a rotated copy goes to a file named
                            // with the current millisecond time, and that copy is processed
                            // instead.
                            if (ImageUtil.needRotate(path)) {// 图片方向处理
                                // 旋转图片方向
                                String tmpPath = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
                                ImageUtil.rotatedBitmap(this, path, tmpPath);
                                path = tmpPath;
                            }
                            showLoadingView(R.string.is_handling_picture);
                            final String path2 = path;
                            // A fresh upload name gives each captured photo its own output file,
                            // so earlier picks are not overwritten.
                            final String tmpPic = Constants.Directorys.TEMP
                                    + Util.getUploadName() + ".jpg";
                            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {

                                @Override
                                protected String doInBackground(Void... params) {
                                    try {
                                        File file = new File(tmpPic);
                                        // Deletes any stale file at the target before
                                        // ImageUtil.getImage writes the processed copy. Any
                                        // exception returns null, and onPostExecute shows the
                                        // failure toast.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        ImageUtil.getImage(path2, tmpPic);
                                    } catch (Exception e) {
                                        LogUtils.w(e);
                                        return null;
                                    }
                                    return tmpPic;
                                }

                                @Override
                                protected void onPostExecute(String tmpPic) {
                                    hideLoadingView();
                                    if (TextUtils.isEmpty(tmpPic)) {
                                        showToast(R.string.fail_to_get_picture);
                                    } else if (!HttpStateUtil.isConnect(CreatePictureOriginalityAct.this)) {
                                        showToast(R.string.tip_net_no_collect);
                                    } else {
                                        File file = new File(tmpPic);
                                        if (file.exists()) {
                                            Bitmap bm = BitmapFactory.decodeFile(tmpPic);
                                            ImageItem takePhoto = new ImageItem();
                                            takePhoto.setBitmap(bm);
                                            takePhoto.setImagePath(tmpPic);
                                            takePhoto.setName(Util.getUploadName());
                                            // The new item holds the decoded bitmap, the processed
                                            // path and an upload name as its display name.
                                            Bimp.tempSelectBitmap.add(takePhoto);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }, new Void[0]);
                        } else {
                            showToast(R.string.tensity_failure_take_photo);
                        }
                    }
                    break;
                case 2:
                    // Only refreshes the grid, which draws from the shared Bimp.tempSelectBitmap
                    // list.
                    mAdapter.notifyDataSetChanged();
                    break;
                case 10000:
                    // Result from the not-certified list, opened after a local save or a failed
                    // upload. Passing OK on closes this screen as well.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @Description: 初始化头布局
     */
    private void initHeader() {
        mHeaderView.setArrowBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared selection before leaving, so the next screen that uses
                // Bimp.tempSelectBitmap starts empty.
                Bimp.tempSelectBitmap.clear();
                finish();
            }
        });
        // The save menu maps index 0 to uploading now and index 1 to saving on the device only.
        mHeaderView.setRightTVListener(R.string.header_view_save,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testifyHelper
                                .showSaveMenu(new TestifyHelper.OnClickMenuListener() {
                                    @Override
                                    public void click(int index) {
                                        switch (index) {
                                            case 0:
                                                checkUpload(0);
                                                break;
                                            case 1:
                                                checkUpload(1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                });
        mHeaderView.setTitle(R.string.header_title_create_ori_picture);
    }

    /**
     * @param flag (0:立即上传 1:暂不上传)
     */
    private void checkUpload(final int flag) {
        // Empty or not, the typed name is used; an empty name switches to per-picture names
        // further down.
        String oriName = Util.getEditTextContent(mOriName.getText());
        if (Bimp.tempSelectBitmap.size() > 0) {
            // For 4 pictures, total stays 4 while current goes from 1 to 4 and the list shrinks
            // from 4 to 1.
            if (current == 1) {
                total = Bimp.tempSelectBitmap.size();
            }
            info.name = oriName;
            info.userId = Constants.getUserInfo().getId();
            // Type "2" is sent for picture works.
            info.type = String.valueOf(2);
            // Comma-joined label ids, or null when no label is selected.
            info.folderIds = getSelectedId();

            if (flag == 0) { // 立即上传判定空间信息
                try {
                    if (isFirstUpload) {
                        // The check gets the combined file size of every picture still selected
                        // and sends message 8 only when it succeeds.
                        testifyHelper.checkSpaceInfo(Util.getFileSize(Bimp.tempSelectBitmap),
                                new TestifyHelper.OnPerformSuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        isFirstUpload = false;
                                        mHandler.sendEmptyMessage(8);
                                    }
                                });
                    } else {
                        // Later rounds skip the space check, which already covered all pictures.
                        mHandler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 本地保存
                try {
                    // Local save: each picture is copied into the LOCAL directory under its MD5
                    // and gets a cache row with a new upload name.
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        Util.copyFile(
                                MD5.toFileMD5(Bimp.tempSelectBitmap.get(i)
                                        .getImagePath()), Bimp.tempSelectBitmap
                                        .get(i).getImagePath(),
                                Constants.Directorys.LOCAL);
                        // oriName is the local copy of the typed text. When it is empty, each
                        // picture gets its own name: with two pictures, info.name becomes the
                        // first name, then the second.
                        if (TextUtils.isEmpty(oriName)) {
                            info.name = Bimp.tempSelectBitmap.get(i).getName();
                        }
                        OriginLocalCache localCache = new OriginLocalCache(
                                info.getName(), info.type, userId,
                                MD5.toFileMD5(Bimp.tempSelectBitmap.get(i)
                                        .getImagePath()), Util.getUploadName());
                        // An IOException ends the loop. Rows inserted before it stay, and neither
                        // the toast nor the list screen follows.
                        mDbManager.insertLocalOrigin(localCache);
                    }
                    showToast(R.string.no_cert_save_success);
                    // Request code 10000, so an OK result from the list also finishes this screen.
                    startActivityForResult(NoCertListAct.newIntent(this, true), 10000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(R.string.tensity_hint_upload_pic);
        }
    }

    /**
     * @Description: 将选中的selectLabels的id, 以','拼接后返回
     */
    private String getSelectedId() {
        // Looks up each chip's name in selectedLabels and takes the id of the first match. Chips
        // "A" and "B" with ids 3 and 7 build "3,7,", and the trailing comma is cut off to give
        // "3,7".
        String s = null;
        if (mLabelAdapter != null && mLabelAdapter.getCount() > 0) {
            StringBuffer id = new StringBuffer();
            for (int i = 0; i < mLabelAdapter.getCount(); i++) {
                for (int j = 0; j < selectedLabels.size(); j++) {
                    if (mLabelAdapter.getItem(i).equals(selectedLabels.get(j).getName())) {
                        id.append(selectedLabels.get(j).getId());
                        id.append(",");
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(id.toString())) {
                s = id.toString().substring(0, id.toString().length() - 1);
            }
        }
        return s;
    }

    // 上传
    private void fileUpload(final String path, final OriginalityInfo info) {
        if (current == 1) {
            // The loading view opens once, on the first round. Later rounds only update its text
            // through message 7.
            showLoadingView(R.string.is_handling_ori);
        }
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        if (current == 1) { // 确定图片基础信息只有在第一次上传才生成
                            // Step 1 handles every selected picture, not just the head. Each gets
                            // its MD5, its own upload name added to firstTimes, a copy in LOCAL
                            // and a cache row.
                            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                                info.md5 = MD5.toFileMD5(Bimp.tempSelectBitmap
                                        .get(i).getImagePath());
                                info.firstTime = Util.getUploadName();
                                firstTimes.add(info.firstTime);
                                // With no work name, the picture's name is recorded in names and
                                // info.name is set back to null. The next pass enters this branch
                                // again, so names stays parallel to firstTimes.
                                if (TextUtils.isEmpty(info.name)) {
                                    info.name = Bimp.tempSelectBitmap.get(i).getName();
                                    names.add(info.name);
                                    Util.copyFile(info.md5, Bimp.tempSelectBitmap.get(i).getImagePath(),
                                            Constants.Directorys.LOCAL);
                                    mDbManager.insertLocalOrigin(new OriginLocalCache(info.name,
                                            info.type, info.userId, info.md5,
                                            info.firstTime));
                                    info.name = null;
                                } else {
                                    Util.copyFile(info.md5, Bimp.tempSelectBitmap.get(i).getImagePath(),
                                            Constants.Directorys.LOCAL);
                                    mDbManager.insertLocalOrigin(new OriginLocalCache(info.name,
                                            info.type, info.userId, info.md5,
                                            info.firstTime));
                                }
                            }
                        }
                        // In every round where no work name was typed, the head picture takes its
                        // recorded name. In round 2, names.get(1) is used.
                        if (TextUtils.isEmpty(info.name)) {
                            info.name = names.get(tempIndex);
                        }
                        // The MD5 is computed again for the head path, because step 1 left
                        // info.md5 on the last picture. A copy of the head file then goes to the
                        // DOCUMENT directory.
                        info.md5 = MD5.toFileMD5(path);
                        Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reports the failure through message 5. onPostExecute still runs
                        // afterwards.
                        mHandler.sendEmptyMessage(5);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The network is checked again after the file work, and a lost connection sends
                // the user to the not-certified list.
                if (!HttpStateUtil.isConnect(CreatePictureOriginalityAct.this)) {
                    handleCertFailure(R.string.tip_net_no_collect);
                } else {
                    File file = new File(path);
                    // A head picture whose file no longer exists is skipped. It is dropped and the
                    // counter and tempIndex advance (once step 1 has filled the lists) without
                    // contacting the server. When nothing is left, the success dialog is shown.
                    if (!file.exists()) {
                        Bimp.tempSelectBitmap.remove(0);
                        if (!firstTimes.isEmpty()) {
                            tempIndex++;
                            current++;
                        }
                        mAdapter.notifyDataSetChanged();
                        if (Bimp.tempSelectBitmap.size() > 0) {
                            checkUpload(0);
                        } else {
                            hideLoadingView();
                            if (!isFinishing()) {
                                // This dialog finishes with OK but without the certSuccessTotal
                                // extra.
                                AlertDialogUtil.showUploadOriSucess(CreatePictureOriginalityAct.this, "",
                                        new AlertDialogUtil.ConfirmListener() {
                                            @Override
                                            public void success() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            }
                        }
                    } else {
                        // Uploads at once when the OSS settings are already loaded. Otherwise the
                        // helper fetches them first, and the same upload runs from its callback.
                        if (Constants.getOssInfo() != null) {
                            // oss上传通用文件操作
                            upload(getResources().getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectkey) {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    info.ossObjectkey = objectkey;
                                    // The size in megabytes is derived from the byte count of the
                                    // last progress callback. 2097152 bytes become "2.0".
                                    info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                    msg.obj = info;
                                    // Hands the filled info object to the main thread as message
                                    // 6, which calls addCreation.
                                    mHandler.sendMessage(msg);
                                }
                            });
                        } else {
                            // oss初始化操作
                            testifyHelper.getOSSInfo(new ActionListener() {
                                @Override
                                public void action() {
                                    // oss上传通用文件操作
                                    upload(getResources().getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                        @Override
                                        public void onSuccess(int totalSize, String objectkey) {
                                            Message msg = new Message();
                                            msg.what = 6;
                                            info.ossObjectkey = objectkey;
                                            info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                            msg.obj = info;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                                }

                                @Override
                                public void error() {
                                    // Failing to get the OSS settings takes the same failure path
                                    // as a failed upload.
                                    mHandler.sendEmptyMessage(5);
                                }
                            });
                        }
                    }
                }
            }
        }, new Void[0]);
    }

    /**
     * OSS上传文件
     */
    private void upload(String title, String path, final OSSUtil.Listener lis) {
        // With a null path only a toast appears and lis is never called, so the upload chain stops
        // here.
        if (path == null) {
            showToast(R.string.tensity_picture_url_null);
        } else {
            // The object name is the current millisecond time plus the path's extension. A path
            // ending in ".jpg" gives "<millis>.jpg". A path with no dot, or one whose only dot is
            // the first character, gets no extension.
            int index = path.lastIndexOf(".");
            String name;
            if (index > 0) {
                name = String.valueOf(new Date().getTime()) + path.substring(index);
            } else {
                name = String.valueOf(new Date().getTime());
            }
            // Cancels any task still running, so only one OSS upload is tracked in mTaskHandler at
            // a time.
            if (mTaskHandler != null) {
                mTaskHandler.cancel();
                mTaskHandler = null;
            }
            mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
                // Holds the latest totalSize from onProgress and passes it to the listener on
                // success. It stays 0 if no progress callback arrives.
                int _totalSize;

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    _totalSize = totalSize;
                    Message message = Message.obtain();
                    message.what = 7;
                    // Progress text such as "2 / 5". current still refers to this picture, because
                    // it rises only in onSuccess.
                    message.obj = current + " / " + total;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String objectKey, OSSException exception) {
                    mHandler.sendEmptyMessage(5);
                }

                @Override
                public void onSuccess(String objectkey) {
                    // The counter is raised before the listener runs, so the next round reports
                    // the next step and skips the step-1 work.
                    current++;
                    lis.onSuccess(_totalSize, objectkey);
                }
            });
        }
    }

    /**
     * 添加存证信息
     */
    private void addCreation(final OriginalityInfo info) {
        APIClient.addCreation(info, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier registration request and records this one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<AddCreationData> response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType());
                    // Any parse error, or an exception from ResponseUtil.checkResponse, goes to
                    // the failure screen and stops processing.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    handleCertFailure(R.string.no_cert_save_failure);
                    LogUtils.w(e);
                    return;
                }

                if (response.isSuccess()) {
                    certSuccessTotal++;
                    // firstTimes is indexed in the step-1 order. tempIndex advances after a
                    // successful registration or a skipped picture, so it tracks the picture just uploaded.
                    mDbManager.checkLocalCacheTable(userId, info.md5, info.name, firstTimes.get(tempIndex));
                    tempIndex++;
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        // The size check keeps remove(0) from throwing when the list has already
                        // been cleared.
                        Bimp.tempSelectBitmap.remove(0);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        // Starts the next round for the new head. checkUpload refreshes info and
                        // skips the space check, because isFirstUpload is now false.
                        checkUpload(0);
                    } else {
                        hideLoadingView();
                        if (!isFinishing()) {
                            AlertDialogUtil.showUploadOriSucessDialog(CreatePictureOriginalityAct.this,
                                    new AlertDialogUtil.ConfirmListener() {
                                        @Override
                                        public void success() {
                                            Intent intent = new Intent();
                                            // The caller receives the number of pictures the
                                            // server accepted.
                                            intent.putExtra("certSuccessTotal", certSuccessTotal);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                        }
                    }
                } else {
                    // The server answered but did not mark the request as a success.
                    handleCertFailure(R.string.no_cert_save_failure);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Clears the request handle before the failure screen opens.
                mHttpHandler = null;
                handleCertFailure(R.string.no_cert_save_failure);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }
        });
    }

    /**
     * Shows the hint, closes the loading view and opens the not-certified list with request code
     * 10000. When that list returns OK, this screen finishes too.
     */
    private void handleCertFailure(int hintId) {
        showToast(hintId);
        hideLoadingView();

        startActivityForResult(NoCertListAct.newIntent(CreatePictureOriginalityAct.this, true), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running OSS task, drops queued messages so no handler code runs on the
        // destroyed screen, cancels the HTTP request and clears the shared picture list.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        Bimp.tempSelectBitmap.clear();
    }
}
