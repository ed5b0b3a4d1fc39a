/*
 * Plays one audio URL or local path at a time through a single MediaPlayer and reports each stage
 * to an IListener. startPlay first stops any current playback, then builds a new player whose
 * prepare runs off the calling thread in MediaPlayerUtil; once prepared, playback starts only if
 * isPlaying is still true. The error, completion and failure paths all go through stopPlay, which
 * clears state and releases the player. setListener must be called before startPlay or stopPlay,
 * since both call the listener without a null check.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelrenia.originalitytreasure.util.LogUtils;

public class HomeMediaPlayManager {
    
    
    private String tag;
    
    /**
     * 正在播放的语音的url ,为null是没有播放
     */
    private String playingUrl;

    /**
     * prepare是否已完成
     */
    private boolean hasPrepared = false;
    
    
    /**
     * Means a start was requested, not that sound is playing: it turns true before prepare
     * finishes, and the prepared listener starts playback only if it is still true, so
     * setPlaying(false) in between keeps the player silent.
     */
    private boolean isPlaying = false;
    private MediaPlayer mp;
    private IListener listener;


    public interface IListener{
        /**
         *  准备开始播放
         */
        void onPrepare();
        
        /**
         *  prepare已完成了
         */
        void onPrepared();
        
        /**
         * 播放结束(播放结束,播放错误都算)
         *  @param isSuccess  是否播放成功
         */
        void onCompletion(boolean isSuccess);

        /**
         *  停止播放
         */
        void onStop();
        
        /**
         *  播放失败 , 之后回调 onCompletion(false)
         */
        void onError();

        /**
         *  播放暂停: the older screens' callback; this manager never pauses, so it is not called
         */
        default void onPause() {
        }
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    public void startPlay(String url) {
        stopPlay();
        playingUrl = url;
        // With a null or empty url only the stop runs: the listener gets onStop, and playingUrl
        // holds that empty value.
        if (!TextUtils.isEmpty(url)) { 
            try {
                mp = new MediaPlayer();
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener; playFailed reports it instead.
                        playFailed();
                        return true;
                    }
                });
    
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {// 播放完毕的回调
                        // Stops first, so the listener gets onStop and then onCompletion(true),
                        // with the state already cleared.
                        stopPlay();
                        listener.onCompletion(true);
                    }
                });
                
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        listener.onPrepared();
                        try {
                            hasPrepared = true;
                            if (isPlaying) {
                                MediaPlayerUtil.start(mp);
                            }
                        } catch (Exception e) { 
                            LogUtils.w(e);
                        }
                    }
                });
                
                // The flags are set after the listeners are attached and onPrepare has been sent,
                // so the asynchronous prepare below sees isPlaying already true.
                hasPrepared = false;
                listener.onPrepare();
                isPlaying = true;
                MediaPlayerUtil.setDataSourceAndPrepare(mp, url, new Runnable() {
                    
                    @Override
                    public void run() {
                        playFailed();
                    }
                });
                
                
            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
        
    }
    
    /**
     * onError fires only while a start is still wanted; after a stop, a late failure still
     * produces onStop and onCompletion(false).
     */
    private void playFailed() {
        if (isPlaying) {
            listener.onError();
        }
        stopPlay();
        listener.onCompletion(false);
    }

    public void stopPlay() {
        playingUrl = null;
        isPlaying = false;
        hasPrepared = false;
        listener.onStop();
        try {
            if (mp != null) {
                // Release runs on the pool thread and may finish after this returns; the field is
                // cleared at once so no later call uses the old player.
                MediaPlayerUtil.release(mp);
                mp = null;
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * 得到 正在播放的语音的url ,null是没有播放 
     */
    public String getPlayingUrl() {
        return playingUrl;
    }

    public String getTag() {
        return tag;
    }
    
}
