/*
 * Main screen after login: it builds a role-dependent list of tab fragments, switches between them
 * by hiding and showing, and checks the server for a newer app version. initData fills the
 * fragment list from the stored LoginUser and sets a JPush tag from the user id. It also registers
 * a message receiver and may start gesture verification. findViews inflates the bottom tab bar for
 * everyone except the boss role, and showContent, which needs that bar, shows tab 0 and starts the
 * update check. Work is routed through the shared mHandler: what 1 refreshes message state and
 * MSG_SET_TAGS sends tags to JPush. The tag callback can post MSG_SET_TAGS back to the handler for
 * a retry.
 */
package com.pelrenia.originalitytreasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseFragActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.jpush.JPushUtil;
import com.pelrenia.originalitytreasure.model.AppUpdate;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.MessageObserver;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.service.UpdateVersionService;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureVerifyAct;
import com.pelrenia.originalitytreasure.ui.main.boss.BossFrag;
import com.pelrenia.originalitytreasure.ui.main.mine.MineFrag;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalitiesFrag;
import com.pelrenia.originalitytreasure.ui.main.report.PersonalReportsFrag;
import com.pelrenia.originalitytreasure.ui.main.services.ServiceFrag;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.MainBottomTabsView;
import com.pelrenia.originalitytreasure.widget.pop.UpdateVersionPop;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tab taps arrive through showTab from MainBottomTabsView. updateVersion is called from the update
 * popup once the user accepts it.
 */
public class MainAct extends BaseFragActivity implements MainBottomTabsView.MainTabOption, UpdateVersionPop.UpdateVersionOption {

    /**
     * The list index doubles as the tab id: boss has only index 0, IPR has four tabs (0 to 3),
     * inventor has three (0 to 2).
     */
    private List<BaseFragment> fragments;
    private MainBottomTabsView mainBottomTabsView;
    private UpdateVersionPop updateVersionPop;
    /**
     * Set only when the update popup is shown, and read by updateVersion when the service starts.
     */
    private String appUrl;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainAct.class);
        return intent;
    }

    /**
     * Passing true skips the gesture-password check in initData, since the user has just logged
     * in.
     */
    public static Intent newIntent(Context context, boolean isFromLoginAct) {
        Intent intent = new Intent(context, MainAct.class);
        intent.putExtra("isFromLoginAct", isFromLoginAct);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_main;
    }

    /**
     * Starts at 0, so the first checkFragment(0) hides and shows the same fragment, which only
     * adds it to the container.
     */
    private int currentFragmentIndex = 0;

    private LoginUser loginUser;

    /**
     * Holds the update request in flight; onPreExecute cancels any earlier one and onFinish clears
     * it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected void onResume() {
        super.onResume();
        // Static, so it reflects whether any MainAct instance is currently resumed.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    private boolean isFromLoginAct;

    @Override
    protected void initData() {
        if (getIntent() != null) {
            isFromLoginAct = getIntent()
                    .getBooleanExtra("isFromLoginAct", false);
        }
        // A null user leaves fragments empty, and checkFragment then returns without showing
        // anything.
        loginUser = Constants.getUserInfo();
        fragments = new ArrayList<>();
        if (loginUser != null) {
            if (loginUser.isBoss()) {
                fragments.add(new BossFrag());
            } else if (loginUser.isIPR()) {
                fragments.add(new OriginalitiesFrag());
                fragments.add(new ServiceFrag());
                fragments.add(new PersonalReportsFrag());
                fragments.add(new MineFrag());
            } else if (loginUser.isInventor()) {
                fragments.add(new OriginalitiesFrag());
                fragments.add(new PersonalReportsFrag());
                fragments.add(new MineFrag());
            }
        }
        // Tags are set only when Constants.hashLogin() is true; the user id becomes the single
        // tag.
        setJPushTag();                                      //绑定极光推送标签
        messageObserver = new MessageObserver(this);
        messageObserver.registerMessageBroadcastReceiver(new MessageObserver.OnReceiveMessageListener() {
            @Override
            public void onReceive(String message) {
                // Every broadcast posts what 1, so checkMessage runs on mHandler's thread rather
                // than inside the receiver.
                mHandler.sendEmptyMessage(1);                            //查询是否收到信息列表
            }
        });
        // Verification runs on top of this activity, and the rest of MainAct setup still goes
        // ahead.
        if (!isFromLoginAct) { // 不是从登录页进入
            if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                // 已设置手势密码，先进行手势验证
                startActivity(GestureVerifyAct.newIntent(this));
            }
        }
    }

    private ViewStub tabsVS;

    @Override
    protected void findViews() {
        // The boss role has a single fragment and no tab bar. The null check keeps the ViewStub
        // from being inflated twice, since a stub can be inflated only once.
        if (!Constants.getUserInfo().isBoss()) {
            if (null == mainBottomTabsView) {
                tabsVS = (ViewStub) findViewById(R.id.vs_main);
                mainBottomTabsView = (MainBottomTabsView) tabsVS.inflate();
                mainBottomTabsView.setMainTabOption(this);
            }
        }
    }

    @Override
    protected void showContent() {
        if (!Constants.getUserInfo().isBoss()) {
            // Non-boss users pick the first tab through the tab view; boss has no tab view, so
            // fragment 0 is shown directly.
            mainBottomTabsView.chooseTabById(0);
        } else {
            checkFragment(0);
        }
        // The update check runs 100 ms after the content is shown, not during setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();                                                      //检测是否有更新
            }
        }, 100);
    }

    @Override
    public void showTab(int tabId) {
        checkFragment(tabId);
    }

    /**
     * Swaps fragments in one transaction. Ids outside the list are ignored. Example: an IPR user
     * going from tab 0 to tab 2 pauses OriginalitiesFrag, adds PersonalReportsFrag the first time
     * (later it only resumes it), hides 0, shows 2, and records 2 as current.
     */
    public void checkFragment(int checkedFragmentId) {
        if (fragments == null || fragments.size() <= checkedFragmentId) {
            return;
        }
        // 将选中的Fragment和之前显示的Fragment取出来
        BaseFragment checkedFragment = fragments.get(checkedFragmentId);
        BaseFragment currentFragment = fragments.get(currentFragmentIndex);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Hide and show do not drive fragment lifecycle callbacks, so onPause and onResume are
        // called by hand to tell the fragments they left or returned.
        currentFragment.onPause();
        if (checkedFragment.isAdded()) {
            checkedFragment.onResume();
        } else {
            fragmentTransaction.add(R.id.main_fragment_container, checkedFragment);
        }
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.show(checkedFragment);
        fragmentTransaction.commit();
        currentFragmentIndex = checkedFragmentId;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // android平台，执行本操作结束后，继续传播事件
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back presses go through the double-press exit helper instead of closing the activity
            // directly.
            Util.exitBy2Click(this); // 调用双击退出函数
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    /**
     * 设置JPush标签,用半角逗号","分割的标签
     * @param tag 标签字符串
     */
    public void setJPushTag(String tag) {
        // Hyphens become underscores before the split, e.g. "ab-12" becomes "ab_12".
        if (!TextUtils.isEmpty(tag) && tag.contains("-")) {
            tag = tag.replace("-", "_");
        }
        String[] sArray = tag.split(",");
        // The LinkedHashSet drops duplicates but keeps their order, so "a,b,a" becomes {a, b}. A
        // single invalid item aborts the whole call and nothing is sent.
        Set<String> tagSet = new LinkedHashSet<>();
        for (String sTagItme : sArray) {
            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    public void setJPushTag() {
        if (Constants.hashLogin())
            this.setJPushTag(Constants.getUserInfo().getId());
    }

    /**
     * Kept apart from what 1, which the same handler uses for message checks.
     */
    private static final int MSG_SET_TAGS = 1001;

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // 0 means success. 6002 is a timeout: the same tags are posted again after 60,000 ms,
            // but only when the device is connected. Any other code is only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.i(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.i(logs);
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        LogUtils.i("No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.e(logs);
            }

        }

    };

    /**
     * 检查是否有更新
     */
    private void checkUpdate() {
        // Runs at most once per activity: onFinish sets checkedVersion after the first request,
        // and no request is made without a connection.
        if (!checkedVersion && HttpStateUtil.isConnect(getApplicationContext()))
            APIClient.androidAPKDownLoad(Constants.AppInfo.getVsersionCode(), Constants.AppInfo.getPlatform(), new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    mHttpHandler = null;
                    checkedVersion = true;
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<AppUpdate> response;
                    try {
                        Gson gson = new Gson();
                        // A parse failure, or an exception from ResponseUtil.checkResponse, is
                        // logged and ends the handler with no popup.
                        response = gson.fromJson(content, new TypeToken<BaseResponse<AppUpdate>>() {
                        }.getType());
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        return;
                    }
                    // The popup needs a successful response, data, a non-empty URL and a strictly
                    // higher version code: with version 5 installed, a server reply of 6 shows it,
                    // while 5 does nothing.
                    if (response.isSuccess() && response.getData() != null && !TextUtils.isEmpty(response.getData().getUrl()) && (response.getData().getVersioncode() > Constants.AppInfo.getVsersionCode())) {
                        String message = response.getData().getContent();
                        updateVersionPop = UpdateVersionPop.getInstance(MainAct.this, message);
                        updateVersionPop.setUpdateVersionOption(MainAct.this);
                        updateVersionPop.show();
                        appUrl = response.getData().getUrl();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    LogUtils.d(content);
                }

            });
    }

    /**
     * Created while the activity is constructed, so it is bound to the thread that creates the
     * activity, and both JPush calls and message checks run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    LogUtils.d("Set tags in handler.");
                    // Alias is null, so only tags are set; the result goes to mTagsCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                case 1:
                    checkMessage(); // 判断是否显示信息列表
                    break;
                default:
                    LogUtils.i("Unhandled msg - " + msg.what);
            }
        }
    };

    private MessageObserver messageObserver;
    private boolean checkedVersion = false;
    public static boolean isForeground = false;

    /**
     * 是否显示信息列表
     */
    private void checkMessage() {
        // Only tabbed users have a tab bar. When the message tab is the one showing, the fragment
        // at that index is treated as MineFrag and told to reload its unread count; otherwise the
        // tab view handles the push.
        if (mainBottomTabsView != null) {
            int msgPushedInt = mainBottomTabsView.getIndexOfMsgPushed();
            if (currentFragmentIndex == msgPushedInt) {
                MineFrag mineFrag = (MineFrag) fragments.get(currentFragmentIndex);
                mineFrag.loadUnreadMsgCount();
            } else {
                mainBottomTabsView.handlePushedMsg();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the receiver registration made in initData.
        messageObserver.unRegisterMessageBroadcastReceiver();
        App.getPreferencesManager().userSave("hasClickHome", false);
    }

    @Override
    public void updateVersion() {
        // The service gets the app name and the URL saved when the popup was shown.
        Intent intent = new Intent(this, UpdateVersionService.class);
        intent.putExtra("Key_App_Name", getString(R.string.app_name));
        intent.putExtra("Key_Down_Url", appUrl);
        startService(intent);
    }

}
