/*
 * Calls CameraInterface.getInstance().doOpenCamera with the stored CameraActivity on this thread
 * instead of the caller's.
 */
package com.pelrenia.originalitytreasure.camera;

class OpenCameraThread extends Thread {	
	final CameraActivity activity;	
	
	OpenCameraThread(CameraActivity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void run() {
		CameraInterface.getInstance().doOpenCamera(activity);
	}

}
