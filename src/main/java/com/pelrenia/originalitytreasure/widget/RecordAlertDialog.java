/*
 * Wraps an AlertDialog that records MP3 audio with an Mp3Recorder and reports the result to a
 * listener. The expected order is setCompleteListener, then initRecord, show and startRecord.
 * Tapping the complete text stops and saves the recording, passes the path and length stored by
 * onRecordingComplete to the listener, and dismisses the dialog. All key events are consumed and
 * outside touches ignored, so the dialog closes only through completion or a failed start.
 */
package com.pelrenia.originalitytreasure.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevia.audiorecorder.Mp3Recorder;
import com.zallevia.audiorecorder.OnRecordingListener;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.File;
import java.io.IOException;

public class RecordAlertDialog implements OnRecordingListener {

    /**
     * Path and length stored by onRecordingComplete and read by the complete click handler.
     */
    private String mTmpSound;

    private Long mTmpSoundTime;

    private  TextView completeTV;

    private  TextView timeTV;

    private RecorderDialogListener recorderDialogListener;

    private Mp3Recorder mRecordingUtil;

    private AlertDialog alertDialog;

    public interface RecorderDialogListener {
        void onComplete(String path, long len);

        void onError(Exception e);
    }



    protected RecordAlertDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_record_dialog, null);
        timeTV = (TextView) view.findViewById(R.id.tv_content_record);
        completeTV = (TextView) view.findViewById(R.id.tv_receipt_record);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context)
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes every key, including back, so the dialog cannot
                        // be dismissed from the keyboard.
                        return true;
                    }
                });

        alertDialog = mBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        alertDialog.show();
    }

    @Override
    public void onRecordingComplete(String path, long len) {
        mTmpSoundTime = len;
        mTmpSound = path;
    }

    @Override
    public void onRecordingError(Exception e) {
        LogUtils.w(e);
        // Needs setCompleteListener to have been called before recording starts.
        recorderDialogListener.onError(e);
    }

    @Override
    public void onTimeChange(long time) {
        // Each tick from the recorder is formatted by DateUtil and shown as elapsed recording
        // time.
        String soundTime = DateUtil.getSoundTime(time);
        timeTV.setText(soundTime);
    }

    /**
     * 点击完成
     */
    public void setCompleteListener(RecorderDialogListener listener){
        recorderDialogListener = listener;
        completeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping with true asks the recorder to return its data. The listener then
                // receives whatever onRecordingComplete last stored in the two fields.
                stopRecord(true);
                recorderDialogListener.onComplete(mTmpSound, mTmpSoundTime);
                alertDialog.dismiss();
            }
        });
    }

    public void initRecord() {
        /**
         * 先释放录音相关
         */
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();  //停止录音
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }

        //初始化文件路径
        File tmpFile = new File(Constants.Directorys.TEMP);
        if(!tmpFile.exists()){
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }

        // The name is fixed, so each new recording overwrites the previous temporary file.
        String fileName = Constants.Directorys.TEMP + "voicetmp.mp3";
        mRecordingUtil = new Mp3Recorder();
        mRecordingUtil.setFilePath(fileName);    //设置路径
        // Registers this dialog for the completion, error and time-change callbacks above.
        mRecordingUtil.setListener(this);
    }

    public void startRecord() {
       // Failure here ends the session: the recorder is stopped without saving, the dialog is
       // dismissed and the error goes to the listener.
       try {
           mRecordingUtil.startRecording();  //开始录音
       }catch (Exception e) {
           LogUtils.w(e);//此异常常无权限导致
           stopRecord(false);
           if(alertDialog != null && alertDialog.isShowing()) {
               alertDialog.dismiss();
           }
           mRecordingUtil = null;
           recorderDialogListener.onError(e);
       }
    }


    public void stopRecord(boolean saveFile){
        // Does nothing when no recorder exists, which is why RecorderWidget can call it before
        // initRecord.
        if(mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();  //停止录音
                mRecordingUtil.returnData(saveFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even after an IOException, so a second stop is a no-op.
            mRecordingUtil = null;
        }
    }
}
