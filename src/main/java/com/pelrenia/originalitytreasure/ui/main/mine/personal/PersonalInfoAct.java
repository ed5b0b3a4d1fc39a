/*
 * Shows the logged-in user's account details and lets the user edit the real name, mobile number
 * and landline number through input dialogs. findViews wires the header back arrow and the three
 * editable rows to their dialogs, and showContent fills every row from the user cached in
 * Constants. Each dialog checks the entered text, then updateUserInfo sends all three contact
 * fields to the server: the edited one plus the two current values taken from loginUser. On
 * success, the cached user takes the server's returned values, is saved, and showContent runs
 * again to refresh the rows. At most one update request is tracked at a time, in mHttpHandler.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.personal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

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
import com.pelrenia.originalitytreasure.model.Role;
import com.pelrenia.originalitytreasure.model.UpdateUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.RoleDetailAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.util.ArrayList;

public class PersonalInfoAct extends BaseActivity {

    private TitleValuePairView rolePairTV, loginNamePairTV, namePairTV, mobilePairTV, dutyPairTV, telPairTV;

    /**
     * Set by showContent. The edit dialogs and update helpers read it, so showContent must run
     * before any row is tapped.
     */
    private LoginUser loginUser;

    /**
     * Handler of the update request currently tracked, or null when none is running or the last
     * one has finished.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, PersonalInfoAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_personal_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_account_info);
        headerView.setArrowBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving through the header arrow reports RESULT_OK to the caller before closing.
                PersonalInfoAct.this.setResult(RESULT_OK);
                PersonalInfoAct.this.finish();
            }
        });

        rolePairTV = (TitleValuePairView) findViewById(R.id.personal_role);
        dutyPairTV = (TitleValuePairView) findViewById(R.id.personal_duty);
        loginNamePairTV = (TitleValuePairView) findViewById(R.id.personal_login_name);
        loginNamePairTV.setTitle(R.string.personal_item_login_name);
        namePairTV = (TitleValuePairView) findViewById(R.id.personal_name);
        namePairTV.setTitleClick(R.string.personal_item_real_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });
        mobilePairTV = (TitleValuePairView) findViewById(R.id.personal_mobile);
        mobilePairTV.setTitleClick(R.string.personal_item_mobile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMobileDialog();
            }
        });
        telPairTV = (TitleValuePairView) findViewById(R.id.personal_tel);
        telPairTV.setTitleClick(R.string.personal_item_tel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditTelDialog();
            }
        });
    }

    @Override
    protected void showContent() {
        loginUser = Constants.getUserInfo();

        // Declared final so the role row's click listener can pass the whole list to
        // RoleDetailAct.
        final ArrayList<String> roleRemarkList = new ArrayList<String>();
        for (Role per : loginUser.getRoles()) {
            roleRemarkList.add(per.getRole_name());
        }
        // With several roles the row shows the first role name followed by "等" and becomes
        // clickable. For example, roles A, B and C show "A等", and a tap opens RoleDetailAct with
        // all three names.
        if (roleRemarkList.size() > 1) {
            rolePairTV.setTitleValueClick(R.string.personal_item_role, roleRemarkList.get(0) + "等", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(RoleDetailAct.newIntent(PersonalInfoAct.this, roleRemarkList));
                }
            });
            rolePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            // Otherwise the single role name is shown as a plain value with no click action.
            rolePairTV.setTitleValue(R.string.personal_item_role, roleRemarkList.get(0));
            rolePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        }

        loginNamePairTV.setValue(loginUser.getUserName());
        loginNamePairTV.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        dutyPairTV.setTitleValue(R.string.personal_item_duty, loginUser.getDuty());
        dutyPairTV.setStatus(TitleValuePairView.TitleValuePairStatus.END);
        namePairTV.setValue(loginUser.getRealName());
        // A null or empty mobile number shows the "not set" placeholder string instead of a blank
        // value. The same rule is applied to the landline below.
        if (TextUtils.isEmpty(loginUser.getMobile())) {
            mobilePairTV.setValue(R.string.personal_hint_no_set);
        } else {
            mobilePairTV.setValue(loginUser.getMobile());
        }
        if (TextUtils.isEmpty(loginUser.getTelNumber())) {
            telPairTV.setValue(R.string.personal_hint_no_set);
        } else {
            telPairTV.setValue(loginUser.getTelNumber());
        }
    }

    private void showEditNameDialog() {
        // Opens an input dialog prefilled with the current real name. The entered text reaches
        // onSuccess, and the server update is sent only if checkRealName accepts it.
        AlertDialogUtil.showCustomInputDialogWidthText(this,
                getString(R.string.personal_edit_real_name),
                loginUser.getRealName(),
                getString(R.string.personal_hint_name),
                new AlertDialogUtil.AlertListener() {

                    @Override
                    public void onSuccess(String content) {
                        if (checkRealName(content)) {
                            updateRealName(content);
                        }
                    }
                });
    }

    /**
     * Returns true only for non-empty text that RegexUtil.isPersonName accepts. Empty input
     * repeats the dialog's hint as a toast, and a bad format shows the real-name format tip; both
     * cases return false.
     */
    private boolean checkRealName(String realName) {
        boolean back = false;
        if (TextUtils.isEmpty(realName)) {
            showToast(R.string.personal_hint_name);
        } else if (!RegexUtil.isPersonName(realName)) {
            showToast(R.string.tip_format_real_name);
        } else {
            back = true;
        }
        return back;
    }

    private void showEditMobileDialog() {
        // Same flow as the name dialog, prefilled with the current mobile number and gated by
        // checkMobile.
        AlertDialogUtil.showCustomInputDialogWidthText(this,
                getString(R.string.personal_edit_mobile),
                loginUser.getMobile(),
                getString(R.string.personal_hint_mobile),
                new AlertDialogUtil.AlertListener() {

                    @Override
                    public void onSuccess(String content) {
                        if (checkMobile(content)) {
                            updateMobile(content);
                        }
                    }
                });
    }

    private void showEditTelDialog() {
        // Same flow, prefilled with the landline number and gated by checkTel.
        AlertDialogUtil.showCustomInputDialogWidthText(this,
                getString(R.string.personal_edit_tel),
                loginUser.getTelNumber(),
                getString(R.string.personal_hint_tel),
                new AlertDialogUtil.AlertListener() {

                    @Override
                    public void onSuccess(String content) {
                        if (checkTel(content)) {
                            updateTel(content);
                        }
                    }
                });
    }

    /**
     * Same two-stage check as checkRealName, using RegexUtil.isMobileNum and the mobile-specific
     * toasts.
     */
    private boolean checkMobile(String mobile) {
        boolean back = false;
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.personal_hint_mobile);
        } else if (!RegexUtil.isMobileNum(mobile)) {
            showToast(R.string.tip_format_mobile);
        } else {
            back = true;
        }
        return back;
    }

    /**
     * Same two-stage check, using RegexUtil.isPhone and the landline-specific toasts.
     */
    private boolean checkTel(String tel) {
        boolean back = false;
        if (TextUtils.isEmpty(tel)) {
            showToast(R.string.personal_hint_tel);
        } else if (!RegexUtil.isPhone(tel)) {
            showToast(R.string.tip_format_tel);
        } else {
            back = true;
        }
        return back;
    }

    /**
     * The request always carries all three fields, so each update helper fills the unchanged two
     * from loginUser.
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
        // Without a connection the user only gets a toast and no request is sent.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.updateUserInfo(realName, mobile, tel, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadingView();
                    // Any previously tracked request is passed to HttpHanderUtil.cancel before
                    // this one replaces it. A second edit made while the first is still pending
                    // therefore supersedes the first.
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clearing the reference after completion keeps onDestroy from cancelling a
                    // handler that has already finished.
                    mHttpHandler = null;
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    // On a transport failure the loading view is hidden, a generic request-error
                    // toast is shown, and the raw response body is logged.
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                    LogUtils.d(content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    hideLoadingView();
                    Gson gson = new Gson();
                    BaseAppResponse<UpdateUser> obj = null;
                    // A JSON parse error and an exception from ResponseUtil.checkResponse are both
                    // reported as a data-format error. The return stops execution before obj is
                    // used.
                    try {
                        obj = gson.fromJson(content, new TypeToken<BaseAppResponse<UpdateUser>>() {
                        }.getType());
                        ResponseUtil.checkResponse(obj);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }
                    // When the server reports failure, its status code and message are turned into
                    // a toast by StatusMsg and no local data changes.
                    if ((obj.isSuccess())) {
                        UpdateUser responseUser = obj.getData();
                        // Re-reads the cached user instead of using the field. The local variable
                        // hides the field, and the field is refreshed by showContent below.
                        LoginUser loginUser = Constants.getUserInfo();
                        loginUser.setRealName(responseUser.getRealname());
                        loginUser.setMobile(responseUser.getMobile());
                        loginUser.setTelNumber(responseUser.getTelNumber());
                        // The server's echoed values, not the text the user typed, are what get
                        // saved and shown.
                        Constants.saveUserInfo(loginUser);
                        // Re-runs showContent, which reloads the saved user into the field and
                        // redraws every row, including the role row and its click listener.
                        PersonalInfoAct.this.showContent();
                    } else {
                        showToast(StatusMsg.getStatusMsg(obj.getStatus(), obj.getMsg()));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands any still-tracked request to HttpHanderUtil.cancel when the screen is destroyed,
        // then drops the reference.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
