/*
 * Shows the home list of a user's creations and runs the capture and upload flows that add to it.
 * Pages come from APIClient.getCreations into the adapter. The header counts combine the server
 * total with the local uncertified count from DBManager, and cached JSON stands in when a request
 * fails. Each bottom-bar action ends in onActivityResult or a recorder callback, which builds an
 * OriginalityInfo and passes it to fileUpload or fileUploadThumbnail. Uploads go through upload()
 * to OSS and then post to mHandler, whose message codes chain thumbnail upload, file upload and
 * addCreation on the handler's thread. OSS credentials are kept in Constants, and
 * fileUploadThumbnail fetches them first when none are stored.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.zallevia.audiorecorder.Mp3Recorder;
import com.zallevia.audiorecorder.OnRecordingListener;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.ixdavan.lib.widget.ActionSheet;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.testify.NoCertListAct;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.AddCreationRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.model.EventType;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.model.UpdateUserInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.qd.videorecorder.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.ui.adapter.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.ui.testify.SelectFileAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.PermissionCheck;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFrag extends BaseFragment {
    private static final int TAKE_PHOTO_ACTION = 9;
    private static final int REQUEST_CODE_CAMERA = 1;// 拍照
    private static final int REQUEST_CODE_VIDEOS = 2;// 录像回调
    private static final int REQUEST_CODE_SELECT_PICTURE = 3;// 选择照片回调
    private static final int REQUEST_CODE_FILE_SELECT = 4;// 选择文件结果回调
    /**
     * Request code for OriginalityDetailsAct. On return the list reloads, and the tapped item
     * (mTmp) takes any new name or secret state from the result extras.
     */
    private static final int REQEUST_CODE_SEL = 5;
    /**
     * Request code for NewTextAct. A successful return starts the pull-refresh animation and
     * reloads page 1.
     */
    private static final int REQEUST_CODE_NEW_TEXT = 6;
    /**
     * Request code for LoginAct. Its result does nothing beyond the usual clearing of mTmp.
     */
    private static final int REQEUST_CODE_LOGIN = 7;
    private static final int REQUEST_CODE_SELECT_VIDEOS = 8;// 选择视频结果回调
    /**
     * Request code for NoCertListAct, which is opened from the header's uncertified row. A
     * RESULT_OK return reloads page 1.
     */
    private static final int REQEUST_CODE_REUPLOAD = 9;
    /**
     * Header view added above the list. It holds the total, certified and uncertified count labels
     * and the uncertified row that opens NoCertListAct.
     */
    OriginalityHeaderView mLayout;

    @ViewInject(R.id.list_view)
    PullRefreshListView mListView;
    private OriginalityListAdapter mAdapter;
    /**
     * Last page number loaded. Load-more asks for mPage + 1, and only updateUI sets it, so a
     * failed load-more leaves it unchanged.
     */
    private int mPage;
    /**
     * Handler shared by list loads, both credential fetches and addCreation. Each of them cancels
     * the one stored here in onPreExecute, stores itself, and clears the field in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Item last tapped in the list, kept so the details result can update it in place.
     * onActivityResult nulls it on a non-OK result and again after its switch.
     */
    private OriginalityList mTmp;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;
    /**
     * Elapsed playback text the adapter shows for the playing item. Null hides it; "00:00:00" is
     * set while the player prepares, and the timer ticks overwrite it.
     */
    private String mTime;

    @ViewInject(R.id.iv_audio_icon)
    ImageView iv_audio_icon;

    /**
     * Handle of the OSS upload in flight. upload() cancels it before starting another, and handler
     * codes 2, 4 and 5 null it.
     */
    private TaskHandler mTaskHandler;
    /**
     * Moves results from upload callbacks and worker threads onto the thread that created this
     * Handler, where views can be touched. Code 1 warns after a 403 failure, 2 submits the
     * creation, 3 updates the progress text, 4 uploads the main file after its thumbnail, 5 ends a
     * failed upload, 6 reloads, and 7 and 8 fill the header and list from cache.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Codes 2, 4 and 5 are posted only once an OSS transfer has finished, either
            // successfully or not. The stale handle is therefore dropped before acting, so a later
            // upload() does not cancel a finished task.
            if (msg.what == 2 || msg.what == 4 || msg.what == 5) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                case 1:
                    showShortToast("上传文件失败，可以尝试重启应用!");
                    break;
                case 2:
                    addCreation((OriginalityInfo) msg.obj);
                    break;
                case 3:
                    String content = (String) msg.obj;
                    updateLoadingMsg(content);
                    break;
                case 4:
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    fileUpload(info.tmpUrl, info);
                    break;
                case 5:
                    hideLoadingView();
                    refreshUI();
                    break;
                case 6:
                    refreshUI();
                    break;
                case COUNT_DB_SUCCESS:
                    // The cached count JSON carried in msg.obj is not read here. The header is
                    // rebuilt from the originalitySum field and a fresh local count.
                    refreshListViewHeader(originalitySum);
                    break;

                case INFO_DB_SUCCESS:
                    // The cached first-page response from ReadOriginatityFromDB is parsed the same
                    // way loadData parses a live one. It is shown as page 1, so updateUI clears
                    // the adapter first.
                    String responseStr = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityList>>>() {
                    }.getType();
                    BaseResponse<List<OriginalityList>> response = gson.fromJson(responseStr, type);
                    updateUI(response.getData(), 1);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Path of the last recording that passed the length check. The upload confirm button reads it
     * at click time.
     */
    private String mTmpSound;
    /**
     * Length of that recording as reported by Mp3Recorder. It is sent as info.time.
     */
    private long mTmpSoundTime;
    /**
     * Id of the audio item last started. A tap on the same row while it plays stops playback
     * instead of restarting it.
     */
    private String itemId;
    @ViewInject(R.id.no_main)
    LinearLayout no_main;
    /**
     * Recording dialog. showLuyinDialog dismisses any earlier one and stops its recording before
     * making a new one, so only one is open at a time.
     */
    private AlertDialog mDialog;
    /**
     * Time label inside the recording dialog, written by the recorder's onTimeChange. The null
     * check there covers the time before the first dialog exists.
     */
    private TextView dialogContent;
    private String userId;
    /**
     * Last header counts built by loadData. ReadCountFromDB's message redraws the header from this
     * field when the list request fails.
     */
    private OriginalitySum originalitySum;
    private AsyncHttpResponseHandler mHttpLoadHandler;
    private AsyncHttpResponseHandler mHttpCheckHandler;
    private AsyncHttpResponseHandler mUpdateUser;
    /**
     * Active recorder, or null when idle. startLuyin and stopLuyin both stop and null any existing
     * one first.
     */
    private Mp3Recorder mRecordingUtil;
    private ReadCountFromDB readCountFromDB;
    private ReadOriginatityFromDB readOriginatityFromDB;
    private TextView receiptButton;
    /**
     * Folder id taken from the host activity's "folderId" extra and passed unchanged to every
     * getCreations call.
     */
    private String mFolderId;
    /**
     * Handler codes for the cache reads. They continue the literal codes 1 to 6 used in mHandler
     * and must not collide with them.
     */
    private static final int COUNT_DB_SUCCESS = 7;
    private static final int INFO_DB_SUCCESS = 8;

    /**
     * Builds an OriginalityFolderAct intent with option 1 and a folder id. These are the same
     * "folderId" and "option" extras that onActivityCreated and the item click read from the host
     * activity's intent.
     */
    public static Intent newFolderIntent(Context context, String folderId) {
        Intent intent = new Intent(context, OriginalityFolderAct.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("option", 1);
        return intent;
    }

    /**
     * With option 2, an item tap returns that item's name and id as the activity result instead of
     * opening its details.
     */
    public static Intent newSelectIntent(Context context) {
        Intent intent = new Intent(context, OriginalityFolderAct.class);
        intent.putExtra("option", 2);
        return intent;
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainFrag.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    /**
     * Wires the header, adapter, list, media player and timer. The list is not loaded here:
     * getOSSInfo() is started first, and its success stores the credentials and then performs the
     * first refreshUI.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("MainFrag->onActivityCreated");
        getOSSInfo();
        // Read once here. Every local-count and local-cache query below uses this stored id.
        userId = Constants.getUserInfo().getId();
        mLayout = new OriginalityHeaderView(getActivity());

        mLayout.getNoCertLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), NoCertListAct.class), REQEUST_CODE_REUPLOAD);
            }
        });

        mFolderId = getActivity().getIntent().getStringExtra("folderId");
        mAdapter = new OriginalityListAdapter(getActivity());

        // The adapter pulls playback state through these getters when it redraws. That is why
        // every player and timer callback below calls notifyDataSetChanged.
        mAdapter.setListener(new OriginalityListAdapter.Listener() {
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }

            public String getTime() {
                return mTime;
            }

            public String getMd5() {
                return mMediaPlay.getTag();
            }

            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }

            @Override
            public String getId() {
                return itemId;
            }
        });

        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginalityList item = (OriginalityList) v.getTag();
                // Taps on items whose cryptstate is "2" do nothing. Type 2 opens the picture
                // viewer, 3 plays audio and 4 opens the video player; any other type is ignored.
                if (item != null && !"2".equals(item.getCryptstate()))//加密状态
                {
                    int type = Util.String2Int(item.getType());
                    switch (type) {
                        case 2:
                            if (mMediaPlay.isPlaying()) {
                                mMediaPlay.stopPlay();
                            }
                            startActivity(PictureShowAct.newIntent(getActivity(), item.getMd5(), item.getLocation(),
                                    false));
                            break;
                        case 3:
                            // Tapping the row that is already playing stops it and ends the case.
                            // Tapping another row stops the current audio and goes on to start the
                            // new one.
                            if (mMediaPlay.isPlaying()) {
                                if (item.getId().equals(itemId)) {
                                    mMediaPlay.stopPlay();
                                    break;
                                } else {
                                    mMediaPlay.stopPlay();
                                }
                            }
                            mMediaPlay.setPlayingUrl(item.getLocation());
                            mMediaPlay.setTag(item.getMd5());
                            itemId = item.getId();

                            // A local copy found by md5 takes priority. If the lookup gives a path
                            // but the file is gone, the non-empty remote location is played
                            // instead.
                            String localUrl = Util.getLocalUrl(item.getMd5());
                            if (!TextUtils.isEmpty(localUrl)) {
                                mMediaPlay.stopPlay();

                                File file = new File(localUrl);
                                if (file.exists()) {
                                    mMediaPlay.startPlay(localUrl);
                                    mMediaPlay.setPlaying(true);
                                } else {
                                    if (!TextUtils.isEmpty(item.getLocation())) {
                                        mMediaPlay.startPlay(item.getLocation());
                                        mMediaPlay.setPlaying(true);
                                    }
                                }

                            } else {
                                // Without a local copy, playback starts only when the remote
                                // location is non-empty and matches the playing URL stored just
                                // above.
                                if (!TextUtils.isEmpty(item.getLocation())
                                        && item.getLocation().equals(mMediaPlay.getPlayingUrl())) {
                                    mMediaPlay.stopPlay();
                                    mMediaPlay.startPlay(item.getLocation());
                                }
                            }
                            break;
                        case 4:
                            if (mMediaPlay.isPlaying()) {
                                mMediaPlay.stopPlay();
                            }
                            startActivity(VideoPlayerAct.getIntent(getActivity(), item.getMd5(), item.getLocation()));
                            break;
                    }
                }
            }
        });

        // act_main is MainAct's too, where the list and the bottom bar stay hidden
        mListView.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        mListView.addHeaderView(mLayout);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 2 are treated as header rows, and position p maps to adapter
                // item p − 2. Adding or removing a list header must change this offset.
                if (position >= 2) {
                    mTmp = (OriginalityList) mAdapter.getItem(position - 2);
                    String itemId = mTmp.getId();
                    int option = getActivity().getIntent().getIntExtra("option", 0);
                    // Select mode (option 2) returns the picked item to the caller and closes the
                    // host activity instead of opening details.
                    if (option == 2) {
                        Intent data = new Intent();
                        data.putExtra("name", mTmp.getName());
                        data.putExtra("id", mTmp.getId());

                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        startActivityForResult(new Intent(getActivity(), OriginalityDetailsAct.class).putExtra("oriId", itemId),
                                REQEUST_CODE_SEL);
                    }
                }
            }
        });

        // Pulling down reloads page 1 and stops audio. Load-more requests the page after mPage.
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                refreshUI();
                mMediaPlay.stopPlay();
            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPage + 1);
            }
        });
        mListView.setCanRefresh(true);

        // Player events drive mTime. Prepare and prepared show "00:00:00" (prepared also starts
        // the timer), and error, completion, pause and stop clear it. Every change redraws the
        // list.
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            public void onError() {
                showShortToast("音频播放失败");
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            public void onCompletion(boolean isLoop) {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mTimeUtil.start();
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }
        });

        mTimeUtil = TimeUtil.newInstance();
        // Each timer tick formats the elapsed time with DateUtil.getSoundTime into mTime and
        // redraws the list, which updates the playing row's label.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);

                mTime = timeStr;
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Reloads from page 1. updateUI clears the adapter for page 1, so this replaces the list
     * rather than appending to it.
     */
    public void refreshUI() {
        LogUtils.d("MainFrag->refreshUI");
        loadData(1);
    }

    @OnClick({R.id.ll_bottom_text, R.id.ll_bottom_pic, R.id.ll_bottom_recording, R.id.ll_bottom_camera,
            R.id.ll_bottom_upload})
    public void action(final View v) {
        switch (v.getId()) {
            case R.id.ll_bottom_text:
                if (Environment.getExternalStorageDirectory().exists()) {
                    if (Constants.hashLogin()) {
                        startActivityForResult(NewTextAct.newIntent(getActivity()), REQEUST_CODE_NEW_TEXT);
                    } else {
                        startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                    }
                } else {
                    showShortToast("无SD卡");
                }

                break;
            case R.id.ll_bottom_pic:
                if (Environment.getExternalStorageDirectory().exists()) {
                    if (Constants.hashLogin()) {
                        ActionSheet sheetPicture = ActionSheet.getInstance(getActivity());
                        String[] items = {"拍照", "从相册中选图片", "取消",};
                        sheetPicture.setItems(items);
                        sheetPicture.setListener(new ActionSheet.IListener() {
                            @Override
                            public void onItemClicked(int index, String item) {
                                switch (index) {
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        pickPhoto();
                                        break;
                                }
                            }
                        });
                        sheetPicture.show();
                    } else {
                        startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                    }
                } else {
                    showShortToast("无SD卡");
                }
                break;
            case R.id.ll_bottom_recording:
                // The recording button is disabled at once. Each path that does not open the
                // dialog re-enables it, and otherwise the dialog's finish button re-enables it.
                v.setClickable(false);
                if (Environment.getExternalStorageDirectory().exists()) {
                    if (PermissionCheck.canRecordAudio(getActivity())) {
                        if (Constants.hashLogin()) {
                            showLuyinDialog(v);
                        } else {
                            v.setClickable(true);
                            startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                        }
                    } else {
                        showShortToast("请开启录音权限！");
                        v.setClickable(true);
                    }
                } else {
                    showShortToast("无SD卡");
                    v.setClickable(true);
                }
                break;
            case R.id.ll_bottom_camera:
                if (Environment.getExternalStorageDirectory().exists()) {
                    if (PermissionCheck.canUseCamera(getActivity())) {

                        if (PermissionCheck.canRecordAudio(getActivity())) {
                            if (Constants.hashLogin()) {
                                Intent intent = new Intent(getActivity(), FFmpegRecorderActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_VIDEOS);
                            } else {
                                startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                            }
                        } else {
                            showShortToast("请开启录音权限！");
                        }
                    } else {
                        showShortToast("请开启相机权限！");
                    }

                } else {
                    showShortToast("无SD卡");
                }

                break;
            case R.id.ll_bottom_upload:
                if (Environment.getExternalStorageDirectory().exists()) {
                    if (Constants.hashLogin()) {
                        String[] items;
                        String[] choicePaths;
                        // When the phone-storage path is missing or equals the SD path, only the
                        // SD card is offered. The sheet index maps straight into choicePaths, and
                        // "取消" is filtered out by its text because its index would fall past the
                        // end of choicePaths.
                        String sdPath = FileUtil.getSDPath();
                        String slotPath = FileUtil.getPhoneCardSavePath();
                        if (slotPath == null || slotPath.equals(sdPath)) {
                            items = new String[]{"SD卡", "取消",};
                            choicePaths = new String[]{sdPath};

                        } else {
                            items = new String[]{"SD卡", "手机U盘", "取消",};
                            choicePaths = new String[]{sdPath, slotPath};
                        }
                        ActionSheet sheet = ActionSheet.getInstance(getActivity());
                        sheet.setItems(items);

                        sheet.setListener(new ActionSheet.IListener() {
                            @Override
                            public void onItemClicked(int index, String item) {
                                if (!"取消".equals(item)) {
                                    startActivityForResult(SelectFileAct.newIntent(getActivity(), choicePaths[index]),
                                            REQUEST_CODE_FILE_SELECT);
                                }
                            }
                        });
                        sheet.show();
                    } else {
                        startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                    }
                } else {
                    showShortToast("无SD卡");
                }
                break;
        }
    }

    /**
     * Requests one page of 10 creations for mFolderId. Success fills the header counts, caches the
     * raw JSON and hands the rows to updateUI. Failure falls back to those caches on worker
     * threads that post their results to mHandler.
     */
    private void loadData(final int page) {
        APIClient.getCreations(page, 10, -1, "3", mFolderId, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Starting this request cancels whatever mHttpHandler held, including a credential
                // fetch or an addCreation in progress.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Both indicators are completed in onFinish, so pull-to-refresh and load-more stop
                // after success and failure alike.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<OriginalityList>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityList>>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    // checkResponse may throw for an unusable body. Any exception here shows a
                    // format error and returns before the list or header changes.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {

                    LogUtils.w(e);
                    showShortToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    DBManager dbManager = DBManager.getInstance(getActivity());
                    // Uncertified items exist only in the local database, so the header adds their
                    // count to the server's "total". For example, total "12" with 3 local items
                    // shows 15 overall, 3 uncertified and 12 certified.
                    int localCount = dbManager.obtainLocalOriginsTotal(userId);
                    try {
                        JSONObject obj = NBSJSONObjectInstrumentation.init(content);
                        String total = obj.getString("total");
                        originalitySum = new OriginalitySum();
                        originalitySum.setTotal(total);
                        originalitySum.setNoCerts(String.valueOf(localCount));
                        int total1 = Integer.parseInt(total);
                        originalitySum.setIsCerts(String.valueOf(total1 + localCount));
                        // refreshListViewHeader may write its own counts through
                        // setOriginalityCount. The three setters just below overwrite those texts,
                        // so what shows is total + local, local, and total.
                        refreshListViewHeader(originalitySum);
                        // The count cache is saved on every successful page, but the list cache
                        // only for page 1, which is what ReadOriginatityFromDB replays as page 1.
                        SaveJsonThread saveJsonThread = new SaveJsonThread("originalitycount", content, "1");
                        saveJsonThread.start();
                        mLayout.setTextViewText(getResources().getString(R.string.originality_total) + (total1
                                + localCount));
                        mLayout.setTextViewTextYes(getResources().getString(R.string.originality_no) + localCount);
                        mLayout.setTextViewTextNo(getResources().getString(R.string.originality_yes) + total);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateUI(response.getData(), page);
                    // no_main is the empty-state view. It shows when the adapter holds no items
                    // after this page.
                    if (mAdapter.getCount() < 1) {
                        no_main.setVisibility(View.VISIBLE);
                    } else {
                        no_main.setVisibility(View.GONE);
                    }
                    if (page == 1) {
                        SaveJsonThread saveJsonThread = new SaveJsonThread("originalitycontent", content, "1");
                        saveJsonThread.start();
                    }
                } else {
                    // A login-required status opens LoginAct without a request code. Any other
                    // failure status shows the server's message and leaves the list as it was.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(getActivity()));
                    } else {
                        showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Cached counts are read on every failure. The cached first page is read only when
                // the cause is not a connect timeout, so a timeout keeps the rows already listed.
                readCountFromDB = new ReadCountFromDB();
                new Thread(readCountFromDB).start();


                if (error.getCause() instanceof ConnectTimeoutException) {
                    ConnectTimeoutException e = (ConnectTimeoutException) error.getCause();
                    showShortToast("请求超时-->" + App.getLogContent());
                } else {
                    LogUtils.d(content);
                    showShortToast(R.string.load_server_failure);
                    readOriginatityFromDB = new ReadOriginatityFromDB();
                    new Thread(readOriginatityFromDB).start();
                }

            }
        });
    }

    /**
     * Page 1 replaces the adapter contents and later pages append. A page of at least 10 rows (the
     * page size requested) enables load-more; fewer rows, or null, disable it. For example, a
     * second page of 4 rows sets mPage to 2 and turns load-more off.
     */
    private void updateUI(List<OriginalityList> data, int page) {
        mPage = page;
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
        }

        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();

        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Rebuilds the uncertified part of the header from the local database. With no local items the
     * row is hidden and the labels are left alone. Otherwise a non-null sum is rewritten with
     * total = isCerts + local and shown, and the row gets the count in red and the latest local
     * time.
     */
    private void refreshListViewHeader(OriginalitySum originalitySum) {
        LogUtils.d("MainFrag->refreshListViewHeader");
        DBManager dbManager = DBManager.getInstance(getActivity());
        int localCount = dbManager.obtainLocalOriginsTotal(userId);
        if (localCount == 0) {
            mLayout.getNoCertLayout().setVisibility(View.GONE);
        } else {
            if (originalitySum != null) {
                int number = Util.String2Int(originalitySum.getIsCerts());
                originalitySum.setTotal((number + localCount) + "");
                originalitySum.setNoCerts(localCount + "");
                setOriginalityCount(originalitySum);
            }

            mLayout.getTitleNoCert().setText("您有" + localCount + "个创意未存证");

            // The red span covers the text between "有" and "个", which is the number. For
            // "您有12个创意未存证" that is indices 2 to 4, the characters "12".
            String color = mLayout.getTitleNoCert().getText().toString();
            Spannable wordToSpan = new SpannableString(color);
            int posIndex1 = color.indexOf("有");
            int posIndex2 = color.indexOf("个");
            wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), posIndex1 + 1, posIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLayout.getTitleNoCert().setText(wordToSpan);
            mLayout.getNoCertLayout().setVisibility(View.VISIBLE);
            mLayout.getNoCertCount().setText("未存证数：" + localCount);
            String lastTime = dbManager.getLastLocalOriTime(userId);
            // With no local timestamp the time label becomes INVISIBLE, so it keeps its space in
            // the row.
            if (lastTime == null) {
                mLayout.getLastNoCertTime().setVisibility(View.INVISIBLE);
            } else {
                mLayout.getLastNoCertTime().setText(Util.getStrTime(lastTime));
            }

        }

    }

    /**
     * Pairs each string resource with a field by name: originality_no with getNoCerts through
     * setTextViewTextYes, and originality_yes with getIsCerts through setTextViewTextNo.
     */
    private void setOriginalityCount(OriginalitySum original) {

        LogUtils.d("MainFrag->setOriginalityCount");
        mLayout.setTextViewText(getResources().getString(R.string.originality_total) + original.getTotal());
        mLayout.setTextViewTextYes(getResources().getString(R.string.originality_no) + original.getNoCerts());
        mLayout.setTextViewTextNo(getResources().getString(R.string.originality_yes) + original.getIsCerts());
    }

    /**
     * Opens a modal recording dialog and starts recording at once. Any earlier dialog is dismissed
     * and its recording stopped with stopLuyin(false). The key listener consumes every key,
     * including back, and outside touches are ignored, so only the finish button closes it.
     */
    private void showLuyinDialog(final View bottomRecordV) {
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_record, null);
        dialogContent = (TextView) view.findViewById(R.id.tv_content_record);
        receiptButton = (TextView) view.findViewById(R.id.tv_receipt_record);
        receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomRecordV.setClickable(true);// 录音点击
                stopLuyin(true);// 停止录音，同时获取录音返回数据
                mDialog.dismiss();
            }
        });
        // Create the object of
        // AlertDialog Builder class
        android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setView(view).setOnKeyListener(
                new android.content.DialogInterface.OnKeyListener() {
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    };
                });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        startLuyin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogUtils.d("MainFrag->onActivityResult");
        if (resultCode != RESULT_OK) {
            mTmp = null;
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:// 拍照
                // The camera wrote to the fixed temp file that takePhoto passed as EXTRA_OUTPUT.
                // If that file is missing, no photo was saved.
                String file = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
                if (TextUtils.isEmpty(file) || !new File(file).exists()) {
                    showShortToast("图片获取失败，请重新拍照");
                    return;
                } else {
                    // A photo that needs rotation is saved again under a millisecond-timestamp
                    // name in the temp directory. If rotation throws, the unrotated file is used
                    // and a toast says so.
                    if (ImageUtil.needRotate(file)) {
                        String filePath = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
                        try {
                            ImageUtil.rotatedBitmap(getActivity(), file, filePath);
                            file = filePath;
                        } catch (Exception e) {
                            showShortToast("图片角度旋转失败");
                            LogUtils.w("图片角度旋转失败");
                        }

                    }
                }

                // The rotation check runs again on whichever file is current now. If this second
                // rotation fails, it is only logged.
                if (file != null && new File(file).exists()) {
                    if (ImageUtil.needRotate(file)) {
                        String filePath = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
                        try {
                            ImageUtil.rotatedBitmap(getActivity(), file, filePath);
                            file = filePath;
                        } catch (Exception e) {
                            LogUtils.w("图片角度旋转失败");
                        }

                    }
                    final String filePath = file;
                    OriginalityInfo info = new OriginalityInfo();
                    info.name = Util.getUploadName();
                    info.userId = Constants.getUserInfo().getId();
                    info.type = String.valueOf(2);
                    info.firstTime = info.name;
                    showLoadingView("正在处理图片");
                    // Image processing runs in CameraImageTask off the UI thread while the loading
                    // view shows. firstTime equals the generated name, and DeleteLocalOri later
                    // uses it to find the local uncertified copy.
                    TaskUtils.executeAsyncTask(new CameraImageTask(this, filePath, info));

                } else {
                    showShortToast("相机应用照片未保存成功");
                    return;
                }
                break;
            case REQUEST_CODE_VIDEOS:// 录像
                // FFmpegRecorderActivity returns the recorded file path in the "path" extra.
                String recordedVideoFilePath = data.getStringExtra("path");
                if (recordedVideoFilePath != null) {
                    // When a thumbnail was saved, the video path travels in info.tmpUrl and the
                    // thumbnail uploads first, after which handler code 4 uploads the video.
                    // Without a thumbnail the video uploads directly.
                    Bitmap bm = Util.getVideoThumbnail(recordedVideoFilePath, 1);
                    String bmps = null;
                    if (bm != null) {
                        if (!new File(Constants.Directorys.TEMP).exists()) {
                            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                        }
                        String time = String.valueOf(DateUtil.getTime());
                        String bmpPath = Constants.Directorys.TEMP + time + ".png";
                        if (Util.saveMyBitmap(bmpPath, bm)) {
                            bmps = bmpPath;
                        }
                        // The bitmap is recycled after the save attempt, whether or not it
                        // succeeded.
                        bm.recycle();
                    }
                    if (bmps != null) {
                        OriginalityInfo info = new OriginalityInfo();
                        info.name = Util.getUploadName();
                        info.userId = Constants.getUserInfo().getId();
                        info.type = String.valueOf(4);
                        info.tmpUrl = recordedVideoFilePath;
                        info.firstTime = info.name;
                        fileUploadThumbnail(bmps, info);
                    } else {
                        OriginalityInfo info = new OriginalityInfo();
                        info.name = Util.getUploadName();
                        info.userId = Constants.getUserInfo().getId();
                        info.type = String.valueOf(4);
                        info.firstTime = info.name;
                        fileUpload(recordedVideoFilePath, info);
                    }

                } else {
                    showShortToast("视频未找到");
                }
                break;
            case REQUEST_CODE_SELECT_PICTURE:// 选择照片
                if (data != null) {
                    Uri selectedUri = data.getData();
                    String selectedPath;
                    // URIs with an authority are resolved to a file path through the DATA column.
                    // URIs without one use their own path.
                    if (!TextUtils.isEmpty(selectedUri.getAuthority())) {
                        // 查询选择图片
                        Cursor c = getActivity().getContentResolver().query(selectedUri,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (c == null) {
                            showShortToast("图片没找到");
                            return;
                        }
                        c.moveToFirst();
                        selectedPath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                        c.close();
                        LogUtils.i("path=" + selectedPath);

                    } else {
                        selectedPath = selectedUri.getPath();
                    }

                    OriginalityInfo info = new OriginalityInfo();
                    info.name = Util.getUploadName();
                    info.userId = Constants.getUserInfo().getId();
                    info.type = String.valueOf(2);
                    info.firstTime = info.name;
                    showLoadingView("正在处理图片");
                    TaskUtils.executeAsyncTask(new PickImageTask(this, selectedPath, info));

                }
                break;
            case REQUEST_CODE_FILE_SELECT:// 选择文件结果回调
                // SelectFileAct returns a FileInfo. The user then names the creation in a dialog
                // prefilled with the file name, with the cursor at the end.
                String path = ((FileInfo) data.getSerializableExtra("fileInfo")).getUrl();
                LogUtils.d(path);
                if (TextUtils.isEmpty(path)) {
                    showShortToast("路径地址为空！");
                    return;
                } else {
                    final EditText input = new EditText(getActivity());
                    String name = new File(path).getName();
                    input.setText(name);
                    input.setSelection(name != null ? name.length() : 0);
                    KeyboardUtil.showSoftInput(input);
                    final String filePath = path;
                    new AlertDialog.Builder(getActivity()).setTitle("请输入创意名称").setView(input).setPositiveButton("存证",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The name must be non-empty after trimming and at most 60
                                    // characters. The name's extension, not the file's, picks the
                                    // type: "song.MP3" lowercases to "mp3" and gives 3, while "a"
                                    // has no dot, so the whole name is compared and it gives 1.
                                    String inputStr = input.getText().toString().trim();
                                    if (TextUtils.isEmpty(inputStr)) {
                                        showShortToast("请输入文件夹名称");
                                        return;
                                    }
                                    if (inputStr.length() > 60) {
                                        showShortToast("名称最多60个字");
                                        return;
                                    }
                                    OriginalityInfo info = new OriginalityInfo();
                                    info.name = inputStr;
                                    info.userId = Constants.getUserInfo().getId();
                                    info.firstTime = Util.getUploadName();
                                    String type = inputStr.substring(inputStr.lastIndexOf(".") + 1);
                                    String mType = type.toLowerCase();
                                    if (mType.equals("png") || mType.equals("jpg") || mType.equals("bmp") || mType.equals(
                                            "gif") || mType.equals("jpeg")) {
                                        info.type = String.valueOf(2);
                                    } else if (mType.equals("mp3") || mType.equals("amr") || mType.equals("rm") || mType
                                            .equals("swf") || mType.equals("wma")) {
                                        info.type = String.valueOf(3);
                                    } else if (mType.equals("mp4") || mType.equals("avi") || mType.equals("rmvb") || mType
                                            .equals("flv") || mType.equals("f4v") || mType.equals("wav") || mType.equals(
                                            "3pg")) {
                                        info.type = String.valueOf(4);
                                    } else {
                                        info.type = String.valueOf(1);
                                    }

                                    // updatetime records the file's own save time, while firstTime
                                    // holds a freshly generated upload name.
                                    info.updatetime = Util.getFileSaveTime(filePath);

                                    File dF = new File(filePath);
                                    // Size is taken from FileInputStream.available() in bytes and
                                    // compared in whole KB against 20480. For example, 20,971,520
                                    // bytes gives 20480 KB and passes, while 1 KB more gives 20481
                                    // and is refused. If opening the stream throws, fileLen stays
                                    // 0 and the upload goes ahead.
                                    int fileLen = 0;
                                    try {
                                        FileInputStream fis = new FileInputStream(dF);
                                        fileLen = fis.available();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (fileLen / 1024 > 20 * 1024) {
                                        showShortToast("上传文件大小不能超过20M!");
                                    } else {
                                        fileUpload(filePath, info);
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
            // The reload starts first. The edits to mTmp below update the visible row until the
            // reload's result replaces it.
            case REQEUST_CODE_SEL:
                refreshUI();
                if (data != null) {
                    if (mTmp != null) {
                        boolean delete = data.getBooleanExtra("del", false);
                        String newName = data.getStringExtra("name");
                        if (!TextUtils.isEmpty(newName)) {
                            mTmp.setName(newName);
                        }

                        String newStatus = data.getStringExtra("secretstate");
                        if (!TextUtils.isEmpty(newStatus)) {
                            mTmp.setSecretstate(newStatus);
                        }

                        // The details screen can ask for the trademark list to open once the user
                        // is back here.
                        boolean isShowTrademark = data.getBooleanExtra("isShowTrademark", false);
                        if (isShowTrademark) {
                            startActivity(TrademarkListAct.newIntent(getActivity()));
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case REQEUST_CODE_NEW_TEXT:
                mListView.triggerRefresh(true);
                refreshUI();
                break;
            case REQUEST_CODE_SELECT_VIDEOS:
                // A null URI from the video picker ends the case with a toast.
                Uri selectdVideoUri = data.getData();
                if (selectdVideoUri == null) {
                    showShortToast("获取视频异常，请重试！");
                    break;
                }
                String selectdVideoPath;
                if (!TextUtils.isEmpty(selectdVideoUri.getAuthority())) {
                    // 查询选择视频
                    Cursor c = getActivity().getContentResolver().query(selectdVideoUri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (c == null) {
                        showShortToast("没找到");
                        return;
                    }
                    c.moveToFirst();
                    selectdVideoPath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                    c.close();
                    LogUtils.i("path=" + selectdVideoPath);
                } else {
                    selectdVideoPath = selectdVideoUri.getPath();
                }

                Bitmap bm = Util.getVideoThumbnail(selectdVideoPath, 1);
                String bmps = null;
                if (bm != null) {
                    String bmpPath = Constants.Directorys.TEMP + DateUtil.getTime() + ".png";
                    if (Util.saveMyBitmap(bmpPath, bm)) {
                        bmps = bmpPath;
                    }
                    bm.recycle();
                }
                // This path checks connectivity before any upload starts and sets no firstTime on
                // the info, unlike the recorded-video path.
                if (!HttpStateUtil.isConnect(getActivity())) {
                    showShortToast("网络未连接！");
                    break;
                }
                showLoadingView();
                if (bmps != null) {
                    OriginalityInfo info = new OriginalityInfo();
                    info.name = Util.getUploadName();
                    info.userId = Constants.getUserInfo().getId();
                    info.type = String.valueOf(4);
                    info.tmpUrl = selectdVideoPath;
                    fileUploadThumbnail(bmps, info);
                } else {
                    OriginalityInfo info = new OriginalityInfo();
                    info.name = Util.getUploadName();
                    info.userId = Constants.getUserInfo().getId();
                    info.type = String.valueOf(4);
                    fileUpload(selectdVideoPath, info);
                }
                break;
            case REQEUST_CODE_LOGIN:
                break;
            case REQEUST_CODE_REUPLOAD:
                refreshUI();

                break;
        }
        // Reached by every case that breaks out of the switch; the early returns above skip it.
        mTmp = null;
    }

    // 选择视频
    private void pickVideo() {
        // Starts the system video picker. Its result arrives as REQUEST_CODE_SELECT_VIDEOS.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEOS);
    }

    private void pickPhoto() {
        // Starts the system image picker. Its result arrives as REQUEST_CODE_SELECT_PICTURE.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * Needs camera permission and mounted external storage. The photo always goes to the same temp
     * file, so each shot overwrites the previous one before REQUEST_CODE_CAMERA reads it back.
     */
    private void takePhoto() {
        if (PermissionCheck.canUseCamera(getActivity())) {
            String SDState = Environment.getExternalStorageState();
            if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 下面这句指定调用相机拍照后的照片存储的路径
                File f = new File(Constants.Directorys.TEMP);
                if (!f.exists()) {
                    Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                }
                String fileName = Constants.Directorys.TEMP + "takePhotoTemp.jpg";// 原创文件
                File file = new File(fileName);
                Uri u = Uri.fromFile(file);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                showShortToast("请安装sd卡");
            }
        } else {
            showShortToast("请开启相机权限！");
        }
    }

    /**
     * Refreshes the stored user from the server when logged in, saves it through Constants and
     * posts UPDATE_USER on EventBus for subscribers. Parse errors are only logged.
     */
    void loadUserInfo() {
        if (Constants.hashLogin()) {
            APIClient.userInfoSearch(new AsyncHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    // Uses its own slot, mUpdateUser, so this request never cancels list loads or
                    // uploads held in mHttpHandler.
                    HttpHanderUtil.cancel(mUpdateUser);
                    mUpdateUser = this;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mUpdateUser = null;

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    BaseResponse<UpdateUserInfo> response = null;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<UpdateUserInfo>>() {
                        }.getType();
                        response = gson.fromJson(content, type);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {

                        LogUtils.w(e);
                        return;
                    }
                    if (response.isSuccess()) {
                        // Login is checked again because the user may have logged out while the
                        // request ran.
                        if (Constants.hashLogin()) {
                            LoginUser user = Constants.getUserInfo();
                            user.updateUser(response.getData());
                            Constants.saveUserInfo(user);
                            EventBus.getDefault().post(new EventAction(EventType.UPDATE_USER));
                        }
                    }
                }
            });
        }
    }

    /**
     * First step for videos that have a thumbnail. Offline, the video in info.tmpUrl is kept as a
     * local uncertified item keyed by its md5 and the list reloads through code 6. If that save
     * throws, the method falls through and still tries to upload. Online, the thumbnail uploads,
     * and code 4 continues with info.thumbnail set.
     */
    private void fileUploadThumbnail(final String path, final OriginalityInfo info) {

        if (!HttpStateUtil.isConnect(getActivity())) {
            showShortToast("网络未连接,已将创意保存在未存证列表");
            // The md5 is taken from the video file, not the thumbnail, because the video is what
            // saveLocalOri copies.
            info.md5 = MD5.toFileMD5(info.tmpUrl);
            try {
                saveLocalOri(info.tmpUrl, info);
                Message msg = new Message();
                msg.what = 6;
                mHandler.sendMessage(msg);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        showLoadingView();

        // Without stored credentials the thumbnail upload waits for getOSSInfo. Its error() shows
        // a resubmit dialog that re-runs this whole method.
        final OSSInfo ossInfo = Constants.getOssInfo();

        if (ossInfo != null) {
            showLoadingView();
            upload("正在保存缩略图", path, new OSSUtil.Listener() {
                @Override
                public void onSuccess(int totalSize, String objectkey) {
                    Message msg = new Message();
                    msg.what = 4;
                    info.thumbnail = objectkey;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    showLoadingView();
                    upload("正在保存缩略图", path, new OSSUtil.Listener() {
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
                    mListView.triggerRefresh(true);
                    AlertDialogUtil.showAlert(getActivity(), "提交失败", "重新提交", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fileUploadThumbnail(path, info);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the loading view and hands the file and info to UploadTask. The listeners built around
     * that task call back into this fragment through task.frag.
     */
    final void fileUpload(String path, OriginalityInfo info) {
        showLoadingView("正在处理新创意");
        TaskUtils.executeAsyncTask(new UploadTask(this, info, path));
    }

    /**
     * Keeps an uncertified creation for later by copying the file under its md5 into the DOCUMENT
     * and LOCAL directories. It then records name, type, user, md5 and firstTime in the database,
     * where the header's uncertified count reads them. If either copy throws, no row is saved.
     */
    final void saveLocalOri(String path, OriginalityInfo info) throws Exception {

        Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
        Util.copyFile(info.md5, path, Constants.Directorys.LOCAL);
        DBManager dbManager = DBManager.getInstance(getActivity());
        OriginLocalCache originLocalCache = new OriginLocalCache(info.name, info.type, info.userId, info.md5, info
                .firstTime);
        dbManager.saveLocalOrigin(originLocalCache);
    }

    /**
     * Uploads one file to OSS under a key made of the current millisecond time plus the path's
     * extension. For example, "/sdcard/a.jpg" at time 123456 gives "123456.jpg". A path with no
     * dot, or whose only dot is at index 0, gets no extension.
     */
    final void upload(final String title, final String path, final OSSUtil.Listener lis) {
        int idx = path.lastIndexOf(".");
        String objectkey;
        if (idx > 0) {
            objectkey = String.valueOf(new Date().getTime()) + path.substring(idx);
        } else {
            objectkey = String.valueOf(new Date().getTime());
        }
        // The previous upload's handle is cancelled and dropped before the new one starts.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        SaveCallback callback = new SaveCallback() {
            // Remembered from the last progress callback because onSuccess receives no size. It
            // stays 0 if no progress was reported.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);

                Message msg = new Message();
                msg.what = 3;
                // Progress text is the title followed by KB sent and KB total. For example, 512000
                // of 2048000 bytes shows title + "500KB/2000KB".
                msg.obj = title + (byteCount / 1024) + "KB/" + (totalSize / 1024) + "KB";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {

                // A 403 adds the restart hint (code 1). Every failure then posts code 5, which
                // hides the loading view and reloads the list.
                if (e != null && e.getOssRespInfo() != null && e.getOssRespInfo().getStatusCode() == 403) {
                    mHandler.sendEmptyMessage(1);
                }
                mHandler.sendEmptyMessage(5);

                if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = e.toString();
                    Exception localException = e.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(localException);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                // Callers continue the chain from here: thumbnail uploads post code 4, and
                // main-file uploads post code 2.
                lis.onSuccess(_totalSize, objectkey);
            }
        };
        mTaskHandler = OSSUtil.uploadFile(objectkey, path, null, callback);
    }

    /**
     * Registers an uploaded file with the server, using the OSS key, size, md5, thumbnail and the
     * other fields on info. Success shows the server's info text, reloads the list and deletes the
     * local uncertified copy. A bad body, an error status or a network failure offers a resubmit
     * that calls this again with the same info; a login status offers LoginAct instead.
     */
    private void addCreation(final OriginalityInfo info) {
        AddCreationRequest request = new AddCreationRequest(info.name, info.type, info.ossObjectkey, info.size,
                info.md5, "2", info.userId, info.time, info.thumbnail, info.content, info.updatetime);
        APIClient.addCreation(request, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<AddCreationData> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {

                    LogUtils.w(e);
                    showShortToast(R.string.data_format_error);
                    mListView.triggerRefresh(true);
                    AlertDialogUtil.showAlert(getActivity(), "提交失败", "重新提交", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            addCreation(info);
                            dialog.dismiss();
                        }
                    });
                    return;
                }

                // The success dialog's OK button closes it and hides the loading view.
                if (response.isSuccess()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_ok, null);
                    TextView contentTextView = (TextView) view.findViewById(R.id.tv_content_ok);
                    contentTextView.setText(response.getData().getInfo());
                    TextView okTextView = (TextView) view.findViewById(R.id.tv_ok);
                    builder.setView(view);
                    final android.app.AlertDialog mDialog = builder.create();
                    mDialog.show();
                    okTextView.setOnClickListener(new View.OnClickListener() { // 确定

                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            hideLoadingView();
                        }
                    });

                    mListView.triggerRefresh(true);
                    refreshUI();
                    // Deletes the local copy found by info.firstTime and user on a worker thread,
                    // then reloads through code 6.
                    DeleteLocalOri dlo = new DeleteLocalOri(info.firstTime, info.userId);
                    dlo.start();
                    return;

                } else {
                    // The login prompt does not retry the submission; after logging in, the user
                    // has to start the upload again.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        AlertDialogUtil.showAlert(getActivity(), "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startActivityForResult(LoginAct.newIntent(getActivity()), REQEUST_CODE_LOGIN);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        mListView.triggerRefresh(true);
                        AlertDialogUtil.showAlert(getActivity(), StatusMsg.getStatusMsg(response.getStatus(), response
                                .getMsg()), "重新提交", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                addCreation(info);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(R.string.load_server_failure);
                mListView.triggerRefresh(true);
                AlertDialogUtil.showAlert(getActivity(), "提交失败", "重新提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addCreation(info);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Worker that removes one uncertified creation. It finds the cache row by user and firstTime,
     * deletes the LOCAL directory named by the row's local path, removes the row and posts code 6
     * so the list and header reload.
     */
    public class DeleteLocalOri extends Thread {
        private String time;
        private String user;

        public DeleteLocalOri() {
            super();
        }

        public DeleteLocalOri(String toString, String userId) {
            this.time = toString;
            this.user = userId;

        }

        @Override
        public void run() {

            super.run();
            DBManager dbManager = DBManager.getInstance(getActivity());
            OriginLocalCache originLocalCache = dbManager.findLocalOrigin(user, time);
            String md5 = originLocalCache.getLocalPath();
            String filePath11 = Constants.Directorys.LOCAL + md5 + "/";
            File file = new File(filePath11);
            FileUtil.delete(file);
            if (file.exists()) {
                file.delete();
            }
            dbManager.deleteLocalOrigin(time, user);
            Message msg = new Message();
            msg.what = 6;
            mHandler.sendMessage(msg);

        }

    }

    /**
     * Cancels the work that would post back into this fragment: the user-info request, the OSS
     * upload, the playback timer, pending handler messages and the request handlers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUpdateUser != null) {
            mUpdateUser.cancle();
            mUpdateUser = null;
        }
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        // Removing every message also drops results that worker threads have already posted, such
        // as cached list data.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler, mHttpLoadHandler);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out the list is only redrawn; no reload happens here.
        if (!Constants.hashLogin()) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        // Audio stops whenever the fragment pauses.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    /**
     * Starts a fresh MP3 recording to the fixed temp file voicetmp.mp3, replacing any recorder
     * left over. On completion, a length under 1 asks the user to hold the key and a length under
     * 2 is rejected as too short. Otherwise the path and length are stored, and a confirm dialog
     * uploads the recording as type 3 with info.time set to that length.
     */
    private void startLuyin() {
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
        File f = new File(Constants.Directorys.TEMP);
        if (!f.exists()) {
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }
        String path = Constants.Directorys.TEMP + "voicetmp.mp3";
        mRecordingUtil = new Mp3Recorder();
        mRecordingUtil.setFilePath(path);
        mRecordingUtil.setListener(new OnRecordingListener() {
            private TextView cancleBtn, sureBtn;

            @Override
            public void onRecordingComplete(String filePath, long time) {
                if (time < 1) {
                    showShortToast("请长按录音键录音");
                } else if (time < 2) {
                    showShortToast("录音时间不能小于两秒");
                } else {
                    LogUtils.d(filePath);
                    LogUtils.d(time + "");
                    mTmpSoundTime = time;
                    mTmpSound = filePath;

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_uploadrecord,
                            null);
                    cancleBtn = (TextView) view.findViewById(R.id.bt_cancel);
                    sureBtn = (TextView) view.findViewById(R.id.bt_upload);
                    builder.setView(view);
                    final android.app.AlertDialog isUploadDialog = builder.create();
                    isUploadDialog.show();
                    cancleBtn.setOnClickListener(new View.OnClickListener() {//取消
                        @Override
                        public void onClick(View v) {
                            isUploadDialog.dismiss();
                        }
                    });
                    sureBtn.setOnClickListener(new View.OnClickListener() {//上传

                        public void onClick(View v) {
                            // The fields are read at click time rather than the callback's
                            // arguments, so the latest recording that passed the check is the one
                            // uploaded.
                            OriginalityInfo info = new OriginalityInfo();
                            info.name = Util.getUploadName();
                            info.userId = Constants.getUserInfo().getId();
                            info.time = String.valueOf(mTmpSoundTime);
                            info.type = String.valueOf(3);
                            info.firstTime = info.name;
                            fileUpload(mTmpSound, info);
                            isUploadDialog.dismiss();
                        }
                    });

                }
            }

            @Override
            public void onRecordingError(Exception e) {
                LogUtils.w(e);
            }

            @Override
            public void onTimeChange(long time) {
                LogUtils.d("正在录音更改:" + time);
                String timeStr = DateUtil.getSoundTime(time);
                LogUtils.d("正在录音更改:" + timeStr);
                if (dialogContent != null) {
                    dialogContent.setText(timeStr);
                }
            }
        });

        // An IllegalStateException is treated as a blocked permission: it closes the dialog and
        // stops the recorder. Any other exception only drops the recorder, leaving the dialog
        // open.
        try {
            mRecordingUtil.startRecording();
        } catch (IllegalStateException e) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            stopLuyin(false);
            showShortToast("录音权限可能被安全软件禁止了，请开启录音权限");
        } catch (Exception e) {
            LogUtils.w(e);
            mRecordingUtil = null;
            showShortToast("无法获取录音权限，请重启手机或相应权限设置");
        }
    }

    /**
     * Stops and releases the recorder and passes resultData to returnData. The finish button
     * passes true; replacing a dialog or a failed start passes false.
     */
    public void stopLuyin(boolean resultData) {
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
                mRecordingUtil.returnData(resultData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
    }

    /**
     * Fetches OSS credentials for an upload that found none. Success stores them in Constants and
     * calls listener.action(). Every other outcome (network failure, bad body, login status or
     * other status) calls listener.error() once. Unlike the startup fetch, it reads the body as
     * BaseDateResponse through getDate() and neither re-runs OSSUtil init nor reloads the list.
     */
    final void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;

            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(R.string.load_server_failure);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseDateResponse<OSSInfo> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.data_format_error);
                    listener.error();
                    return;
                }
                if (response.isSuccess()) {
                    OSSInfo ossInfo = response.getDate();
                    Constants.setOssInfo(ossInfo);
                    listener.action();
                    return;
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(getActivity()));
                    } else {
                        listener.error();
                        showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * Startup credential fetch. An unsuccessful status or a network failure sends the user to
     * LoginAct, while any exception during handling is only logged.
     */
    private void getOSSInfo() {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    BaseResponse<OSSInfo> response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                    OSSInfo ossInfo = new OSSInfo();
                    // Credentials must be stored before OSSUtil's init and before the first list load.
                    if (response.isSuccess()) {
                        // The host cast comes last. If the host is not MainMenuAct2, the
                        // ClassCastException lands in the catch below after the OSS init and the
                        // list load have already started.
                        ossInfo = (OSSInfo) response.getData();
                        Constants.setOssInfo(ossInfo);
                        OSSUtil.getInstance().init();
                        refreshUI();
                        ((MainMenuAct2) getActivity()).initInfo();
                    } else {
                        startActivity(LoginAct.newIntent(getActivity()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                startActivity(LoginAct.newIntent(getActivity()));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }
        });
    }

    /**
     * Writes a response string to the JSON cache under a name and version on a worker thread,
     * keeping the database write off the UI thread. loadData uses the names "originalitycount" and
     * "originalitycontent", both with version "1".
     */
    private class SaveJsonThread extends Thread {
        private String content;
        private String jsonStr;
        private String version;

        public SaveJsonThread(String jsonName, String jsonContent, String jsonVersion) {
            this.jsonStr = jsonName;
            this.content = jsonContent;
            this.version = jsonVersion;
        }

        @Override
        public void run() {
            super.run();
            JsonCache jsonCache = new JsonCache(jsonStr, content, version);
            DBManager dbManager = DBManager.getInstance(getActivity());
            dbManager.saveJsonCache(jsonCache);


        }
    }

    /**
     * Reads the cached count JSON off the UI thread and posts it as COUNT_DB_SUCCESS. The handler
     * then redraws the header from originalitySum without parsing it.
     */
    private class ReadCountFromDB implements Runnable {

        public void run() {


            DBManager dbManager = DBManager.getInstance(getActivity());
            JsonCache jsonChache = dbManager.findJsonCache("originalitycount");

            Message msg = mHandler.obtainMessage();
            msg.what = COUNT_DB_SUCCESS;
            msg.obj = jsonChache.getContent();
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Reads the cached first-page response off the UI thread and posts it as INFO_DB_SUCCESS,
     * where it replaces the list as page 1.
     */
    private class ReadOriginatityFromDB implements Runnable {

        public void run() {


            DBManager dbManager = DBManager.getInstance(getActivity());
            JsonCache jsonChache = dbManager.findJsonCache("originalitycontent");

            Message msg = mHandler.obtainMessage();
            msg.what = INFO_DB_SUCCESS;
            msg.obj = jsonChache.getContent();
            mHandler.sendMessage(msg);

        }
    }

}
