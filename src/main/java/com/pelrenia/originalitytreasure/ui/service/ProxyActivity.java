/*
 * Lets the user photograph a proxy document, watermark it, upload it to OSS storage and then
 * register the stored object key with the server. A tap on the picture area opens the camera, and
 * onActivityResult records the file in mPicPath. Submit writes a watermarked JPEG copy in the
 * background and passes it to fileUpload, which first fetches OSS credentials if none are cached,
 * then calls upload. Upload callbacks reach the UI only through mHandler messages: 3 carries
 * progress text, 1 reports failure, and 2 carries the updated details that trigger uploadProxy.
 * The static info, mTaskHandler and the shared mHttpHandler slot tie these steps together, so each
 * later step assumes the earlier one ran.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UploadProxyRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.camera.CameraActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.model.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.UpdateUserInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.ImageTools;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 委托书信息页
 *
 */
public class ProxyActivity extends BaseActivity {
    /**
     * Request code for the login screen opened from uploadProxy's not-logged-in dialog.
     */
    private static final int REQEUST_CODE_LOGIN = 7;
	/**
	 * Set by newIntent, which also puts it in the Intent, so after a process restart onCreate
	 * takes it from there.
	 */
	static TrademarkDetails info;
	/**
	 * Created in onCreate on the main thread, so upload callbacks and listeners send messages here
	 * instead of touching views directly.
	 */
	Handler mHandler;
	@ViewInject(R.id.iv_pic_proxy)
	private ImageView mPic;
	@ViewInject(R.id.iv_pic_select_proxy_temp)
	private ImageView mPicSelect;
	/**
	 * Chosen before the camera starts and read back in onActivityResult, because the camera writes
	 * to this path rather than returning the image.
	 */
	private String mTmpFile;
	private static final int REQUEST_CODE_CAMERA = 1;
	/**
	 * Stays null until a camera result succeeds, and submit does nothing while it is null.
	 */
	String mPicPath;
	private Intent intent;
	/**
	 * mHttpHandler is shared by getOSSInfo and uploadProxy, so starting either one cancels
	 * whichever request currently holds the slot.
	 */
	private AsyncHttpResponseHandler mHttpCheckHandler,mHttpHandler;
	/**
	 * mUpdateUser holds the in-flight user-info request, so a new one cancels it and onDestroy can
	 * stop it.
	 */
	private AsyncHttpResponseHandler mUpdateUser,mHttpLoadHandler;
	
	/**
	 * Call this before starting the activity: the details travel in the static field, and in the
	 * returned Intent for a process restart.
	 */
	public static Intent newIntent(Context context,TrademarkDetails info){
	    Intent data = new Intent(context, ProxyActivity.class);
	    data.putExtra("info", info);
	    ProxyActivity.info = info;
	    return data; 
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_no_proxy;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process restart the static field is empty; the details come back from the Intent.
		if (info == null) {
			info = (TrademarkDetails) getIntent().getSerializableExtra("info");
		}
		initHeader("委托书信息");
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				// Every message except progress means the upload has ended (1 on failure, 2 on
				// success), so the handle is dropped and onDestroy will not cancel a finished
				// task.
				if(msg.what!=3){
					mTaskHandler=null;
				}
				switch (msg.what) {
				case 1:
					hideLoadingView();
					break;
				case 3:
					String m= (String) msg.obj;
					updateLoadingMsg(m);
					break;
				case 2:
					TrademarkDetails m2=(TrademarkDetails)msg.obj;
					uploadProxy(m2);
					break;

				default:
					break;
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the stored user info on every return to this screen while logged in.
		if(Constants.hashLogin()){
			//更新一次用户信息
			loadUserInfo();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mUpdateUser!=null){
			mUpdateUser.cancle();
			mUpdateUser=null;
		}
		if(mTaskHandler!=null){
			mTaskHandler.cancel();
			mTaskHandler=null;
		}
		mHandler.removeCallbacksAndMessages(null);
		
		HttpHanderUtil.cancel(mHttpHandler,mHttpCheckHandler,mHttpLoadHandler);
	}
	
	private void loadUserInfo(){
		if(Constants.hashLogin()){
			APIClient.userInfoSearch(new AsyncHttpResponseHandler() {
				
				@Override
				protected void onPreExecute() {
					// Cancels any earlier user-info request so at most one is running.
					HttpHanderUtil.cancel(mUpdateUser);
					mUpdateUser=this;
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					mUpdateUser=null;
				}
				
				@Override
				public void onSuccess(String content) {
					LogUtils.d(content);
					BaseResponse<UpdateUserInfo> m=null;
					try {
						// A parse or status-check failure is only logged, and the stored user is
						// left unchanged.
						m=new Gson().fromJson(content, new TypeToken<BaseResponse<UpdateUserInfo>>(){}.getType());
						ResponseUtil.checkResponse(m);
					} catch (Exception e) {
						LogUtils.w(e);
						return;
					}
					if(m.isSuccess()){
						// Login is checked again because the user may have logged out while the
						// request was running.
						if(Constants.hashLogin()){
							LoginUser m2=Constants.getUserInfo();
							m2.updateUser(m.getData());
							Constants.saveUserInfo(m2);
							// Other screens learn about the refreshed user through the UPDATE_USER
							// event.
							EventBus.getDefault().post(new EventAction(EventType.UPDATE_USER));
						}
					}
				}
			});
		}	
	}
	
	@OnClick({R.id.ly_proportion_proxy,R.id.btn_submit_proxy})
	public void action(View v){
		switch (v.getId()) {
		case R.id.ly_proportion_proxy:
			// takePhotoNew checks again that the storage is actually mounted before it launches
			// the camera.
			if(Environment.getExternalStorageDirectory().exists()){
				takePhotoNew();
			}else{
				showToast("无SD卡");
			}
			break;
		case R.id.btn_submit_proxy:
			if(mPicPath!=null){
				showLoadingView("正在处理图片");
				TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
				    // Kept as a field so onPostExecute can recycle the bitmap on the main thread
				    // after the background work.
				    private Bitmap watermark;
					@Override
					protected String doInBackground(Void... params) {
						try {
							String string= mPicPath;
							watermark=ImageTools.makeWareMark(string, "cyb");
							// The watermarked copy goes to a new temp file, so the camera file at
							// mPicPath stays untouched.
							string=Constants.creatTempFile(ProxyActivity.this,"cpoy");
							BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(string));
							try {
								// JPEG quality 50 shrinks the upload, and the finally block closes
								// the stream even if compress throws.
								watermark.compress(CompressFormat.JPEG, 50, out);
							} finally {
								out.close();
							}
							return string;
						} catch (Exception e) {
							LogUtils.w(e);
						}
						// Any exception ends up here, and onPostExecute then shows the
						// file-not-found toast and hides the loading view.
						return null;
					}
					protected void onPostExecute(String string) {
					    if(watermark!=null&&!watermark.isRecycled()){
                            watermark.recycle();
                        }
						if(string!=null){
							// The static info is passed on, and the upload listener later writes
							// the object key and size into it.
							fileUpload(string,info);
						}else{
							hideLoadingView();
							showToast(R.string.file_not_found_error);
						}
					}
				}, new Void[]{});
			}
			break;
		}
	}
	
	private void takePhotoNew() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent data = CameraActivity.newIntent(this);
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            // A millisecond timestamp name gives each shot its own file in the temp directory.
            mTmpFile=Constants.Directorys.TEMP+System.currentTimeMillis()+".jpg";
            data.putExtra("PATH_PHTOT", mTmpFile);
            data.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(data, REQUEST_CODE_CAMERA);  
        } else {
            showToast("请安装sd卡");
        }
    }

	/**
	 * Uses the system capture intent and the same mTmpFile and request code, so onActivityResult
	 * handles it like takePhotoNew.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			mTmpFile=Constants.Directorys.TEMP+System.currentTimeMillis()+".jpg";
			Uri u = Uri.fromFile(new File(mTmpFile));

			intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, REQUEST_CODE_CAMERA); 
		} else {
			showToast("请安装sd卡");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera leaves the previous mPicPath and preview unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
            case REQUEST_CODE_CAMERA:
            	String path=mTmpFile;
            	mPicPath=path;
            	mPicSelect.setVisibility(View.INVISIBLE);
            	ImageLoader.getInstance().displayImage("file://"+path, mPic);
            	break;
            default:
                break;
            }
        }
	}
	/**
	 * With cached OSS credentials it uploads at once with UploadResultListener. Otherwise it
	 * fetches them and uploads with FallbackUploadListener. The retry dialog calls fileUpload
	 * again, which checks the cache again.
	 */
	final void fileUpload(final String path,final TrademarkDetails info){
		if(Constants.getOssInfo()!=null){
			showLoadingView("正在处理图片");
			TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Object>(){
				@Override
				protected Object doInBackground(Void... params) {
					// The title is registid plus "lwezp" and is used only as the prefix of the
					// progress text. doInBackground just starts the OSS task and returns.
					upload(info.getRegistid()+"lwezp", path, new UploadResultListener(ProxyActivity.this, info));
					return null;
				}
				
			}
			, new Void[]{});
		}else{
			getOSSInfo(new ActionListener() {
				@Override
				public void action() {
					showLoadingView("正在处理图片");
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Object>(){
						@Override
						protected Object doInBackground(Void... params) {
							upload(info.getRegistid()+"lwezp", path, new FallbackUploadListener(ProxyActivity.this, info));
							return null;
						}	
					}, new Void[]{});
				}
				@Override
				public void error() {
					hideLoadingView();
					AlertDialogUtil.showAlert(ProxyActivity.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fileUpload(path, info);
							dialog.dismiss();
						}
					});
				}
			});
		}
	}
	
	
	
	/**
	 * Handle of the running OSS upload, kept so a new upload or onDestroy can cancel it.
	 */
	private TaskHandler mTaskHandler;
	final void upload(final String title,String path,final OSSUtil.Listener lis){
		
		String sss= Constants.hashLogin()?Constants.getUserInfo().getId():"";
		// The object name keeps the file's extension: "/tmp/x.jpg" becomes the timestamp plus
		// ".jpg". With no dot, or a dot at index 0, only the timestamp is used.
		int startIndex=path.lastIndexOf(".");
		final String FILE_NAME;
		if(startIndex>0){
			FILE_NAME=String.valueOf(new Date().getTime())+path.substring(startIndex);
		}else{
			FILE_NAME=String.valueOf(new Date().getTime());
		}
		
		// Cancels any earlier upload so only one runs at a time.
		if(mTaskHandler!=null){
			mTaskHandler.cancel();
			mTaskHandler=null;
		}
		
		String _m;
		if(Constants.getOssInfo()!=null){
			_m=Constants.getOssInfo().getBucketName();
		}
		mTaskHandler=OSSUtil.uploadFile(FILE_NAME, path,null, new SaveCallback() {
			// Remembers the last total reported by onProgress so onSuccess can pass it on; it
			// stays 0 if no progress was reported.
			int _totalSize;
			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				_totalSize=totalSize;
				LogUtils.d("progress:: byteCount:" + byteCount
						+ " totalSize:" + totalSize);
				Message msg=new Message();
				msg.what=3;
				// For example byteCount 51200 and totalSize 204800 give title plus "50KB/200KB".
				msg.obj=title+(byteCount / 1024) + "KB" + "/" + (totalSize / 1024)
						+ "KB";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				// On failure this only hides the loading view, and the user can press submit
				// again.
				mHandler.sendEmptyMessage(1);

				// Detailed logging is limited to service-side OSS exceptions.
				if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
					String info = e.toString();
					Exception localException = e.getException();

					LogUtils.w("objectKey:" + objectKey);
					LogUtils.w("info:"+info);
					LogUtils.w(localException);
				}
			}

			@Override
			public void onSuccess(String objectkey) {
				lis.onSuccess(_totalSize, objectkey);
			}

		});
	}
	
	/**
	 * On success it caches the credentials and calls listener.action. On a network, parse or
	 * status failure it calls listener.error, and when the status means not logged in it also
	 * opens the login screen.
	 */
	private void getOSSInfo(final ActionListener listener){
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				// onFinish does not hide this loading view: action replaces its text and error
				// hides it.
				showLoadingView("正在获取认证信息");
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}
			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				listener.error();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseDateResponse<OSSInfo> m = null;
				try {
					m = new Gson().fromJson(content,
							new TypeToken<BaseDateResponse<OSSInfo>>() {
							}.getType());
					ResponseUtil.checkResponse(m);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					listener.error();
					return;
				}
				if (m.isSuccess()) {
					// Caching the credentials lets later fileUpload calls take the direct path.
					Constants.setOssInfo(m.getDate());
					listener.action();
				} else {
					if(StatusMsg.isNoLogin(m.getStatus())){
						//提示未登录
						listener.error();
						startActivity(LoginAct.newIntent(ProxyActivity.this));
						return;
					}
					listener.error();
					showToast(StatusMsg.getStatusMsg(m.getStatus(), m.getMsg()));
				}
			}

		});
	}
	private void uploadProxy(final TrademarkDetails info){
		// Sends the record id together with the object key that the upload listener stored as
		// liceurl.
		UploadProxyRequest params=new UploadProxyRequest(info.getId(), info.getLiceurl());
		APIClient.uploadProxy(params, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse m = null;
				try {
					m = new Gson().fromJson(content,
							new TypeToken<BaseResponse>() {
							}.getType());
					ResponseUtil.checkResponse(m);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					AlertDialogUtil.showAlert(ProxyActivity.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadProxy(info);
							dialog.dismiss();
						}
					});
					return;
				}
				if(m.isSuccess()){
				    // The server accepted the request, but an exported record cannot be changed,
				    // so this dialog only closes the screen.
				    if(m.isExported()){
				        //已对外公开，无法修改
				        AlertDialogUtil.showAlert2(ProxyActivity.this, "修改失败", m.getMsg(), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
				        return;
				    }
					AlertDialogUtil.showAlert2(ProxyActivity.this, "添加成功", m.getMsg(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the record's details and returns result "ok" to the caller
							// before closing.
							startActivity(TrademarkDetailsAct.newIntent(ProxyActivity.this,info.getId()));
							Intent newIntent = new Intent();
							newIntent.putExtra("result", "ok");
							setResult(RESULT_OK, newIntent);
							finish();
						}
					});
					
				}else{
					// When not logged in, the user is offered login instead of a retry.
					if(StatusMsg.isNoLogin(m.getStatus())){
						AlertDialogUtil.showAlert(ProxyActivity.this, "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    startActivityForResult(LoginAct.newIntent(ProxyActivity.this), REQEUST_CODE_LOGIN);
								dialog.dismiss();
							}
						});
						return;
					}
					AlertDialogUtil.showAlert(ProxyActivity.this, StatusMsg.getStatusMsg(m.getStatus(), m.getMsg()), "重新提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadProxy(info);
							dialog.dismiss();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				AlertDialogUtil.showAlert(ProxyActivity.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadProxy(info);
						dialog.dismiss();
					}
				});
			}

			// Clears the shared slot and hides the loading view shown in onPreExecute.
			public void onFinish() {
				mHttpHandler = null;
				hideLoadingView();
			}

		});
	}
}
