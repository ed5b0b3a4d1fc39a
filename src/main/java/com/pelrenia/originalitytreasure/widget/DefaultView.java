package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for a screen's content while it loads, fails or is empty. In showData it hides itself
 * and shows the content view again; in error a tap asks the listener to retry.
 */
public class DefaultView extends LinearLayout {

    public enum Status {
        loading, error, nodata, showData
    }

    public interface OnTapListener {
        void onTapAction();
    }

    private Status mStatus;
    private View mHidenOtherView;
    private OnTapListener mListener;
    private ProgressBar mProgressBar;
    private TextView mTipTV;

    public DefaultView(Context context) {
        this(context, null);
    }

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar);
        mTipTV = new TextView(context);
        mTipTV.setTextColor(Color.parseColor("#999999"));
        mTipTV.setTextSize(15);
        mTipTV.setGravity(Gravity.CENTER);
        addView(mTipTV);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatus == Status.error && mListener != null) {
                    mListener.onTapAction();
                }
            }
        });
    }

    /**
     * The view that is hidden while this one shows a state, and shown again with showData.
     */
    public void setHidenOtherView(View view) {
        this.mHidenOtherView = view;
    }

    public void setListener(OnTapListener listener) {
        this.mListener = listener;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
        if (status == Status.showData) {
            setVisibility(View.GONE);
            if (mHidenOtherView != null) {
                mHidenOtherView.setVisibility(View.VISIBLE);
            }
            return;
        }
        setVisibility(View.VISIBLE);
        if (mHidenOtherView != null) {
            mHidenOtherView.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(status == Status.loading ? View.VISIBLE : View.GONE);
        switch (status) {
            case loading:
                mTipTV.setText("正在加载...");
                break;
            case error:
                mTipTV.setText("加载失败，点击重试");
                break;
            case nodata:
                mTipTV.setText("暂无数据");
                break;
            default:
                break;
        }
    }
}
