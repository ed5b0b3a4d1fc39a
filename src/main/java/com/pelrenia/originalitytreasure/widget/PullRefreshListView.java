/*
 * Turns a ListView into a pull-to-refresh and load-more list by handling touches itself and
 * listening to its own scroll. The header's top padding starts at minus its measured height, which
 * hides it. onTouchEvent grows that padding by a third of the drag and moves mState through
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH, and a release past the full height calls triggerRefresh.
 * onScroll and the footer click both go through loadMore, whose guards allow one load at a time
 * and none during a refresh.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView that asks its listener to refresh when pulled down past its header and to load the
 * next page when its footer comes into view. The refresh header is the list's first header view,
 * so it takes position 0. Each request stays open until onRefreshComplete/onLoadMoreComplete.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullRefreshListener {
        void onListViewRefresh();

        void onListViewLoadMore();
    }

    /**
     * States of the refresh header; only REFRESHING blocks touch handling and load more.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** The header moves by a third of the finger's travel. */
    private static final int RATIO = 3;

    private LinearLayout mHeaderView;
    private TextView mHeaderTipTV;
    private TextView mHeaderTimeTV;
    private int mHeaderHeight;
    private TextView mFooterTV;

    private PullRefreshListener mListener;
    private boolean mCanRefresh;
    private boolean mCanLoadMore;
    /**
     * Set by loadMore and cleared only by onLoadMoreComplete, so a load that is never completed
     * blocks every later load.
     */
    private boolean mIsLoadingMore;
    private int mState = DONE;
    /**
     * Y of the touch where the pull started, or -1 when no pull has started in this gesture.
     */
    private float mStartY = -1;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeaderView.setPadding(0, padding, 0, padding);
        mHeaderTipTV = newTipView(context);
        mHeaderView.addView(mHeaderTipTV);
        mHeaderTimeTV = newTipView(context);
        mHeaderTimeTV.setTextSize(12);
        mHeaderTimeTV.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderTimeTV);
        // measure(0, 0) is UNSPECIFIED in both directions. mHeaderHeight is therefore the natural
        // height with the 10 dp padding and only the tip line, since the time line is still GONE.
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // A top padding of minus the height pushes the content out of view; a 60 px header gets
        // -60.
        setHeaderPadding(-mHeaderHeight);
        // Not selectable, and added here before any caller header so it takes position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterTV = newTipView(context);
        mFooterTV.setPadding(0, padding, 0, padding);
        mFooterTV.setText("加载更多");
        mFooterTV.setVisibility(View.GONE);
        mFooterTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Not selectable as a list item; its own click listener still runs loadMore.
        addFooterView(mFooterTV, null, false);
        setOnScrollListener(this);
    }

    private TextView newTipView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        return textView;
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(0, top, 0, mHeaderView.getPaddingBottom());
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.mListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.mCanRefresh = canRefresh;
    }

    /**
     * Shows or hides the load-more footer; with false no next page is asked for.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.mCanLoadMore = canLoadMore;
        mFooterTV.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a refresh from code, as if the user had pulled; showHeader opens the header with the
     * refreshing tip.
     */
    public void triggerRefresh(boolean showHeader) {
        // Set before the listener is called, so touches and loadMore stay blocked during the
        // refresh even when the header is not shown.
        mState = REFRESHING;
        mHeaderTipTV.setText("正在刷新...");
        if (showHeader) {
            setHeaderPadding(0);
            // Scrolls to position 0 so the opened header is in view.
            setSelection(0);
        }
        if (mListener != null) {
            mListener.onListViewRefresh();
        }
    }

    /**
     * Closes the header; a non-null date is shown as the last update time.
     */
    public void onRefreshComplete(Date date) {
        mState = DONE;
        // Hides the header again, whether or not it was opened.
        setHeaderPadding(-mHeaderHeight);
        if (date != null) {
            // A new SimpleDateFormat is built on each call, formatting to the minute.
            mHeaderTimeTV.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
            mHeaderTimeTV.setVisibility(View.VISIBLE);
        }
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        // Does not hide the footer; call setCanLoadMore(false) when there are no more pages.
        mFooterTV.setText("加载更多");
    }

    private void loadMore() {
        // Returns with no effect when loading is off, a load or refresh is running, or no listener
        // is set.
        if (!mCanLoadMore || mIsLoadingMore || mState == REFRESHING || mListener == null) {
            return;
        }
        mIsLoadingMore = true;
        mFooterTV.setText("正在加载...");
        mListener.onListViewLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The next page is asked for once the footer, the last item, is in view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts only data rows: 10 rows plus the header and footer give totalItemCount 12 and
        // dataCount 10. The footer is counted even while it is GONE.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // An empty list never loads on scroll. Reaching totalItemCount means the footer is on
        // screen, and onScroll runs on every scroll and layout pass. The guards in loadMore are
        // what stop repeated requests.
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With refresh off or a refresh running, every event goes straight to ListView.
        if (mCanRefresh && mState != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull may start only from a touch that begins with the header row at the
                    // top; otherwise -1 marks that no start point is set.
                    mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that scrolls the list back to its top starts the pull from the
                    // point where the top was reached.
                    if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                        mStartY = ev.getY();
                    }
                    if (mStartY >= 0) {
                        // A 150 px drag gives 50; with a 60 px header this sets the padding to -10
                        // and the state to PULL_TO_REFRESH. From a 180 px drag on, the state is
                        // RELEASE_TO_REFRESH.
                        int distance = (int) ((ev.getY() - mStartY) / RATIO);
                        if (distance > 0) {
                            setHeaderPadding(distance - mHeaderHeight);
                            mState = distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                            mHeaderTipTV.setText(mState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
                            setSelection(0);
                            // The event is consumed so ListView does not also scroll while the
                            // header is being pulled.
                            return true;
                        }
                        // Dragging back above the start point closes the header and lets the list
                        // scroll normally.
                        if (mState != DONE) {
                            mState = DONE;
                            setHeaderPadding(-mHeaderHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    // Only a release past the full header height refreshes; a shorter pull springs
                    // back.
                    if (mState == RELEASE_TO_REFRESH) {
                        triggerRefresh(true);
                    } else if (mState == PULL_TO_REFRESH) {
                        mState = DONE;
                        setHeaderPadding(-mHeaderHeight);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
