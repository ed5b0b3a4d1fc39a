/*
 * Lists a user's locally recorded originals (pictures, audio and video) that have not yet been
 * saved to the server, plays or shows them, and lets the user delete or save one item or several.
 * Saving runs a chain of callbacks: testify builds an OriginalityInfo, and for video it first
 * uploads a thumbnail. fileUpload then hashes and copies the file and uploads it to OSS, fetching
 * OSS credentials first when none are cached. The main-thread Handler turns each upload result
 * into the next step, ending in addCreation, whose UploadFileHandler response removes the item and
 * starts the next queued one. selectedItems is shared by every step as the work queue, and its
 * head is always the item being saved.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.NewActionSheet;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single screen with two modes, selected by flag: tapping a row opens an action sheet for that
 * row, while multi-select mode toggles check boxes and drives the bottom delete/save buttons.
 */
public class NoCertListAct extends BaseActivity implements View.OnClickListener{
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    /**
     * Rows last read from the database for userId; refilled in place by loadData, so the same list
     * object is what bulkOperation hands to the adapter.
     */
    private List<OriginLocalCache> mData = new ArrayList<>();
    /**
     * Items chosen for delete or save. During saving it acts as a FIFO queue: index 0 is the item
     * in flight and is removed only after the server accepts it.
     */
    private List<OriginLocalCache> selectedItems= new ArrayList<>();
    private NoCertListAdapter mAdapter;
    private DBManager mDbManager;
    private HomeMediaPlayManager mMediaPlay;
    private String userId;
    private TextView mDeleteView;
    private TextView mTestifyView;
    private HeaderView mHeaderView;
    private LinearLayout mOperationLayout;

    private boolean isFromCert; // 该标示表示如果是证据列表中跳转到该Activity，则为true
    /**
     * Handle of the one OSS upload in progress; upload cancels it before starting another and the
     * Handler drops it when a result arrives.
     */
    private TaskHandler mTaskHandler;
    /**
     * The HTTP handler currently running; each handler registers itself here in onPreExecute
     * (cancelling the previous one) and clears it in onFinish, so onDestroy has at most one
     * request to cancel.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last row tapped, read back from the adapter in the item click listener.
     */
    private OriginLocalCache mTmp;
    /**
     * List mode: 0 means single-row actions, 1 means multi-select; set by initHeader and
     * bulkOperation respectively.
     */
    private int flag;
    /**
     * Chooses the success dialog when the queue empties: true only on the single-row path, where
     * the server's details of the new record are shown.
     */
    boolean isOnlyOne;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext , NoCertListAct.class);
    }
    /**
     * isFromCert is read back in findViews; when true the screen reports RESULT_OK to its caller
     * even if nothing is changed.
     */
    public static Intent newIntent(Context packageContext,Boolean isFromCert) {
        Intent intent = new Intent(packageContext,NoCertListAct.class);
        intent.putExtra("isFromCert", isFromCert);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_no_cert;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        // Must be read before setView runs below, because setView decides on the early setResult
        // from it.
        isFromCert = getIntent().getBooleanExtra("isFromCert", false);
        mDbManager = DBManager.getInstance(this);
        // When no user info is present userId stays null, and that null is what every later query,
        // delete and upload receives.
        if(Constants.getUserInfo() != null){
            userId = Constants.getUserInfo().getId();
        }
        mTestifyView = (TextView) findViewById(R.id.btn_cert);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDeleteView = (TextView) findViewById(R.id.btn_no_cert_delete);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mOperationLayout = (LinearLayout) findViewById(R.id.rl_multi_options);
        mMediaPlay = new HomeMediaPlayManager();
        // Created before initHeader so that initHeader's adapter reset below already has an
        // adapter to act on.
        mAdapter = new NoCertListAdapter(this);
        initHeader();
        setView();
    }

    /**
     * 初始化Header View
     */
    private void initHeader(){
        // Returns to single mode: the selection is emptied, the bottom bar hidden and the right
        // header button shown again.
        flag = 0;
        selectedItems.clear();
        mOperationLayout.setVisibility(View.GONE);
        mHeaderView.getRightTV().setVisibility(View.VISIBLE);
        mHeaderView.setTitle(R.string.no_cert);
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTextAndListener(R.string.no_cert_multi_options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bulkOperation();
            }
        });
        if(mAdapter != null){
            mAdapter.setFlag(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 批量操作
     */
    private void bulkOperation(){
        // Enters multi-select mode; the header's left button becomes Cancel, which restores the
        // save button label and calls initHeader to leave the mode.
        flag = 1;
        mOperationLayout.setVisibility(View.VISIBLE);
        mHeaderView.getRightTV().setVisibility(View.GONE);
        mHeaderView.setLeftTextAndListener(R.string.common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTestifyView.setText(R.string.no_cert_save_all);
                selectedItems.clear();
                initHeader();
            }
        });
        if (mAdapter != null) {
            mAdapter.setFlag(1);
            // Rebuilds the per-row check state from the current rows, so each entry into this mode
            // starts with nothing checked in the adapter.
            mAdapter.initSelectedMap(mData);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化View
     */
    private void setView(){
        mDeleteView.setOnClickListener(this);
        mTestifyView.setOnClickListener(this);
        // The empty/error view retries by reloading from the database.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData(userId);
            }
        });

        // Every player state change redraws the list, because each row asks the adapter listener
        // below whether it is the one playing.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompletion(boolean success) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // Rows compare their own key with the player's tag (getMd5) and check isPlay to draw the
        // playing state.
        mAdapter.setListener(new NoCertListAdapter.Listener() {
            @Override
            public String getMd5() {
                return mMediaPlay.getTag();
            }

            @Override
            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }
        });
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's media control carries its OriginLocalCache as the view tag; the type
                // code selects picture (2), audio (3) or video (4).
                OriginLocalCache item = (OriginLocalCache) v.getTag();
                if (item != null) {
                    int type = Util.String2Int(item.getType());
                    switch (type) {
                        case 2:
                            stopMediaPlay();
                            String localPath = "file://" + Util.getFilePathByMd5(item.getLocalPath());
                            startActivity(PictureShowAct.newIntent(NoCertListAct.this, null, localPath, false));
                            break;
                        case 3:
                            if (mMediaPlay.isPlaying()) {
                                // Tapping the clip that is already playing stops it and ends
                                // there, acting as a play/pause toggle; tapping another clip stops
                                // the current one and falls through to start the new one.
                                if (item.getLocalPath().equals(mMediaPlay.getTag())) {
                                    mMediaPlay.stopPlay();
                                    break;
                                }
                                mMediaPlay.stopPlay();
                            }
                            String local = Util.getFilePathByMd5(item.getLocalPath());
                            if (!TextUtils.isEmpty(local)) {
                                mMediaPlay.stopPlay();
                                File localFile = new File(local);
                                if (localFile.exists()) {
                                    // The tag is set to the stored key, not the resolved path,
                                    // because that key is what the adapter compares rows against.
                                    mMediaPlay.setTag(item.getLocalPath());
                                    mMediaPlay.startPlay(local);
                                    mMediaPlay.setPlaying(true);
                                } else {
                                    showToast(R.string.tensity_local_file_deleted);
                                }
                            }
                            break;
                        case 4:
                            stopMediaPlay();
                            startActivity(VideoPlayerAct.getIntent(NoCertListAct.this, item.getLocalPath(), null));
                            break;
                    }
                }
            }
        });
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setStatus(DefaultView.Status.loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and the adapter index is position - 1, matching a list
                // that places one row ahead of the data.
                if (position >= 1) {
                    if(mMediaPlay != null && mMediaPlay.isPlaying()){
                        mMediaPlay.stopPlay();
                    }
                    mTmp = (OriginLocalCache) mAdapter.getItem(position - 1);
                    if (flag == 0) {
                        selectedItems.clear();
                        selectedItems.add(mTmp);
                        // Always true here since the list was just cleared and given one item;
                        // this selects the detailed success dialog.
                        isOnlyOne = selectedItems.size()==1;
                        dealWithNoCert(selectedItems);
                    }else{
                        // In multi-select mode the row's check box is toggled, its state stored in
                        // the adapter's map keyed by the row's time, and the selection list
                        // updated to match.
                        CheckBox checkBox = (CheckBox) ((BaseAdapter.ViewHolder) view.getTag()).getView(R.id.cb_search_selected);
                        checkBox.toggle();
                        mAdapter.getIsSelected().put(mTmp.getTime(), checkBox.isChecked());
                        mAdapter.notifyDataSetChanged();
                        addSelectedItem(mTmp,checkBox.isChecked());
                    }
                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Pull-to-refresh rereads the database and stops any playback, since the row being
                // played may be replaced.
                loadData(userId);
                mMediaPlay.stopPlay();
            }

            @Override
            public void onListViewLoadMore() {

            }
        });

        mListView.setCanRefresh(true);
        // Set up front so the calling screen gets RESULT_OK whenever this screen closes.
        if (isFromCert) {
            setResult(RESULT_OK);
        }
        loadData(userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no_cert_delete:
                multipleChoiceDelete();
                break;
            case R.id.btn_cert:
                // The bottom save button can queue several items, so the generic success dialog is
                // used even if only one is selected.
                isOnlyOne = false;
                multipleChoiceTestify();
                break;
        }
    }

    /**
     * 批量操作时添加选中的数据
     */
    private void addSelectedItem(OriginLocalCache item,Boolean checked){
        // Keeps selectedItems in step with the check boxes, using getTime() as the identity of an
        // item.
        if (item != null) {
            if (checked) {
                // A duplicate check on add, so toggling a row on twice leaves only one entry;
                // removal deletes the first entry with that time.
                boolean isExist = false;
                for (int i = 0;i<selectedItems.size();i++){
                    if(item.getTime().equals(selectedItems.get(i).getTime())){
                        isExist = true;
                        break;
                    }
                }
                if(!isExist){
                    selectedItems.add(item);
                }
            }else{
                for(int i = 0;i<selectedItems.size();i++){
                    if(item.getTime().equals(selectedItems.get(i).getTime())){
                        selectedItems.remove(i);
                        break;
                    }
                }
            }

            // The save button reads "save all" when nothing is selected, because
            // multipleChoiceTestify then queues every row.
            if (selectedItems.size() > 0) {
                mTestifyView.setText(R.string.no_cert_testify);
                mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_select));
            }else{
                mTestifyView.setText(R.string.no_cert_save_all);
                mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_normal));
            }
        }
    }

    /**
     * 加载数据
     * @param userId 用户id
     */
    private void loadData(String userId) {
        // Clears and refills mData from the database; with rows the adapter is replaced and
        // refresh ends, with none the empty state is shown.
        mData.clear();
        mData.addAll(DBManager.getInstance(this).findLocalOrigins(userId));
        if (mData != null && mData.size() > 0) {
            mDefaultView.setStatus(DefaultView.Status.showData);
            mAdapter.clearData();
            mAdapter.addAllDataAndNotify(mData);
            mListView.onRefreshComplete(null);
        } else {
            mDefaultView.setStatus(DefaultView.Status.nodata);
        }
    }

    /**
     * 批量删除数据
     */
    private void multipleChoiceDelete() {
        // Does nothing when no item is selected; the delete button never falls back to all rows.
        if(selectedItems.size()>0){
            for (int i=0;i<selectedItems.size();i++){
                OriginLocalCache localCache = selectedItems.get(i);
                // Each row is identified to the database by user, local path, title and time.
                mDbManager.checkLocalCacheTable(userId, localCache.getLocalPath(),
                        localCache.getTitle(), localCache.getTime());
            }
            mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_normal));
            // The table is re-queried after the calls above to decide whether any rows remain.
            List<OriginLocalCache> localOrigins = mDbManager.findLocalOrigins(userId);
            setResult(RESULT_OK);
            selectedItems.clear();
            // With rows left, the list refreshes and the screen leaves multi-select mode; with
            // none, it closes, having already set RESULT_OK.
            if (localOrigins != null && localOrigins.size() > 0) {
                mListView.triggerRefresh(true);
                initHeader();
            } else {
                finish();
            }
        }
    }

    /**
     * 批量保存
     */
    private void multipleChoiceTestify() {
        // With nothing selected and rows loaded, every row is queued. Example: 3 rows and 0
        // selected gives a queue of 3, saved one after another.
        if(selectedItems.size()<=0&&mData.size()>0){
            selectedItems.addAll(mData);
        }
        if (selectedItems.size() > 0) {
            // Only the head is started here; UploadFileHandler calls back into this method for
            // each remaining item after the previous one succeeds.
            testify(selectedItems.get(0));
        }
    }

    /**
     * 保存原数据
     */
    private void testify(final OriginLocalCache localCache) {
        // Fills an OriginalityInfo from the cached row; later steps add md5, thumbnail, OSS key
        // and size before it is submitted.
        if(localCache!=null){
            String fileName = localCache.getTitle();
            String time = localCache.getTime();
            String type = localCache.getType();
            OriginalityInfo info = new OriginalityInfo();
            info.userId = userId;
            info.type = type;
            info.name = fileName;
            info.firstTime = time;
            String filePath = localCache.getLocalPath();
            filePath = Util.getFilePathByMd5(filePath);
            // Video items get a thumbnail frame uploaded first; pictures and audio go straight to
            // the file upload.
            if(4 == Util.String2Int(type)) {// 视频原始数据加图片
                String recordedVideoFilePath = filePath;
                if (recordedVideoFilePath != null) {
                    Bitmap bmp = Util.getVideoThumbnail(recordedVideoFilePath, 1);
                    String thumb = null;
                    info.firstTime = localCache.getTime();
                    if (bmp != null) {
                        File tmp = new File(Constants.Directorys.TEMP);
                        if (!tmp.exists()) {
                            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                        }
                        // The thumbnail goes to the temp directory under a time-based .png name;
                        // thumb stays null if saving fails.
                        String path = Constants.Directorys.TEMP + DateUtil.getTime() + ".png";
                        if (Util.saveMyBitmap(path, bmp)){
                            thumb = path;
                        }
                        // The bitmap is recycled once written, since only the file path is needed
                        // from here on.
                        bmp.recycle();
                    }
                    showLoadingView(R.string.no_cert_saving);
                    // With a thumbnail, the video path is kept in tmpUrl and the Handler's message
                    // 4 resumes with it after the thumbnail upload; without one the video is
                    // uploaded directly and no thumbnail is recorded.
                    if(thumb != null){
                        info.tmpUrl = recordedVideoFilePath;
                        fileUploadThumbnail(thumb,info);
                    }else{
                        fileUpload(recordedVideoFilePath,info);
                    }
                }else{
                    showToast(R.string.tensity_hint_no_video);
                }
            }else {// 图片、音频
                // An empty resolved path means the local file could not be found, so nothing is
                // uploaded.
                if (!TextUtils.isEmpty(filePath)) {
                    showLoadingView(R.string.no_cert_saving);
                    fileUpload(filePath,info);
                } else {
                    showToast(R.string.tensity_hint_no_local_file);
                }
            }
        }

    }

    /**
     * Single-row action sheet: the first item of the list can be saved or deleted.
     */
    private void dealWithNoCert(final List<OriginLocalCache> data) {
        if (data != null && data.size() < 1) {
            return;
        }
        NewActionSheet newActionSheet = new NewActionSheet(this);
        newActionSheet.builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.no_cert_testify), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Saves through the same chain as the bulk path; with a one-item queue,
                        // success ends in the detailed dialog.
                        testify(data.get(0));
                    }
                })
                .addSheetItem(getString(R.string.common_delete), R.color.pop_items_menu_text, 16, new NewActionSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Delete stays in single mode; the list refreshes if rows remain,
                        // otherwise the screen closes with RESULT_OK.
                        mDbManager.checkLocalCacheTable(userId, data.get(0).getLocalPath(), data.get(0).getTitle(), data.get(0).getTime());
                        selectedItems.clear();
                        mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_normal));
                        List<OriginLocalCache> localOrigins = mDbManager.findLocalOrigins(userId);
                        setResult(RESULT_OK);
                        if (localOrigins != null && localOrigins.size() > 0) {
                            mListView.triggerRefresh(true);
                        } else {
                            finish();
                        }
                    }
                })
                .show();

    }

    @Override
    protected void showContent() {

    }

    /**
     * 停止音频、视频播放
     */
    private void stopMediaPlay() {
        // Stops only when something is playing and redraws so the row loses its playing state.
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uploads the video thumbnail to OSS and, on success, posts message 4 so the Handler moves on
     * to the video file itself.
     */
    private void fileUploadThumbnail(final String path,final OriginalityInfo info){
        // When offline, the video's MD5 is computed and the file copied into the DOCUMENT and
        // LOCAL directories under that hash; copy errors are only printed.
        if(!HttpStateUtil.isConnect(this)){
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();
            info.md5 = MD5.toFileMD5(info.tmpUrl);
            try {
                Util.copyFile(info.md5, info.tmpUrl, Constants.Directorys.DOCUMENT);
                Util.copyFile(info.md5, info.tmpUrl, Constants.Directorys.LOCAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // OSS credentials are cached in Constants; when absent they are fetched first and the
        // upload runs from the fetch callback.
        if(Constants.getOssInfo()!=null) {
            upload(getResources().getString(R.string.tensity_is_saving_thumbnail), path, new OSSUtil.Listener() {
                @Override
                public void onSuccess(int totalSize, String objectkey) {
                    // The OSS object key becomes the record's thumbnail; the message carries the
                    // same info object on to the next step.
                    Message msg = new Message();
                    msg.what = 4;
                    info.thumbnail = objectkey;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }
            });
        }else{
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    upload(getResources().getString(R.string.tensity_is_saving_thumbnail), path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectkey) {
                            Message msg = new Message();
                            msg.what = 4;
                            info.thumbnail = objectkey;
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void error() {
                    hideLoadingView();
                    // When fetching credentials fails, a dialog offers a retry that restarts this
                    // method with the same thumbnail path and info.
                    AlertDialogUtil.showAlert(NoCertListAct.this, getResources().getString(R.string.tensity_submit_failure),
                            getResources().getString(R.string.tensity_submit_again),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fileUploadThumbnail(path,info);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

    /**
     * Response handler for the submit request. On success it advances the save queue; any failure
     * stops it, leaving the remaining items queued.
     */
    public class UploadFileHandler extends TextHttpResponseHandler {
        /**
         * Request kind, separate from the activity's list-mode flag of the same name; addCreation
         * always passes 0.
         */
        private int flag;
        private OriginalityInfo info;

        public UploadFileHandler(int flag, OriginalityInfo info){
            this.flag = flag;
            this.info = info;
        }
        @Override
        protected void onPreExecute() {
            // Cancels any other request in progress so only this one can update the screen.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            if (0 == flag){
                BaseResponse<AddCreationData> response;
                try{
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<AddCreationData>>(){}.getType());
                    // A body that fails to parse or check stops the chain with a format error
                    // toast.
                    ResponseUtil.checkResponse(response);
                }catch (Exception e){
                    LogUtils.w(e);
                    hideLoadingView();
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()){
                    // The server accepted the record, so the local row is looked up by info.md5 as
                    // its path key together with name and first time.
                    mDbManager.checkLocalCacheTable(userId, info.md5, info.name, info.firstTime);
                    // Drops the head of the queue, which is the item just saved, before deciding
                    // whether more remain.
                    selectedItems.remove(0);
                    mListView.triggerRefresh(true);
                    // The adapter drops the saved row's check state by its time key.
                    mAdapter.removeSelectedItemAndNotify(info.firstTime);
                    // More items queued means the next one is started at once; the loading view
                    // stays up across the whole queue.
                    if(selectedItems.size()>0){
                        multipleChoiceTestify();
                    }else{
                        hideLoadingView();
                        if(isOnlyOne){
                            AddCreationData info = response.getData();
                            // Here info is the server's AddCreationData, which shadows the
                            // uploaded OriginalityInfo; its name, time, size and MD5 fill the
                            // detail string.
                            String oriInfo = String.format(getString(R.string.tesify_ori_info),info.getName(),info.getCtime(),info.getSize(),info.getMd5());
                            AlertDialogUtil.showUploadOriSucess(NoCertListAct.this, oriInfo, new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    initHeader();
                                    setResult(RESULT_OK);
                                    mTestifyView.setText(R.string.no_cert_save_all);
                                    mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_normal));
                                }
                            });
                        }else{
                            AlertDialogUtil.showUploadOriSucessDialog(NoCertListAct.this, new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    initHeader();
                                    setResult(RESULT_OK);
                                    mTestifyView.setText(R.string.no_cert_save_all);
                                    mDeleteView.setTextColor(getResources().getColor(R.color.no_cert_btn_delete_normal));
                                }
                            });
                        }
                    }
                }else{
                    // A response that parses but reports failure stops the queue with a generic
                    // request-error toast.
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            hideLoadingView();
            // The toast is skipped when the activity is already finishing.
            if(!isFinishing()) {
                showToast(R.string.tip_http_request_error);
            }
        }

        @Override
        public void onFinish() {
            // Clears the registration made in onPreExecute so a later request or onDestroy does
            // not cancel a finished handler.
            mHttpHandler = null;
        }
    }

    /**
     * Hashes the file and copies it into the DOCUMENT directory off the main thread, then uploads
     * it to OSS; success posts message 2 to submit the record.
     */
    private void fileUpload(final String path,final OriginalityInfo info) {
        if(!HttpStateUtil.isConnect(this)){
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();
        }else {
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Runs on the background thread; the MD5 both names the copy and identifies
                    // the local row after the server accepts the record.
                    info.md5 = MD5.toFileMD5(path);
                    try {
                        Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Sent from the background thread; the Handler was created on the main
                        // thread, so the error toast is shown there.
                        mHandler.sendEmptyMessage(5);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The connection is checked again after hashing, since the network may have
                    // dropped while that ran.
                    if (!HttpStateUtil.isConnect(NoCertListAct.this)) {
                        showToast(R.string.tip_net_no_collect);
                        hideLoadingView();
                        return;
                    }
                    if (Constants.getOssInfo() != null) {
                        upload(getResources().getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                            @Override
                            public void onSuccess(int totalSize, String objectkey) {
                                Message msg = new Message();
                                msg.what = 2;
                                info.ossObjectkey = objectkey;
                                // Size is recorded in megabytes as a decimal string. Example: a
                                // totalSize of 3145728 bytes gives 3145728 / 1024.0 / 1024.0 =
                                // 3.0, stored as "3.0".
                                info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                upload(getResources().getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        info.ossObjectkey = objectkey;
                                        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }

                            @Override
                            public void error() {
                                hideLoadingView();
                                AlertDialogUtil.showAlert(NoCertListAct.this, getResources().getString(R.string.tensity_submit_failure),
                                        getResources().getString(R.string.tensity_submit_again), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                fileUpload(path, info);
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }
                }
            }, new Void[0]);
        }
    }

    /**
     * Fetches OSS credentials, stores them in Constants and then runs listener.action. Every
     * failure path calls listener.error, and a not-logged-in status also opens the login screen.
     */
    private void getOSSInfo(final ActionListener listener){
        APIClient.getOSSInfo(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Registers as the single in-flight request, replacing any earlier one, like
                // UploadFileHandler.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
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
                BaseResponse<OSSInfo> response ;
                try{
                    Gson gson = new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseResponse<OSSInfo>>(){}.getType());
                    ResponseUtil.checkResponse(response);
                }catch (Exception e){
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }
                // Credentials are cached before action runs, so the upload in action and later
                // uploads find them through Constants.getOssInfo().
                if(response.isSuccess()){
                    Constants.setOssInfo(response.getData());
                    listener.action();
                }else if(StatusMsg.isNoLogin(response.getStatus())){
                    listener.error();
                    startActivity(LoginAct.newIntent(NoCertListAct.this));
                }else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                }

            }
        });
    }

    /**
     * Uploads one file to OSS under a new time-based key; an empty path is ignored and no callback
     * is ever called.
     */
    private void upload(String title ,String path, final OSSUtil.Listener lis){
        if (!TextUtils.isEmpty(path)) {
            String name;
            // The object name is the current epoch milliseconds plus the path's extension.
            // Example: a path ending "clip.mp4" gives "<millis>.mp4"; with no dot after index 0
            // the name is the milliseconds alone.
            int index = path.lastIndexOf(".");
            if (index > 0) {
                name = new Date().getTime() + path.substring(index);
            } else {
                name = String.valueOf(new Date().getTime());
            }
            // Only one OSS upload runs at a time; starting another cancels the one still tracked.
            if (mTaskHandler != null) {
                mTaskHandler.cancel();
                mTaskHandler = null;
            }
            mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
                // Holds the latest total size reported by progress; it is 0 if no progress
                // callback arrived before success.
                int _totalSize;

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    _totalSize = totalSize;
                }

                @Override
                public void onFailure(String objectKey, OSSException e) {
                    // Upload failure reaches the user through Handler message 5, which shows an
                    // error and hides the loading view.
                    mHandler.sendEmptyMessage(5);
                }

                @Override
                public void onSuccess(String objectkey) {
                    // Passes the size and key on to the step-specific listener, which posts the
                    // next Handler message.
                    lis.onSuccess(_totalSize, objectkey);
                }
            });
        }
    }

    /**
     * 提交原创数据
     */
    private void addCreation(OriginalityInfo info) {
        // Submits the finished record; the response handler then deletes the local row and
        // advances the queue.
        if(!HttpStateUtil.isConnect(this)){
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();
        }else {
            APIClient.addCreation(info,new UploadFileHandler(0, info));
        }
    }

    /**
     * Main-thread dispatcher that turns upload results into the next step: 2 submits the record, 4
     * uploads the video after its thumbnail, 3 updates the loading text, and 1 and 5 end with an
     * error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message except a progress update ends the current OSS task, so the handle is
            // dropped before dispatch and a later upload() has nothing to cancel.
            if (msg.what != 3) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                // Device time is rejected; the loading view is hidden.
                case 1:
                    showToast(R.string.phone_time_false);
                    hideLoadingView();
                    break;

                // File is on OSS with key and size set, so the record is submitted to the server.
                case 2:
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    addCreation(info);
                    break;

                // Progress text only; it leaves mTaskHandler in place because the upload is still
                // running.
                case 3:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;

                // Thumbnail is uploaded; the video itself, saved earlier in tmpUrl, is uploaded
                // next with the same info.
                case 4:
                    OriginalityInfo info2 = (OriginalityInfo) msg.obj;
                    fileUpload(info2.tmpUrl, info2);
                    break;
                // Ends the current save with an error; the queue stays as it was, and no further
                // item is started.
                case 5:
                    showToast(R.string.tip_http_request_error);
                    hideLoadingView();
                    break;
            }
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        stopMediaPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OSS upload still running, so its callbacks do not post work for a destroyed
        // screen.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        // Drops queued Handler messages so no pending step runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels whichever HTTP request is still registered, whether it is the submit or the
        // credential fetch.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
