/*
 * Plays one voice clip on tap and shows either its length or a description next to a play/stop
 * icon. A tap on the inflated layout lazily creates a TimeUtil ticker and a HomeMediaPlayManager,
 * then toggles playback. If a clip is playing, the tap restores the idle display and stops it;
 * otherwise it shows the playing display and starts the clip set by setVoiceKey. The player's
 * callbacks start and stop the ticker, whose ticks rewrite the time text, and an error or
 * completion restores the idle display. The time and description setters exclude each other, and
 * both displays depend on which one was used.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.TimeUtil;

/**
 * Describe:语音播放器
 *
 */
public class VoicePlayerWidget extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * 声音播放的图标
     */
    private ImageView playControlIV;
    /**
     * 播放时间
     */
    private TextView playTimeTV;
    /**
     * 语音播放器
     */
    private HomeMediaPlayManager mediaPlayer;
    /**
     * 播放的历史信息
     */
    private String mTmpSound;
    /**
     * Length set by setVoiceTime; a non-null value means the time style is in use and blocks
     * setVoiceDes.
     */
    private Long mTmpSoundTime;
    /**
     * Text set by setVoiceDes; a non-null value blocks setVoiceTime.
     */
    private String soundDes;

    private TimeUtil timeUtil;

    public VoicePlayerWidget(Context context) {
        super(context);
        init(context);
    }

    public VoicePlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_voice_player, null);
        // The listener is on the inflated child, so a tap anywhere on it toggles playback.
        view.setOnClickListener(this);
        addView(view);
        initView(view);
    }

    /**
     * 控件
     * @param view view
     */
    private void initView(View view){
        playControlIV = (ImageView) view.findViewById(R.id.iv_widget_voice_player_control);
        playTimeTV = (TextView) view.findViewById(R.id.tv_widget_voice_player_time);
    }

    /**
     * 点击效果
     *  @param v view
     */
    @Override
    public void onClick(View v) {
        // The ticker is created before the player because the player's callbacks call timeUtil
        // directly and need the field to be set.
        initTimeUtil();
        initMediaPlayer();
        // Toggles on the player's own state, so a second tap stops the clip and a third starts
        // mTmpSound again.
        if (mediaPlayer.isPlaying()) {
            playEnd();
            mediaPlayer.stopPlay();
        } else {
            playRecordFile();
            mediaPlayer.startPlay(mTmpSound);
        }
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        // Created once and reused; the listener is attached only at creation.
        if (mediaPlayer == null) {
            mediaPlayer = new HomeMediaPlayManager();
            mediaPlayer.setListener(new HomeMediaPlayManager.IListener() {
                @Override
                public void onError() {
                    LogUtils.d("Media -> onError");
                    // On error the user sees a toast, the ticker stops and the idle display
                    // returns.
                    showToast(R.string.tensity_failure_play_audio);
                    timeUtil.stop();
                    playEnd();
                }

                @Override
                public void onCompletion(boolean isComplete) {
                    LogUtils.d("Media -> onCompletion");
                    timeUtil.stop();
                    playEnd();
                }

                @Override
                public void onPrepare() {
                    LogUtils.d("Media -> onPrepare");
                    // Resets the time text to the formatted zero before playback begins.
                    String timeStr = DateUtil.getSoundTime(0L);
                    playTimeTV.setText(timeStr);
                }

                @Override
                public void onPrepared() {
                    LogUtils.d("Media -> onPrepared");
                    // Counting starts at onPrepared, not at the tap.
                    timeUtil.start();
                }

                @Override
                public void onStop() {
                    LogUtils.d("Media -> onStop");
                    timeUtil.stop();
                }
            });
        }
    }

    /**
     * 初始化播放控制
     */
    private void initTimeUtil() {
        if (timeUtil == null) {
            timeUtil = TimeUtil.newInstance();
            timeUtil.setListener(new TimeUtil.Listener() {
                @Override
                public void onTimeCallback(long time) {
                    // Each tick writes the elapsed time, formatted by DateUtil, over the time
                    // text.
                    String timeStr = DateUtil.getSoundTime(time);
                    playTimeTV.setText(timeStr);
                }
            });
        }
    }

    /**
     * 设置语音文件地址
     * @param voiceKey 文件地址
     */
    public void setVoiceKey(String voiceKey) {
        mTmpSound = voiceKey;
    }

    /**
     * 设置语音文件时间
     * @param time 时间
     */
    public void setVoiceTime(String time){
        // Calling this after setVoiceDes throws IllegalStateException, so one widget shows either
        // a length or a description, never both.
        if (soundDes != null) {
            throw new IllegalStateException("VoicePlayerWidget has set voice description, can not set other style!");
        }
        // Long.parseLong throws NumberFormatException for null or non-numeric text before
        // mTmpSoundTime is assigned.
        mTmpSoundTime = Long.parseLong(time);
        String timeStr = DateUtil.getSoundTime(mTmpSoundTime);
        playTimeTV.setText(timeStr);
    }

    /**
     * 设置语音文件描述
     * @param description 描述
     */
    public void setVoiceDes(String description) {
        // Mirrors the check in setVoiceTime: once a length is set, a description is refused.
        if (mTmpSoundTime != null) {
            throw new IllegalStateException("VoicePlayerWidget has set voice time, can not set other style!");
        }
        soundDes = description;
        playTimeTV.setText(soundDes);
    }

    /**
     * 外部调用，停止播放
     */
    public void stopMediaPlay() {
        // Does nothing when the player was never created or is idle.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            playEnd();
            mediaPlayer.stopPlay();
        }
    }

    /**
     * 播放录音文件
     */
    private void playRecordFile() {
        // While playing, the time style shows a default string from resources until the first
        // tick, the description style keeps its text, and with neither set the text is empty.
        if (mTmpSoundTime != null) {
            playTimeTV.setText(R.string.tensity_default_time);
        } else if (soundDes != null) {
            playTimeTV.setText(soundDes);
        } else {
            playTimeTV.setText("");
        }
        playControlIV.setImageResource(R.mipmap.icon_audio_stop_play);
    }

    /**
     * 播放结束
     */
    private void playEnd() {
        if (mTmpSoundTime != null) {
            // Restores the idle text: the stored length formatted with DateUtil.getTime, else the
            // description, else empty; the icon returns to play.
            playTimeTV.setText(DateUtil.getTime(mTmpSoundTime));
        } else if (soundDes != null) {
            playTimeTV.setText(soundDes);
        } else {
            playTimeTV.setText("");
        }
        playControlIV.setImageResource(R.mipmap.icon_audio_play);
    }

    /**
     * 提示语
     * @param msgId 资源id
     */
    private void showToast(int msgId){
        // Resolves the resource through the stored context and delegates to the String version.
        showToast(context.getString(msgId));
    }

    /**
     * 提示语
     * @param message 提示语
     */
    private void showToast(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }


}
