/*
 * Shows the signed-in user's profile (real name, user name, mobile, avatar) and lets the user
 * change the avatar or edit the mobile number. onCreate draws the cached user from Constants at
 * once, then loadUserInfo fetches fresh data, merges and saves it, and redraws the screen. An
 * avatar change runs through a chain of activities: the camera or the gallery, then CropImageAct,
 * then a profile update with the crop result, then another reload. mTmpFile links takePhoto, the
 * crop step and initUser.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.UpdateUserInfo;
import com.pelrenia.originalitytreasure.multimedia.CropImageAct;
import com.pelrenia.originalitytreasure.util.DateUtil;

import java.io.File;
import java.lang.reflect.Type;

public class MyInfoAct extends BaseActivity {

	@Override
	public int getContentViewResId() {
		return R.layout.act_my_info;
	}

	
	@ViewInject(R.id.tv_username)    
	TextView name;
	@ViewInject(R.id.username)    
	TextView mName;
	@ViewInject(R.id.iv_avatar)
	ImageView mAvatar;
	@ViewInject(R.id.tv_mobile)
	TextView mobile;

	private TaskHandler mTaskHandler;


	 private AsyncHttpResponseHandler mHttpHandler;
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MyInfoAct.class);
		return intent;
	}

	/**
	 * Request codes tell onActivityResult which started screen is answering; only take-photo,
	 * pick-photo, crop and tel have cases there.
	 */
	private static final int REQUEST_CODE_NICK_NAME = 1;
	private static final int REQUEST_CODE_TEL = 2;
	private static final int REQUEST_CODE_MOBILE = 3;
	private static final int REQUEST_CODE_EMAIL = 4;
	private static final int REQUEST_CODE_ZIP_CODE = 5;
	private static final int REQUEST_CODE_ADDRESS = 6;
	private static final int REQUEST_CODE_TAKE_PHOTO = 7;
	private static final int REQUEST_CODE_PICK_PHOTO = 8;
	private static final int REQUEST_CODE_CROP_IMAGE = 9;
	private static final int REQUEST_CODE_WEIXIN = 10;
	private static final int REQUEST_CODE_AUTH = 11;

	/**
	 * Filled from the refreshed user each time loadUserInfo succeeds.
	 */
	private String emailActivate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHeader("个人信息");

		// Draws the avatar from cached data right away; loadUserInfo replaces it once the server
		// answers.
		initUser(Constants.getUserInfo());
		loadUserInfo();
		String realName = Constants.getUserInfo().getRealName();
		name.setText(realName);
		String userName = Constants.getUserInfo().getUserName();
		mName.setText(userName);
		Constants.getUserInfo().getPhone();
	}

	@OnClick({R.id.ly_avatar, R.id.ly_mobile})
	public void action(View v) {
		LoginUser user = Constants.getUserInfo();
		switch (v.getId()) {
		
		case R.id.ly_avatar:
			// Item index 0 opens the camera and 1 the gallery; 2 ("取消") falls to default and just
			// closes the dialog.
			AlertDialogUtil.shoItemOption(MyInfoAct.this, new String[] { "拍照", "从手机相册选取", "取消" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
							break;
	
						default:
							break;
						}
					}
				});
			break;
		case R.id.ly_mobile:
			// The current mobile is passed in for editing. REQUEST_CODE_MOBILE has no case in
			// onActivityResult, so an OK result only triggers the general reload there.
			startActivityForResult(EditTextUserInfoAct.newIntent(MyInfoAct.this, EditTextUserInfoAct.Type.MOBILE, user.getMobile()), REQUEST_CODE_MOBILE);
			break;
		default:
			break;
		}

	}


	/**
	 * Set only by takePhoto. Once set, initUser shows this local file in place of the server
	 * photo.
	 */
	private String mTmpFile;

	private void takePhoto() {

		// When external storage is not mounted, nothing happens and the user gets no message. A
		// missing camera app is swallowed the same way.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent;
			try {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is fixed, so each capture overwrites the last one.
				mTmpFile = Constants.Directorys.TEMP + "userImage.jpg";
				Uri u = Uri.fromFile(new File(mTmpFile));
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imagereturnintent) {
		// Cancelled results are ignored entirely. Every OK result reloads the user first, whatever
		// the request code.
		if (resultCode == Activity.RESULT_OK) {
			
			loadUserInfo();
			
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO:
				// The camera writes to mTmpFile rather than returning data, so that path is what
				// goes to the crop screen.
				startActivityForResult(CropImageAct.newIntent(MyInfoAct.this, mTmpFile, "crop", 1, 1), REQUEST_CODE_CROP_IMAGE);
				break;
			case REQUEST_CODE_PICK_PHOTO:
				if (imagereturnintent != null) {
					Uri uri = imagereturnintent.getData();
					if (TextUtils.isEmpty(uri.getAuthority())) {
						// A time-based name gives each gallery crop its own output name, unlike
						// the camera's fixed "crop".
						startActivityForResult(CropImageAct.newIntent(MyInfoAct.this, uri.getPath(), "crop_" + DateUtil.getTime(), 1, 1), REQUEST_CODE_CROP_IMAGE);
					} else {
						// Resolve the content URI to a file path
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						if (cursor == null) {
							showToast("图片没找到");
							return;
						}
						// An empty cursor or a missing DATA column shows the same toast as a null
						// cursor; the cursor is closed before returning.
						if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
							cursor.close();
							showToast("图片没找到");
							return;
						}
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						LogUtils.i("path=" + path);
						startActivityForResult(CropImageAct.newIntent(MyInfoAct.this, path, "crop_" + DateUtil.getTime(), 1, 1), REQUEST_CODE_CROP_IMAGE);
					}

				}
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// The crop screen answers the uploaded picture's key: it becomes the avatar, then the
				// user is read again.
				String avatar = imagereturnintent.getStringExtra("result");
				APIClient.userInfoUpdate(new UserInfoUpdateRequest(avatar, Constants.getUserInfo()), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						loadUserInfo();
					}
				});
				// Marks this screen's result as OK right away, without waiting for the update
				// request to finish.
				setResult(Activity.RESULT_OK);
				break;
			case REQUEST_CODE_TEL:
				imagereturnintent.getStringExtra("result");
				break;
			}
		}
	}

	private void initUser(LoginUser info) {

		// The local photo wins over the server URL, so a fresh capture shows even before the
		// server's copy updates.
		if (!TextUtils.isEmpty(mTmpFile)) {
			ImageLoader.getInstance().displayImage("file://" + mTmpFile, mAvatar);
		} else if (!TextUtils.isEmpty(info.getHeadPhoto())) {

			// Drop the query string from the photo URL
			String photoUrl = info.getHeadPhoto();
			// Everything from the first "?" is cut off, so "a.jpg?v=3" becomes "a.jpg".
			if (photoUrl.contains("?")) {
				photoUrl = photoUrl.substring(0, photoUrl.indexOf("?"));
			}
			ImageLoader.getInstance().displayImage(photoUrl, mAvatar);
		}
		
	}


	private void loadUserInfo() {
		// Does nothing when logged out. The login is checked again in the callback, since the
		// session can end while the request is running.
		if (Constants.hashLogin())	{
			APIClient.userInfoSearch(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseResponse<UpdateUserInfo>>() {}.getType();
						BaseResponse<UpdateUserInfo> resp = gson.fromJson(content, type);
						ResponseUtil.checkResponse(resp);
						if (resp.isSuccess() && Constants.hashLogin()) {
							mobile.setText(resp.getData().getPhone());
							LoginUser user = Constants.getUserInfo();
							UpdateUserInfo info = resp.getData();
							// Merges the server fields into the stored user and saves it, so later
							// calls to Constants.getUserInfo return the new data.
							user.updateUser(info);
							Constants.saveUserInfo(user);
							emailActivate = user.getEmailActivat();
							// Company accounts get a different header title than personal ones.
							if (Constants.isCompany()) {
								initHeader(R.string.company_information);
							} else {
								initHeader(R.string.my_info);
							}
							initUser(user);
						}
						
					} catch (Exception e) {
						// Parse errors and null data are only logged, and the screen keeps showing
						// the earlier values.
						LogUtils.w(e);
					}
				}
			});
		}
	}
}
