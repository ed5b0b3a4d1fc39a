/*
 * Owns the app's single Camera object, reached through getInstance. The activity calls
 * doOpenCamera from a background thread, then doStartPreview, doTakePicture and doStopCamera from
 * the main thread. All of them lock the instance, so an open racing a stop always sees mCamera
 * either fully set or null.
 */
package com.pelrenia.originalitytreasure.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.pelrenia.originalitytreasure.util.LogUtils;

/**
 * The camera device of CameraActivity: opens the back camera, previews it on a surface, takes a
 * JPEG and releases it.
 */
public class CameraInterface {
	private static CameraInterface mCameraInterface;
	/**
	 * Null whenever no camera is held; every method checks it, so calls made before opening or
	 * after stopping do nothing.
	 */
	private Camera mCamera;

	private CameraInterface() {
	}

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/**
	 * Runs on OpenCameraThread. An already open camera is kept. The screen is then told whether a
	 * camera is open (none when the device has no back camera or another app holds it).
	 */
	public void doOpenCamera(CameraActivity activity) {
		boolean opened;
		synchronized (this) {
			if (mCamera == null) {
				try {
					// A failed open throws RuntimeException, which is caught so the thread reports
					// false instead of crashing.
					mCamera = Camera.open();
				} catch (RuntimeException e) {
					LogUtils.w(e);
				}
			}
			opened = mCamera != null;
		}
		// Called outside the lock, so the activity's callback never runs while the lock is held.
		activity.cameraHasOpened(opened);
	}

	/**
	 * The screen is portrait and the sensor landscape, so the preview and the JPEG are both turned
	 * 90 degrees. Returns whether the preview runs.
	 */
	public synchronized boolean doStartPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return false;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			// setRotation affects the saved JPEG, while setDisplayOrientation above turns only the
			// on-screen preview.
			parameters.setRotation(90);
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			return true;
		} catch (Exception e) {
			// Any failure during setup leaves the camera open but not previewing, and false is
			// returned.
			LogUtils.w(e);
			return false;
		}
	}

	/** The JPEG comes to jpegCallback on the main thread; the preview stops meanwhile. */
	public synchronized void doTakePicture(Camera.PictureCallback jpegCallback) {
		if (mCamera != null) {
			mCamera.takePicture(null, null, jpegCallback);
		}
	}

	public synchronized void doStopCamera() {
		if (mCamera != null) {
			// The preview is stopped before release, and the field is cleared so the next
			// doOpenCamera opens a fresh camera.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
