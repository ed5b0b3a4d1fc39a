/*
 * Base screen for the app's activities. onCreate registers home-key and screen-on listeners, then
 * init sets the subclass layout, runs the initData, findViews and showContent hooks in that order,
 * and lays a full-screen loading overlay over the content. A home-key press while the app is on
 * top and a gesture password is stored sets the user preference hasClickHome. onResume and
 * screen-on each post a message that mHandler handles 200 ms later, and the handler opens
 * GestureVerifyAct only if this activity is in the foreground. Page analytics go through
 * MobclickAgent in onResume and onPause, and onDestroy unregisters both observers.
 */
package com.pelrenia.originalitytreasure.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixdavan.lib.view.ViewInjector;
import com.jalneto.enterprise.R;
import com.umeng.analytics.MobclickAgent;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.HomeObserver;
import com.pelrenia.originalitytreasure.model.ScreenObserver;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureVerifyAct;
import com.pelrenia.originalitytreasure.util.MonitorUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.LoadingView;

/**
 * content: activity基类
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * One Toast is reused by every showToast call, so a new message replaces the text on screen
     * instead of adding another toast.
     */
    private Toast mToast;
    /**
     * Set only in onDestroy, so subclasses can read it to tell whether the activity has been
     * destroyed.
     */
    protected boolean isDestroy;
    /**
     * Created in init only after showContent returns, so it is still null while the three setup
     * hooks run; the loading methods below must not be called from those hooks.
     */
    private LoadingView mLoadingView;

    /**
     * 返回一个用于显示界面的布局ID
     *
     * @return 布局ID
     */
    protected abstract int getContentViewResId();

    /**
     * 初始化相关数据 (older screens set themselves up in onCreate and leave these three empty)
     */
    protected void initData() {}

    /**
     * 初始化view控件, 比如在 contentView 中findViewById()
     */
    protected void findViews() {}

    /**
     * 界面显示
     */
    protected void showContent() {}

    private ScreenObserver screenObserver;
    private HomeObserver homeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		homeObserver = new HomeObserver(this);
		// Only records the press, and only when the app is on top and a gesture password is
		// stored; the lock screen itself is opened later by message 1 in mHandler.
		homeObserver.registerHomeBroadcastReceiver(new HomeObserver.OnClickHomeKeyListener() {
			@Override
			public void onClick() {
				if(MonitorUtil.isTopApp(getApplication())){
					String gesturePwd = App.getPreferencesManager().userGet("gesture_password", "");
					if(!TextUtils.isEmpty(gesturePwd)){
						if(!App.getPreferencesManager().userGet("hasClickHome", false)){
							App.getPreferencesManager().userSave("hasClickHome", true);
						}
					}
				}
			}
		});
		screenObserver = new ScreenObserver(this);
		// Screen-on posts message 2 instead of opening the lock screen directly; screen-off and
		// user-present do nothing.
		screenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				//开屏
				Message message = Message.obtain();
		    	message.what = 2;
				mHandler.sendMessageDelayed(message, 200);
			}

			@Override
			public void onScreenOff() {
				//锁屏
			}

			@Override
			public void onUserPresent() {
				//解锁
			}
		});

		init();
    }

    @Override
    protected void onResume() {
	super.onResume();
    	// Fragment hosts report only the activity session. Other screens also report a page named
    	// by their simple class name, so a subclass named MainAct logs the page "MainAct".
    	if (isContainFragment()){
    		MobclickAgent.onResume(this);
    	} else {
    		MobclickAgent.onPageStart(getClass().getSimpleName());
    		MobclickAgent.onResume(this);
    	}

		// Message 1 re-checks hasClickHome 200 ms after every resume, so coming back after a
		// recorded home press brings up the gesture check.
		Message message = Message.obtain();
    	message.what = 1;
		mHandler.sendMessageDelayed(message, 200);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Mirrors onResume: onPageEnd pairs with the onPageStart issued there under the same class
    	// name.
    	if (isContainFragment()){
    		MobclickAgent.onPause(this);
    	} else {
    		MobclickAgent.onPageEnd(getClass().getSimpleName());
    		MobclickAgent.onPause(this);
    	}
    }

    /**
     * Subclasses that return true, such as BaseFragActivity, skip the page-level onPageStart and
     * onPageEnd calls.
     */
    protected boolean isContainFragment(){
	  return false;
    }

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it uses
	 * the looper of the constructing thread, which is normally the main thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Message 1 needs a logged-in user and a pending home press. The flag is
					// cleared before GestureVerifyAct starts, so one press opens the check at most
					// once.
					if(Constants.hashLogin()){
						boolean hasClickHome = App.getPreferencesManager().userGet("hasClickHome", false);
						if(hasClickHome){
							String name = getLocalClassName();
							if (Util.isForeground(BaseActivity.this, name)) {
								App.getPreferencesManager().userSave("hasClickHome", false);
								startActivity(GestureVerifyAct.newIntent(getApplication()));
							}
						}
					}
					break;
				case 2:
					// Message 2 needs only the app on top, a stored gesture password and this
					// activity in the foreground; unlike message 1 it checks neither login nor
					// hasClickHome.
					if(MonitorUtil.isTopApp(getApplication())){
						String gesturePwd = App.getPreferencesManager().userGet("gesture_password", "");
						if(!TextUtils.isEmpty(gesturePwd)){
							String name = getLocalClassName();
							if (Util.isForeground(BaseActivity.this, name)) {
								startActivity(GestureVerifyAct.newIntent(getApplication()));
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

    private void init() {
    	// Order matters. The layout is set and views are injected before the hooks run. The
    	// overlay is added last, so addContentView places it above everything the hooks built.
    	int resId = getContentViewResId();
    	setContentView(resId);
    	initData();
    	findViews();
		showContent();
    	addLoadingLayout();
    }


    /**
     * Binds the older screens' @ViewInject fields and @OnClick methods to the content just set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs on every setContentView call, including the one in init, so injected fields are
        // ready before initData runs.
        ViewInjector.inject(this, getWindow().getDecorView());
    }

    /**
     * 标题栏 (R.id.header): title and a back arrow that closes the screen
     */
    protected HeaderView initHeader(CharSequence title) {
        // The layout must contain a HeaderView with id header; otherwise the cast or the calls
        // below fail.
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(title);
        header.setArrowBackListener(new BackListener());
        return header;
    }

    protected HeaderView initHeader(int titleId) {
        return initHeader(getString(titleId));
    }

    /** Title, back arrow and a right icon with its click. */
    protected void initHeader(int titleId, int drawableId, View.OnClickListener listener) {
        initHeader(titleId).setMenuListener(drawableId, listener);
    }

    /** Title, back arrow and a right text with its click. */
    protected void initHeaderRightText(CharSequence title, CharSequence rightText, View.OnClickListener listener) {
        initHeader(title).setRightTextAndListener(rightText, listener);
    }

    protected void initHeaderRightText(int titleId, int rightTextId, View.OnClickListener listener) {
        initHeaderRightText(getString(titleId), getString(rightTextId), listener);
    }

    protected void setRightText(int textId, View.OnClickListener listener) {
        ((HeaderView) findViewById(R.id.header)).setRightTextAndListener(textId, listener);
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

	/**
     * 默认 点击返回按钮关闭当前页面
     */
    public class BackListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    finish();
	}

    }

    /**
     * 公共Toast
     */
    public void showToast(String msg) {
    	// Null or empty messages are ignored. The Toast is created once with empty text, and after
    	// that only its text changes.
    	if (!TextUtils.isEmpty(msg)) {
    	    if (mToast == null) {
    		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	    }
    	    mToast.setText(msg);
    	    mToast.show();
    	}
    }

    /**
     * 公共Toast
     */
    public void showToast(int resID) {
	showToast(getString(resID));
    }
    
    private void addLoadingLayout(){
		mLoadingView = new LoadingView(getBaseContext());
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	// hideLoadingView changes only a VISIBLE view to GONE, so the overlay is never VISIBLE
    	// when it is added.
    	hideLoadingView();
		addContentView(mLoadingView, new 
				ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public void showLoadingView(){
    	showLoadingView(null);
    }
    
    public void showLoadingView(int resId){
    	showLoadingView(getString(resId));
    }
    
    public void showLoadingView(String msg){
    	// The message is replaced on every call, but visibility changes only from GONE to VISIBLE;
    	// an INVISIBLE overlay stays hidden.
    	mLoadingView.setMsg(msg);
		if(mLoadingView.getVisibility() == View.GONE){
			mLoadingView.setVisibility(View.VISIBLE);
		}
    }
    
    public void hideLoadingView(){
    	if(mLoadingView.getVisibility() == View.VISIBLE){
			mLoadingView.setVisibility(View.GONE);
		}
    }
    
    public void updateLoadingMsg(String msg){
    	mLoadingView.setMsg(msg);
    }
    
	@Override
	public Resources getResources() {
		 Resources res = super.getResources();
	     // setToDefaults gives a fontScale of 1, which overrides the system font-size setting.
	     // With a system scale of 1.3, 14sp text still renders at 14 × density pixels.
	     Configuration config=new Configuration();
	     config.setToDefaults();
	     Configuration configuration = res.getConfiguration();
	     configuration.fontScale = config.fontScale;
	     // Updates the shared Resources configuration on every getResources call, not just once.
	     res.updateConfiguration(configuration,res.getDisplayMetrics() );
	     return res; 
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so neither receiver stays registered after the
        // activity is destroyed.
        screenObserver.stopScreenStateUpdate();
		homeObserver.unRegisterHomeBroadcastReceiver();
        isDestroy = true;
    }

}
