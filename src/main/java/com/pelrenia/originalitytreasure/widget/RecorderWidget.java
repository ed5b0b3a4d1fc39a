/*
 * A compound view with two modes: a record area that opens a RecordAlertDialog, and a play area
 * with play/stop and delete controls for the recorded file. The dialog listener stores the result
 * path and length in mTmpSound and mTmpSoundTime, and recordFinish switches to the play area
 * unless the recording is too short. Play toggles a HomeMediaPlayManager and a TimeUtil counter,
 * both created on first use; player callbacks stop the counter and restore the idle display.
 * Delete stops playback, removes the file and returns to the record area. getSoundFile and
 * getSoundTime expose the result to the host.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.TimeUtil;

import java.io.File;

public class RecorderWidget extends LinearLayout implements View.OnClickListener {

    /**
     * 录音和播放的布局
     */
    private RelativeLayout recordRL;
    private RelativeLayout playRL;
    /**
     * 播放录音图片
     */
    private ImageView playControlIV;
    /**
     * 删除录音的图片
     */
    private ImageView deleteIV;

    /**
     * 播放进度
     */
    private TextView playTimeTV;
    /**
     * Kept for building the dialog and resolving toast strings.
     */
    private Context context;

    /**
     * Filled only by the dialog's onComplete and cleared by deleteSoundFile or a too-short
     * recording.
     */
    private String mTmpSound;
    private Long mTmpSoundTime;

    private TimeUtil timeUtil;
    private HomeMediaPlayManager mediaPlayer;


    public RecorderWidget(Context context) {
        super(context);
        init(context);
    }

    public RecorderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_recorder, null);
        addView(rootView);

        initView(rootView);
    }


    private void initView(View v) {

        recordRL = (RelativeLayout) v.findViewById(R.id.rl_widget_recorder_start);
        // Only the record area listens at first. The play and delete listeners are attached in
        // recordFinish, once a recording exists.
        recordRL.setOnClickListener(this);
        playRL = (RelativeLayout) v.findViewById(R.id.rl_widget_recorder_play);
        playControlIV = (ImageView) v.findViewById(R.id.iv_widget_recorder_play_control);

        playTimeTV = (TextView) v.findViewById(R.id.tv_widget_recorder_time);
        deleteIV = (ImageView) v.findViewById(R.id.iv_widget_recorder_delete);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_widget_recorder_start:
                recordStart();   //开始录音
                break;

            case R.id.iv_widget_recorder_play_control:
                // Both helpers are created before playback starts. The player callbacks call
                // timeUtil, so the counter has to exist by the time they fire.
                initMediaPlayer();
                initTimeUtil();
                // One control toggles: stop while playing, otherwise start.
                if (mediaPlayer.isPlaying()) {
                    playEnd();
                    mediaPlayer.stopPlay();
                } else {
                    playRecordFile();
                    String file = mTmpSound;
                    File file2 = new File(file);
                    // Playback starts only if the temporary file is still on disk.
                    if (file2.exists()) {
                        mediaPlayer.startPlay(file);
                    }
                }
                break;

            case R.id.iv_widget_recorder_delete:

                stopMediaPlay(); //先停止播放

                deleteSoundFile();    //删除录音文件
                resetRecord();    //重置布局

                break;
            default:
                break;

        }
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new HomeMediaPlayManager();

            // The listener is set once, when the player is first created.
            mediaPlayer.setListener(new HomeMediaPlayManager.IListener() {

                @Override
                public void onStop() {
                    // 停止播放
                    LogUtils.d("Media -> onStop");
                    timeUtil.stop();
                }

                @Override
                public void onPrepare() {
                    LogUtils.d("Media -> onPrepare");

                }

                @Override
                public void onPrepared() {
                    LogUtils.d("Media -> onPrepared");
                    // The counter starts when the player reports it is prepared, not when
                    // startPlay is called.
                    timeUtil.start();
                }

                @Override
                public void onError() {
                    LogUtils.d("Media -> onError");
                    showToast(R.string.tensity_failure_play_audio);
                    timeUtil.stop();
                    // A playback error shows a toast and resets the time text and play icon, like
                    // a normal completion.
                    playEnd();
                }

                @Override
                public void onCompletion(boolean success) {
                    LogUtils.d("Media -> onCompletion");
                    timeUtil.stop();
                    playEnd();
                }
            });
        }
    }

    private void initTimeUtil() {
        if (timeUtil == null) {
            timeUtil = TimeUtil.newInstance();
            timeUtil.setListener(new TimeUtil.Listener() {
                @Override
                public void onTimeCallback(long time) {
                    // Each counter tick shows the elapsed playback time.
                    String soundTime = DateUtil.getSoundTime(time);
                    playTimeTV.setText(soundTime);
                }
            });
        }
    }

    /**
     * 获取录制文件
     *
     * @return 文件路径，不存在时为空字符串
     */
    public String getSoundFile() {
        // Returns an empty string when no recording was kept, for example after delete or a
        // too-short take, or when the file has since disappeared.
        if (TextUtils.isEmpty(mTmpSound)) {
            return "";
        } else {
            File file = new File(mTmpSound);
            if (!file.exists()) {
                return "";
            } else {
                return mTmpSound;
            }
        }
    }

    /**
     * 录制音频时长
     */
    public long getSoundTime() {

        // The field is set only once a recording completes; recordFinish resets it to zero for a
        // too-short take.
        return mTmpSoundTime;
    }

    /**
     * 删除录制文件
     */
    private void deleteSoundFile() {
        // Clearing the path makes getSoundFile return an empty string afterwards.
        if (mTmpSound != null) {
            File file = new File(mTmpSound);
            if (file.exists()) {
                file.delete();
            }
            mTmpSound = null;
        }
    }

    /**
     * 停止播放音频
     */
    public void stopMediaPlay() {
        // Acts only while playing; the UI is reset before the player is stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //停止播放
            playEnd(); //停止播放后重置UI
            mediaPlayer.stopPlay();
        }
    }

    /**
     * 开始录音
     */
    public void recordStart() {
        // Each tap builds a new dialog with its own recorder.
        RecordAlertDialog mDialog = new RecordAlertDialog(context);
        mDialog.setCompleteListener(new RecordAlertDialog.RecorderDialogListener() {
            @Override
            public void onComplete(String sound, long soundTime) {
                mTmpSoundTime = soundTime;
                mTmpSound = sound;
                recordFinish(); //初始化UI
            }

            @Override
            public void onError(Exception e) {
                // An IllegalStateException and any other exception get different permission
                // messages.
                if (e instanceof IllegalStateException) {
                    showToast(R.string.tensity_no_record_permission2);
                } else {
                    showToast(R.string.tensity_no_record_permission3);
                }
            }
        });
        // On a fresh dialog no recorder exists yet, so this call does nothing.
        mDialog.stopRecord(false);   //停止录音，不保存数据
        mDialog.initRecord(); //初始化录音dialog
        mDialog.show();
        // Called after show. If starting fails, the dialog dismisses itself and reports through
        // onError above.
        mDialog.startRecord(); //开始录音
    }


    /**
     * 录音完成后的显示,显示播放
     */
    private void recordFinish() {
        // Example: a length of 1 deletes the file, keeps the record area and shows the short-time
        // hint. A length of 5 switches to the play area.
        if (mTmpSoundTime < 2) { //录制时长小于2秒的
            mTmpSoundTime = 0L;
            deleteSoundFile();
            showToast(R.string.tensity_hint_time_short);
        } else {

            // The record area is disabled while a recording is kept, so a second one cannot start
            // until delete.
            recordRL.setClickable(false);
            recordRL.setVisibility(GONE); //隐藏录音布局
            playRL.setVisibility(VISIBLE);  //显示播放布局
            playControlIV.setOnClickListener(this);
            deleteIV.setOnClickListener(this);

            // Shows the full length with DateUtil.getTime, while the playback counter uses
            // getSoundTime.
            playTimeTV.setText(DateUtil.getTime(mTmpSoundTime));
        }
    }

    /**
     * 播放录音
     */
    private void playRecordFile() {

        playTimeTV.setText(R.string.tensity_default_time);
        // Playback shows the stop icon and restarts the time text from its default value.
        playControlIV.setImageResource(R.mipmap.icon_audio_stop_play);
    }

    /**
     * 重置UI
     */
    private void resetRecord() {
        playRL.setVisibility(View.GONE);
        // setOnClickListener in recordFinish makes these clickable again after the next good
        // recording.
        playControlIV.setClickable(false);
        deleteIV.setClickable(false);

        recordRL.setVisibility(View.VISIBLE);
        recordRL.setClickable(true);

    }

    /**
     * 播放结束
     */
    private void playEnd() { //重置时长和播放按钮
        // Restores the total length and the play icon after playback stops, completes or fails.
        playTimeTV.setText(DateUtil.getTime(mTmpSoundTime));
        playControlIV.setImageResource(R.mipmap.icon_audio_play);
    }

    private void showToast(int msgId) {
        // Resolves the string resource through the stored context.
        showToast(context.getString(msgId));
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
