/*
 * Shows the signed-in user's personal details, lets the user edit real name, mobile and landline,
 * and offers settings and logout. initData loads the stored LoginUser, findViews binds the rows
 * and the exit button, and showContent fills the rows from loginUser, so it relies on the views
 * bound in findViews. Tapping an editable row opens a prefilled input dialog; its check method
 * validates the entry, and its update method hands all three fields to updateUserInfo. On a
 * successful reply, the returned values are merged into the stored user, saved, and the rows are
 * redrawn by calling showContent again. loginUser and mHttpHandler are the state shared across
 * these callbacks.
 */
package com.pelrenia.originalitytreasure.ui.main.boss;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.UpdateUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.lang.reflect.Type;

public class BossHomeAct extends BaseActivity {


    private HeaderView headerView;

    private TitleValuePairView realNamePairTV;
    private TitleValuePairView loginNamePairTV;
    private TitleValuePairView dutyPairTV;
    private TitleValuePairView mobilePairTV;
    private TitleValuePairView telPairTV;
    private TitleValuePairView settingPairTV;
    /**
     * Never null once initData has run; supplies the dialog prefill text and the unchanged fields
     * resent by each update.
     */
    private LoginUser loginUser;

    /**
     * Handler of the latest update request: set in onPreExecute and cleared in onFinish, so that a
     * newer request can cancel an older one still running.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Carries no extras; the activity reads the user from Constants itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, BossHomeAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_boss_home;
    }

    @Override
    protected void initData() {
        loginUser = Constants.getUserInfo();
        if (loginUser == null) {
            // 没有用户信息，创建新对象，防止引发NullPointerException
            loginUser = new LoginUser();
        }
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        realNamePairTV = (TitleValuePairView) findViewById(R.id.boss_personal_name);
        loginNamePairTV = (TitleValuePairView) findViewById(R.id.boss_personal_login_name);
        dutyPairTV = (TitleValuePairView) findViewById(R.id.boss_personal_job);
        mobilePairTV = (TitleValuePairView) findViewById(R.id.boss_personal_mobile);
        telPairTV = (TitleValuePairView) findViewById(R.id.boss_personal_tel);
        settingPairTV = (TitleValuePairView) findViewById(R.id.boss_personal_setting);
        // Kept local because only its click listener is needed after binding.
        TextView exitTV = (TextView) findViewById(R.id.boss_exit_exit);
        exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    @Override
    protected void showContent() {
        headerView.setTitle(R.string.header_title_personal_info);
        headerView.setArrowBackListener(new BackListener());

        // This reads the stored user again on every call, replacing the one from initData when one
        // is stored. A successful update therefore shows the values just saved.
        LoginUser storedUser = Constants.getUserInfo();
        if (storedUser != null) {
            loginUser = storedUser;
        }
        // 设置内容
        realNamePairTV.setTitleValueClick(R.string.personal_item_real_name, loginUser.getRealName(), new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNameDialog();
            }
        });
        realNamePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        // No listener is attached here, so the login name and duty cannot be edited from this
        // screen.
        loginNamePairTV.setTitleValue(R.string.common_login_name, loginUser.getUserName());
        loginNamePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.END);

        dutyPairTV.setTitleValue(R.string.personal_item_duty, loginUser.getDuty());
        dutyPairTV.setStatus(TitleValuePairView.TitleValuePairStatus.END);

        // A null or empty mobile shows the "未设置" placeholder. Both branches open the same dialog,
        // which is prefilled from loginUser rather than the placeholder.
        if (TextUtils.isEmpty(loginUser.getMobile())) {
            mobilePairTV.setTitleValueClick(R.string.personal_item_mobile, "未设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditMobileDialog();
                }
            });
        } else {
            mobilePairTV.setTitleValueClick(R.string.personal_item_mobile, loginUser.getMobile(), new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditMobileDialog();
                }
            });
        }
        mobilePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        // Same placeholder rule as the mobile row, applied to the landline number.
        if (TextUtils.isEmpty(loginUser.getTelNumber())) {
            telPairTV.setTitleValueClick(R.string.personal_item_tel, "未设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditTelDialog();
                }
            });
        } else {
            telPairTV.setTitleValueClick(R.string.personal_item_tel, loginUser.getTelNumber(), new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditTelDialog();
                }
            });
        }
        telPairTV.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        // Only a title is set on this row, and tapping it opens SettingAct.
        settingPairTV.setTitleClick(R.string.mine_item_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SettingAct.newIntent(BossHomeAct.this));
            }
        });

    }

    /**
     * 修改姓名
     */
    private void showEditNameDialog() {
        // The entered text reaches onSuccess, and updateRealName is called only when checkRealName
        // accepts it.
        AlertDialogUtil.showCustomInputDialogWidthText(this, getString(R.string.personal_edit_real_name),
                loginUser.getRealName(), getString(R.string.personal_hint_name), new AlertDialogUtil
                        .AlertListener() {
                    @Override
                    public void onSuccess(String realName) {
                        if (checkRealName(realName)) {
                            updateRealName(realName);
                        }
                    }
                });
    }

    /**
     * 修改手机
     */
    private void showEditMobileDialog() {
        AlertDialogUtil.showCustomInputDialogWidthText(this, getString(R.string.personal_edit_mobile),
                loginUser.getMobile(), getString(R.string.personal_hint_mobile), new AlertDialogUtil
                        .AlertListener() {
                    @Override
                    public void onSuccess(String mobile) {
                        if (checkMobile(mobile)) {
                            updateMobile(mobile);
                        }
                    }
                });
    }

    /**
     * 修改固定电话
     */
    private void showEditTelDialog() {
        AlertDialogUtil.showCustomInputDialogWidthText(this, getString(R.string.personal_edit_tel),
                loginUser.getTelNumber(), getString(R.string.personal_hint_tel), new AlertDialogUtil
                        .AlertListener() {
                    @Override
                    public void onSuccess(String telNumber) {
                        if (checkTel(telNumber)) {
                            updateTel(telNumber);
                        }
                    }
                });
    }

    /**
     * Returns true only for a non-empty name that RegexUtil.isPersonName accepts. For "", it shows
     * the name hint toast and returns false; for a non-matching value, it shows the format tip
     * instead.
     */
    private boolean checkRealName(String realName) {
        if (TextUtils.isEmpty(realName)) {
            showToast(R.string.personal_hint_name);
        } else if (!RegexUtil.isPersonName(realName)) {
            showToast(R.string.tip_format_real_name);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same two-step rule as checkRealName, but for mobiles via RegexUtil.isMobileNum.
     */
    private boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.personal_hint_mobile);
        } else if (!RegexUtil.isMobileNum(mobile)) {
            showToast(R.string.tip_format_mobile);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same two-step rule for landlines via RegexUtil.isPhone.
     */
    private boolean checkTel(String tel) {
        if (TextUtils.isEmpty(tel)) {
            showToast(R.string.personal_hint_tel);
        } else if (!RegexUtil.isPhone(tel)) {
            showToast(R.string.tip_format_tel);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Each update method resends all three fields and replaces only the edited one. For example,
     * editing the landline to X sends (current name, current mobile, X).
     */
    private void updateRealName(String realName) {
        updateUserInfo(realName, loginUser.getMobile(), loginUser.getTelNumber());
    }

    private void updateTel(String tel) {
        updateUserInfo(loginUser.getRealName(), loginUser.getMobile(), tel);
    }

    private void updateMobile(String mobile) {
        updateUserInfo(loginUser.getRealName(), mobile, loginUser.getTelNumber());
    }

    private void updateUserInfo(String realName, String mobile, String tel) {
        // Without a connection, only a toast is shown and no request is made.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.updateUserInfo(realName, mobile, tel, new TextHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // 显示进度对话框
                    showLoadingView();

                    // 取消上次请求
                    HttpHanderUtil.cancel(mHttpHandler);
                    // 保存当前handler
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // 清空当前handler
                    mHttpHandler = null;
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    // The loading view is hidden in both the failure and success paths, because
                    // onPreExecute always shows it.
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                    LogUtils.d(content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    hideLoadingView();
                    BaseAppResponse<UpdateUser> response;
                    // Any exception from Gson parsing or ResponseUtil.checkResponse ends here with
                    // a format-error toast, and the stored user is left untouched.
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseAppResponse<UpdateUser>>() {
                        }.getType();
                        response = gson.fromJson(content, type);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }
                    // On success, the three fields are taken from the server's reply rather than
                    // the typed input. After saving, showContent reloads the user so the rows
                    // reflect the reply.
                    if (response.isSuccess()) {
                        UpdateUser responseUser = response.getData();
                        LoginUser loginUser = Constants.getUserInfo();
                        loginUser.setRealName(responseUser.getRealname());
                        loginUser.setMobile(responseUser.getMobile());
                        loginUser.setTelNumber(responseUser.getTelNumber());

                        Constants.saveUserInfo(loginUser);
                        showContent();
                    } else {
                        // Otherwise the toast text comes from StatusMsg, built from the reply's
                        // status and msg.
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            });
        }
    }

    /**
     * 退出登录
     */
    private void showExitDialog() {
        AlertDialogUtil.showMsgDialog(this, getString(R.string.mine_item_exit), new AlertDialogUtil.ConfirmListener
                () {
            @Override
            public void success() {
                // The stored login is cleared before LoginAct is started with true; this activity
                // does not call finish here.
                Constants.logout();
                startActivity(LoginAct.newIntent(BossHomeAct.this, true));
            }
        });
    }
}
