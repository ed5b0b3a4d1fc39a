/*
 * Runs a screen where the user picks a video, names it, attaches tags, and saves it as an
 * originality record, either only on the device or also by uploading. The save button leads to a
 * menu whose choice reaches checkInput: choice 1 copies the video into local storage and inserts a
 * database row, while choice 0 passes the file size to testifyHelper.checkSpaceInfo and then
 * drives a chain of Handler messages. That chain goes 9 to 8 for the thumbnail upload, then to 6
 * for the video upload and addCreation, with 5 on failure. The fields videoPath, mBitmap, thumb
 * and info are shared state between the input callbacks and that chain. Most failure and offline
 * branches open NoCertListAct with request code 4, and an OK result from it finishes this screen
 * too.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.ui.localvideo.BucketEntry;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.flowlayout.FlowLayout;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagAdapter;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Video entry comes from the "videoPath" extra or from picker results with request codes 2 and 3;
 * tag entry comes from request code 0.
 */
public class CreateVideoOriginalityAct extends BaseActivity {

    private HeaderView mHeaderView;
    private EditText mOriName;
    private TagFlowLayout mLabelsLayout;
    private ImageView mThumbImage;
    private ImageView mDeleteImage;
    private TextView mHintVideo;
    private RelativeLayout mRecordViewLayout;
    private ImageView selectLabel;
    private TagAdapter<String> mAdapter;
    /**
     * mVals and selectedLabels are kept index-aligned: entry i of mVals is the name of
     * selectedLabels.get(i), and every add or remove touches both lists at the same position.
     */
    private List<String> mVals = new ArrayList<String>();
    private List<Tag> selectedLabels = new ArrayList<Tag>();
    private String videoPath;
    /**
     * Holds the thumbnail shown for the current video; checkInput writes it to a temporary PNG
     * whose path goes into thumb.
     */
    private Bitmap mBitmap;
    private DBManager mDbManager;
    private String userId;
    /**
     * Path of the saved thumbnail PNG; when it is non-null, message 9 uploads the thumbnail before
     * the video, otherwise it goes straight to fileUpload.
     */
    private String thumb;
    /**
     * Built by checkInput and read by Handler case 9, so checkInput must run before that message
     * is handled.
     */
    private OriginalityInfo info;
    private AsyncHttpResponseHandler mHttpHandler;
    private TestifyHelper testifyHelper;

    /**
     * The extra may be absent or empty, in which case setView leaves the thumbnail hidden and
     * shows the hint text.
     */
    public static Intent newIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, CreateVideoOriginalityAct.class);
        intent.putExtra("videoPath", videoPath);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_video;
    }

    @Override
    protected void initData() {
        // Constants.getUserInfo() is dereferenced here without a check, so a user must already be
        // set when this screen opens.
        mDbManager = DBManager.getInstance(this);
        userId = Constants.getUserInfo().getId();
        testifyHelper = new TestifyHelper(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();

        selectLabel = (ImageView) findViewById(R.id.iv_select_label_video);
        mOriName = (EditText) findViewById(R.id.et_name_tensify_video);
        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_video);
        mThumbImage = (ImageView) findViewById(R.id.iv_thumb_video);
        mDeleteImage = (ImageView) findViewById(R.id.iv_video_delete);
        mHintVideo = (TextView) findViewById(R.id.tv_video_hint);
        mRecordViewLayout = (RelativeLayout) findViewById(R.id.rl_record_video);

        // Renders each name in mVals as a chip with a delete icon inside mLabelsLayout.
        mAdapter = new TagAdapter<String>(mVals) {

            final LayoutInflater mInflater = LayoutInflater.from(CreateVideoOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position, String o) {
                View view = mInflater.inflate(R.layout.widage_selected_label, mLabelsLayout,
                        false);
                TextView labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) view
                        .findViewById(R.id.widage_selected_label_delete);
                labelName.setText(o);

                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the chip is built; removing the same index
                        // from both lists keeps them aligned, and notifyDataChanged rebuilds every
                        // chip so later positions are fresh.
                        mVals.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        // Once the last chip is removed, the whole tag area is hidden;
                        // onActivityResult case 0 shows it again.
                        if (mAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });
                return view;
            }
        };

        mLabelsLayout.setAdapter(mAdapter);
        // Read after the adapter is attached because setView uses videoPath to decide whether to
        // show the thumbnail.
        videoPath = getIntent().getStringExtra("videoPath");
        setView();
    }

    private void initHeader() {
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTVListener(R.string.header_view_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testifyHelper.showSaveMenu(new TestifyHelper.OnClickMenuListener() {
                    @Override
                    public void click(int index) {
                        // Menu index 0 runs the upload path and index 1 the local-only save; any
                        // other index does nothing.
                        switch (index) {
                            case 0:
                                checkInput(0);
                                break;
                            case 1:
                                checkInput(1);
                                break;
                        }
                    }
                });
            }
        });
        mHeaderView.setTitle(R.string.header_title_create_ori_video);
    }

    /**
     * Replaces the current tags with the returned list; null clears both lists. For example, tags
     * A (id 3) and B (id 7) give mVals ["A","B"] and selectedLabels [A, B].
     */
    private void obtainData(List<Tag> labels) {
        mVals.clear();
        selectedLabels.clear();
        if (labels == null) {
            mAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < labels.size(); i++) {
                mVals.add(labels.get(i).getName());
                selectedLabels.add(labels.get(i));
            }
            mAdapter.notifyDataChanged();
        }
    }

    @Override
    protected void showContent() {

    }

    private void setView() {
        // TextUtils.isEmpty treats both null and "" as no video.
        if (!TextUtils.isEmpty(videoPath)) {
            mBitmap = Util.getVideoThumbnail(videoPath, 1);
            mThumbImage.setVisibility(View.VISIBLE);
            mThumbImage.setImageBitmap(mBitmap);
            mDeleteImage.setVisibility(View.VISIBLE);
            mHintVideo.setVisibility(View.GONE);
        }

        selectLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 returns the chosen tags to onActivityResult; the current
                // selectedLabels are passed so the list starts from the existing choice.
                startActivityForResult(
                        TagListAct.newIntent(CreateVideoOriginalityAct.this, 1,
                                selectedLabels), 0);
            }
        });

        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 60 characters; pasting 75 characters keeps the first 60, puts
                // the cursor at the end and shows a hint. The setText call triggers this callback
                // again, but the length is then 60, so it does not loop.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriName.setText(str);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mRecordViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testifyHelper.showVideoResourcePop();
            }
        });

        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With videoPath null, checkInput refuses to save and tapping the thumbnail opens
                // the source picker instead of the player.
                mBitmap = null;
                videoPath = null;
                mDeleteImage.setVisibility(View.INVISIBLE);
                mThumbImage.setVisibility(View.INVISIBLE);
                mHintVideo.setVisibility(View.VISIBLE);
            }
        });

        mThumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set path plays the video; otherwise the tap behaves like tapping the record
                // area.
                if (videoPath != null) {
                    startActivity(VideoPlayerAct.newIntent(CreateVideoOriginalityAct.this,
                            videoPath));
                } else {
                    testifyHelper.showVideoResourcePop();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; every case below assumes data is non-null.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // The tag list returns a serializable List of Tag; the tag area is then shown only
                // if at least one tag remains.
                List<Tag> mLabels = (List<Tag>) data.getSerializableExtra("selectedTags");
                obtainData(mLabels);
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mLabelsLayout.setVisibility(View.VISIBLE);
                } else {
                    mLabelsLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Request code 2 returns a plain path string; the thumbnail views are updated only
                // when a path came back.
                videoPath = data.getStringExtra("path");
                if (videoPath != null) {
                    mBitmap = Util.getVideoThumbnail(videoPath, 1);
                    mThumbImage.setVisibility(View.VISIBLE);
                    mThumbImage.setImageBitmap(mBitmap);
                    mDeleteImage.setVisibility(View.VISIBLE);
                    mHintVideo.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Request code 3 returns a BucketEntry whose URL is used as the video path.
                BucketEntry item = (BucketEntry) data.getSerializableExtra("bucketEntry");
                if (item != null) {
                    videoPath = item.getBucketUrl();
                    if (videoPath != null) {
                        mBitmap = Util.getVideoThumbnail(videoPath, 1);
                        mThumbImage.setVisibility(View.VISIBLE);
                        mThumbImage.setImageBitmap(mBitmap);
                        mDeleteImage.setVisibility(View.VISIBLE);
                        mHintVideo.setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
                // NoCertListAct was opened with request code 4 after a save or failure; its OK
                // result closes this screen with OK as well.
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    /**
     * Joins the ids of the displayed tags with commas, matching each adapter name to the first
     * selectedLabels entry with the same name. Names ["A","B"] with ids 3 and 7 give "3,7".
     * Returns null when there are no tags.
     */
    private String getSelectedId() {
        String s = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            StringBuffer id = new StringBuffer();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                for (int j = 0; j < selectedLabels.size(); j++) {
                    if (mAdapter.getItem(i).equals(selectedLabels.get(j).getName())) {
                        id.append(selectedLabels.get(j).getId());
                        id.append(",");
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(id.toString())) {
                // Drops the trailing comma left by the loop, turning "3,7," into "3,7".
                s = id.toString().substring(0, id.toString().length() - 1);
            }
        }
        return s;
    }

    /**
     * flag 0 starts the upload chain and flag 1 saves locally only; both require videoPath, and an
     * empty name is replaced with Util.getUploadName().
     */
    private void checkInput(int flag) {
        String name = Util.getEditTextContent(mOriName.getText());
        if (TextUtils.isEmpty(name)) {
            name = Util.getUploadName();
        }
        if (videoPath == null) {
            showToast(R.string.tensity_hint_no_video);
        } else {
            if (mBitmap != null) {
                // The temp directory is created on first use; the thumbnail file name comes from
                // DateUtil.getTime(), and thumb is set only if writing the PNG succeeded.
                File tmp = new File(Constants.Directorys.TEMP);
                if (!tmp.exists()) {
                    Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                }
                String path = Constants.Directorys.TEMP + DateUtil.getTime() + ".png";
                if (Util.saveMyBitmap(path, mBitmap)) {
                    thumb = path;
                }
            }
            info = new OriginalityInfo();
            info.name = name;
            info.userId = Constants.getUserInfo().getId();
            info.type = String.valueOf(4);
            info.firstTime = Util.getUploadName();
            // The video's MD5 is the key used later as the file name for copies and as the
            // database key for the local cache record.
            info.md5 = MD5.toFileMD5(videoPath);

            info.folderIds = getSelectedId();

            if (flag == 0) {
                try {
                    // The success callback only posts message 9, so the upload chain starts on the
                    // Handler's thread; exceptions thrown here are printed and give the user no
                    // feedback.
                    testifyHelper.checkSpaceInfo(Util.getFileSize(videoPath),
                            new TestifyHelper.OnPerformSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    mHandler.sendEmptyMessage(9);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The local-only save copies the video into the LOCAL directory under its MD5,
                    // records it in the database, and then opens NoCertListAct with request code
                    // 4.
                    Util.copyFile(MD5.toFileMD5(videoPath), videoPath, Constants.Directorys.LOCAL);
                    OriginLocalCache localCache = new OriginLocalCache(info.getName(),
                            info.type, userId, MD5.toFileMD5(videoPath),
                            Util.getUploadName());
                    mDbManager.insertLocalOrigin(localCache);
                    showToast(R.string.no_cert_save_success);
                    startActivityForResult(NoCertListAct.newIntent(this, true), 4);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传缩略图，成功后开始上传文件
     *
     * @param path 缩略图上传路径
     * @param info 原创信息
     */
    private void fileUploadThumbnail(final String path, final OriginalityInfo info) {

        // The video at info.tmpUrl (set to videoPath by message 9) is copied and recorded locally
        // before any network step, so an offline device still keeps the record.
        try {
            Util.copyFile(info.md5, info.tmpUrl, Constants.Directorys.LOCAL);
            mDbManager.insertLocalOrigin(new OriginLocalCache(info.name, info.type, info.userId,
                    info.md5, info.firstTime));
        } catch (IOException e) {
            e.printStackTrace();
            handleCertFailure(R.string.no_cert_save_failure);
        }

        // Without a connection, nothing is uploaded and the user is sent to NoCertListAct.
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            startActivityForResult(NoCertListAct.newIntent(this, true), 4);
        } else {
            showLoadingView();
            // When OSS info is already present, the thumbnail uploads at once; otherwise
            // testifyHelper.getOSSInfo is called first, and its error callback posts message 5.
            if (Constants.getOssInfo() != null) {
                testifyHelper.upload(getResources().getString(R.string.tensity_is_saving_thumbnail),
                        path, new com.pelrenia.originalitytreasure.oss.OSSUtil.Listener() {
                            @Override
                            public void onSuccess(int totalSize, String objectkey) {
                                // On success the thumbnail's object key is stored on info and
                                // message 8 continues with the video upload.
                                Message msg = new Message();
                                msg.what = 8;
                                info.thumbnail = objectkey;
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            }
                        });
            } else {
                testifyHelper.getOSSInfo(new ActionListener() {
                    @Override
                    public void action() {
                        showLoadingView();
                        testifyHelper.upload(
                                getResources().getString(R.string.tensity_is_saving_thumbnail),
                                path, new com.pelrenia.originalitytreasure.oss.OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = 8;
                                        info.thumbnail = objectkey;
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    }

                    @Override
                    public void error() {
                        mHandler.sendEmptyMessage(5);
                    }
                });
            }
        }
    }

    /**
     * Copies the video into the DOCUMENT and LOCAL directories and records it on a background
     * task, then uploads it from onPostExecute. The upload reports the object key and the size in
     * MiB through message 6.
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
                    Util.copyFile(info.md5, path, Constants.Directorys.LOCAL);
                    mDbManager.insertLocalOrigin(new OriginLocalCache(info.name, info.type,
                            info.userId, info.md5, info.firstTime));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Posting to mHandler from the background thread is allowed because the
                    // Handler delivers on the thread that created it; onPostExecute still runs
                    // after this failure.
                    mHandler.sendEmptyMessage(5);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Here, unlike in fileUploadThumbnail, being offline also hides the loading view
                // through handleCertFailure.
                if (!HttpStateUtil.isConnect(CreateVideoOriginalityAct.this)) {
                    handleCertFailure(R.string.tip_net_no_collect);
                } else {
                    if (Constants.getOssInfo() != null) {
                        testifyHelper.upload(getResources().getString(R.string.is_uploading_info),
                                path,
                                new com.pelrenia.originalitytreasure.oss.OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = 6;
                                        info.ossObjectkey = objectkey;
                                        // The size is given in MiB as a decimal string: totalSize
                                        // 5242880 gives 5242880 / 1024.0 / 1024.0 = 5.0, stored as
                                        // "5.0".
                                        info.size = String
                                                .valueOf(totalSize / 1024.0 / 1024.0);
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    } else {
                        testifyHelper.getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                testifyHelper.upload(
                                        getResources().getString(R.string.is_uploading_info), path,
                                        new com.pelrenia.originalitytreasure.oss.OSSUtil.Listener() {
                                            @Override
                                            public void onSuccess(int totalSize, String objectkey) {
                                                Message msg = new Message();
                                                msg.what = 6;
                                                info.ossObjectkey = objectkey;
                                                info.size = String
                                                        .valueOf(totalSize / 1024.0 / 1024.0);
                                                msg.obj = info;
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                            }

                            @Override
                            public void error() {
                                mHandler.sendEmptyMessage(5);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, and upload
     * callbacks reach the UI through it. Its codes are 9 to start, 8 for thumbnail done, 6 for
     * video done, 7 for a progress text and 5 for failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    if (thumb != null) {
                        // tmpUrl carries the video path through the thumbnail step so that message
                        // 8 knows which file to upload next.
                        info.tmpUrl = videoPath;
                        fileUploadThumbnail(thumb, info);
                    } else {
                        fileUpload(videoPath, info);
                    }
                    break;
                case 8:
                    // This local variable shadows the info field; the object passed through
                    // msg.obj is the one built by checkInput.
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    fileUpload(info.tmpUrl, info);
                    break;
                case 6:
                    // The final step hands the completed record, with its object keys and size, to
                    // testifyHelper.addCreation.
                    testifyHelper.addCreation((OriginalityInfo) msg.obj);
                    break;
                case 7:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
                case 5:
                    handleCertFailure(R.string.no_cert_save_failure);
                    break;
            }
        }
    };

    /**
     * Shows the hint, clears the loading view and opens NoCertListAct with request code 4, whose
     * OK result finishes this screen in onActivityResult.
     */
    private void handleCertFailure(int hintId) {
        showToast(hintId);
        hideLoadingView();
        startActivityForResult(NoCertListAct.newIntent(this, true), 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued chain messages so no upload step runs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
