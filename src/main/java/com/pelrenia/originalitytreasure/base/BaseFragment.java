/*
 * onCreateView inflates the subclass's layout and fills its ViewInject fields and OnClick handlers
 * before returning. The toast, loading and result helpers forward to the host activity and do
 * nothing while the fragment has none.
 */
package com.pelrenia.originalitytreasure.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixdavan.lib.view.ViewInjector;

/**
 * content: fragment基类. The Fragment counterpart of BaseActivity: the subclass names its layout in
 * getContentView() and finds its views in onViewCreated(); the loading overlay is the host
 * BaseActivity's.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Lets fragments pass RESULT_OK to setResult without referring to Activity.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;

    private Toast mToast;

    /**
     * 返回一个用于显示界面的布局ID
     */
    protected abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(getContentView(), container, false);
        // Runs before onViewCreated, so injected fields are already set there.
        ViewInjector.inject(this, view);
        return view;
    }

    /**
     * 公共Toast; one Toast is reused, as in BaseActivity.showToast.
     */
    public void showShortToast(String msg) {
        // getActivity is null while detached, so a toast after an async answer is dropped.
        if (TextUtils.isEmpty(msg) || getActivity() == null) {
            return;
        }
        if (mToast == null) {
            // Created once with the activity as context; each later call replaces the text, so
            // quick messages do not queue.
            mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }

    public void showShortToast(int resId) {
        showShortToast(getString(resId));
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(int resId) {
        showLoadingView(getString(resId));
    }

    public void showLoadingView(String msg) {
        // instanceof is false for a null activity, so this also covers a detached fragment.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingView(msg);
        }
    }

    public void hideLoadingView() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoadingView();
        }
    }

    public void updateLoadingMsg(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateLoadingMsg(msg);
        }
    }

    /**
     * Sets the host activity's result.
     */
    public void setResult(int resultCode) {
        // Only takes effect if the host finishes afterwards, as finish below does.
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
        }
    }

    /**
     * Sets the host activity's result with its data.
     */
    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    /**
     * Closes the host activity.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
