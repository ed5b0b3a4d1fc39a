/*
 * Shows the back camera in a portrait preview and saves one photo to a path the caller supplies.
 * The camera is opened on OpenCameraThread at every resume and released at every pause.
 * cameraHasOpened brings the result back to the main thread, and the preview starts only once the
 * camera is open and the surface exists; whichever of the two comes last calls startPreview. The
 * flags mResumed, mCameraOpened and mPreviewing are read and written on the main thread. They stop
 * a camera that opens late from being used after pause, and they allow only one capture at a time.
 */
package com.pelrenia.originalitytreasure.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.jalneto.enterprise.R;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面: previews the back camera; the shutter writes the JPEG to the path given in the
 * "PATH_PHTOT" extra and closes with RESULT_OK. Back closes it with RESULT_CANCELED.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	@ViewInject(R.id.sv_camera)
	private SurfaceView mSurfaceView;
	@ViewInject(R.id.btn_shutter_camera)
	private Button mShutter;
	/**
	 * Destination of the JPEG, read once in onCreate from the launching intent.
	 */
	private String mPath;
	/** Set while the surface exists. */
	private SurfaceHolder mHolder;
	/**
	 * mResumed is true between onResume and onPause; mCameraOpened and mPreviewing are cleared in
	 * onPause because the camera is released there.
	 */
	private boolean mResumed;
	private boolean mCameraOpened;
	private boolean mPreviewing;

	public static Intent newIntent(Context context) {
		return new Intent(context, CameraActivity.class);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_camera;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the screen is locked to portrait, matching the 90-degree
		// rotation that CameraInterface applies.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("PATH_PHTOT");
		// Registering here means surfaceCreated fills mHolder later, which can happen before or
		// after the camera thread reports back.
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// A new open is needed on each resume because the previous onPause released the camera;
		// the result comes back through cameraHasOpened.
		new OpenCameraThread(this).start();
	}

	@Override
	protected void onPause() {
		// The camera is given back whenever the screen is left, and opened again on return.
		mResumed = false;
		mCameraOpened = false;
		mPreviewing = false;
		CameraInterface.getInstance().doStopCamera();
		super.onPause();
	}

	/**
	 * Called on OpenCameraThread; the rest runs on the main thread. A camera opened after the
	 * screen was left is released at once.
	 */
	void cameraHasOpened(final boolean opened) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without this, a thread that finished after onPause would leave the camera held
				// while the screen is gone.
				if (!mResumed) {
					CameraInterface.getInstance().doStopCamera();
					return;
				}
				if (!opened) {
					showToast("无法打开相机");
					finish();
					return;
				}
				mCameraOpened = true;
				startPreview();
			}
		});
	}

	/** Starts once both the camera and the surface are there. */
	private void startPreview() {
		// If doStartPreview fails, mPreviewing stays false, so a later call from surfaceCreated or
		// after a failed save can try again.
		if (mCameraOpened && mHolder != null && !mPreviewing) {
			mPreviewing = CameraInterface.getInstance().doStartPreview(mHolder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@OnClick(R.id.btn_shutter_camera)
	public void action(View v) {
		// One picture at a time, and only while the preview runs.
		if (!mPreviewing) {
			return;
		}
		// Cleared before the asynchronous capture, so a second tap returns at the check above and
		// cannot start another takePicture.
		mPreviewing = false;
		mShutter.setEnabled(false);
		CameraInterface.getInstance().doTakePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (savePicture(data)) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("照片保存失败");
					mShutter.setEnabled(true);
					// The preview stopped for the capture and mPreviewing is still false, so
					// startPreview restarts it on the same holder.
					startPreview();
				}
			}
		});
	}

	/**
	 * Returns true once the whole array has been written. Any IOException while opening or writing
	 * mPath gives false and goes to LogUtils.w. A failure while closing is also passed to
	 * LogUtils.w but does not change the result.
	 */
	private boolean savePicture(byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mPath);
			out.write(data);
			return true;
		} catch (IOException e) {
			LogUtils.w(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.w(e);
				}
			}
		}
	}
}
