/*
 * A list header that inflates a fixed layout holding three ViewStubs and shows up to three bars on
 * demand. Each show method inflates its stub once and caches the result. Each setter needs its bar
 * to be shown first and throws IllegalStateException otherwise. The testify bar sends taps on its
 * five items to an OnTestifyBarClickListener, while the other two bars display counts.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 列表顶部栏：存证栏、存证状态栏和未存证栏
 */

public class ListViewHeader extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;

    private TextView textOriView;     //文本
    private TextView imageOriView;    //图片
    private TextView audioOriView;    //录音
    private TextView videoOriView;    //视频
    private TextView fileOriView;     //文件


    /**
     * Looked up again on each call to setUntestifyInfoAndListener.
     */
    private TextView indicateView;      // 未存证数量
    private View untestifyView;         // 未存证Bar

    private View testifyBarView;         // 存证Bar
    private TextView showAllView;
    private TextView showYesView;
    private TextView showNoView;

    private View testifyStateBarView;       // 存证状态Bar

    /**
     * Looked up lazily on the first show call, then cached in these fields.
     */
    private ViewStub showTestifyBarVs;
    private ViewStub showTestifyStateBarVs;
    private ViewStub showUntestifyBarVs;

    private OnTestifyBarClickListener testifyBarListener;

    /**
     * Only a Context constructor is declared, so this view is created in code.
     */
    public ListViewHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // The layout with the three stubs is added without a root, so it takes this LinearLayout's
        // default layout parameters.
        View mView = mInflater.inflate(R.layout.widget_header_listview, null, false);
        addView(mView);

    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set; the switch matches the five item ids wired up
        // in setOnTestifyBarListener.
        if (testifyBarListener != null) {
            switch (v.getId()) {
                case R.id.stub_testify_bar_text: {  //文本
                    testifyBarListener.testifyText();
                    break;
                }
                case R.id.stub_testify_bar_image: {  //图片
                    testifyBarListener.testifyImage();
                    break;
                }
                case R.id.stub_testify_bar_audio: { //音频
                    testifyBarListener.testifyAudio();
                    break;
                }
                case R.id.stub_testify_bar_video: { //视频
                    testifyBarListener.testifyVideo();
                    break;
                }
                case R.id.stub_testify_bar_file: {//文件
                    testifyBarListener.testifyLocalFile();
                    break;
                }
            }
        }
    }

    /**
     * 显示 存证条
     */
    public void showTestifyBar() {
        if (showTestifyBarVs == null) {
            showTestifyBarVs = (ViewStub) findViewById(R.id.vs_ori_header_testify);
        }
        // ViewStub.inflate works only once, so the cached view guards against a second inflate;
        // after the first call, showing the bar again only changes its visibility.
        if (testifyBarView == null) {
            testifyBarView = showTestifyBarVs.inflate();
        }
        testifyBarView.setVisibility(VISIBLE);
    }

    /**
     * 显示 存证状态条
     */
    public void showTestifyStateBar() {
        if (showTestifyStateBarVs == null) {
            showTestifyStateBarVs = (ViewStub) findViewById(R.id.vs_ori_header_testify_state);
        }
        if (testifyStateBarView == null) {
            testifyStateBarView = showTestifyStateBarVs.inflate();
        }
        testifyStateBarView.setVisibility(VISIBLE);
    }

    /**
     * 显示 未存证 Bar
     */
    public void showUntestifyBar() {
        if (showUntestifyBarVs == null) {
            showUntestifyBarVs = (ViewStub) findViewById(R.id.vs_ori_header_untestify_bar);
        }
        if (untestifyView == null) {
            untestifyView = showUntestifyBarVs.inflate();
        }
        untestifyView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏未存证Bar
     */
    public void hideUntestifyBar() {
        if (untestifyView != null && untestifyView.getVisibility() != View.GONE)
            untestifyView.setVisibility(GONE);
    }

    /**
     * 设置 未存证 个数 显示
     *
     * @param noCount           未存证 个数
     * @param onClickListener   点击 监听
     */
    public void setUntestifyInfoAndListener(String noCount, OnClickListener onClickListener) {
        // Requires showUntestifyBar to have run first.
        if (untestifyView == null) {
            throw new IllegalStateException("存证状态栏尚未完成初始化");
        }

        untestifyView.setOnClickListener(onClickListener);

        // Once the stub has been inflated, its views are part of this view tree, so a search from
        // the root finds them.
        indicateView = (TextView) findViewById(R.id.tv_stub_untestify_no);
        // Example: noCount "5" is shown as "(5)".
        indicateView.setText("(" + noCount + ")");
    }

    /**
     * 设置 存证状态 信息显示
     *
     * @param noCount   未存证 个数
     * @param yesCount  已存证 个数
     */
    public void setTestifyState(String noCount, String yesCount) {
        if (testifyStateBarView == null) {
            throw new IllegalStateException("存证状态栏尚未完成初始化");
        }
        // The view lookup is repeated on every call, but it only finds views because the bar has
        // already been inflated.
        initTestifyStateBar();

        String showAllText = getResources().getString(R.string.originalities_all);
        // The total is the sum of both counts after Util.String2Int. Example: "3" and "4" give 7
        // for the "all" text, while the other two texts receive the original strings.
        showAllView.setText(String.format(showAllText, Util.String2Int(noCount) + Util.String2Int(yesCount)));
        String showNoText = getResources().getString(R.string.originalities_no);
        showNoView.setText(String.format(showNoText, noCount));
        String showYesText = getResources().getString(R.string.originalities_yes);
        showYesView.setText(String.format(showYesText, yesCount));
    }

    /**
     * 设置 搜索的结果
     *
     * @param count 结果个数
     */
    public void setSearchResult(String count) {
        if (testifyStateBarView == null) {
            throw new IllegalStateException("存证状态栏尚未完成初始化");
        }
        initTestifyStateBar();

        String showAllText = getResources().getString(R.string.originalities_search_result);
        // The result count is passed through Util.String2Int before being formatted. The "no" text
        // always shows "0", and the "yes" text shows the raw count.
        showAllView.setText(String.format(showAllText, Util.String2Int(count) + ""));
        String showNoText = getResources().getString(R.string.originalities_no);
        showNoView.setText(String.format(showNoText, "0"));
        String showYesText = getResources().getString(R.string.originalities_yes);
        showYesView.setText(String.format(showYesText, count));
    }

    /**
     * 设置 存证 监听
     */
    public void setOnTestifyBarListener(OnTestifyBarClickListener onTestifyBarListener) {
        // Requires showTestifyBar to have run first, because the item views are found inside
        // testifyBarView.
        if (testifyBarView == null) {
            throw new IllegalStateException("存证栏尚未完成初始化");
        }
        // The listener is stored before the items are wired, so the first tap already has a
        // target.
        testifyBarListener = onTestifyBarListener;
        initTestifyBar();

        // All five items share this view's onClick, which tells them apart by id.
        textOriView.setOnClickListener(this);
        imageOriView.setOnClickListener(this);
        audioOriView.setOnClickListener(this);
        videoOriView.setOnClickListener(this);
        fileOriView.setOnClickListener(this);
    }


    /**
     * The search is limited to the inflated testify bar.
     */
    private void initTestifyBar() {
        textOriView = (TextView) testifyBarView.findViewById(R.id.stub_testify_bar_text);
        imageOriView = (TextView) testifyBarView.findViewById(R.id.stub_testify_bar_image);
        audioOriView = (TextView) testifyBarView.findViewById(R.id.stub_testify_bar_audio);
        videoOriView = (TextView) testifyBarView.findViewById(R.id.stub_testify_bar_video);
        fileOriView = (TextView) testifyBarView.findViewById(R.id.stub_testify_bar_file);
    }

    private void initTestifyStateBar() {
        showAllView = (TextView) findViewById(R.id.tv_stub_testify_state_all);
        showNoView = (TextView) findViewById(R.id.tv_stub_testify_state_no);
        showYesView = (TextView) findViewById(R.id.tv_stub_testify_state_yes);
    }

    /**
     * 存证点击事件监听
     */
    public interface OnTestifyBarClickListener {
        void testifyText();        //文本存证

        void testifyImage();       //图片存证

        void testifyAudio();       //录音存证

        void testifyVideo();       //视频存证

        void testifyLocalFile();   //本地文件存证
    }
}
