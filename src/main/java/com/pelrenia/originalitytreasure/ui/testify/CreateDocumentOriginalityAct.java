/*
 * An Android screen where the user picks a local file, names it, tags it and saves it, either
 * uploading it or keeping it only on the device. Picking a file, choosing tags and the final list
 * screen all go through startActivityForResult, with request codes 2, 0 and 3 handled in
 * onActivityResult. Save option 0 runs checkInput to fill the shared info and path fields, checks
 * storage space, then sends MyHandler message 7 to run fileUpload. fileUpload copies and records
 * the file, uploads it through OSS, and sends message 5 so testifyHelper submits the record.
 * Option 1 only copies the file and records it locally.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.LabelLayoutView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class CreateDocumentOriginalityAct extends BaseActivity {

    private HeaderView mHeaderView;
    private FileInfo mFileInfo;
    private TextView mFileNameTV;
    private EditText mOriNameET;
    private ImageView selectLabel, mDeleteImageIV;
    private LinearLayout mSelectDocLL;
    /**
     * Static, and replaced on each initData; MyHandler is a static class and reaches it directly
     * for message 5.
     */
    private static TestifyHelper testifyHelper;
    private LabelLayoutView mLabelsLayout;
    private DBManager mDbManager;
    /**
     * Set by checkInput and read by MyHandler when message 7 arrives, so checkInput must finish
     * before the space check reports success.
     */
    private String userId, path;
    private OriginalityInfo info;
    /**
     * Carries space-check success (7), failure (4) and upload completion (5) from callbacks back
     * into this activity.
     */
    private Handler mHandler;
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Adds no "fileInfo" extra, so initData reads null and the screen opens with the document
     * picker showing.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CreateDocumentOriginalityAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_document;
    }

    @Override
    protected void initData() {
        userId = Constants.getUserInfo().getId();
        mHandler = new MyHandler(this);
        testifyHelper = new TestifyHelper(this);
        mDbManager = DBManager.getInstance(this);
        mFileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mFileNameTV = (TextView) findViewById(R.id.tv_doc_name);
        mOriNameET = (EditText) findViewById(R.id.et_name_tensify_doc);
        selectLabel = (ImageView) findViewById(R.id.iv_select_label_doc);
        mDeleteImageIV = (ImageView) findViewById(R.id.iv_create_doc_delete);
        mSelectDocLL = (LinearLayout) findViewById(R.id.ly_upload_local_doc);
        mLabelsLayout = (LabelLayoutView) findViewById(R.id.widget_label_layout_view);
        initHeader();
        setView();
    }

    private void setView() {
        selectLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 passes the current labels so the tag list can preselect them; the
                // chosen tags come back in onActivityResult case 0.
                startActivityForResult(TagListAct.newIntent(CreateDocumentOriginalityAct.this, 1, mLabelsLayout.getSelectedLabels()), 0);
            }
        });

        mOriNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 60 characters: a 61st character cuts the text back to the first
                // 60, moves the cursor to the end and shows a hint. The setText call fires
                // afterTextChanged again, but the length is then 60, so it does not loop.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriNameET.setText(str);
                    mOriNameET.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mSelectDocLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu position 0 browses from the SD path and position 1 from the phone storage
                // path; both use request code 2, which lands in onActivityResult case 2.
                final String path1 = FileUtil.getSDPath();
                final String path2 = FileUtil.getPhoneCardSavePath();
                testifyHelper.showPhoneCardMenu(new TestifyHelper.OnClickMenuListener() {
                    @Override
                    public void click(int pos) {
                        switch (pos) {
                            case 0:
                                startActivityForResult(SelectFileAct.newIntent(CreateDocumentOriginalityAct.this, path1), 2);

                                break;
                            case 1:
                                startActivityForResult(SelectFileAct.newIntent(CreateDocumentOriginalityAct.this, path2), 2);

                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });

        mDeleteImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mFileInfo cleared, checkInput refuses to save until another file is picked;
                // the typed name is kept.
                mFileInfo = null;
                mDeleteImageIV.setVisibility(View.GONE);
                mFileNameTV.setVisibility(View.GONE);
                mSelectDocLL.setVisibility(View.VISIBLE);
            }
        });
        // Shows the file passed in through the intent extra, if any.
        checkFileInfo();
    }

    private void initHeader() {
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTVListener(R.string.header_view_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 saves and uploads; position 1 saves only on the device.
                testifyHelper.showSaveMenu(new TestifyHelper.OnClickMenuListener() {
                    @Override
                    public void click(int pos) {
                        switch (pos) {
                            case 0:
                                checkInput(0);

                                break;
                            case 1:
                                checkInput(1);

                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });
        mHeaderView.setTitle(R.string.header_title_create_ori_file);

    }

    @Override
    protected void showContent() {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The tag list returns its choice as a serialized list under "selectedTags";
                    // the cast is unchecked.
                    List<Tag> labels = (List<Tag>) data.getSerializableExtra("selectedTags");
                    mLabelsLayout.updateUI(labels);
                    break;
                case 2:
                    mFileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
                    checkFileInfo();
                    break;
                case 3:
                    // Comes back from NoCertListAct, reached after a local save or a failure;
                    // passes RESULT_OK on to this screen's caller and closes it.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private void checkFileInfo() {
        // Returns quietly when no file is chosen or when the views have not been looked up yet.
        if (mFileInfo == null || mSelectDocLL == null || mFileNameTV == null || mDeleteImageIV == null
                || mOriNameET == null) {
            return;
        }
        mSelectDocLL.setVisibility(View.GONE);
        mFileNameTV.setVisibility(View.VISIBLE);
        mDeleteImageIV.setVisibility(View.VISIBLE);
        mFileNameTV.setText(mFileInfo.getName());
        // Overwrites any typed name with the file name, extension included, which checkInput then
        // uses to pick the type.
        mOriNameET.setText(mFileInfo.getName());
    }

    private void checkInput(int flag) {
        if (mFileInfo == null) {
            showToast(R.string.testify_hint_select_file);
            return;
        }
        String name = Util.getEditTextContent(mOriNameET.getText());
        info = new OriginalityInfo();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to Util.getUploadName(), the same source used for
            // firstTime.
            info.name = Util.getUploadName();
        } else {
            info.name = name;
        }
        info.userId = Constants.getUserInfo().getId();
        info.firstTime = Util.getUploadName();
        // The type comes from the text after the last dot of the typed name, not the file path.
        // For example "Report.JPG" gives "jpg" and type 2. A name without a dot gives lastIndexOf
        // -1, so the whole lowercased name is compared, and it usually falls to type 1.
        String filename = name.substring(name.lastIndexOf(".") + 1);
        String last = filename.toLowerCase();
        path = mFileInfo.getUrl();
        // Type codes: 2 for image extensions, 3 for the audio-like group, 4 for the video-like
        // group, 1 for everything else.
        if (last.equals("png") || last.equals("jpg") || last.equals("bmp") || last.equals("gif")
                || last.equals("jpeg")) {

            info.type = String.valueOf(2);

        } else if (last.equals("mp3") || last.equals("amr") || last.equals("rm") || last.equals("swf")
                || last.equals("wma")) {

            info.type = String.valueOf(3);

        } else if (last.equals("mp4") || last.equals("avi") || last.equals("rmvb")
                || last.equals("flv") || last.equals("f4v") || last.equals("wav")
                || last.equals("3gp")) {

            info.type = String.valueOf(4);

        } else {// doc、txt等文件归为文档
            info.type = String.valueOf(1);
        }
        // The file's save time becomes updatetime.
        info.updatetime = Util.getFileSaveTime(path);
        try {
            // Stops when the parsed value of Util.getFileSize exceeds 20, in whatever unit that
            // method returns. If parsing throws, the stack trace is printed and saving continues.
            if (Util.String2Int(Util.getFileSize(path)) > 20) {
                showToast(R.string.tensity_file_extra);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flag == 0) {
            try {
                // The space check runs asynchronously; on success it sends message 7 instead of
                // calling fileUpload here, so the upload starts through mHandler.
                testifyHelper.checkSpaceInfo(Util.getFileSize(path), new TestifyHelper.OnPerformSuccessListener() {

                    @Override
                    public void onSuccess() {
                        mHandler.sendEmptyMessage(7);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The local-only save copies the file into the LOCAL directory under its MD5 name,
                // records it in the database, then opens NoCertListAct with request 3. An
                // IOException only prints a stack trace, and the screen stays open.
                Util.copyFile(MD5.toFileMD5(path), path, Constants.Directorys.LOCAL);
                //添加本地数据库
                OriginLocalCache localCache = new OriginLocalCache(
                        info.getName(), info.type, userId, MD5.toFileMD5(path),
                        Util.getUploadName());
                mDbManager.insertLocalOrigin(localCache);
                showToast(R.string.no_cert_save_success);
                startActivityForResult(NoCertListAct.newIntent(this, true), 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, holding the activity only weakly, so a queued message does not keep a closed
     * activity in memory. It uses the activity's path and info fields for message 7 and the
     * message object for message 5.
     */
    static class MyHandler extends Handler {

        private WeakReference<Context> weakReference;

        public MyHandler(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateDocumentOriginalityAct mContext = (CreateDocumentOriginalityAct) weakReference.get();
            switch (msg.what) {
                case 7://空间校验通过，开始上传
                    mContext.fileUpload(mContext.path, mContext.info);
                    break;
                case 4:
                    // Message 4 shows the save-failure text and moves to the local list, like the
                    // no-network path.
                    mContext.handleCertFailure(R.string.no_cert_save_failure);
                    break;
                case 5:
                    testifyHelper.addCreation((OriginalityInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * doInBackground computes the MD5 and copies the file into both the DOCUMENT and LOCAL
     * directories before inserting the cache row. onPostExecute then runs on the UI thread and
     * chooses how to upload.
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                info.md5 = MD5.toFileMD5(path);
                try {
                    Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
                    Util.copyFile(info.md5, path, Constants.Directorys.LOCAL);
                    // 添加本地数据库
                    mDbManager.insertLocalOrigin(new OriginLocalCache(info.name, info.type,
                            info.userId, info.md5, info.firstTime));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A copy or insert error is sent to the UI thread as message 4, since this
                    // method runs off the main thread.
                    mHandler.sendEmptyMessage(4);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Without a connection the upload is skipped: a no-network toast, the loading view
                // hidden, then the local list.
                if (HttpStateUtil.isConnect(CreateDocumentOriginalityAct.this)) {
                    // With cached OSS info the upload starts at once. Otherwise getOSSInfo fetches
                    // it first, and a fetch error sends message 4.
                    if (Constants.getOssInfo() != null) {
                        //OSS上传文件
                        testifyHelper.upload(getString(R.string.is_uploading_info),
                                path, new OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = 5;
                                        info.ossObjectkey = objectkey;
                                        // Converts totalSize by dividing twice by 1024, so 3145728
                                        // becomes "3.0".
                                        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                        // The label ids are read when the upload finishes, so tags
                                        // changed during the upload are included.
                                        info.folderIds = mLabelsLayout.getSelectedLabelIds();
                                        msg.obj = info;
                                        // The record is handed to the handler as message 5, where
                                        // testifyHelper.addCreation submits it.
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    } else {
                        testifyHelper.getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                //OSS上传文件
                                testifyHelper.upload(getString(R.string.is_uploading_info),
                                        path, new OSSUtil.Listener() {
                                            @Override
                                            public void onSuccess(int totalSize, String objectkey) {
                                                Message msg = new Message();
                                                msg.what = 5;
                                                info.ossObjectkey = objectkey;
                                                info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                                info.folderIds = mLabelsLayout.getSelectedLabelIds();
                                                msg.obj = info;
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                            }

                            @Override
                            public void error() {
                                mHandler.sendEmptyMessage(4);
                            }
                        });
                    }
                } else {
                    handleCertFailure(R.string.tip_net_no_collect);
                }
            }
        }, new Void[0]);
    }

    /**
     * Uses request code 3, so when the list returns RESULT_OK, onActivityResult closes this screen
     * as well.
     */
    private void handleCertFailure(int id) {
        showToast(id);
        hideLoadingView();
        startActivityForResult(NoCertListAct.newIntent(this, true), 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no 7, 4 or 5 message reaches the activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
