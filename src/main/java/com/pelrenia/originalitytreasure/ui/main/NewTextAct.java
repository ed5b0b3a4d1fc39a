/*
 * Lets a logged-in user write a titled text idea, keep it as a local draft and submit it. The
 * draft is stored through DBManager as a TextOriginalityCache whose submit flag is "0" while
 * unsent and "1" once the server accepts it. onCreate restores the latest unsent draft, and
 * onPause writes the current fields back. Sending writes the content to a .txt file, makes sure
 * OSS credentials are cached in Constants, and starts TextUploadTask; the Handler's case 2 then
 * calls addCreation to register the upload. mHttpHandler holds the request in flight so that a new
 * request or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.TextWatcher;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.AddCreationRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * 创意文本
 */
public class NewTextAct extends BaseActivity {

	@ViewInject(R.id.new_text_name)
	EditText mName;

	@ViewInject(R.id.new_text_content)
	EditText mContent;

	@ViewInject(R.id.new_text_send)
	private Button mSend;

	/**
	 * The request in flight, set in onPreExecute and cleared in onFinish; only one is kept, so
	 * starting a request cancels the one before it.
	 */
	private AsyncHttpResponseHandler mHttpHandler;

	/**
	 * Cancelled and cleared in onDestroy when it is non-null.
	 */
	TaskHandler mTaskHandler;
	/**
	 * Dispatches message codes on the main thread: 1 means the phone time is wrong, 2 carries an
	 * OriginalityInfo in obj to register, and 5 only hides the loading view.
	 */
	Handler mHandler;

	public static Intent newIntent(Context context) {
		return new Intent(context, NewTextAct.class);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_new_text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The header's right button saves a draft without uploading, with the same title, content
		// and login checks as send but no network use.
		initHeaderRightText(R.string.new_str, R.string.save_draft,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = mName.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							showToast("请输入创意标题");
						} else {
							KeyboardUtil.hideSoftInput(NewTextAct.this);
							String content = mContent.getText().toString()
									.trim();
							if (TextUtils.isEmpty(content)) {
								showToast("请输入创意内容");
							} else {
								// 判断是否有用户登录，如果没有登录尽量登录
								KeyboardUtil.hideSoftInput(NewTextAct.this);
								// A user who is not logged in is sent to the login screen, and
								// nothing is saved.
								if (!Constants.hashLogin()) {
									startActivity(LoginAct
											.newIntent(NewTextAct.this));
								} else {
									String userId = Constants.getUserInfo()
											.getId();
									TextOriginalityCache cache = new TextOriginalityCache(
											userId, name, content, "0");
									DBManager.getInstance(NewTextAct.this)
											.insertTextCache(cache);
									showToast("创意保存成功");
								}
							}
						}
					}
				});

		// Restores the user's latest draft; a draft already submitted ("1") or without a title
		// clears the text cache instead, so a finished creation is not loaded again.
		String userId = Constants.getUserInfo().getId();
		TextOriginalityCache tmp = DBManager.getInstance(this).findLastestText(
				userId);
		if (tmp != null) {
			if ("1".equals(tmp.getSubmitFlag())
					|| tmp.getTextTitle() == null) {
				DBManager.getInstance(this).deleteAllTextCache();
			} else{
				mName.setText(tmp.getTextTitle());
				mContent.setText(tmp.getTextContent());	
			}

		}

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					hideLoadingView();
					showToast("手机时间不正确！");
					break;
				// Saves the current fields as an unsent draft before registering, so addCreation's
				// findTextCacheByName can find this draft and flag it "1".
				case 2:
					String name = mName.getText().toString().trim();
					String content = mContent.getText().toString().trim();
					String userId = Constants.getUserInfo().getId();
					TextOriginalityCache cache = new TextOriginalityCache(
							userId, name, content, "0");
					DBManager.getInstance(NewTextAct.this).insertTextCache(
							cache);
					addCreation((OriginalityInfo) msg.obj);
					break;
				case 5:
					hideLoadingView();
					break;
				default:
					break;
				}
			}

		};

		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast("请输入创意标题");
				} else {
					KeyboardUtil.hideSoftInput(NewTextAct.this);
					String content = mContent.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						showToast("请输入创意内容");
					} else {
						// 判断是否有用户登录，如果没有登录尽量登录
						KeyboardUtil.hideSoftInput(NewTextAct.this);
						// Checks run in order: login first, then connectivity, and only then is
						// the file written.
						if (!Constants.hashLogin()) {
							startActivity(LoginAct.newIntent(NewTextAct.this));
						} else if (!HttpStateUtil
								.isConnect(getApplicationContext())) {
							showToast("网络未连接！");
						} else {
							File tmp = new File(Constants.Directorys.TEMP);
							if (!tmp.exists()) {
								Constants
										.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
							}
							// The file is named by the current time in milliseconds plus ".txt",
							// so each send makes a new file; getBytes uses the platform default
							// charset.
							File file = new File(Constants.Directorys.TEMP
									+ (new Date().getTime()) + ".txt");
							try {
								FileOutputStream outStream = new FileOutputStream(
										file);
								outStream.write(content.getBytes());
								outStream.close();
							} catch (FileNotFoundException e) {
								showToast("文件未找到");
								LogUtils.w(e);
								// On a write failure the method returns, so no upload starts with
								// a partial file.
								return;
							} catch (IOException e) {
								LogUtils.w(e);
								return;
							}
							checkOssInfo(name, content, file.getPath());
						}
					}
				}
			}
		});

		mName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the title at 60 characters: pasting 75 keeps the first 60. setText fires
				// this listener again, but the length is then 60, so it does not loop.
				if (s.length() > 60) {
					CharSequence str = s.subSequence(0, 60);
					mName.setText(str);// 再次赋值进去，这个时候Editext那边也会跟着变的
					mName.setSelection(60);// 把光标移动到60，不加的话光标会在最前边
					showToast("标题最多输入60个字!");
				}
			}
		});

		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Same cap as the title, at 1000 characters: 1200 pasted characters are cut to the
				// first 1000.
				if (s.length() > 1000) {
					CharSequence str = s.subSequence(0, 1000);
					mContent.setText(str);// 再次赋值进去，这个时候Editext那边也会跟着变的
					mContent.setSelection(1000);// 把光标移动到1000，不加的话光标会在最前边
					showToast("文本最多输入1000个字!");
				}

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Looks up the draft by its trimmed title. If none exists, a new unsent draft is inserted;
		// an unsent one is overwritten with the current fields; a submitted one causes the text
		// cache to be cleared.
		String name = mName.getText().toString().trim();
		String content = mContent.getText().toString().trim();
		String userId = Constants.getUserInfo().getId();
		if (name != null) {
			DBManager db = DBManager.getInstance(this);
			TextOriginalityCache cache = db.findTextCacheByName(name);
			if (null == cache) {
				cache = new TextOriginalityCache(userId, name, content, "0");
				db.insertTextCache(cache);
			} else if (!"1".equals(cache.getSubmitFlag())) {
				cache.setTextTitle(name);
				cache.setTextContent(content);
				cache.setSubmitFlag("0");
				cache.setUserId(userId);
				db.insertTextCache(cache);
			} else {// 已上传，无需保存
				DBManager.getInstance(this).deleteAllTextCache();
			}
		}
	}

	private void checkOssInfo(final String name, final String content,
			final String path) {
		// With credentials cached, only connectivity is checked; otherwise they are fetched first
		// and the upload continues in action().
		if (Constants.getOssInfo() != null) {
			if (!HttpStateUtil.isConnect(getApplicationContext())) {
				showToast("网络未连接！");
			} else {
				fileUpload(name, content, path);
			}
		} else {
			getOSSInfo(new ActionListener() {
				@Override
				public void action() {
					if (!HttpStateUtil.isConnect(getApplicationContext())) {
						showToast("网络未连接！");
					} else {
						showLoadingView();
						fileUpload(name, content, path);
					}
				}

				@Override
				public void error() {
					hideLoadingView();
				}
			});
		}
	}

	private void fileUpload(final String name, final String content,
			final String path) {
		// The upload runs off the main thread; its result arrives through mHandler.
		showLoadingView("正在上传文件");
		TaskUtils.executeAsyncTask(new TextUploadTask(this, path, content, name),
				new Void[0]);
	}

	/**
	 * Fetches OSS credentials. A parse or checkResponse exception, a not-logged-in status or any
	 * other failure status each call listener.error(); success stores the credentials in Constants
	 * before listener.action(), so later sends skip this request.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Cancels any request still registered and registers this one, so onDestroy can
				// cancel it.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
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
				final BaseDateResponse<OSSInfo> date;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseDateResponse<OSSInfo>>() {
					}.getType();
					
					date = gson.fromJson(content, type);
					ResponseUtil.checkResponse(date);
				} catch (Exception e) {
					LogUtils.w(e);
					listener.error();
					showToast(R.string.data_format_error);
					return;
				}
				if (date.isSuccess()) {
					OSSInfo ossInfo = date.getDate();
					Constants.setOssInfo(ossInfo);
					listener.action();
				} else if (StatusMsg.isNoLogin(date.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(NewTextAct.this));
				} else {
					listener.error();
					showToast(StatusMsg.getStatusMsg(date.getStatus(),
							date.getMsg()));
				}
			}

		});
	}

	/**
	 * Type, originality type and uncited flag are sent as fixed literal codes; name, object key,
	 * size, md5, content and time come from the upload result in info.
	 */
	private void addCreation(final OriginalityInfo info) {
		final String type = "6";
		final String originalityType = "2";
		final String uncitedFlag = "0";
		final String userid = Constants.getUserInfo().getId();

		AddCreationRequest request = new AddCreationRequest(info.name, type,
				info.ossObjectkey, info.size, info.md5, originalityType,
				userid, uncitedFlag, null, info.content, info.updatetime);

		APIClient.addCreation(request, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				final BaseResponse<AddCreationData> date;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<AddCreationData>>() {
					}.getType();
					
					date = gson.fromJson(content, type);
					ResponseUtil.checkResponse(date);
					// The draft is flagged as submitted once the response parses, passes
					// checkResponse and reports success. Otherwise it stays at "0".
					TextOriginalityCache tmp = DBManager.getInstance(
							NewTextAct.this).findTextCacheByName(info.name);
					// An exception from parsing or checkResponse skips this update, and the catch
					// returns before any dialog or status handling below.
					if (tmp != null && date.isSuccess()) {
						tmp.setSubmitFlag("1");
						DBManager.getInstance(NewTextAct.this).updateTextCache(
								tmp);
					}
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (date.isSuccess()) {
					// On success a dialog shows the server's info text; its OK button dismisses
					// it, returns RESULT_OK to the caller and closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(NewTextAct.this);
					View view1 = LayoutInflater.from(NewTextAct.this).inflate(
							R.layout.dialog_custom_ok, null);
					TextView content1 = (TextView) view1
							.findViewById(R.id.tv_content_ok);
					content1.setText(date.getData().getInfo());
					TextView ok = (TextView) view1.findViewById(R.id.tv_ok);
					builder.setView(view1);
					final AlertDialog mDialog = builder.create();
					mDialog.show();
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							setResult(RESULT_OK);
							finish();

						}
					});
				} else if (StatusMsg.isNoLogin(date.getStatus())) {
					// A not-logged-in status opens the login screen, and the draft stays flagged
					// "0".
					startActivity(LoginAct.newIntent(NewTextAct.this));

				} else {
					showToast(StatusMsg.getStatusMsg(date.getStatus(),
							date.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the loading view shown in onPreExecute is
				// always hidden and the handler slot freed.
				mHttpHandler = null;
				hideLoadingView();
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request and drops queued messages, so handleMessage and the
		// callbacks do not touch views of a destroyed activity.
		HttpHanderUtil.cancel(mHttpHandler);

		mHandler.removeCallbacksAndMessages(null);

		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
	}

}
