/*
 * Downloads one remote file in the background while a horizontal progress dialog shows 0 to 100,
 * then places it at a caller-given path and reports the outcome to an optional listener. The
 * constructor needs mounted external storage and prepares the dialog, and onPreExecute shows it.
 * doInBackground resolves the address through OSSUtil, downloads into a fixed temporary file while
 * publishing progress, then hands both paths to Util.copySDFile. onPostExecute dismisses the
 * dialog and reports. Every instance uses the same temporary file path.
 */
package com.pelrenia.originalitytreasure.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

	private ProgressDialog mDialog;
	private Context mContext;
	private File mCacheFile;
	private String mUrl;
	private String mSavePath;

	public interface OnLoadListener {
		public void onSecuses(String path);
		public void onFail();
	}

	private OnLoadListener listener;
	
	public void setOnLoadListener(OnLoadListener listener){
		this.listener=listener;
	}
	/**
	 * When external storage is not mounted, this throws before any field is set, using the
	 * localized install-sdcard message as the exception text.
	 */
	public DownloadTask(Context context,String title, String url, String savePath) throws Exception {
		boolean hasSDCard =Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(!hasSDCard){
			throw new Exception(context.getString(R.string.download_tip_install_sdcard));
		}
		mContext = context;
		mUrl = url;
		mSavePath = savePath;
		mCacheFile = new File(Constants.Directorys.TEMP + "down_temp");
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setMax(100);
		mDialog.setTitle(title);
		mDialog.setMessage(context.getString(R.string.down_ing));
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);//点到dialog外面时 不消失
		// Makes the dialog a system alert window, so it is not tied to an activity window.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				Toast.makeText(mContext,R.string.down_cancel,Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String url = mUrl;
			String realUrlName = OSSUtil.getInstance().getFileUrl(url);
			DownloadUtils.download(realUrlName, mCacheFile, false, new DownloadUtils.DownloadListener() {

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void downloading(int progress) {
					publishProgress(progress);
				}

				@Override
				public void downloaded() {

				}
			});
			File file = new File(mSavePath);
			// getParentFile is null for a bare file name, which would throw here and end as a
			// false result.
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			Util.copySDFile(mSavePath, mCacheFile.getAbsolutePath());
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (!result) {
			showAlertDialog(mContext.getString(R.string.download_failure));
			if(listener!=null)listener.onFail();
		}else{
			if(listener!=null)listener.onSecuses(mSavePath);
		}
	}

	private void showAlertDialog(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// A failure to show the dialog is swallowed, so the download still runs with no visible
		// progress.
		try{
			mDialog.show();
		}catch(Exception ignored){
			
		}
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int progress = values[0];
		mDialog.setProgress(progress);
	}

}
