/*
 * Screen for writing a text creation with a title, body and tags, which is then either kept as a
 * draft in the local database or written to a temporary .txt file and uploaded. The save button
 * captures the two fields into oriName and oriContent and opens a menu; checkInput validates them
 * and picks a path. The upload path writes the file, calls testifyHelper.checkSpaceInfo, and
 * continues through MyHandler message 4. From there checkOssInfo and fileUpload hash, copy and
 * upload the file, and the result comes back as message 2 (addCreation) or 3 (failure). MyHandler
 * reads fields the activity set earlier, so they must be filled before the matching message is
 * sent.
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

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.LabelLayoutView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class CreateTextOriginalityAct extends BaseActivity {

    /**
     * Static and replaced in every initData; MyHandler reads it statically for message 2, so it
     * always uses the helper of the most recently created instance.
     */
    private static TestifyHelper testifyHelper;
    private EditText mOriNameET;
    private EditText mOriContentET;
    /**
     * Set from the edit texts when save is pressed and read later by MyHandler case 4, so later
     * edits are not part of that save.
     */
    private String oriName;
    private String oriContent;
    private LabelLayoutView mLabelsLayout;
    private ImageView selectLabelIV;
    private DBManager mDbManager;
    private String userId;
    /**
     * Path of the temporary .txt written by checkInput; MyHandler case 4 passes it on to the
     * upload.
     */
    private String localFilePath;
    /**
     * Draft loaded in initData; null when none is stored, in which case setView leaves the fields
     * empty.
     */
    private TextOriginalityCache textCache;
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Set when an upload starts so onDestroy can cancel it.
     */
    private TaskHandler mTaskHandler;
    private HeaderView mHeaderView;
    private Handler mHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CreateTextOriginalityAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_text;
    }

    @Override
    protected void initData() {
        // Dereferenced without a null check, so this screen requires a current user.
        userId = Constants.getUserInfo().getId();
        testifyHelper = new TestifyHelper(this);
        mDbManager = DBManager.getInstance(this);
        textCache = mDbManager.findTextCache(userId);
        mHandler = new MyHandler(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mOriNameET = (EditText) findViewById(R.id.et_name_text);
        mOriContentET = (EditText) findViewById(R.id.et_content_text);
        selectLabelIV = (ImageView) findViewById(R.id.iv_select_label_text);
        mLabelsLayout = (LabelLayoutView) findViewById(R.id.widget_label_layout_view);

        // setView prefills from textCache, which initData loads.
        initHeader();
        setView();
    }

    private void setView() {
        if (textCache != null) {
            mOriNameET.setText(textCache.getTextTitle());
            mOriContentET.setText(textCache.getTextContent());
        }

        selectLabelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the one onActivityResult handles; the current selection is
                // passed along to the picker.
                startActivityForResult(TagListAct.newIntent(CreateTextOriginalityAct.this,
                        1, mLabelsLayout.getSelectedLabels()), 0);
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
                // Title is capped at 60 characters: pasting 75 keeps the first 60 and moves the
                // caret to the end. setText re-enters this method, but the length is then 60, so
                // it does not loop.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriNameET.setText(str);
                    mOriNameET.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mOriContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cap for the body at 1000 characters, with its own toast.
                if (s.length() > 1000) {
                    CharSequence str = s.subSequence(0, 1000);
                    mOriContentET.setText(str);
                    mOriContentET.setSelection(1000);
                    showToast(R.string.testify_hint_content_extra);
                }
            }
        });
    }

    private void initHeader() {
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTVListener(R.string.header_view_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oriName = Util.getEditTextContent(mOriNameET.getText());
                oriContent = Util.getEditTextContent(mOriContentET.getText());
                testifyHelper.showSaveMenu(new TestifyHelper.OnClickMenuListener() {
                    @Override
                    public void click(int index) {
                        // Index 0 takes the upload path and 1 the draft path; any other index does
                        // nothing.
                        switch (index) {
                            case 0:
                                checkInput(0);
                                break;
                            case 1:
                                checkInput(1);
                                break;
                            default:
                        }
                    }
                });


            }
        });
        mHeaderView.setTitle(R.string.header_title_create_ori_text);
    }

    // flag 0: write to a temp file and upload; otherwise keep as a local draft
    private void checkInput(final int flag) {
        boolean isInputOK = true;

        // An empty title gets a generated name, so both save paths always carry a non-empty name.
        if (TextUtils.isEmpty(oriName)) {
            oriName = Util.getUploadName();
        }

        // Empty content blocks both paths; only the toast is shown.
        if (TextUtils.isEmpty(oriContent)) {
            isInputOK = false;
            showToast(R.string.testify_hint_no_content);
        }

        if (isInputOK && flag == 0) {

            // Creates the temp directory on first use.
            File tmp = new File(Constants.Directorys.TEMP);
            if (!tmp.exists()) {
                Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            }
            // Named after the current epoch milliseconds, so repeated saves get distinct files.
            final File saveFile = new File(Constants.Directorys.TEMP + new Date().getTime() + ".txt");

            localFilePath = saveFile.getPath();

            try {
                FileOutputStream outStream = new FileOutputStream(saveFile);
                // Bytes use the platform default charset. A missing file shows a toast; any other
                // IOException is only logged. Both return before the space check, so nothing is
                // uploaded.
                outStream.write(oriContent.getBytes());
                outStream.close();
            } catch (FileNotFoundException e) {
                showToast(R.string.testify_file_not_found);
                LogUtils.w(e);
                return;
            } catch (IOException e) {
                LogUtils.w(e);
                return;
            }

            try {
                // The space check gets the written file's size. On success it posts message 4
                // instead of continuing here, so the follow-up runs in MyHandler on mHandler's
                // looper.
                testifyHelper.checkSpaceInfo(Util.getFileSize(localFilePath), new TestifyHelper.OnPerformSuccessListener() {

                    @Override
                    public void onSuccess() {
                        mHandler.sendEmptyMessage(4);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isInputOK) {
            // Deleting before inserting leaves this path with a single draft row for the user.
            mDbManager.deleteAllTextCache(userId);
            mDbManager.insertTextCache(new TextOriginalityCache(userId, oriName,
                    oriContent, "0"));
            showToast(R.string.no_cert_save_success);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled tag picker leaves the labels unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Unchecked cast of the picker's "selectedTags" extra; a cancelled picker
                    // never reaches here.
                    List<Tag> labels = (List<Tag>) data
                            .getSerializableExtra("selectedTags");
                    mLabelsLayout.updateUI(labels);
                    break;

                default:
                    break;
            }
        }
    }

    private void checkOssInfo(final String name, final String content, final String path) {
        // With OSS info already cached, the upload starts only when the network is connected;
        // otherwise a toast is shown and nothing else happens. Without it, the info is fetched
        // first and the upload starts in the callback.
        if (Constants.getOssInfo() != null) {
            if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast(R.string.tip_net_no_collect);
            } else {
                fileUpload(name, content, path);
            }
        } else {
            testifyHelper.getOSSInfo(new ActionListener() {

                @Override
                public void action() {
                    showLoadingView();
                    fileUpload(name, content, path);
                }

                @Override
                public void error() {
                    // A failed fetch only hides the loading view; the temp file stays on disk.
                    hideLoadingView();
                }
            });
        }
    }

    /**
     * Runs in two stages. The background step computes the file MD5 and copies the file into the
     * document directory. onPostExecute then starts the OSS upload and keeps its handle in
     * mTaskHandler. A copy failure is only printed, and the upload still proceeds.
     */
    private void fileUpload(final String name, final String content, final String path) {
        showLoadingView(R.string.is_uploading_info);

        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            private String md5;

            @Override
            protected Void doInBackground(Void... params) {
                md5 = MD5.toFileMD5(path);
                try {
                    Util.copyFile(md5, path, Constants.Directorys.DOCUMENT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mTaskHandler = OSSUtil.getInstance().uploadFile(DateUtil.getTime() + ".txt", path, null,
                        new SaveCallback() {
                            // Updated by onProgress. onSuccess converts it to MiB, so 524288 bytes
                            // becomes "0.5"; with no progress callback before success it stays 0
                            // and gives "0.0".
                            int _totalSize;

                            @Override
                            public void onSuccess(String objectkey) {
                                LogUtils.d("success::" + objectkey);
                                // The record is handed to MyHandler as message 2, so addCreation
                                // runs on mHandler's looper instead of in the SDK callback.
                                Message msg = new Message();
                                msg.what = 2;
                                OriginalityInfo info = new OriginalityInfo();
                                info.content = content;
                                info.ossObjectkey = objectkey;
                                info.size = String.valueOf((_totalSize / 1024.0 / 1024.0));
                                info.md5 = md5;
                                if (!TextUtils.isEmpty(name)) {
                                    info.name = name;
                                } else {
                                    // Fallback name from the body: a 40-character body yields its
                                    // first 15 characters, and a shorter body is used whole.
                                    if (content.length() > 15) {
                                        info.name = content.substring(0, 15);
                                    } else {
                                        info.name = content;
                                    }
                                }
                                // Tag ids are read at upload completion, so tag changes made
                                // during the upload are included.
                                info.folderIds = mLabelsLayout.getSelectedLabelIds();
                                info.updatetime = Util.getFileSaveTime(path);
                                info.type = "6";
                                if (Constants.getUserInfo() != null) {
                                    info.userId = Constants.getUserInfo().getId();
                                }
                                msg.obj = info;
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onProgress(String objectkey, int byteCount,
                                                   int totalSize) {
                                _totalSize = totalSize;
                                LogUtils.d("progress:: byteCount:" + byteCount
                                        + " totalSize:" + totalSize);
                            }

                            @Override
                            public void onFailure(String objectkey, OSSException e) {
                                // Message 3 makes MyHandler hide the loading view and show the
                                // failure toast.
                                mHandler.sendEmptyMessage(3);
                            }
                        });

            }

        });
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps MyHandler from acting on a destroyed screen; cancelling
        // mTaskHandler stops an upload still in flight.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Each case reads state the activity stored before sending: the record in msg.obj for 2, and
     * the name, content and path fields for 4.
     */
    static class MyHandler extends Handler {

        private WeakReference<Context> weakReference;

        public MyHandler(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateTextOriginalityAct mContext = (CreateTextOriginalityAct) weakReference.get();
            switch (msg.what) {
                case 2:
                    // Uses the static testifyHelper rather than mContext.
                    testifyHelper.addCreation((OriginalityInfo) msg.obj);
                    break;
                case 3:
                    mContext.hideLoadingView();
                    mContext.showToast(R.string.common_upload_file_failed);
                    break;
                case 4:
                    // Stores the text as a cache row before uploading, without the delete-all step
                    // the draft path uses. It then goes through checkOssInfo with the fields
                    // captured at save time.
                    mContext.mDbManager.insertTextCache(new TextOriginalityCache(mContext.userId, mContext.oriName,
                            mContext.oriContent, "0"));
                    mContext.checkOssInfo(mContext.oriName, mContext.oriContent, mContext.localFilePath);
                    break;
                default:
                    break;
            }
        }
    }

}
