/*
 * Checks the stored gesture pattern in one of two modes chosen by the "isCloseLock" extra. In
 * close-lock mode, a correct pattern, or the login password entered through the alternate link,
 * empties the stored pattern, and the screen ends with RESULT_OK. In unlock mode, a correct
 * pattern just closes the screen, the link opens ManagerLockPatternAct, and back leaves the app
 * instead of returning. Failure counters and the lockout time share their preference keys with
 * GestureModifyAct, so attempts add up across both screens. Five bad patterns log the user out and
 * lead to LoginAct; three bad passwords start a three-hour wait.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.umeng.analytics.MobclickAgent;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.Date;

/**
 * 功能：手势密码 - 验证手势密码 <br/>
 */
public class GestureVerifyAct extends BaseActivity implements View.OnClickListener {

    /**
     * Current user, read first in findViews; an entered login password is checked against its
     * stored hash, and a null user makes every attempt fail.
     */
    private LoginUser loginUser;

    private boolean isCloseLock;//是否是为关闭手势密码而验证  true：是    false：否
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private ImageView mImagePhoto;
    private TextView mTextTip;
    private TextView mTextPhone;
    private TextView mTextForgetPwd;

    /**
     * Failed pattern draws, seeded from preferences so a restart of this screen cannot reset the
     * limit of five.
     */
    private int wrongGestureCount;
    /**
     * Failed login-password entries, and the epoch-millisecond string saved when the third failure
     * is confirmed; an empty time means no wait is running.
     */
    private int wrongLoginPwdCount;
    private String wrongLoginPwdTime;
    private final int WRONG_GESTURE_COUNT_MAX = 5;//允许的手势密码错误的最大次数
    private final int WRONG_LOGIN_COUNT_MAX = 3;//允许的登陆密码错误的最大次数

    /**
     * Unlock-mode entry point: without the extra, findViews reads isCloseLock as false.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GestureVerifyAct.class);
    }

    public static Intent newIntent(Context context, boolean isCloseLock) {
        Intent intent = new Intent(context, GestureVerifyAct.class);
        intent.putExtra("isCloseLock", isCloseLock);
        return intent;
    }

    /**
     * Reports page start and resume to MobclickAgent; onPause sends the matching end and pause, so
     * the two must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_gesture_verify;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {

        // User and mode are read before the views are set up, because the header, setView and the
        // callbacks all branch on isCloseLock.
        loginUser = Constants.getUserInfo();

        isCloseLock = getIntent().getBooleanExtra("isCloseLock", false);

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.setting_verify_gesture_password);
        mHeaderView.setArrowBackListener(new BackListener());
        // In unlock mode the header's back control is hidden, leaving back handling to
        // onBackPressed.
        if (!isCloseLock) {
            mHeaderView.setLeftLLInVisible();
        }
        mTextTip = (TextView) findViewById(R.id.tv_verify_gesture_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.fl_verify_gesture_container);
        mTextPhone = (TextView) findViewById(R.id.tv_verify_gesture_phone);
        mTextForgetPwd = (TextView) findViewById(R.id.tv_verify_gesture_by_other);
        mImagePhoto = (ImageView) findViewById(R.id.iv_verify_gesture_user_header_photo);

        // Stored pattern the drawn gesture is compared with; empty when none has been saved.
        String patternPassword = App.getPreferencesManager().userGet("gesture_password", "");
        wrongGestureCount = App.getPreferencesManager().userGet("wrongGestureCount_verify", 0);
        wrongLoginPwdCount = App.getPreferencesManager().userGet("wrongLoginPwdCount_verify", 0);
        wrongLoginPwdTime = App.getPreferencesManager().userGet("wrongLoginPwdTime_verify", "");

        //初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true, patternPassword, new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
            }

            @Override
            public void checkedSuccess() {
                // Close-lock success empties the stored pattern and sets has_gesture_track back to
                // true; unlock success resets hasClickHome to false. Both then reset the persisted
                // pattern counter and close the screen.
                if (isCloseLock) {
                    App.getPreferencesManager().userSave("gesture_password", "");//验证手势密码正确  清空
                    boolean whetherGestureTrack = App.getPreferencesManager().userGet("has_gesture_track", true);
                    if (!whetherGestureTrack) {
                        App.getPreferencesManager().userSave("has_gesture_track", true);
                    }
                } else {
                    boolean hasClickHome = App.getPreferencesManager().userGet("hasClickHome", false);
                    if (hasClickHome) {
                        App.getPreferencesManager().userSave("hasClickHome", false);
                    }
                }
                App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
                mGestureContentView.clearDrawlineState(0L);
                finish();
            }

            @Override
            public void checkedFail() {
                mGestureContentView.clearDrawlineState(100L);
                mTextTip.setVisibility(View.VISIBLE);
                // Tries left are 5 minus the count: the fourth failure leaves 1, which is shown in
                // the tip, and the fifth leaves 0 and takes the logout branch.
                wrongGestureCount++;
                if ((WRONG_GESTURE_COUNT_MAX - wrongGestureCount) > 0) {
                    App.getPreferencesManager().userSave("wrongGestureCount_verify", wrongGestureCount);
                    mTextTip.setText(String.format(getString(R.string.setting_tip_verify_false), (WRONG_GESTURE_COUNT_MAX - wrongGestureCount)));
                    mTextTip.setTextColor(Color.parseColor("#cc3333"));
                    Animation shake = AnimationUtils.loadAnimation(GestureVerifyAct.this, R.anim.shake);
                    mTextTip.startAnimation(shake);
                } else if ((WRONG_GESTURE_COUNT_MAX - wrongGestureCount) == 0) {
                    mTextTip.setText(String.format(getString(R.string.setting_tip_verify_false), (WRONG_GESTURE_COUNT_MAX - wrongGestureCount)));
                    mTextTip.setTextColor(Color.parseColor("#cc3333"));
                    Animation shake = AnimationUtils.loadAnimation(GestureVerifyAct.this, R.anim.shake);
                    mTextTip.startAnimation(shake);

                    //退出当前帐号
                    if (Constants.hashLogin()) {
                        Constants.logout();
                    }

                    AlertDialogUtil.showMsgConfirmDialog(GestureVerifyAct.this, getResources().getString(R.string.setting_tip_verify_failure), new AlertDialogUtil.ConfirmListener() {
                        @Override
                        public void success() {
                            Intent intent = new Intent(GestureVerifyAct.this, LoginAct.class);
                            intent.putExtra("message", "fromLockPattern");
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
        setView();
    }

    /**
     * Attaches the grid and sets the link's text by mode; both modes send the link's clicks to
     * onClick.
     */
    private void setView() {
        //设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);

        if (isCloseLock) {
            mTextForgetPwd.setText(R.string.setting_verify_gesture_by_other);
        } else {
            mTextForgetPwd.setText(R.string.setting_manager_gesture_password);
        }
        mTextForgetPwd.setOnClickListener(this);

        // In close-lock mode RESULT_OK is set up front, before any check runs, so the caller
        // receives it whenever this screen finishes.
        if (isCloseLock) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verify_gesture_by_other:
                // The password route exists only in close-lock mode. Result 1 from
                // isMeetThreeHours wipes the record; result 2 with a stored time shows the wait
                // and stops; result 0 goes straight on.
                if (isCloseLock) {
                    if (isMeetThreeHours() == 1) {//大于3个小时  清空错误记录  显示输入登陆密码
                        clearWrongLoginRecord();
                        wrongLoginPwdCount = 0;
                    } else if (isMeetThreeHours() == 2) {//离上次登陆错误 小于3个小时  不显示dialog 然后弹出时间
                        if (!TextUtils.isEmpty(wrongLoginPwdTime)) {
                            long currentTime = new Date().getTime();
                            long beforeTime = Util.String2Long(wrongLoginPwdTime);
                            // Whole hours elapsed, rounded down by integer division: 1 h 30 min
                            // gives 1, so the toast shows 2 hours left.
                            long intervalTime = (currentTime - beforeTime) / (60 * 60 * 1000);
                            long leftTime = 3 - intervalTime;
                            showToast(String.format(getResources().getString(R.string.setting_tip_wait_for_hours), leftTime));
                            break;
                        }
                    }

                    if (wrongLoginPwdCount < 3) {
                        showInputLoginPwdDialog();//输入登陆密码并验证
                    }
                } else {
                    // In unlock mode the link opens ManagerLockPatternAct under request code 0;
                    // onActivityResult closes this screen when that returns RESULT_OK.
                    startActivityForResult(ManagerLockPatternAct.newIntent(GestureVerifyAct.this), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断输入错误密码是否已经满三个小时
     */
    private int isMeetThreeHours() {
        int isMeetThreeHours = 0;
        if (!TextUtils.isEmpty(wrongLoginPwdTime) || wrongLoginPwdCount >= 3) {
            long currentTime = new Date().getTime();
            long beforeTime = Util.String2Long(wrongLoginPwdTime);
            long intervalTime = (currentTime - beforeTime) / (60 * 60 * 1000);
            isMeetThreeHours = intervalTime >= 3 ? 1 : 2;
        }
        return isMeetThreeHours;
    }

    /**
     * 输入登录密码并验证
     */
    private void showInputLoginPwdDialog() {
        // The lockout check is repeated because the retry dialog calls this method again directly,
        // bypassing onClick.
        if (isMeetThreeHours() == 1) {//大于3个小时  清空错误记录  显示输入登陆密码
            clearWrongLoginRecord();
            wrongLoginPwdCount = 0;
        } else if (isMeetThreeHours() == 2) {//离上次登陆错误 小于3个小时  不显示dialog 然后弹出时间
            if (!TextUtils.isEmpty(wrongLoginPwdTime)) {
                long currentTime = new Date().getTime();
                long beforeTime = Util.String2Long(wrongLoginPwdTime);
                long intervalTime = (currentTime - beforeTime) / (60 * 60 * 1000);
                long leftTime = 3 - intervalTime;
                showToast(String.format(getResources().getString(R.string.setting_tip_wait_for_hours), leftTime));
                return;
            }
        }
        AlertDialogUtil.showCustomPwdInputDialog(GestureVerifyAct.this, R.string.setting_tip_input_login_pwd, new AlertDialogUtil.AlertListener() {
            @Override
            public void onSuccess(String content) {
                // An empty entry only shows a toast and is not counted as a failure.
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.setting_tip_input_login_pwd);
                } else {
                    //比对密码  md5加密
                    String md5Pwd = MD5.getMd5(content);
                    // The entry is MD5-hashed and compared with the stored password of the current
                    // user.
                    if (loginUser != null && md5Pwd != null && md5Pwd.equals(loginUser.getPasswd())) {
                        // A correct password turns the lock off just as a correct pattern does in
                        // close-lock mode: the stored pattern is emptied, then the record is
                        // cleared and the screen closes.
                        App.getPreferencesManager().userSave("gesture_password", "");//验证登录密码正确  清空手势密码
                        //验证正确  清空累计次数和时间  finish
                        clearWrongLoginRecord();
                        finish();
                    } else {
                        // Each failure is saved at once; below three, the dialog shows 3 minus the
                        // count (2 after the first failure), and confirming it reopens the
                        // password dialog.
                        wrongLoginPwdCount++;
                        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", wrongLoginPwdCount);
                        if (wrongLoginPwdCount < 3) {
                            AlertDialogUtil.showMsgRightDialog(GestureVerifyAct.this, String.format(getResources().getString(R.string.setting_tip_verify_login_false), (WRONG_LOGIN_COUNT_MAX - wrongLoginPwdCount)), getResources().getString(R.string.common_confirm), Color.parseColor("#cc3333"), new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    showInputLoginPwdDialog();
                                }
                            });
                        } else if (wrongLoginPwdCount == 3) {
                            AlertDialogUtil.showMsgConfirmDialog(GestureVerifyAct.this, String.format(getResources().getString(R.string.setting_tip_verify_login_failure), WRONG_LOGIN_COUNT_MAX), new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    String currentTime = "" + new Date().getTime();
                                    App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", currentTime);
                                    wrongLoginPwdTime = currentTime;
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets the persisted count and time and the in-memory time; wrongLoginPwdCount in memory is
     * zeroed by the clock-based callers, not here.
     */
    private void clearWrongLoginRecord() {
        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 0);
        App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", "");
        wrongLoginPwdTime = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes only from ManagerLockPatternAct; its RESULT_OK closes this screen
        // without setting a result of its own.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In unlock mode back never reveals the screen beneath. A logged-in user is sent to the
        // launcher home, leaving this screen in place for their return; otherwise MainAct restarts
        // as the root of a cleared task. Close-lock mode simply finishes, with RESULT_OK already
        // set.
        if (!isCloseLock) {//非关闭手势密码  返回home
            if (Constants.hashLogin()) {
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);
            } else {
                Intent intent=new Intent(this,MainAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void showContent() {

    }
}
