/*
 * Records audio and saves it as a work. The recorder starts once the views are bound, and tags
 * picked on the tag list screen are shown as removable chips. The header save button fills the
 * shared OriginalityInfo and offers two choices. Choice 0 checks storage space, copies the
 * recording under its MD5 into the document and local directories, stores a local cache row,
 * uploads the file (fetching OSS info first if it is absent) and passes the result to addCreation.
 * Choice 1 only copies locally and records it before opening the uncertified list. mHandler
 * messages 3, 4 and 6 bring these callbacks back to the thread the activity was created on, and an
 * OK result for request 10000 closes this screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.RecorderWidget;
import com.pelrenia.originalitytreasure.widget.flowlayout.FlowLayout;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagAdapter;
import com.pelrenia.originalitytreasure.widget.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频存证
 */

public class CreateAudioOriginalityAct extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CreateAudioOriginalityAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_audio;
    }

    @Override
    protected void initData() {
        // userId is read once here and used only by the local-only save; the upload path reads the
        // user id again when save is pressed.
        mDbManager = DBManager.getInstance(this);
        userId = Constants.getUserInfo().getId();
        testifyHelper = new TestifyHelper(this);
        // One OriginalityInfo is shared by every save attempt on this screen, so each press of
        // save overwrites its fields.
        info  = new OriginalityInfo();
    }

    private RecorderWidget recorderWidget;

    private HeaderView mHeaderView;

    private EditText mOriName;

    private TagFlowLayout mLabelsLayout;

    private ImageView selectLabel;

    /**
     * Chip texts; index i here and index i in selectedLabels always describe the same tag, and
     * obtainData and the chip delete button keep both lists in step.
     */
    private List<String> mVals = new ArrayList<>();

    private List<Tag> selectedLabels = new ArrayList<>();

    private TagAdapter<String> mAdapter;

    private TestifyHelper testifyHelper;

    private OriginalityInfo info;

    private DBManager mDbManager;

    private String folderId;

    private String userId;

    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Message 3 reports a save or OSS failure, message 4 carries the uploaded info to addCreation,
     * and message 6 starts fileUpload after the space check passes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    handleCertFailure(R.string.no_cert_save_failure);
                    break;

                case 4:
                    testifyHelper.addCreation((OriginalityInfo)msg.obj);
                    break;

                case 6:
                    // Uses the current recording path and the shared info filled in when save was
                    // pressed.
                    fileUpload(recorderWidget.getSoundFile(), info);
                    break;
            }
        }
    };

    @Override
    protected void findViews() {
        recorderWidget = (RecorderWidget) findViewById(R.id.widget_recorder);

        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();

        mOriName = (EditText) findViewById(R.id.et_name_tesify_audio);

        selectLabel = (ImageView) findViewById(R.id.iv_select_label_audio);

        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_text);

        mAdapter = new TagAdapter<String>(mVals) {

            final LayoutInflater mInflater = LayoutInflater.from(CreateAudioOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position, String o) {

                View view = mInflater.inflate(R.layout.widage_selected_label, mLabelsLayout, false);

                TextView labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);

                ImageView deleteLabel = (ImageView) view.findViewById(R.id.widage_selected_label_delete);

                labelName.setText(o);

                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same index is removed from both lists so they stay parallel for
                        // getSelectedId.
                        mVals.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        // The flow layout is hidden once the last chip is removed.
                        if (mAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });

                return view;
            }
        };

        mLabelsLayout.setAdapter(mAdapter);

        setView();
    }

    private void setView() {

        selectLabel.setOnClickListener(this);

        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing or pasting past 60 characters keeps the first 60; for a 75-character
                // paste the text becomes characters 0 to 59 with the caret at 60. The setText call
                // triggers this watcher again, but at length 60 the check no longer matches, so
                // there is no loop.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriName.setText(str);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        // Recording starts as soon as the views are bound, with no user action.
        recorderWidget.recordStart();

    }

    @Override
    protected void showContent() {

    }

    /**
     * Replaces both parallel lists with the returned tags; a null list just clears them, which
     * removes all chips.
     */
    private void obtainData(List<Tag> tags) {
        mVals.clear();
        selectedLabels.clear();
        if (tags == null) {
            mAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < tags.size(); i++) {
                mVals.add(tags.get(i).getName());
                selectedLabels.add(tags.get(i));
            }
            mAdapter.notifyDataChanged();
        }
    }

    private void initHeader() {
        mHeaderView.setArrowBackListener(new BackListener());

        mHeaderView.setRightTVListener(R.string.header_view_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is refused until the recorder has produced a sound file path.
                if (TextUtils.isEmpty(recorderWidget.getSoundFile())) {
                    showToast(R.string.tensity_no_record_doc);
                } else {
                    String oriName = Util.getEditTextContent(mOriName.getText());
                    info.name = oriName;
                    // 获取已选标签的ID
                    folderId = getSelectedId();
                    // folderIds is null when no tags are selected, and otherwise holds the
                    // comma-joined ids from getSelectedId.
                    info.folderIds = folderId;
                    info.time = String.valueOf(recorderWidget.getSoundTime());
                    // Type is the string "3", the same value the local-only branch writes into its
                    // cache row.
                    info.type = String.valueOf(3);
                    info.userId = Constants.getUserInfo().getId();
                    info.firstTime = Util.getUploadName();
                    // Menu index 0 saves with upload and index 1 saves locally only; checkInput
                    // receives the same index as its flag.
                    testifyHelper.showSaveMenu(new TestifyHelper.OnClickMenuListener() {
                        @Override
                        public void click(int index) {
                            switch (index) {
                                case 0:
                                    checkInput(info, 0);
                                    break;

                                case 1:
                                    checkInput(info, 1);
                                    break;
                            }
                        }
                    });

                }
            }
        });

        mHeaderView.setTitle(R.string.header_title_create_ori_audio);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling tag selection leaves the current
        // chips as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request 0 returns the chosen tags under "selectedTags"; the cast is
                    // unchecked and relies on the extra holding a List of Tag.
                    List<Tag> labels = (List<Tag>)data.getSerializableExtra("selectedTags");

                    obtainData(labels);

                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mLabelsLayout.setVisibility(View.VISIBLE);
                    }else {
                        mLabelsLayout.setVisibility(View.GONE);
                    }
                    break;

                // Request 10000 is the uncertified list opened after a save; an OK result from it
                // is passed on to this screen's caller and this screen closes.
                case 10000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_label_audio:
                // Opens the tag list in mode 1 with the current selections so it can start from
                // them; its result comes back as request 0.
                startActivityForResult(TagListAct.newIntent(this, 1, selectedLabels), 0);

                break;
        }
    }

    /**
     * For each chip text, finds the first selected tag with the same name and appends its id and a
     * comma, then drops the final comma; chips "A","B" with ids 5 and 9 give "5,9". Returns null
     * when there are no chips.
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
                s = id.toString().substring(0, id.toString().length() - 1);
            }
        }
        return s;
    }

    /**
     * 检查登录状态与录音，按存证方式保存
     * @param info 原创作品信息
     * @param flag 0：存证上传，1：不存证仅保存本地
     */
    private void checkInput(OriginalityInfo info, int flag) {
        // When not logged in, the login screen opens and nothing is saved; the user must press
        // save again after logging in.
        if (!Constants.hashLogin()) {
            startActivity(LoginAct.newIntent(this));
        }else {
            if (info != null) {
                // Playback is stopped before the recording file is checked, hashed or copied.
                recorderWidget.stopMediaPlay();
                if (TextUtils.isEmpty(info.getName())) {
                    // A blank name is replaced by the value from Util.getUploadName.
                    info.name = Util.getUploadName();
                }

                if (TextUtils.isEmpty(recorderWidget.getSoundFile())) {
                    showToast(R.string.tensity_no_audio);
                } else {
                    if (flag == 0) {
                        try {
                            // Any exception here, for example from reading the file size, is only
                            // printed, so no upload starts.
                            testifyHelper.checkSpaceInfo(Util.getFileSize(recorderWidget.getSoundFile()),
                                    new TestifyHelper.OnPerformSuccessListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Posting message 6 makes mHandler's thread run
                                            // fileUpload instead of the thread the listener is
                                            // called on.
                                            mHandler.sendEmptyMessage(6);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The local copy is named by the file's MD5 and the cache row stores
                            // the same hash, which links the database entry to that file.
                            Util.copyFile(MD5.toFileMD5(recorderWidget.getSoundFile()), recorderWidget.getSoundFile(), Constants.Directorys.LOCAL);
                            OriginLocalCache localCache = new OriginLocalCache(info.getName(), "3", userId, MD5.toFileMD5(recorderWidget.getSoundFile()), Util.getUploadName());
                            mDbManager.insertLocalOrigin(localCache);
                            showToast(R.string.no_cert_save_success);
                            // Opened for request 10000, so an OK result from the uncertified list
                            // closes this screen as well.
                            startActivityForResult(NoCertListAct.newIntent(this, true), 10000);

                        } catch (IOException e) {
                            // An IO failure here is only printed: no toast is shown and the screen
                            // stays open.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * 音频文件上传
     * @param path 音频文件路径
     * @param info 原创作品信息
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        // Within this class only handleCertFailure hides this loading view.
        showLoadingView(R.string.is_handling_ori);
        final String mTmpSound = recorderWidget.getSoundFile();
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The hash is computed off the main thread and becomes both copy names and the md5
                // stored in the cache row.
                info.md5 = MD5.toFileMD5(path);
                try {
                    Util.copyFile(info.md5, mTmpSound, Constants.Directorys.DOCUMENT);
                    Util.copyFile(info.md5, mTmpSound, Constants.Directorys.LOCAL);
                    mDbManager.insertLocalOrigin(new OriginLocalCache(info.name,
                            info.type, info.userId, info.md5, info.firstTime));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy or insert posts message 3, which shows the failure toast and
                    // opens the uncertified list.
                    mHandler.sendEmptyMessage(3);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread after the copies; with no network the
                // upload is skipped and the failure path runs.
                if (!HttpStateUtil.isConnect(CreateAudioOriginalityAct.this)){
                    handleCertFailure(R.string.tip_net_no_collect);
                }else {
                    //上传文件的操作
                    if (Constants.getOssInfo() != null) {
                        testifyHelper.upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                            @Override
                            public void onSuccess(int totalSize, String objectkey) {
                                Message msg = new Message();
                                msg.what = 4;
                                info.ossObjectkey = objectkey;
                                // Converts bytes to megabytes as text; 3145728 bytes gives 3145728
                                // / 1024 / 1024 = 3.0, stored as "3.0".
                                info.size = String.valueOf((double)totalSize / 1024 / 1024);
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        testifyHelper.getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                testifyHelper.upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = 4;
                                        info.ossObjectkey = objectkey;
                                        info.size = String.valueOf((double)totalSize / 1024 / 1024);
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }

                            @Override
                            public void error() {
                                // A failed OSS info request takes the same failure path as a
                                // failed copy.
                                mHandler.sendEmptyMessage(3);
                            }
                        });
                    }
                }
            }
        }, new Void[0]);
    }

    /**
     * 存证失败时提示，并跳转到未存证列表
     *
     * @param hintId 提示文字资源ID
     */
    private void handleCertFailure(int hintId) {
        showToast(hintId);
        hideLoadingView();
        // Opened for request 10000, so an OK result from that list also closes this screen.
        startActivityForResult(NoCertListAct.newIntent(this, true), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all pending messages stops handleMessage from running after destroy, for
        // example a late message 4 from an upload callback.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
