/*
 * Lets the user pick one file, name it, attach tags and then either keep it as a local draft or
 * register it online as a creation. The file comes from the first ClipData item of the launching
 * intent, or from SelectFileAct, and is held in selectedFile. Tags come back from TagListAct and
 * are kept in two index-aligned lists. A local draft copies the file under its MD5 and adds a
 * cache row. An online save hashes and copies the file in the background, gets OSS credentials if
 * none are cached, uploads the file, and then calls the add-creation API. MyHandler receives the
 * failure, upload-done and progress messages from these steps.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhoneFileShareAct extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initData. The background task, the upload callbacks and addCreation all report to
     * it by message code, so their results are handled through handleMessage.
     */
    private MyHandler myHandler;
    private EditText nameET;
    private ImageView labelIV;
    private TagAdapter<String> labelsAdapter;
    private TagFlowLayout labelsFL;
    private List<String> labelNames = new ArrayList<>();//用于在TagAdapter中获取和存储本文件已有的类型。
    /**
     * Stays index-aligned with labelNames. Both are refilled together in updateLabelsFL and lose
     * the same index when a tag's delete icon is tapped, so entry i here is the Tag whose name is
     * entry i there.
     */
    private List<Tag> selectedLabels = new ArrayList<>();
    private DBManager dbManager;

    private LinearLayout selectDocumentLL;
    private TextView selectedDocumentTV;
    private ImageView cancelSelectIV;

    /**
     * A null value means no file is chosen, and the save button only shows a hint. It is set from
     * the shared intent in initData or from request code 2, and cleared by cancelFileSelect. Both
     * save paths treat getUrl() as a filesystem path.
     */
    private FileInfo selectedFile;

    private LayoutInflater mInflater;
    /**
     * The in-flight API request. Each new request cancels the previous one in onPreExecute and
     * takes its place, and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * The running upload. upload() cancels any earlier task before it starts a new one, so only
     * one upload runs at a time.
     */
    private TaskHandler mTaskHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_phone_file_share;
    }

    @Override
    protected void initData() {
        // Only the first ClipData item is read. Any further shared items are ignored.
        Intent callerIntent = getIntent();
        // 在接收intent的组件中，需要保证SDK>=16
        if (Build.VERSION.SDK_INT >= 16) {
            ClipData clipData = callerIntent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                Uri shareFileUri = clipData.getItemAt(0).getUri();
                String shareFilePath = shareFileUri.getPath();
                // The scheme is lowercased, so "CONTENT" still matches SCHEME_CONTENT.
                String scheme = shareFileUri.getScheme().toLowerCase();
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    // This can return null when the provider has no data column or no row. File
                    // then stays null and nothing is selected.
                    shareFilePath = uri2Path(shareFileUri);
                }

                File file = shareFilePath == null ? null : new File(shareFilePath);
                // Files inside this app's own data directory, or with no path, are never taken as
                // the selection. In that case selectedFile stays null and the screen shows the file
                // picker instead.
                if (file != null && !isAppPrivateFile(file)) {
                    selectedFile = new FileInfo();
                    selectedFile.setUrl(shareFilePath);
                    selectedFile.setName(file.getName());
                }
            }
        }
        // These are created whether or not a file was shared, because the click and save paths use
        // them later.
        myHandler = new MyHandler();
        dbManager = DBManager.getInstance(App.getAppContext());
    }

    /**
     * 判断文件是否位于本应用的私有数据目录中
     */
    private boolean isAppPrivateFile(File file) {
        try {
            // Canonical paths resolve ".." and symlinks before the comparison. The separator
            // suffix keeps a sibling such as "/data/data/pkgx/f" from counting as inside
            // "/data/data/pkg", while "/data/data/pkg/files/a" does count.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as private, so the file is rejected rather
            // than accepted.
            return true;
        }
    }

    /**
     * 将uri地址转换为路径地址
     */
    private String uri2Path(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle.
        // A provider without the data column, or with no row, gives null.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        // getColumnIndex gives -1 when the column is absent, and that case is mapped to null
        // instead of reading column -1.
        int actual_image_column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return actual_image_column_index < 0 ? null : cursor.getString(actual_image_column_index);
    }
    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_create_ori_file);
        headerView.setLeftTVListener(R.string.common_cancel, new BaseActivity.BackListener());
        // Passing this activity routes the save tap into onClick, where the login check runs
        // first.
        headerView.setRightTVListener(R.string.common_save, this);

        //bind the view
        nameET = (EditText) findViewById(R.id.et_storage_file_share_name);

        labelIV = (ImageView) findViewById(R.id.iv_storage_file_share_label);
        labelIV.setOnClickListener(this);

        selectDocumentLL = (LinearLayout) findViewById(R.id.ly_upload_local_doc);
        selectDocumentLL.setOnClickListener(this);
        selectedDocumentTV = (TextView) findViewById(R.id.tv_doc_name);
        cancelSelectIV = (ImageView) findViewById(R.id.iv_create_doc_delete);
        cancelSelectIV.setOnClickListener(this);

    }

    @Override
    protected void showContent() {
        // Runs the same view switch as selectFileSuccess, but only for a file accepted in
        // initData. It also asks a logged-out user to log in at once, using request code 1.
        if(selectedFile != null && !TextUtils.isEmpty(selectedFile.getUrl())){
            selectDocumentLL.setVisibility(View.GONE);
            selectedDocumentTV.setVisibility(View.VISIBLE);
            cancelSelectIV.setVisibility(View.VISIBLE);

            selectedDocumentTV.setText(selectedFile.getName());
            nameET.setText(selectedFile.getName());
            if (!Constants.hashLogin()) {
                startActivityForResult(LoginAct.newIntent(this), 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is gated on login. When logged out, any tap opens the login screen with
        // request code 1 and the tapped action does not run.
        if (!Constants.hashLogin()) {
            startActivityForResult(LoginAct.newIntent(this), 1);
        } else {
            switch (v.getId()) {
                case R.id.widget_header_right_ll:
                    //收起键盘
                    KeyboardUtil.hideSoftInput(this);
                    //是否选择了文件
                    if(selectedFile == null){
                        showToast(R.string.testify_hint_select_file);
                        return;
                    }
                    showSaveChoicePop();
                    break;

                case R.id.iv_storage_file_share_label:
                    // The tag container is built on the first tag tap, so labelsAdapter exists
                    // before TagListAct can ever return a result to updateLabelsFL.
                    if (labelsFL == null)
                        initLabelContainer();
                    selectLabel();
                    break;
                case R.id.ly_upload_local_doc: //点击上传文档
                    showSelectFilePop();
                    break;
                case R.id.iv_create_doc_delete:
                    cancelFileSelect();
                    break;
            }
        }
    }

    // 选择类型
    private void selectLabel() {
        // Request code 0. The returned tags are applied in onActivityResult through
        // updateLabelsFL.
        Intent intent = TagListAct.newIntent(this, 1, selectedLabels);
        startActivityForResult(intent, 0);
    }

    private void initLabelContainer() {
        labelsFL = (TagFlowLayout) findViewById(R.id.fl_storage_file_share_labels);
        mInflater = LayoutInflater.from(this);

        // The adapter is built over labelNames itself, so changing that list and calling
        // notifyDataChanged redraws the chips.
        labelsAdapter = new TagAdapter<String>(labelNames) {

            @Override
            public View getView(FlowLayout parent, final int position, String label) {
                View view = mInflater.inflate(R.layout.widage_selected_label, labelsFL, false);
                TextView labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) view.findViewById(R.id.widage_selected_label_delete);

                labelName.setText(label);
                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the same index from both lists keeps labelNames and
                        // selectedLabels aligned, so getSelectedLabelIds still matches the visible
                        // chips.
                        labelNames.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        if (labelsAdapter.getCount() < 1) { //移除时删除类型
                            labelsFL.setVisibility(View.GONE);
                        }
                    }
                });
                return view;
            }

        };
        labelsFL.setAdapter(labelsAdapter);
    }

    /**
     * @name 选择文档弹窗
     */
    private void showSelectFilePop() {
        // Without an external storage root no browsing starts, and only a toast is shown.
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(R.string.tensity_no_sdcard);
            return;
        }
        final String[] ss;
        final int[] items;
        String path1 = FileUtil.getSDPath();
        String path2 = FileUtil.getPhoneCardSavePath();
        // 判断是否存在外存
        if (path2 == null || path2.equals(path1)) {
            items = new int[]{R.string.tensity_SD_card, R.string.common_cancel};
            ss = new String[]{path1};
        } else {
            items = new int[]{R.string.tensity_SD_card, R.string.tensity_U_card, R.string.common_cancel};
            ss = new String[]{path1, path2};
        }

        ActionSheet sheet = ActionSheet.getInstance(PhoneFileShareAct.this);
        sheet.setItems(items);
        sheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int position, int item) {
                // Cancel is spotted by comparing the clicked item id with the last entry. Any
                // other click's position indexes ss directly.
                if (items != null && items[items.length - 1] != item) {
                    // Request code 2. The chosen file comes back under the "fileInfo" extra.
                    startActivityForResult(SelectFileAct.newIntent(PhoneFileShareAct.this, ss[position]), 2);
                }
            }
        });
        sheet.show();
    }

    /**
     * 取消选择文件
     */
    private void cancelFileSelect() {
        // Reverses selectFileSuccess and clears the typed name. The selected tags are left as they
        // are.
        selectedFile = null;
        nameET.setText("");

        cancelSelectIV.setVisibility(View.GONE);
        selectedDocumentTV.setVisibility(View.GONE);

        selectDocumentLL.setVisibility(View.VISIBLE);
    }

    // 在确认后展示
    private void showSaveChoicePop() {
        ActionSheet actionSheet = ActionSheet.getInstance(this);
        actionSheet.setItems(new int[]{R.string.testify,
                R.string.draft, R.string.common_cancel});
        actionSheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int position, int item) {
                // Positions follow the item order given above: certify, draft, cancel.
                switch (position) {
                    case 0: // 存证
                        saveToNet();
                        break;
                    case 1: // 保存在本地
                        saveToLocal();
                        break;
                    case 2: // 取消
                        break;
                }
            }
        });
        actionSheet.show();
    }

    private OriginalityInfo initOriInfo(String path) {
        // The typed name wins. When it is empty, the name falls back to Util.getUploadName(),
        // which also supplies firstTime. userId needs a logged-in user, which onClick has already
        // checked.
        String name = Util.getEditTextContent(nameET.getText());
        if (TextUtils.isEmpty(name)) { //没有输入文件名则名字初始化为当前系统时间
            name = Util.getUploadName();
        }
        OriginalityInfo info = new OriginalityInfo();//传入参数
        info.name = name;
        info.firstTime = Util.getUploadName();
        info.userId = Constants.getUserInfo().getId();
        // The type code is taken only from the file extension, through getMimeType.
        info.type = getMimeType(path);
        return info;
    }

    private void saveToNet() {
        try {
            // checkFileSize throws when the file cannot be opened, for example if it was removed
            // after it was chosen. That case shows the check-failure toast and stops.
            if (!checkFileSize(new File(selectedFile.getUrl()))) {
                showToast(R.string.tensity_file_extra);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.fail_to_check_files);
            return;
        }
        OriginalityInfo info = initOriInfo(selectedFile.getUrl());
        // fileUpload returns at once. The copy and the upload go on in the background, with their
        // results arriving through MyHandler.
        fileUpload(selectedFile.getUrl(), info);
    }

    private void saveToLocal() {
        try {
            if (!checkFileSize(new File(selectedFile.getUrl()))) {
                showToast(R.string.tensity_file_extra);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.fail_to_check_files);
            return;
        }
        // Unlike fileUpload, this path hashes and copies the file on the calling thread, and it
        // uploads nothing.
        String path = selectedFile.getUrl();
        OriginalityInfo info = initOriInfo(path);
        //拷贝文档
        try {
            // The local copy is keyed by the file's MD5. A copy failure shows the save-failure
            // toast, and no cache row is added.
            Util.copyFile(MD5.toFileMD5(path), path, Constants.Directorys.LOCAL);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.no_cert_save_failure);
            return;
        }

        //存入本地文档数据库缓存表
        OriginLocalCache localCache = new OriginLocalCache(info.getName(), info.type, Constants.getUserInfo().getId(), MD5.toFileMD5(path), Util.getUploadName());
        dbManager.insertLocalOrigin(localCache);

        //保存成功提示
        String message = getString(R.string.no_cert_save_success);
        // The activity only finishes with RESULT_OK after the user confirms the success dialog.
        AlertDialogUtil.showMsgConfirmDialog(this, message, new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 获取文件类型
     */
    private String getMimeType(String filePath) {
        // Takes the text after the last dot, lowercased. For example "/x/Photo.JPG" gives "jpg",
        // which returns "2". A path with no dot gives lastIndexOf -1 and +1 = 0, so the whole
        // lowercased path is compared and the result is "1".
        String last = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        if (last.equals("png") || last.equals("jpg") || last.equals("bmp") || last.equals("gif") || last.equals("jpeg")) {
            return String.valueOf(2);
        } else if (last.equals("mp3") || last.equals("amr") || last.equals("rm") || last.equals("swf") || last.equals("wma")) {
            return String.valueOf(3);
        } else if (last.equals("mp4") || last.equals("avi") || last.equals("rmvb") || last.equals("flv") || last.equals("f4v") || last.equals("wav") || last.equals("3gp")) {
            return String.valueOf(4);
        } else {
            return String.valueOf(1);
        }
    }

    /**
     * @name 检测文件大小
     */
    private boolean checkFileSize(File file) throws IOException {
        // Uses the byte count from available(), then whole kilobytes by integer division, against
        // a limit of 20480. Example: 20971520 bytes is 20480 KB and passes, while 20972544 bytes
        // is 20481 KB and fails.
        FileInputStream fis = null;
        fis = new FileInputStream(file);
        int fileLen = fis.available();
        return fileLen / 1024 <= 20 * 1024;
    }

    /**
     * 1.拷贝文件到数据文档目录和本地文档目录
     * 2.上传文件
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        // The loading view stays up through hashing, the credential fetch and the upload. It is
        // hidden either by message 4, by the network check below, or by addCreation.
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The MD5 is computed off the main thread and stored on info, so the cache row and
                // the add-creation request carry the same hash.
                info.md5 = MD5.toFileMD5(path);
                try {
                    // The file goes into both the DOCUMENT and the LOCAL directory under its MD5.
                    // If either copy throws, the cache insert is skipped and message 4 is sent.
                    Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
                    Util.copyFile(info.md5, path, Constants.Directorys.LOCAL);
                    //存入本地文档数据库缓存表
                    dbManager.insertLocalOrigin(new OriginLocalCache(info.name, info.type, info.userId, info.md5, info.firstTime));
                } catch (IOException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(4);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                //检查网络连接
                if (!HttpStateUtil.isConnect(PhoneFileShareAct.this)) {
                    hideLoadingView();
                    showToast(R.string.tip_net_no_collect);
                    return;
                }

                // Cached credentials are reused. Otherwise getOSSInfo fetches and stores them,
                // runs OSSUtil init, and then runs the same upload through action().
                if (Constants.getOssInfo() != null) {//OSSInfo已存在
                    upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectKey) {
                            Message msg = new Message();
                            msg.what = 5;
                            info.ossObjectkey = objectKey;
                            // Converts bytes to megabytes as a decimal string. For example 1572864
                            // bytes gives "1.5".
                            info.size = String.valueOf((totalSize / 1024.0 / 1024.0));
                            // The tag ids are read when the upload succeeds, so tags changed
                            // during the upload are included.
                            info.folderIds = getSelectedLabelIds();
                            msg.obj = info;
                            myHandler.sendMessage(msg);
                        }
                    });
                } else {//OSSInfo不存在 ，则重新调接口获取
                    getOSSInfo(new ActionListener() {
                        @Override
                        public void action() {
                            upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectKey) {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    info.ossObjectkey = objectKey;
                                    info.size = String.valueOf((totalSize / 1024.0 / 1024.0));
                                    info.folderIds = getSelectedLabelIds();
                                    msg.obj = info;
                                    myHandler.sendMessage(msg);
                                }
                            });
                        }

                        @Override
                        public void error() {
                            myHandler.sendEmptyMessage(4);
                        }
                    });
                }
            }
        });
    }

    private void upload(final String title, String path, final OSSUtil.Listener lis) {
        String name;
        // The object name is the current time in milliseconds plus the extension from the last
        // dot. For example "/sd/report.pdf" becomes "<millis>.pdf". When there is no dot, or it
        // sits at index 0, the name is just the milliseconds.
        int index = path.lastIndexOf(".");
        if (index > 0) {
            name = String.valueOf(new Date().getTime()) + path.substring(index);
        } else {
            name = String.valueOf(new Date().getTime());
        }

        if (this.mTaskHandler != null) {
            this.mTaskHandler.cancel();
            this.mTaskHandler = null;
        }
        this.mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
            // Holds the last total reported by onProgress, which onSuccess passes on as the size.
            // It stays 0 if no progress callback arrived.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                this._totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = 6;
                // Builds the loading text in whole kilobytes. For example byteCount 524288 and
                // totalSize 2097152 give title + "512KB/2048KB".
                msg.obj = title + (byteCount / 1024) + "KB/" + (totalSize / 1024) + "KB";
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // Both branches send message 4. Only the non-403 branch logs the details of an
                // OSS_EXCEPTION.
                if (e != null && e.getOssRespInfo() != null && e.getOssRespInfo().getStatusCode() == 403) {
                    myHandler.sendEmptyMessage(4);
                } else {
                    myHandler.sendEmptyMessage(4);
                    if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                        String info = e.toString();
                        Exception localException = e.getException();
                        LogUtils.w("objectKey:" + objectKey);
                        LogUtils.w("info:" + info);
                        LogUtils.w(localException);
                    }
                }
            }

            @Override
            public void onSuccess(String objectKey) {
                lis.onSuccess(_totalSize, objectKey);
            }
        });
    }

    //获取OSSInfo
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier request before this one becomes mHttpHandler. The loading
                // text then switches to the certify-info message.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }
                // OSS info is stored and OSSUtil is set up before action() runs, so the upload
                // that follows uses the new credentials. On a no-login status the login screen
                // opens without a request code, so its result is not seen here.
                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getData());
                    OSSUtil.getInstance().init();
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(PhoneFileShareAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    // 添加创作
    private void addCreation(final OriginalityInfo info) {
        APIClient.addCreation(info, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.is_saving);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The loading view is hidden before parsing, so every outcome below starts with it
                // gone.
                hideLoadingView();
                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    myHandler.sendEmptyMessage(4);
                    return;
                }
                if (response.isSuccess()) {//添加成功
                    dbManager.checkLocalCacheTable(Constants.getUserInfo().getId(), info.md5, info.name, info.firstTime);
                    // The success dialog is skipped when the activity is already finishing. Its
                    // confirm button sets RESULT_OK and finishes.
                    if (!isFinishing()) {
                        // This local variable hides the parameter. The dialog text uses the
                        // server's returned name, time, size and MD5, not the local values.
                        AddCreationData info = response.getData();
                        String oriInfo = String.format(getString(R.string.tesify_ori_info), info.getName(), info.getCtime(), info.getSize(), info.getMd5());
                        AlertDialogUtil.showUploadOriSucess(PhoneFileShareAct.this, oriInfo, new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                } else {//request fails.
                    myHandler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                myHandler.sendEmptyMessage(4);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }
        });
    }

    private String getSelectedLabelIds() {
        StringBuffer buffer = new StringBuffer();
        // Joins the ids with commas and no trailing comma. For example ids 3 and 7 give "3,7", and
        // no tags give "".
        int labelNum = selectedLabels.size();
        for (int i = 0; i < labelNum; i++) {
            buffer.append(selectedLabels.get(i).getId());
            if (i != labelNum - 1) { //不是最后一个元素加一个逗号
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so cancelling the tag list keeps the current
        // tags.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    // TagListAct returns the selection under "selectedTags". A null list clears
                    // all labels.
                    List<Tag> labels = (List<Tag>) data.getSerializableExtra("selectedTags");
                    updateLabelsFL(labels);
                    break;
                case 1:
                    if (data != null && "login_success".equals(data.getStringExtra("login_result"))) {
                    }
                    break;
                case 2:
                    // The returned FileInfo replaces any earlier selection. selectFileSuccess then
                    // updates the views and the name field.
                    selectedFile = (FileInfo) data.getSerializableExtra("fileInfo");
                    selectFileSuccess(selectedFile);
                    break;
                default:
                    break;
            }
        }

    }

    private void updateLabelsFL(List<Tag> labels) {
        // The returned list replaces the current tags rather than adding to them. Both lists are
        // cleared and refilled together to stay aligned.
        labelNames.clear();
        selectedLabels.clear();
        if (labels == null) {
            // labelsAdapter is non-null here because initLabelContainer runs before selectLabel
            // can launch TagListAct.
            labelsAdapter.notifyDataChanged();
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            labelNames.add(labels.get(i).getName());
            selectedLabels.add(labels.get(i));
        }
        labelsAdapter.notifyDataChanged();
        if (labelsAdapter != null && labelsAdapter.getCount() > 0) {
            labelsFL.setVisibility(View.VISIBLE);
        } else {
            labelsFL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the same selected state as showContent, but without the login prompt, since this only
     * follows a result from SelectFileAct.
     */
    private void selectFileSuccess(FileInfo fileInfo) {
        if (fileInfo != null) {
            selectDocumentLL.setVisibility(View.GONE);
            selectedDocumentTV.setVisibility(View.VISIBLE);
            cancelSelectIV.setVisibility(View.VISIBLE);

            selectedDocumentTV.setText(fileInfo.getName());
            nameET.setText(fileInfo.getName());
        }
    }

    //异步消息处理
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message except a progress update clears mTaskHandler, so upload() can still
            // cancel a running task.
            if (msg.what != 6) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                // Message codes: 4 hides the loading view and shows the save-failure toast, 5
                // registers the uploaded creation, and 6 updates the loading text.
                case 4:
                    hideLoadingView();
                    showToast(R.string.no_cert_save_failure);
                    break;
                case 5:
                    // Info arrives with the object key, size and tag ids already filled in by the
                    // upload's success callback.
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    addCreation(info);
                    break;
                case 6:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
                default:
                    break;
            }
        }
    }

}
