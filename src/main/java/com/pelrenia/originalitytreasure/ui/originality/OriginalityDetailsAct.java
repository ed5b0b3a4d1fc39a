/*
 * Shows one creation whose id arrives in the launching intent: it fetches the record from the
 * server, builds a header view from its type and encryption state, and fills the title/value rows.
 * Taps on rows, the header, the business rows and the top-right menu open editors or other
 * screens, and their replies come back through onActivityResult, which reloads or patches the
 * shown data. mDetails holds the last loaded record and is read by the click handlers and by
 * finish, which reports deletion, name and secrecy label to the caller. loadData,
 * updateOriSecretState and delOri share the mHttpHandler slot, so starting one cancels whichever
 * of them is still running.
 */
package com.pelrenia.originalitytreasure.ui.originality;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.RequestParams;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.ixdavan.lib.widget.ActionSheet;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.copyright.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.model.Folder;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OriginalityDetails;
import com.pelrenia.originalitytreasure.model.RealInfoSearch;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.ui.other.PicShowActivity;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.CommentListAct;
import com.pelrenia.originalitytreasure.ui.service.EncryptionAct;
import com.pelrenia.originalitytreasure.ui.service.FoldersGroupAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegistration1Act;
import com.pelrenia.originalitytreasure.ui.user.AuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.CallBack;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.model.DownloadTask;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.DefaultView.Status;
import com.pelrenia.originalitytreasure.widget.OriginalityDetailsHeaderViews;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class OriginalityDetailsAct extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The four
     * business screens all use REQEUST_CODE_LOGIN_SHOW_TRADEMARK, so an OK reply from any of them
     * closes this screen with isShowTrademark set.
     */
    private static final int REQUEST_CODE_NAME = 1;
    private static final int REQUEST_CODE_FOLDER = 2;
    private static final int REQEUST_CODE_LOGIN = 3;
    private static final int REQEUST_CODE_LOGIN_SHOW_TRADEMARK = 4;
    private static final int REQEUST_CODE_PAY = 5;
    protected static final int REQUEST_CODE_RESULT = 6;
    private static final int REQEUST_CODE_ENCRYPTION = 7;
    private static final int REQEUST_CODE_PAY_RESULT = 0;

	/**
	 * Placeholder that switches between loading, error and data states; initViews hands it the
	 * content view to hide, and tapping it calls loadData again.
	 */
	@ViewInject(R.id.original_detail_defult)
	DefaultView mDefView;
	
	@ViewInject(R.id.original_detail_encryption)
	TitleValuePairView encryption;
	@ViewInject(R.id.original_detail_name)
	TitleValuePairView nameTVPair;
    @ViewInject(R.id.original_detail_data_content)
    RelativeLayout mDataContent;

    @ViewInject(R.id.original_detail_realname)
    TitleValuePairView realname;
    @ViewInject(R.id.original_detail_time)
    TitleValuePairView timeTVPair;
    @ViewInject(R.id.original_detail_folder)
    TitleValuePairView folderTVPair;
    @ViewInject(R.id.original_detail_comment)
    TitleValuePairView comment;
	
	/**
	 * Set true only after a successful delete; finish copies it into the result as "del".
	 */
	private boolean mIsDel;
	/**
	 * Set when a business screen returns OK; finish reports it as "isShowTrademark".
	 */
	private boolean mIsShowTrademark;
	
	/**
	 * Null until the first successful load; finish and downloadOriFiles check for null before
	 * reading it.
	 */
	private OriginalityDetails mDetails;
	/**
	 * Static, so it is shared by every instance of this screen; loadData writes it from the stored
	 * email-activation value or from the server reply.
	 */
	private static boolean activateResult;
	/**
	 * The running download, if any; cleared on failure and cancelled in onDestroy.
	 */
	private DownloadTask mInstallAppTask;

	private HomeMediaPlayManager mMediaPlay;
	/**
	 * These three views are only assigned when the header is built for type 3, so audioIconStrat
	 * and audioIconEnt test mAudioIcon for null and do nothing for other types.
	 */
	private TextView mAudioTime;
	private ImageView mAudioIcon;
	private ImageView mAudioIconAnim;
	private TimeUtil mTimeUtil;

    /**
     * Puts the creation id, a flag and a user id into the intent. The id drives the fetch, update
     * and delete calls, and a flag of "1" makes the tag row open the group folder picker for
     * userId.
     */
    public static Intent newIntent(Context context, String id, String flag, String userId) {
        Intent intent = new Intent(context, OriginalityDetailsAct.class);
        intent.putExtra("id", id);
        intent.putExtra("flag", flag);
        intent.putExtra("userId", userId);
        return intent;
    }

	@Override
	public int getContentViewResId() {
		return R.layout.act_originality_details;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // The role is read from the "permission" preferences with "" as the default, so a missing
        // role also hides the four_business section.
        String role = App.getAppContext().getSharedPreferences("permission",MODE_PRIVATE).getString("role","");
        //如果不是IPR就隐藏四大事业
        if(!"ipr".equals(role)){
            findViewById(R.id.four_business).setVisibility(View.GONE);
        }
		// The player and its timer must exist before loadData builds an audio header, because the
		// header's tap handler calls mMediaPlay.
		initHeader(R.string.originality_details, R.drawable.ic_more, new HeaderRightMenuClick());
		initViews();
		initMediaPlayer();
		loadData();
    }
	
	/**
	 * Wires the placeholder retry and the tap handlers of the rows; the handlers read mDetails,
	 * which loadData fills later.
	 */
	private void initViews() {
		View mContent = findViewById(R.id.original_detail_content);
		mDefView.setHidenOtherView(mContent);
		mDefView.setListener(new DefaultView.OnTapListener(){
			@Override
			public void onTapAction() {
				loadData();
			}
		});
		// States "1" and "3" are transitions in progress (the toasts say encrypting and
		// decrypting), so only a toast is shown; any other state opens the encryption screen, and
		// its OK result reloads the record.
		encryption.setTitleClick("加密状态", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(mDetails.getCryptstate())){
					showToast("加密中");
				}else if("3".equals(mDetails.getCryptstate())){
					showToast("解密中");
				}else{
					startActivityForResult(EncryptionAct.newIntent(OriginalityDetailsAct.this, mDetails.getCryptstate(), mDetails.getId(), mDetails.getLocationOri()), REQEUST_CODE_ENCRYPTION );
				}
			}
		});
		// Name edits need a connection; an OK result sets RESULT_OK for this screen's caller and
		// reloads so the new name shows.
		nameTVPair.setTitleClick("创意名称",new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!HttpStateUtil.isConnect(getApplicationContext())){
					showToast("网络未连接！");
				}else{
					startActivityForResult(EditTextOriginalityNameAct.newIntent(OriginalityDetailsAct.this,mDetails.getName(),mDetails.getId()), REQUEST_CODE_NAME);
				}
			}
		});
		timeTVPair.setTitle("存证时间");
		realname.setTitle("发明人");
		// The comment list returns through REQUEST_CODE_RESULT, which reloads so the "total" count
		// in the row is fetched again.
		comment.setTitleClick("评论", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!HttpStateUtil.isConnect(getApplicationContext())){
					showToast("网络未连接！");
				}else{
					startActivityForResult(CommentListAct.newIntent(OriginalityDetailsAct.this,mDetails.getId()), REQUEST_CODE_RESULT);
				}
			}
		});
		// With flag "1" the group picker is listed by the user id from the intent, otherwise the
		// folder picker is given the creation id; either must return a Folder in the "result"
		// extra.
		folderTVPair.setTitleClick("标签",new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!HttpStateUtil.isConnect(getApplicationContext())){
					showToast("网络未连接！");
				}else{
				    if("1".equals(getIntent().getStringExtra("flag"))){
                        String userId = getIntent().getStringExtra("userId");
						startActivityForResult(FoldersGroupAct.newSelectFoldersIntent(OriginalityDetailsAct.this,userId), REQUEST_CODE_FOLDER);
				    }else{
						startActivityForResult(FoldersAct.newSelectFoldersIntent(OriginalityDetailsAct.this,mDetails.getId()), REQUEST_CODE_FOLDER);
				    }
				}
			}
		});
	}
	
	/**
	 * The player listener keeps the audio icon and the elapsed-time timer in step: onPrepare
	 * starts the animation before playback is ready, onPrepared also starts the timer, and stop,
	 * error and completion stop the timer and restore the static icon.
	 */
	private void initMediaPlayer() {
		mMediaPlay = new HomeMediaPlayManager();
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
			@Override
			public void onStop() {
				mTimeUtil.stop();
				audioIconEnt();
			}
			
			@Override
			public void onPrepared() {
				mTimeUtil.start();
				audioIconStrat();
			}
			
			@Override
			public void onPrepare() {
				audioIconStrat();
			}
			
			@Override
			public void onPause() {
				audioIconEnt();
			}
			
			@Override
			public void onError() {
				showToast("音频播放失败");
				mTimeUtil.stop();
				audioIconEnt();
			}
			
			@Override
			public void onCompletion(boolean b) {
				mTimeUtil.stop();
				audioIconEnt();
			}
		});
		//初始化时间轴
		mTimeUtil = TimeUtil.newInstance();
		// Each timer tick is formatted by DateUtil.getSoundTime into the audio time label, so the
		// label counts up while playing.
		mTimeUtil.setListener(new TimeUtil.Listener() {
			@Override
			public void onTimeCallback(long l) {
				String str = DateUtil.getSoundTime(l);
				mAudioTime.setText(str);
			}
		});
	}
	
	/**
	 * Stores the record in mDetails, replaces the header view and fills the rows; a null record
	 * only shows a toast and leaves the previous content and mDetails as they were.
	 */
	private void setContentData(final OriginalityDetails details){
		if(details==null){
			showToast("数据为空");
			return;
		}
		mDetails = details;
		View view = null;
		//判断文件加密状态，0不加密，1加密中，2已加密，3解密中
        if("2".equals(details.getCryptstate()) || "1".equals(details.getCryptstate()) || "3".equals(details.getCryptstate())){
            //不管多少文件都显示压缩包形状
            view = OriginalityDetailsHeaderViews.getImageView(this);
        }else{
		//不加密的，要根据文件类型显示
            switch (details.getType()) {
            case 2:
                view = OriginalityDetailsHeaderViews.getPicView(this, details.getLocation());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(PicShowActivity.newIntent(OriginalityDetailsAct.this,details.getMd5(),details.getLocation(),false));
                    }
                });
                break;
            case 4:
                view = OriginalityDetailsHeaderViews.getVideoView(this, details.getThumbnail());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(VideoPlayerAct.getIntent(OriginalityDetailsAct.this, details.getMd5(), details.getLocation()));
                    }
                });
                break;
            case 3:
                view = OriginalityDetailsHeaderViews.getAudioView(this, details.getLocation());
                // The audio header's icons and time label are kept in fields so the player
                // callbacks can switch them later.
                mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                // Seconds arrive as a string and are converted by Util.String2Long before
                // formatting.
                mAudioTime.setText(DateUtil.getTime(Util.String2Long(details.getSeconds())));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles: while playing it stops, otherwise it starts playback
                        // from the best source found.
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                        } else {
                        	
								// A local copy looked up by md5 is played if the file exists.
								// Otherwise the remote location is used with its query string cut
								// off, e.g. "a/b.mp3?x=1" becomes "a/b.mp3". If there is neither a
								// local file nor a location, nothing plays.
								String str = Util.getLocalUrl(details.getMd5());
	                        	if(!TextUtils.isEmpty(str)){
	                        		File file = new File(str);
	                        		if(file.exists()){
	                            		mMediaPlay.startPlay(str);
	                        		}else if(!TextUtils.isEmpty(details.getLocation())){
                        				String location = details.getLocation();
                        				if (location.contains("?")) {
                        					location = location.substring(0, location.indexOf("?"));
                        				}
	                        			mMediaPlay.startPlay(location);
	                        		}
	                        	}else if(!TextUtils.isEmpty(details.getLocation())){
	                    				String location = details.getLocation();
	                    				if (location.contains("?")) {
	                    					location = location.substring(0, location.indexOf("?"));
	                    				}
	                    			mMediaPlay.startPlay(location);
	                        }
                        }
                    }
                });
                break;
            case 6:
                view = OriginalityDetailsHeaderViews.getTXTView(this, details.getRemark());
                break;
            default:
                view = OriginalityDetailsHeaderViews.getFileView(this, details.getLocation());
                break;
            }
        }
		// Clearing first keeps a reload from stacking a second header on top of the old one.
		mDataContent.removeAllViews();
		mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null, empty or "0" state all read as not encrypted; a value outside "0" to "3" leaves
        // the row's previous text in place.
        if("0".equals(details.getCryptstate()) || "".equals(details.getCryptstate()) || details.getCryptstate()==null){
        	encryption.setValue("未加密");
        }else if("1".equals(details.getCryptstate())){
        	encryption.setValue("加密中");
        }else if("2".equals(details.getCryptstate())){
        	encryption.setValue("已加密");
        }else if("3".equals(details.getCryptstate())){
        	encryption.setValue("解密中");
        }
		
		nameTVPair.setValue(details.getName());
		timeTVPair.setValue(details.getCtime());
		folderTVPair.setValue(details.getFoldername());
		realname.setValue(details.getInventionName());
	}
	
	/**
	 * Hides the static icon, shows the animated one and starts its AnimationDrawable background
	 * only if it is not already running, then resets the label to zero.
	 */
	private void audioIconStrat(){
		if(mAudioIcon != null){
			mAudioIconAnim.setVisibility(View.VISIBLE);
			mAudioIcon.setVisibility(View.INVISIBLE);
			AnimationDrawable animDrawable = (AnimationDrawable) mAudioIconAnim.getBackground();
			if(!animDrawable.isRunning()){
				animDrawable.start();
			}
			mAudioTime.setText("00:00:00");
		}
	}
	
	/**
	 * Restores the static icon and puts the full duration from mDetails back in the label in place
	 * of the elapsed time.
	 */
	private void audioIconEnt(){
		if(mAudioIcon != null){
			mAudioIconAnim.setVisibility(View.GONE);
			mAudioIcon.setVisibility(View.VISIBLE);
			mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mDetails.getSeconds())));
		}
	}
	
	/**
	 * Playback stops whenever the screen leaves the foreground, which also fires the player's stop
	 * callbacks.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMediaPlay.stopPlay();
	}

    /**
     * Handles the four business rows; every branch needs a connection and reads mDetails.
     */
    @OnClick({2131493298, 2131493299, 2131493297, 2131493300})
	public void action(View view){
		if(!HttpStateUtil.isConnect(getApplicationContext())){
			showToast("网络未连接！");
		}else{
			switch (view.getId()) {
				case R.id.ly_status:
					// The checked item is 0 when secretstate is "1", else 1. Picking the checked
					// item only closes the dialog; picking 0 sends "1" and clears flag, picking 1
					// sends "2". For example, secretstate "2" preselects 1, and tapping 0 sends
					// "1" and stops this dialog from opening again on this instance.
					if(flag){
						final int state = "1".equals(mDetails.getSecretstate()) ? 0 : 1;
						AlertDialogUtil.showSingleChoiceItems(this, "修改状态", R.array.secretstate_dialog_items,
								state, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (state == which) {
											dialog.dismiss();
										} else {
											String str;
											switch (which) {
												case 0:
													str = "1";
													flag = false;
													break;
												case 1:
													str = "2";
													break;
												default:
													return;
											}
											updateOriSecretState(str);
											dialog.dismiss();
										}
									}
								});
					}
					break;
				case R.id.ly_copyright_register:
					startActivityForResult(CopyrightRegisterAct.newIntent(this, mDetails.getId(),mDetails.getName()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
					break;
				case R.id.ly_apply_patent:
					startActivityForResult(PatentAct.newIntent(this, mDetails.getId(),mDetails.getName(),mDetails.getRemark(),mDetails.getType(),
							mDetails.getLocation(),mDetails.getThumbnail(),mDetails.getMd5(),mDetails.getSeconds()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
					break;
				case R.id.ly_trademark_register:
					// Type 4 records are refused with a toast before the trademark screen is
					// opened.
					if(mDetails.getType() == 4){
						showToast("视频文件无法注册商标");
					}else{
						startActivityForResult(TrademarkRegistration1Act.newIntent(this, mDetails.getId(),mDetails.getName(),mDetails.getRemark(),mDetails.getType(),
								mDetails.getLocation(),mDetails.getThumbnail(),mDetails.getMd5(),mDetails.getSeconds()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
					}
				break;
				case R.id.ly_to_certificate:
					startActivityForResult(ToTestifyAct.newIntent(this, mDetails.getName(),mDetails.getId()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
					break;
			}
		}
		
	}
	/**
	 * Starts true and is cleared only by the status dialog's first choice; the status row checks
	 * it before opening.
	 */
	private boolean flag = true;
	/**
	 * Asks the server for real-name status, merges the reply into the stored login user and saves
	 * it. callBack runs only when Constants.isAuthenticated holds afterwards; a pending audit only
	 * shows a toast, and otherwise an alert leads to the authentication screen, with a resubmit
	 * message when the audit was rejected.
	 */
	private void checkRealInfo(final CallBack callBack){
		AsyncHttpResponseHandler httpCheckHandler = new AsyncHttpResponseHandler(){
			@Override
			protected void onPreExecute() {
				// Storing itself in mHttpCheckHandler cancels an earlier check still in flight and
				// lets onDestroy cancel this one.
				HttpHanderUtil.cancel(mHttpCheckHandler);
				mHttpCheckHandler = this;
				showLoadingView("正在检查认证状态");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<RealInfoSearch> response;
				try {
					Gson gson = new Gson();
					response = gson.fromJson(content, new TypeToken<BaseResponse<RealInfoSearch>>() {}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if(response.isSuccess()){
					if(response.getData() != null){
						LoginUser mLoginUser = Constants.getUserInfo();
						mLoginUser.updateUser(response.getData());
						Constants.saveUserInfo(mLoginUser);
						if(Constants.isAuthenticated()){
							if(callBack != null){
								callBack.action();
							}
						}else{
							if(Constants.isAudit()){
								showToast("实名认证信息审核中，请等待");
							}else{
								String message = "实名认证";
								if(Constants.isAuthenticatedError()){
									message = "实名审核未通过，请重新提交审核";
								}else{
									message = "实名认证";
								}
								AlertDialogUtil.showAlert(OriginalityDetailsAct.this, message, "确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(AuthenticationAct.newIntent(OriginalityDetailsAct.this));
									}
								});
							}
						}
					}else{
						showToast("数据返回为空");
					}
				}else{
					// A not-logged-in status opens login for REQEUST_CODE_LOGIN; any other failure
					// shows the server's message.
					if(StatusMsg.isNoLogin(response.getStatus())){
						startActivityForResult(LoginAct.newIntent(OriginalityDetailsAct.this), REQEUST_CODE_LOGIN);
					}else{
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
			}
			@Override
			public void onFinish() {
				mHttpCheckHandler = null;
				hideLoadingView();
			}
		};
		APIClient.realInfoSearch(httpCheckHandler);
	}
	
	/**
	 * Builds the caller's result only when a record was loaded, replacing any plain RESULT_OK set
	 * earlier. The secrecy extra is a display label, not the raw code: "1" gives the public label
	 * and any other value gives the secret one.
	 */
	@Override
	public void finish() {
		if(mDetails != null){
			Intent intent = new Intent();
			intent.putExtra("del", mIsDel);
			intent.putExtra("name", mDetails.getName());
			intent.putExtra("secretstate", "1".equals(mDetails.getSecretstate()) ? "公开" : "保密");
			intent.putExtra("isShowTrademark", mIsShowTrademark);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	/**
	 * Only RESULT_OK replies are handled; a cancelled child leaves this screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQEUST_CODE_LOGIN_SHOW_TRADEMARK:
					mIsShowTrademark = true;
					finish();
					break;
				case REQUEST_CODE_NAME:
					setResult(RESULT_OK);
					loadData();
					break;
				// The chosen folder updates the row and mDetails directly, without a reload.
				case REQUEST_CODE_FOLDER:
					Folder folder = (Folder) data.getSerializableExtra("result");
					folderTVPair.setValue(folder.getFoldername());
					mDetails.setFolderid(folder.getFolderid());
					mDetails.setFoldername(folder.getFoldername());
					setResult(RESULT_OK);
					break;
				case REQUEST_CODE_RESULT:
					loadData();
					break;
				// The pay screen returns on code 0; on success the list screen opens and this one
				// closes.
				case REQEUST_CODE_PAY_RESULT:
					startActivity(ToTestifyListAct.newIntent(this));
					finish();
					break;
				// The trade flag and order number from the returning screen are passed on to the
				// pay screen, whose result comes back as REQEUST_CODE_PAY_RESULT.
				case REQEUST_CODE_PAY:
					String trade_flag = data.getStringExtra("trade_flag");
					String orderno = data.getStringExtra("orderno");
					startActivityForResult(PayAct.newIntent(this, trade_flag, orderno), REQEUST_CODE_PAY_RESULT);
					break;
				case REQEUST_CODE_ENCRYPTION:
					loadData();
					break;
			}
		}
	}
	
	/**
	 * Cancels both request handlers, the timer and any download so none of them calls back into a
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHanderUtil.cancel(mHttpHandler,mHttpCheckHandler);
		if (mTimeUtil != null) {
			mTimeUtil.stop();
			mTimeUtil = null;
		}	
		if(mInstallAppTask != null){
			mInstallAppTask.cancel(true);
			mInstallAppTask = null;
		}
	}

	/**
	 * Runs two independent steps. The activation state comes from the stored user when present
	 * (e.g. "1" gives true, "0" gives false) or else from a server request that is not awaited;
	 * the creation fetch then starts at once.
	 */
	private void loadData(){
		String mactivat = Constants.getUserInfo().getEmailActivat();
		if(TextUtils.isEmpty(mactivat)){
			if(!HttpStateUtil.isConnect(getApplicationContext())){
				showToast("网络未连接！");
				return;
			}
			
			final String userId = Constants.getUserInfo().getId();
			RequestParams params = new RequestParams();
			params.put("userId", userId);
				// A reply other than "0" or "1" leaves activateResult unchanged and only shows a
				// toast, and a JSON error is only printed.
				APIClient.getActivateState(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					LogUtils.d(content);
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject json = new JSONObject(content);
							String string = json.getString("ActivatResult");
							if ("0".equals(string)) {
								activateResult = false;// 未激活
							} else if ("1".equals(string)) {
								activateResult = true;// 已激活
							} else {
								showToast(R.string.load_server_failure);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(R.string.load_server_failure);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A failed activation request puts the placeholder into its error state even
					// though the creation fetch runs separately.
					mDefView.setStatus(Status.error);
					showToast(R.string.load_server_failure);
				}
			});
		}else{
			activateResult = "1".equals(mactivat) ? true : false;
		}
		String id = getIntent().getStringExtra("id");
		
		if(!HttpStateUtil.isConnect(getApplicationContext())){
			showToast("网络未连接！");
		}else{
			// The local variable shadows the field; onPreExecute cancels whatever the field holds,
			// stores this handler there, and onFinish clears it.
			AsyncHttpResponseHandler mHttpHandler = new AsyncHttpResponseHandler(){
				@Override
				protected void onPreExecute() {
					HttpHanderUtil.cancel(OriginalityDetailsAct.this.mHttpHandler);
					OriginalityDetailsAct.this.mHttpHandler = this;
					mDefView.setStatus(Status.loading);
				}
				@Override
				public void onFinish() {
					OriginalityDetailsAct.this.mHttpHandler = null;
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					BaseResponse<OriginalityDetails> response;
					try {
						Gson gson = new Gson();
						response = gson.fromJson(content, new TypeToken<BaseResponse<OriginalityDetails>>() {}.getType());
						ResponseUtil.checkResponse(response);
					} catch (Exception e) {
						LogUtils.w(e);
						mDefView.setStatus(Status.error);
						showToast(R.string.data_format_error);
						return;
					}
					if(response.isSuccess()){
						try {
							// The comment count is read from the top-level "total" key of the raw
							// reply, outside the Gson model; if it is missing the exception is
							// only printed and the row keeps its old value.
							JSONObject json = new JSONObject(content);
							comment.setValue(json.getString("total"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setContentData(response.getData());
						mDefView.setStatus(Status.showData);
					}else{
						// The login screen is started without a request code, so nothing here
						// reloads when it returns; the placeholder stays in its error state until
						// tapped.
						if(StatusMsg.isNoLogin(response.getStatus())){
							mDefView.setStatus(Status.error);
							startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
						}else{
							mDefView.setStatus(Status.error);
							showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					LogUtils.d(content);
					mDefView.setStatus(Status.error);
					showToast(R.string.load_server_failure);
				}
			
			};
			APIClient.getCreation(id,mHttpHandler);
		}
	}

	/**
	 * Slots for the handler in flight; onDestroy cancels both.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	private AsyncHttpResponseHandler mHttpCheckHandler;
	
	/**
	 * Sends only the new secret state for the id from the intent, passing null for the other
	 * fields. On success mDetails is updated so finish reports the new label.
	 */
	private void updateOriSecretState(final String state){
		String id = getIntent().getStringExtra("id");
		if(!HttpStateUtil.isConnect(getApplicationContext())){
			showToast("网络未连接！");
		}else{
			AsyncHttpResponseHandler mHttpHandler = new AsyncHttpResponseHandler(){
				@Override
				protected void onPreExecute() {
					HttpHanderUtil.cancel(OriginalityDetailsAct.this.mHttpHandler);
					OriginalityDetailsAct.this.mHttpHandler = this;
					showLoadingView();
				}
				@Override
				public void onFinish() {
					OriginalityDetailsAct.this.mHttpHandler = null;
					hideLoadingView();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					StringResponse response;
					try {
						Gson gson = new Gson();
						response = gson.fromJson(content, StringResponse.class);
						ResponseUtil.checkResponse(response);
					} catch (Exception e) {
						LogUtils.w(e);
						showToast(R.string.data_format_error);
						return;
					}
					if(response.isSuccess()){
						mDetails.setSecretstate(state);
						if("1".equals(state)){
						}
						showToast("修改成功");
					}else{
						if(StatusMsg.isNoLogin(response.getStatus())){
							startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
						}else{
							showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogUtils.d(content);
					showToast(R.string.load_server_failure);
				}
			
			};
			APIClient.updateCreation(id, null, state, null,mHttpHandler);
		}
	}

	
	/**
	 * The top-right menu lists download, delete and cancel; index 2 matches no case, so cancel
	 * only closes the sheet.
	 */
	private class HeaderRightMenuClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			ActionSheet menu = ActionSheet.getInstance(OriginalityDetailsAct.this);
			menu.setItems(new String[]{getString(R.string.down), getString(R.string.del), getString(R.string.cancel)});
			menu.setListener(new ActionSheet.IListener() {
				@Override
				public void onItemClicked(int index, String item) {
					switch (index) {
					case 0:
						downloadOriFiles();
						break;
					case 1:
						showDelOriDialog();
						break;
					}
				}

			});
			menu.show();
		}
	}

	/**
	 * When offline the dialog shows a toast and stays open; delOri runs only with a connection.
	 */
	private void showDelOriDialog(){
		AlertDialogUtil.showAlert(this, "是否删除?", "删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!HttpStateUtil.isConnect(getApplicationContext())){
					showToast("网络未连接！");
				}else{
					delOri();
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Deletes the creation whose id came in the intent. On success mIsDel is set before finish so
	 * the caller receives del=true. It uses the shared mHttpHandler slot, so an unfinished load or
	 * state update is cancelled.
	 */
	private void delOri(){
		String id = getIntent().getStringExtra("id");
		AsyncHttpResponseHandler tempHttpHandler = new AsyncHttpResponseHandler(){
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(OriginalityDetailsAct.this.mHttpHandler);
				OriginalityDetailsAct.this.mHttpHandler = this;
				showLoadingView();
			}
			@Override
			public void onFinish() {
				OriginalityDetailsAct.this.mHttpHandler = null;
				hideLoadingView();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				StringResponse response;
				try {
					Gson gson = new Gson();
					response = gson.fromJson(content, StringResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if(response.isSuccess()){
					showToast(R.string.del_success);
					mIsDel = true;
					setResult(RESULT_OK);
					finish();
				}else{
					if(StatusMsg.isNoLogin(response.getStatus())){
						mDefView.setStatus(Status.error);
						startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
					}else{
						mDefView.setStatus(Status.error);
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				mDefView.setStatus(Status.error);
				showToast(R.string.load_server_failure);
			}
		
		};
		APIClient.deleteCreation(id, tempHttpHandler);
	}

	/**
	 * The target path is the download directory plus the creation name plus the extension from
	 * Util.getOSSType, e.g. name "draft" with type "png" gives DOWNLOAD + "draft.png". An existing
	 * file at that path stops the download with a toast.
	 */
	private void downloadOriFiles(){
		if(!HttpStateUtil.isConnect(getApplicationContext())){
			showToast("网络未连接！");
		}else{
			if(mDetails==null){
				return;
			}
			try {
				String location = mDetails.getLocation();
				if (TextUtils.isEmpty(location)) {
					showToast("此创意的下载链接无效");
					return;
				}
				String path = Constants.Directorys.DOWNLOAD + mDetails.getName();
				String type = Util.getOSSType(location);
				if(type != null){
					path += "." + type;
				}
				File file = new File(path);
				if (file.exists()) {
					showToast("此创意已经下载过了！");
					return;
				}
				// On failure the task is cancelled and cleared so onDestroy does not cancel it
				// again; on success the saved path is shown in an alert.
				mInstallAppTask = new DownloadTask(this, "文件下载", mDetails.getLocation(), path);
				mInstallAppTask.setOnLoadListener(new DownloadTask.OnLoadListener(){
					@Override
					public void onFail() {
						if (mInstallAppTask != null) {
							mInstallAppTask.cancel(true);
							mInstallAppTask = null;
						}
						showToast("下载失败！");
					}
	
					@Override
					public void onSecuses(String file) {
						AlertDialogUtil.showAlert(OriginalityDetailsAct.this, "下载", "文件已下载至:" + file);
					}
				
				});
				mInstallAppTask.execute();
			} catch (Exception e) {
				showToast("下载失败！");
				e.printStackTrace();
			}
		}
	}
}
