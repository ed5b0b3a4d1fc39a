/*
 * Plays a single video. It uses a local file when one is known, and otherwise resolves the remote
 * URL through OSSUtil on a background task and streams that. A DefaultView shows loading until the
 * player is prepared and an error state on failure; tapping it retries when a remote URL exists.
 * Intents come from newIntent (local path) or getIntent (md5 plus remote URL). Finishing playback
 * closes the activity, onStop pauses the player and onDestroy stops it.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;

public class VideoPlayerAct extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private DefaultView mDefView;
    private VideoView mVideoView;
    private RelativeLayout contentRL;
    private String mVideoUrl;
    private String md5;
    private String mLocalUrl;

    public static Intent newIntent(Context context, String localUrl) {
        Intent intent = new Intent(context, VideoPlayerAct.class);
        intent.putExtra("localUrl", localUrl);
        return intent;
    }

    /**
     * Being static with a different parameter list, this overloads Activity.getIntent() rather
     * than overriding it, so findViews still reads extras through the instance method.
     */
    public static Intent getIntent(Context c, String md5, String videoUrl) {
        Intent intent = new Intent(c, VideoPlayerAct.class);
        intent.putExtra("md5", md5);
        intent.putExtra("url", videoUrl);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_video_play;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        mDefView = (DefaultView) findViewById(R.id.def_view);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        contentRL = (RelativeLayout) findViewById(R.id.rl_video_play_content);
        ImageView backIV = (ImageView) findViewById(R.id.iv_video_play_back);
        backIV.setOnClickListener(new BackListener());
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        // Extras are read here rather than in initData, and startPlay at the end of this method
        // depends on them. Depending on the factory used, "url" and "md5" or "localUrl" may be
        // null.
        mVideoUrl = getIntent().getStringExtra("url");
        md5 = getIntent().getStringExtra("md5");
        mLocalUrl = getIntent().getStringExtra("localUrl");
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Intents from newIntent carry no "url", so a tap does nothing for local-only
                // playback.
                if (!TextUtils.isEmpty(mVideoUrl)) {
                    startPlay();
                }
            }
        });
        startPlay();
    }

    @Override
    protected void showContent() {
    }

    private void startPlay() {
        // A retry tap while already loading leaves the state as it is.
        if (mDefView.getStatus() != DefaultView.Status.loading) {
            mDefView.setStatus(DefaultView.Status.loading);
        }
        mVideoView.setMediaController(new MediaController(this));
        String localUrl = null;
        if (!TextUtils.isEmpty(mLocalUrl)) {
            localUrl = mLocalUrl;
        }
        // An md5 overrides localUrl when both are set. The cached local URL is tried first, and
        // the md5-derived file path is used only when that returns null.
        if (!TextUtils.isEmpty(md5)) {
            localUrl = Util.getLocalUrl(md5);
            if (localUrl == null) {
                localUrl = Util.getFilePathByMd5(md5);
            }
        }

        // A null or empty path falls through to remote resolution.
        if (!TextUtils.isEmpty(localUrl)) {
            mVideoView.setVideoPath(localUrl);
            mVideoView.start();
            mVideoView.requestFocus();
        } else {
            // No local copy: resolve the remote file URL first
            ChangeUrlTask changeUrlTask = new ChangeUrlTask();
            changeUrlTask.execute(mVideoUrl);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation finished, so the loading view gives way to the video.
        mDefView.setStatus(DefaultView.Status.showData);

    }

    /**
     * Under the MediaPlayer contract, returning false means the error is not handled, so the
     * completion listener runs next. Here true is returned, so the error view stays for a retry.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mDefView.setStatus(DefaultView.Status.error);
        LogUtils.v("Play Error:::onError called");
        switch (what) {
            // Only these two codes get a specific log line; other codes only produce the generic
            // one.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.v("Play Error:::MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtils.v("Play Error:::MEDIA_ERROR_SERVER_DIED");
                break;
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.v("Play Over:::onComletion called");
        // Reaching the end of the video closes the activity, so nothing plays twice.
        finish();
    }

    @Override
    protected void onStop() {
        // Pausing on stop keeps audio from continuing in the background, and the position is kept
        // for resume.
        mVideoView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * doInBackground takes the remote URL as params[0] and resolves it off the UI thread.
     * onPostExecute runs on the UI thread, so it can drive the VideoView directly.
     */
    private class ChangeUrlTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return OSSUtil.getInstance().getFileUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            mVideoView.setVideoPath(path);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }
}
