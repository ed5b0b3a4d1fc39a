/*
 * Builds the settings screen, where each row opens another screen, checks for an update or clears
 * cached data. findViews attaches all the click handlers and reads the current cache size for the
 * clean-cache row. checkUpdate sends the installed version code and platform to the server and
 * parses the reply as a BaseResponse<AppUpdate> with Gson. Only when the reply holds a higher
 * version code and a non-empty URL does it show an UpdateVersionPop with this activity as the
 * pop's option callback. The URL is kept in appUrl so that a later updateVersion call can pass it
 * to UpdateVersionService. mHttpHandler holds the running request so that a new check or onDestroy
 * can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AppUpdate;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.service.UpdateVersionService;
import com.pelrenia.originalitytreasure.ui.lockpattern.ManagerLockPatternAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DataClearUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;
import com.pelrenia.originalitytreasure.widget.pop.UpdateVersionPop;

public class SettingAct extends BaseActivity implements UpdateVersionPop.UpdateVersionOption {
    /**
     * The update-check handler now in flight; set in onPreExecute after the previous one is passed
     * to HttpHanderUtil.cancel, and set to null again in onFinish and onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Cancelled and cleared in onDestroy when non-null.
     */
    private InstallAppTask mInstallAppTask;
    private UpdateVersionPop updateVersionPop;
    /**
     * Download URL from the last reply that offered a newer version; it stays null until such a
     * reply arrives, and updateVersion reads it when the pop's update option is chosen.
     */
    private String appUrl;

    /**
     * Builds the plain intent that opens this screen; no extras are needed.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SettingAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_setting;
    }

    @Override
    public void initData() {
    }

    @Override
    public void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.header_title_setting);
        mHeaderView.setArrowBackListener(new BackListener());

        //修改密码
        final TitleValuePairView modifyPwdPairTV = (TitleValuePairView) findViewById(R.id.setting_modify_pwd);
        modifyPwdPairTV.setTitleClick(R.string.setting_modify_pwd,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ModifyPwdAct.newIntent(SettingAct.this));
                    }
                });

        //应用锁
        final TitleValuePairView managerLockPattern = (TitleValuePairView) findViewById(R.id.setting_manager_lock_pattern);
        managerLockPattern.setTitleClick(R.string.setting_app_gesture,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ManagerLockPatternAct.newIntent(SettingAct.this));
                    }
                });

        // 关于我们
        final TitleValuePairView aboutUsPairTV = (TitleValuePairView) findViewById(R.id.setting_about);
        aboutUsPairTV.setTitleClick(R.string.setting_about_us,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AboutUsAct.newIntent(SettingAct.this));
                    }
                });

        // 用户协议
        final TitleValuePairView userAgreementPairTV = (TitleValuePairView) findViewById(R.id.setting_user);
        userAgreementPairTV.setTitleClick(R.string.setting_user_agreement,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The agreement page is loaded from APIClient.getUserAgreement() inside
                        // WebAct, so without a connection only a toast is shown and no screen
                        // opens.
                        if (!HttpStateUtil.isConnect(SettingAct.this)) {
                            showToast(R.string.tip_net_no_collect);
                        } else {
                            startActivity(WebAct.newIntent(SettingAct.this, getString(R.string.setting_user_agreement), APIClient.getUserAgreement()));
                        }
                    }
                });
        userAgreementPairTV.isBottom();

        //联系我们
        TitleValuePairView contactUsPairTV = (TitleValuePairView) findViewById(R.id.setting_us);
        contactUsPairTV.setTitleClick(R.string.setting_collect_us,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ContactCustomerServiceAct.newIntent(SettingAct.this));
                    }
                });
        //意见反馈
        TitleValuePairView feedbackPairTV = (TitleValuePairView) findViewById(R.id.setting_feedback);
        feedbackPairTV.setTitleClick(R.string.setting_feedback,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(FeedbackAct.newIntent(SettingAct.this));
                    }
                });

        //检查更新
        TitleValuePairView updateVersionPairTV = (TitleValuePairView) findViewById(R.id.setting_version);
        updateVersionPairTV.setTitleClick(R.string.setting_update_version,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkUpdate();
                    }
                });
        updateVersionPairTV.isBottom();

        //WiFi 开关
        RelativeLayout rl_setting_wifi = (RelativeLayout) findViewById(R.id.rl_setting_wifi);

        ToggleButton setting_wifi_toggle_button = (ToggleButton) findViewById(R.id.setting_wifi_toggle_button);

        // The switch only reports its new state with a toast; here the state is neither stored nor
        // applied.
        setting_wifi_toggle_button.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showToast("打开");
                } else {
                    showToast("关闭");
                }
            }
        });



        //清理缓存
        final TitleValuePairView cleanCachePairTV = (TitleValuePairView) findViewById(R.id.setting_clean);
        // Cache size is read once while the views are built; any exception from DataClearUtil is
        // printed and the row's value is left unset.
        try {
            cleanCachePairTV.setValue(DataClearUtil.getTotalCacheSize(SettingAct.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cleanCachePairTV.setTitleClick(R.string.setting_clean_cache,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing happens only in the confirm dialog's success callback;
                        // afterwards the size is read again so the row shows what remains.
                        AlertDialogUtil.showHintDialog(SettingAct.this,
                                getString(R.string.common_tip),
                                getString(R.string.setting_clean_cache_sure),
                                new AlertDialogUtil.ConfirmListener() {
                                    @Override
                                    public void success() {
                                        DataClearUtil.clearAllCache(SettingAct.this);
                                        showToast(R.string.setting_clean_cache_finish);
                                        try {
                                            cleanCachePairTV.setValue(DataClearUtil.getTotalCacheSize(SettingAct.this));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
        cleanCachePairTV.setClickImage(R.mipmap.icon_clear_cache);
        cleanCachePairTV.isBottom();
    }




    @Override
    public void showContent() {
    }

    /**
     * Starts one update check, showing a loading view while the request runs and replying with a
     * toast, the update pop or the login screen.
     */
    private void checkUpdate() {
        // Returns before any request is made, so no loading view appears when offline.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        // The installed version code is sent, and the same value is compared with the server's
        // version code in onSuccess.
        APIClient.androidAPKDownLoad(Constants.AppInfo.getVsersionCode(), Constants.AppInfo.getPlatform(),new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier check still running so that only one handler updates the UI,
                // then records this one for onFinish and onDestroy.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.is_checking_update);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<AppUpdate> response;
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic AppUpdate type for Gson;
                    // a parse error or an exception from ResponseUtil.checkResponse ends with a
                    // data-format toast.
                    response = gson.fromJson(content, new TypeToken<BaseResponse<AppUpdate>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // A newer version needs data, a URL and a strictly higher version code: with
                    // 12 installed, a reply of 12 counts as latest and a reply of 13 shows the
                    // pop.
                    if (response.getData() == null
                            || TextUtils.isEmpty(response.getData().getUrl())
                            || (response.getData().getVersioncode() <= Constants.AppInfo.getVsersionCode())) {
                        showToast(R.string.this_is_the_latest_version);
                        return;
                    }

                    String message = response.getData().getContent();
                    updateVersionPop = UpdateVersionPop.getInstance(SettingAct.this, message);
                    updateVersionPop.setUpdateVersionOption(SettingAct.this);
                    updateVersionPop.show();
                    // Stored for updateVersion, which runs only after the user acts on the pop.
                    appUrl = response.getData().getUrl();

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // 加载登录页面
                    startActivity(LoginAct.newIntent(SettingAct.this));
                } else if (1009 == response.getStatus()) {
                    // For this status the server's own message is shown instead of the text mapped
                    // by StatusMsg.
                    showToast(response.getMsg());
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                // Clears the handler reference and hides the loading view started in onPreExecute.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    @Override
    public void updateVersion() {
        Intent ittService = new Intent(this, UpdateVersionService.class);
        ittService.putExtra("Key_App_Name", getString(R.string.app_name));
        ittService.putExtra("Key_Down_Url",appUrl);
        startService(ittService);
    }

    @Override
    protected void onDestroy() {
        // Stops pending work before super.onDestroy so that no callback touches views of a
        // destroyed activity.
        if (mInstallAppTask != null) {
            mInstallAppTask.cancel(true);
            mInstallAppTask = null;
        }

        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;

        super.onDestroy();
    }
}
