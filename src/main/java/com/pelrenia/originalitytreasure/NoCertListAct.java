/*
 * Lists the current user's creations that are cached on the device but not yet registered, and
 * lets the user preview, delete or submit each one. A background thread reads the local database
 * and hands the rows to a main-thread handler that fills the adapter. Submitting a row uploads its
 * file to OSS, with a generated thumbnail first for a video, and fetches OSS credentials
 * beforehand if none are cached. Upload callbacks post numbered messages to mHandler, and message
 * 2 sends the creation record to the server. Once the server accepts it, the local copy and its
 * folder are deleted on another thread.
 */
package com.pelrenia.originalitytreasure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.widget.ActionSheet;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.AddCreationRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.testify.NoCertListAdapter;
import com.pelrenia.originalitytreasure.ui.other.PicShowActivity;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地未认证列表
 */
public class NoCertListAct extends BaseActivity {
    private ListView mListView;

    /**
     * Id of the voice row last chosen for playback, as text. The adapter reads it through getId to
     * mark that row, and a second click on the same id stops playback.
     */
    private String itemId;
    private NoCertListAdapter mAdapter;

    private HomeMediaPlayManager mMediaPlay;

    private AsyncHttpResponseHandler mHttpHandler;
    private AsyncHttpResponseHandler mHttpCheckHandler;

    private AsyncHttpResponseHandler mHttpLoadHandler;

    // 语音播放
    private TimeUtil mTimeUtil;
    /**
     * Elapsed playback text shown on the playing row; null means no timer is shown. It is set to
     * 00:00:00 on prepare and updated by each TimeUtil tick.
     */
    private String mTime;

    /**
     * Handle of the current OSS upload, kept so a new upload can cancel the previous one; every
     * mHandler message clears it.
     */
    private TaskHandler mTaskHandler;
    /**
     * Main-thread receiver for upload events. It is package-private, and the upload listener
     * classes post to it through their task's activity.
     */
    Handler mHandler;
    /**
     * Row whose view was last clicked in the adapter's click listener.
     */
    private OriginLocalCache originLocalCache;

    private List<OriginLocalCache> oriList = new ArrayList<OriginLocalCache>();

    /**
     * Read once when the activity is constructed; loading, deleting and submitting all use this
     * value.
     */
    private String userId = Constants.getUserInfo().getId();

    /**
     * Created during construction on the main thread, so the database rows that LoadData posts are
     * added to the adapter on the UI thread. A null list is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 加载列表
            List<OriginLocalCache> list = (List<OriginLocalCache>) msg.obj;
            if (list != null) {
                mAdapter.addAllData(list);
            }
        }

        ;
    };

    @Override
    public int getContentViewResId() {
        return R.layout.activity_no_cert_list;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.no_cert_originality);
        mListView = (ListView) findViewById(R.id.list_view);
        // Starting the load before the adapter exists works because the result is handled on the
        // main thread, which cannot process it until onCreate returns.
        new LoadData(userId).start();
        mAdapter = new NoCertListAdapter(this);
        mListView.setAdapter(mAdapter);

        // The adapter pulls playback state through these callbacks to draw each row: the current
        // play URL, the elapsed time, the player tag (the row's local path key), whether audio is
        // playing, and the selected id.
        mAdapter.setListener(new NoCertListAdapter.Listener() {
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }

            ;

            public String getTime() {
                return mTime;
            }

            ;

            public String getMd5() {
                return mMediaPlay.getTag();
            }

            ;

            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }

            ;

            public String getId() {
                return itemId;
            }

            ;
        });
        // Every playback event refreshes the list so the playing row's timer and state redraw;
        // error, completion and stop also halt the timer.
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            public void onCompletion(boolean errorState) {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            public void onPrepare() {
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            public void onPrepared() {
                mTimeUtil.start();
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            public void onPause() {
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            public void onStop() {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }
        });

        // Message codes: 1 is a 403 from OSS, shown as a phone-clock warning; 2 means the file
        // uploaded, so the record is submitted; 3 carries progress text; 4 means the thumbnail
        // uploaded, so the file saved in tmpUrl is uploaded next; 5 hides the loading view after a
        // failure.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Any message, progress included, drops the stored upload handle.
                mTaskHandler = null;
                switch (msg.what) {
                    case 1:// 403鉴权失败
                        showToast("手机时间不正确!");
                        break;
                    case 2:// 文件上传成功
                        addCreation((OriginalityInfo) msg.obj);
                        break;
                    case 3: {
                        String progressStr = (String) msg.obj;
                        updateLoadingMsg(progressStr);
                        break;
                    }
                    case 4: {
                        // 上传缩略图成功
                        OriginalityInfo info = (OriginalityInfo) msg.obj;
                        if (info.tmpUrl != null) {
                            fileUpload(info.tmpUrl, info);
                        } else {
                            showToast("本地文件不存在");
                        }
                        break;
                    }
                    case 5:// 隐藏上传
                        hideLoadingView();
                        break;
                }
            }
        };

        // Row content clicks open a preview by the row's type: 2 image, 3 voice, 4 video; other
        // types do nothing. Any playing audio is stopped before switching to the image or video
        // viewer.
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                originLocalCache = (OriginLocalCache) view.getTag();
                switch (Util.String2Int(originLocalCache.getType())) {
                    case 2:// 图片
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                        }
                        startActivity(PicShowActivity.newIntent(NoCertListAct.this,
                                originLocalCache.getLocalPath(), getFilePath(originLocalCache.getLocalPath()), false));
                        break;
                    case 3: {// 语音
                        if (mMediaPlay.isPlaying()) {
                            // A second click on the playing row toggles playback off and plays
                            // nothing.
                            if (String.valueOf(originLocalCache.getId()).equals(itemId)) {
                                mMediaPlay.stopPlay();
                                break;
                            } else {
                                mMediaPlay.stopPlay();
                            }
                        }

                        // The play URL is the first file found in the row's local folder, and the
                        // tag keeps the folder key so the adapter can match the row.
                        mMediaPlay.setPlayingUrl(getFilePath(originLocalCache.getLocalPath()));
                        mMediaPlay.setTag(originLocalCache.getLocalPath());
                        itemId = String.valueOf(originLocalCache.getId());

                        //播放音频
                        String local = getFilePath(originLocalCache.getLocalPath());
                        // Playback starts only when the folder yields a file that still exists on
                        // disk.
                        if(!TextUtils.isEmpty(local)){
                            //播放缓存
                            mMediaPlay.stopPlay();
                            File file = new File(local);
                            if (file.exists()) {
                                mMediaPlay.setTag(originLocalCache.getLocalPath());
                                mMediaPlay.startPlay(local);
                                mMediaPlay.setPlaying(true);
                            }else{
                                if (!TextUtils.isEmpty(local) && local.equals(mMediaPlay.getPlayingUrl())) {
                                    mMediaPlay.stopPlay();
                                    mMediaPlay.setTag(originLocalCache.getLocalPath());
                                    mMediaPlay.startPlay(local);
                                    mMediaPlay.setPlaying(true);
                                }
                            }
                        }else{
                            if (!TextUtils.isEmpty(local) && local.equals(mMediaPlay.getPlayingUrl())) {
                                mMediaPlay.stopPlay();
                                mMediaPlay.startPlay(local);
                                mMediaPlay.setPlaying(true);
                            }
                        }



                        break;
                    }
                    case 4:// 视频
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                        }
                        startActivity(VideoPlayerAct.getIntent(NoCertListAct.this,
                                originLocalCache.getLocalPath(), getFilePath(originLocalCache.getLocalPath())));
                        break;

                }
            }
        });
        // Each tick converts elapsed time with DateUtil.getSoundTime into mTime and redraws the
        // list.
        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {
            public void onTimeCallback(long time) {
                String t = DateUtil.getSoundTime(time);
                mTime = t;
                mAdapter.notifyDataSetChanged();
            }
        });

        // A tap on a row offers save, delete or cancel; cancel (index 2) matches no case and just
        // closes the sheet. The info built here carries the row's user, title, type and time, and
        // user and time later identify the local record.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position,
                                    long id) {
                final OriginLocalCache originLocalCache = (OriginLocalCache) mAdapter.getItem(position);
                final OriginalityInfo info = new OriginalityInfo();
                info.userId = userId;
                info.name = originLocalCache.getTitle();
                info.type = originLocalCache.getType();
                info.firstTime = originLocalCache.getTime();
                ActionSheet actionSheet = ActionSheet.getInstance(NoCertListAct.this);
                actionSheet.setItems(new String[]{getString(R.string.save_originality), getString(R.string.del),
                        getString(R.string.cancel)});
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int which, String title) {
                        switch (which) {
                            case 0: {// 保存原创
                                String filePath = originLocalCache.getLocalPath();
                                filePath = getFilePath(filePath);
                                // A video uploads a thumbnail first when one can be made.
                                // info.tmpUrl keeps the video path so that message 4 can start the
                                // video upload after the thumbnail lands.
                                if (4 == Util.String2Int(info.type)) {// 视频
                                    final String recordedVideoFilePath = filePath;
                                    if (recordedVideoFilePath != null) {
                                        // 获取视频缩略图
                                        Bitmap bmp = Util.getVideoThumbnail(recordedVideoFilePath,
                                                1);
                                        // thumb stays null if the frame grab or the PNG save
                                        // fails, and the video then uploads without a thumbnail.
                                        String thumb = null;
                                        if (bmp != null) {
                                            File tmp = new File(Constants.Directorys.TEMP);
                                            if (!tmp.exists()) {
                                                Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                                            }
                                            // Thumbnail file name: the TEMP directory, then
                                            // DateUtil.getTime(), then .png.
                                            String path = Constants.Directorys.TEMP
                                                    + DateUtil.getTime() + ".png";

                                            if (Util.saveMyBitmap(path, bmp)) {
                                                thumb = path;
                                            }
                                            // The bitmap is recycled whether or not it was saved,
                                            // because only the PNG path is used after this.
                                            bmp.recycle();
                                        }
                                        if (!HttpStateUtil.isConnect(NoCertListAct.this)) {
                                            showToast("网络未连接！");
                                            // This break leaves the save case without uploading
                                            // anything.
                                            break;
                                        }
                                        showLoadingView();
                                        if (thumb != null) {// 上传缩略图
                                            info.tmpUrl = recordedVideoFilePath;
                                            fileUploadThumbnail(thumb, info);
                                            break;
                                        }
                                        fileUpload(recordedVideoFilePath, info);
                                    } else {
                                        showToast("视频未找到");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(filePath)) {
                                        fileUpload(filePath, info);
                                    } else {
                                        showToast("本地文件不存在");
                                    }

                                }
                                break;
                            }
                            case 1://删除
                                // After confirmation the row is removed from the adapter at once,
                                // while DeleteLocalOri removes its files and database record in
                                // the background. RESULT_OK tells the caller the list changed.
                                AlertDialogUtil.showAlert(NoCertListAct.this, "确定删除创意[" + info.name + "]吗？", "确定",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new DeleteLocalOri(info.firstTime, info.userId).start();
                                                mAdapter.removeData(position);
                                                mAdapter.notifyDataSetChanged();
                                                setResult(RESULT_OK);
                                            }
                                        });
                        }
                    }
                });
                actionSheet.show();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any audio so it does not keep playing after the screen leaves the foreground.
        mMediaPlay.stopPlay();
    }

    /**
     * 文件上传缩略图
     */
    private void fileUploadThumbnail(final String path, final OriginalityInfo info) {

        // Without a network connection, the loading view the caller showed is hidden and nothing
        // is sent.
        if (!HttpStateUtil.isConnect(this)) {
            showToast("网络未连接！");
            hideLoadingView();
            return;
        }
        // Cached OSS credentials allow an immediate upload. Otherwise they are fetched first and
        // the upload runs from action(), and a failed fetch offers a retry that re-enters this
        // method. On success the object key becomes info.thumbnail and message 4 continues with
        // the main file.
        if (Constants.getOssInfo() != null) {
            showLoadingView();
            upload("正在保存缩略图", path, new OSSUtil.Listener() {

                @Override
                public void onSuccess(int totalSize, String objectkey) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 4;
                    info.thumbnail = objectkey;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }
            });
            return;
        }
        getOSSInfo(new ActionListener() {

            @Override
            public void error() {
                hideLoadingView();
                AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileUploadThumbnail(path, info);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void action() {
                showLoadingView();
                upload("正在保存缩略图", path, new OSSUtil.Listener() {

                    @Override
                    public void onSuccess(int totalSize, String objectkey) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 4;
                        info.thumbnail = objectkey;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });

    }


    /**
     * Looks in the folder named by the key under Constants.Directorys.LOCAL and returns the
     * absolute path of the first regular file it lists, or null when the folder is missing or
     * holds no file. File listing order is not defined, so a folder with several files may yield
     * any of them.
     */
    public String getFilePath(String md5) {
        File file = new File(Constants.Directorys.LOCAL + md5);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0, length = files.length; i < length; i++) {
                if (files[i].isFile()) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Starts the main file upload in an async task once OSS credentials are present, fetching them
     * first if needed. A failed fetch hides the loading view and offers a retry that calls this
     * method again. The listener classes for these tasks post message 2, which submits the record.
     */
    final void fileUpload(final String path, final OriginalityInfo info) {
        if (Constants.getOssInfo() != null) {
            showLoadingView("正在处理新创意");
            TaskUtils.executeAsyncTask(new UploadTask(this, info, path));
            return;
        }
        getOSSInfo(new ActionListener() {

            @Override
            public void error() {
                hideLoadingView();
                AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileUpload(path, info);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void action() {
                showLoadingView("正在处理新创意");
                TaskUtils.executeAsyncTask(new ContentUploadTask(NoCertListAct.this, info, path));
            }
        });
    }

    /**
     * Blocking database read of this user's cached creations; the LoadData thread calls it, not
     * the UI thread.
     */
    public List<OriginLocalCache> loadData(String userId) {
        DBManager dbManager = DBManager.getInstance(this);
        return dbManager.findLocalOrigins(userId);
    }

    /**
     * The OSS object name is the current time in milliseconds plus the extension after the path's
     * last dot, e.g. /x/clip.mp4 at 1234567 ms gives 1234567.mp4. With no dot, or a dot only at
     * index 0, the name is just the number.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {
        int index = path.lastIndexOf(".");
        String name;
        if (index > 0) {
            name = String.valueOf(new Date().getTime()) + path.substring(index);
        } else {
            name = String.valueOf(new Date().getTime());
        }
        // Only one upload is tracked: a previous one still referenced is cancelled before another
        // starts.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mTaskHandler = OSSUtil.uploadFile(name, path, null, new SaveCallback() {

            // Last total size reported by onProgress, passed to the listener on success; it stays
            // 0 if no progress was reported.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                // Progress text is the title followed by kilobytes sent over total, e.g. byteCount
                // 2048 and totalSize 10240 give the title plus 2KB/10KB. Integer division
                // truncates partial kilobytes.
                msg.obj = title + (byteCount / 1024) + "KB/" + (totalSize / 1024) + "KB";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // A 403 posts the clock warning first. Message 5 then follows on every failure, so
                // the loading view is always hidden.
                if (e != null && e.getOssRespInfo() != null
                        && e.getOssRespInfo().getStatusCode() == 403) {
                    mHandler.sendEmptyMessage(1);
                }
                mHandler.sendEmptyMessage(5);
                // Only OSS_EXCEPTION failures are logged, with their key and underlying cause.
                if (e != null && e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = e.toString();
                    Exception localException = e.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(localException);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                lis.onSuccess(_totalSize, objectkey);
            }
        });
    }

    /**
     * Sends the uploaded creation's metadata (name, type, object key, size, md5, user, times,
     * thumbnail key and content) to the server, with a retry dialog on every failure path.
     */
    private void addCreation(final OriginalityInfo info) {
        AddCreationRequest request = new AddCreationRequest(info.name, info.type, info.ossObjectkey,
                info.size, info.md5, "2", info.userId, info.time, info.thumbnail, info.content,
                info.updatetime);
        APIClient.addCreation(request, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // A request still tracked in mHttpHandler is cancelled so that only one submission
                // is live.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    // Parsing and ResponseUtil.checkResponse run in one try; any exception is
                    // treated as a format error and offers a resubmit.
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addCreation(info);
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
                // On success the server's info text appears in a one-button dialog whose OK sets
                // RESULT_OK and closes the screen. The local copy is deleted right away, without
                // waiting for OK.
                if (response.isSuccess()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(NoCertListAct.this);
                    View view = LayoutInflater.from(NoCertListAct.this).inflate(R.layout.dialog_custom_ok,
                            null);
                    TextView contentTextView = (TextView) view.findViewById(R.id.tv_content_ok);
                    contentTextView.setText(response.getData().getInfo());
                    TextView okTextView = (TextView) view.findViewById(R.id.tv_ok);
                    builder.setView(view);
                    final AlertDialog mDialog = builder.create();
                    mDialog.show();
                    okTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    new DeleteLocalOri(info.firstTime, info.userId).start();


                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    AlertDialogUtil.showAlert(NoCertListAct.this, "您还尚未登录或登录过期",
                            "登录", new DialogInterface.OnClickListener() {

                                // Never assigned, so the login screen starts with request code 0.
                                private int REQEUST_CODE_LOGIN;

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(LoginAct.newIntent(NoCertListAct.this),
                                            REQEUST_CODE_LOGIN);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Any other status shows its message with a resubmit option that sends the
                    // same info again.
                    AlertDialogUtil.showAlert(NoCertListAct.this,
                            StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()),
                            "重新提交", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addCreation(info);
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addCreation(info);
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, clearing the tracked request and the
                // loading view.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Fetches OSS credentials and caches them globally through Constants.setOssInfo, so later
     * uploads skip this step; listener.action() then continues the upload. Every failure path
     * calls error(), and a not-logged-in status also opens the login screen.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any tracked submission before fetching.
                HttpHanderUtil.cancel(mHttpHandler);
                showLoadingView("正在获取认证信息");
            }

            public void onFinish() {
                mHttpHandler = null;
            }

            ;

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                listener.error();
            }

            ;

            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseDateResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    listener.error();
                    return;
                }
                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(NoCertListAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));

                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * 删除本地数据,并在文件夹里删除
     */
    public class DeleteLocalOri extends Thread {
        /**
         * time and user together identify one local record.
         */
        private String time;
        private String user;

        public DeleteLocalOri() {
            super();
        }

        public DeleteLocalOri(String time, String userId) {
            this.time = time;
            this.user = userId;
        }

        /**
         * Looks the record up by user and time, deletes the folder named by its local path key
         * with FileUtil.delete, removes the folder itself if it remains, and finally deletes the
         * database row. The row supplies the folder name, so it must be read before it is deleted.
         */
        @Override
        public void run() {
            super.run();
            DBManager dbManager = DBManager.getInstance(NoCertListAct.this);
            OriginLocalCache originLocalCache = dbManager.findLocalOrigin(user, time);
            String md5 = originLocalCache.getLocalPath();
            String path = Constants.Directorys.LOCAL + md5 + "/";
            File file = new File(path);
            FileUtil.delete(file);
            if (file.exists()) {
                file.delete();
            }

            dbManager.deleteLocalOrigin(time, user);
        }
    }

    /**
     * Reads the user's cached creations off the UI thread and posts the list to handler, which
     * adds it to the adapter.
     */
    private class LoadData extends Thread {
        private String userId;

        public LoadData() {
        }

        public LoadData(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            super.run();
            // oriList is replaced by the query result on this worker thread before the same list
            // is posted.
            oriList = loadData(userId);
            android.os.Message msg = handler.obtainMessage();
            msg.obj = oriList;
            handler.sendMessage(msg);
        }
    }
}
