/*
 * A title bar that inflates its layout into itself and caches the child views it changes. Each
 * setter puts the left area (leftLL) or the right area (rightLL) into one mode by choosing which
 * icons are shown and what text appears, then attaches a click listener. Listeners are attached to
 * the containers rather than to the icons, so the whole area responds to taps. A later setter
 * replaces the mode and the listener left by an earlier one on the same container, so the last
 * call wins. The one exception is the separate right image, which keeps its own listener.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * 应用顶部标题栏
 */
public class HeaderView extends LinearLayout {
    /**
     * Click target for the whole left area; it holds backIV, personalIV and leftTV.
     */
    private LinearLayout leftLL;//左布局
    /**
     * Click target for the whole right area; it holds plusIV and rightTV.
     */
    private LinearLayout rightLL;//右布局

    private TextView rightTV;// 右侧文字

    private ImageView backIV;//返回 图片
    private ImageView personalIV;//我的 图片
    private ImageView plusIV;//添加 图片
    /**
     * Separate from plusIV; its listener is set on the image itself, so it works independently of
     * rightLL's listener.
     */
    private ImageView rightIv;//右侧 图片

    /**
     * 左侧文字提示
     */
    private TextView leftTV;
    private TextView middleTV;//标题

    private View mHeader;//标题布局
    private LayoutInflater mInflater;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout attributes on the layout's root, so addView
        // gives it this LinearLayout's default parameters.
        mHeader = mInflater.inflate(R.layout.widget_header_version_two, null);
        addView(mHeader);
        // Must run after addView, because findViewById only searches views already attached under
        // this one.
        initViews();
    }

    private void initViews() {
        leftLL = (LinearLayout) findViewById(R.id.widget_header_left_ll);
        rightLL = (LinearLayout) findViewById(R.id.widget_header_right_ll);

        leftTV = (TextView) findViewById(R.id.widget_header_left_tv);
        backIV = (ImageView) findViewById(R.id.widget_header_back_iv);
        personalIV = (ImageView) findViewById(R.id.widget_header_personal_iv);

        middleTV = (TextView) findViewById(R.id.widget_header_middle_tv);
        rightTV = (TextView) findViewById(R.id.widget_header_right_tv);
        plusIV = (ImageView) findViewById(R.id.widget_header_plus_iv);
        rightIv = (ImageView) findViewById(R.id.widget_header_right_iv);
    }

    /**
     * 设置顶部标题栏样式（目前各样式均无额外处理）
     */
    public void init(HeaderStyle style) {
        switch (style) {
            case DEFAULT_HEADER:  //默认
                break;
            case ORIGINALITIES: //原创馆
                break;
            case DISCOVERIES: //创艺窗
                break;
            case SEARCH: //搜索
                break;
            case ONLY_TITLE: //只有标题
                break;
            case PUBLISHED_ORI: //编辑原创文本
                break;
            case MSG_EDIT:
                break;
            case THREE_TEXT://顶部三个文字
                break;
            case LAST_STEP://上一步
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(int titleStringId) {
        // Turns the resource id into a string and passes it to the CharSequence overload, so both
        // forms end up in middleTV.
        setTitle(getResources().getString(titleStringId));
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        middleTV.setText(title);
    }

    /**
     * 设置 返回 键事件
     */
    public void setArrowBackListener(OnClickListener listener) {
        // Back mode shows the arrow, hides the personal icon and blanks the text. Because of this,
        // the three left-side modes can replace one another in any order.
        if (backIV.getVisibility() != View.VISIBLE)
            backIV.setVisibility(View.VISIBLE);
        if (personalIV.getVisibility() != View.GONE)
            personalIV.setVisibility(View.GONE);
        // Clears any label left by setLastStep or setLeftTextAndListener.
        leftTV.setText("");
        leftLL.setOnClickListener(listener);
    }

    /**
     * 设置上一步事件
     */
    public void setLastStep(OnClickListener listener) {
        if (backIV.getVisibility() != View.VISIBLE)
            backIV.setVisibility(View.VISIBLE);
        if (personalIV.getVisibility() != View.GONE)
            personalIV.setVisibility(View.GONE);
        // Uses the same layout as back mode, but shows the arrow together with a label.
        leftTV.setText(R.string.common_last_step);
        leftLL.setOnClickListener(listener);
    }

    /**
     * 设置个人 事件
     */
    public void setPersonalListener(OnClickListener listener) {
        // Personal mode is the reverse of back mode: the personal icon is shown and the arrow is
        // hidden.
        if (personalIV.getVisibility() != View.VISIBLE)
            personalIV.setVisibility(View.VISIBLE);
        if (backIV.getVisibility() != View.GONE)
            backIV.setVisibility(View.GONE);
        leftTV.setText("");
        leftLL.setOnClickListener(listener);
    }

    /**
     * 设置左侧textView的字和事件
     */
    public void setLeftTextAndListener(int strId, OnClickListener listener) {
        setLeftTextAndListener(getResources().getText(strId), listener);
    }

    /**
     * 设置左侧textView的字和事件
     */
    public void setLeftTextAndListener(CharSequence charSequence, OnClickListener listener) {
        // Text-only mode hides both icons, so only leftTV remains in the left area.
        if (backIV.getVisibility() != View.GONE)
            backIV.setVisibility(View.GONE);
        if (personalIV.getVisibility() != View.GONE)
            personalIV.setVisibility(View.GONE);

        leftTV.setText(charSequence);
        leftLL.setOnClickListener(listener);
    }

    /**
     * 设置右侧图标和事件
     */
    public void setMenuListener(OnClickListener listener) {
        // Icon mode shows the plus icon and blanks rightTV. The text view's own visibility is
        // never changed here.
        if (plusIV.getVisibility() != View.VISIBLE)
            plusIV.setVisibility(View.VISIBLE);
        rightTV.setText("");
        rightLL.setOnClickListener(listener);
    }

    /**
     * 设置右侧图标和事件
     */
    public void setMenuListener(int imageId, OnClickListener listener) {
        // The image is set before delegating, so the icon appears with its new picture at the same
        // moment it becomes visible.
        plusIV.setImageResource(imageId);
        setMenuListener(listener);
    }

    /**
     * 设置右侧图和事件
     */
    public void setRightIvListener(int imageId, OnClickListener listener) {
        // Only GONE is turned into VISIBLE, so an INVISIBLE image stays hidden while still getting
        // its new picture and listener.
        if(rightIv.getVisibility()==View.GONE){
            rightIv.setVisibility(View.VISIBLE);
        }
        rightIv.setImageResource(imageId);
        rightIv.setOnClickListener(listener);
    }

    /**
     * 设置右侧textView的字
     */
    public void setRightText(CharSequence charSequence) {
        // Unlike the other setters, this one changes only the text; the right listener and plusIV
        // are left as they are.
        if (rightTV != null)
            rightTV.setText(charSequence);
    }

    /**
     * 设置右侧textView的字和事件
     */
    public void setRightTextAndListener(int rightStringId, OnClickListener listener) {
        setRightTextAndListener(getResources().getText(rightStringId), listener);
    }

    /**
     * 设置右侧textView的字和事件
     */
    public void setRightTextAndListener(CharSequence charSequence, OnClickListener listener) {
        // Text mode hides the plus icon so that only the text shows.
        if (plusIV.getVisibility() != View.GONE)
            plusIV.setVisibility(View.GONE);
        rightTV.setText(charSequence);
        rightLL.setOnClickListener(listener);
    }

    /**
     * 设置右侧图标和事件
     */
    public void setRightIV(int drawableId, OnClickListener listener) {
        // Changes plusIV's picture and listener without touching its visibility. The icon stays
        // hidden unless a menu setter has already shown it.
        plusIV.setImageResource(drawableId);
        plusIV.setOnClickListener(listener);
    }

    /**
     * 设置默认左侧LinearLayout事件
     */
    public void setLeftListener(OnClickListener listener) {
        // Replaces only the left listener; icons and text keep whatever mode was set before.
        leftLL.setOnClickListener(listener);
    }

    /**
     * 设置默认右侧LinearLayout事件
     */
    public void setRightIVListener(OnClickListener listener) {
        rightLL.setOnClickListener(listener);
    }

    /**
     * 设置默认右侧TViewText和事件
     *
     * @param rightText 右侧文字资源id
     * @param listener  点击事件
     */
    public void setRightTVListener(int rightText, OnClickListener listener) {
        // The int is passed straight to setText as a string resource id. No icon visibility is
        // changed.
        rightTV.setText(rightText);
        rightLL.setOnClickListener(listener);
    }

    /**
     * 设置左侧TViewText，事件设置在右侧布局上
     *
     * @param leftText 左侧文字资源id
     * @param listener 点击事件
     */
    public void setLeftTVListener(int leftText, OnClickListener listener) {
        // The listener is attached to leftLL, the left container.
        leftTV.setText(leftText);
        leftLL.setOnClickListener(listener);
    }

    /**
     * 隐藏左侧布局
     */
    public void setLeftLLInVisible() {
        // INVISIBLE rather than GONE keeps the left area's space, so the title does not move.
        if (leftLL != null) {
            leftLL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives callers direct access to the right text view for changes the setters do not cover.
     */
    public TextView getRightTV() {
        return rightTV;
    }

    /**
     * header存在的类型样式
     */
    public enum HeaderStyle {
        DEFAULT_HEADER,
        ORIGINALITIES,
        DISCOVERIES,
        SEARCH,
        ONLY_TITLE,
        PUBLISHED_ORI,
        MSG_EDIT,
        THREE_TEXT,
        LAST_STEP
    }
}
