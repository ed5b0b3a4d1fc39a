/*
 * Renders one row with an optional icon, a title, a value, a click indicator, a bottom line and an
 * unread marker, inflated from a layout into this LinearLayout. Setters fill the title and value
 * from strings or resource ids. The click setters attach a listener to the inflated row and make
 * the indicator visible. setStatus colors the value by state and, for END, hides the indicator and
 * turns off clicking, so it has to be called after any click setter to take effect.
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
 * Describe:标题值Widget
 *
 */
public class TitleValuePairView extends LinearLayout {

    private LayoutInflater mInflater;
    private View titleValuePairView;

    private ImageView iconIV; // 图标
    private TextView titleTV; // 标题
    private TextView valueTV; // 值
    private ImageView clickIV; // 点击标识
    private View bottomView; // 底部线条
    private ImageView unreadIV;

    /**
     * UNCOMPLETE is handled exactly like INCOMPLETE in setStatus.
     */
    public enum TitleValuePairStatus{
        COMPLETE, // 完成 、开始
        INCOMPLETE, // 未完成、正在进行中
        END, // 结束
        UNCOMPLETE // the older screens' name for INCOMPLETE
    }

    public TitleValuePairView(Context context) {
        super(context);
        init(context);
    }

    public TitleValuePairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     * @param context Context
     */
    private void init(Context context) {
        this.mInflater = LayoutInflater.from(context);
        // Inflated with no parent and then added, so listeners set through setListener go to this
        // inflated child and not to the outer layout.
        this.titleValuePairView = mInflater.inflate(R.layout.widget_title_value_pair,null);
        this.addView(titleValuePairView);
        initViews();
    }

    /**
     * init views
     */
    private void initViews() {
        iconIV = (ImageView) findViewById(R.id.widget_title_value_pair_icon);
        titleTV = (TextView) findViewById(R.id.widget_title_value_pair_title);
        valueTV = (TextView) findViewById(R.id.widget_title_value_pair_value);
        clickIV = (ImageView) findViewById(R.id.widget_title_value_pair_click);
        bottomView = findViewById(R.id.widget_title_value_pair_bottom);
        unreadIV = (ImageView) findViewById(R.id.iv_has_new_msg);

        // The background is set on the outer layout, behind the inflated row.
        setBackgroundResource(R.drawable.widget_title_value_pair_bg);
    }


    /**
     * 设置value颜色
     * @param status 状态
     */
    public void setStatus (TitleValuePairStatus status){
        // A null status makes the switch throw NullPointerException. COMPLETE and END share one
        // color, and INCOMPLETE and UNCOMPLETE share another.
        switch (status){

            case COMPLETE:
                setValueColor(getResources().getColor(R.color.title_value_text_right));
                break;
            case INCOMPLETE:
            case UNCOMPLETE:
                setValueColor(getResources().getColor(R.color.title_value_text_right_exe));
                break;
            case END: // 结束后不可点击
                setValueColor(getResources().getColor(R.color.title_value_text_right));
                // Only END also disables clicks; a later setListener call makes the row clickable
                // again, because setOnClickListener sets the view clickable.
                removeListener();
                break;
        }

    }

    /**
     * 设置标题文字
     *
     * @param textId 文字资源ID
     */
    public void setTitle(int textId) {
        setTitle(getResources().getString(textId));
    }

    /**
     * 设置标题文字
     *
     * @param text 文字字符串
     */
    public void setTitle(String text) {
        titleTV.setText(text);
    }

    /**
     * 设置值文字
     *
     * @param textId 文字资源ID
     */
    public void setValue(int textId) {
        setValue(getResources().getString(textId));
    }

    /**
     * 设置值文字
     *
     * @param text 文字字符串
     */
    public void setValue(String text) {
        valueTV.setText(text);
    }

    /**
     * 设置值颜色
     *
     * @param resId 颜色值
     */
    private void setValueColor(int resId) {
        // Receives an already resolved color value, not a resource id, since setStatus passes the
        // result of getColor.
        valueTV.setTextColor(resId);
    }

    /**
     * 设置标题值文字
     *
     * @param titleId 标题文字来源
     * @param value   值文字
     */
    public void setTitleValue(int titleId, CharSequence value) {
        // Resolves the title through getContext, which reads the same resources that setTitle(int)
        // uses through getResources.
        titleTV.setText(getContext().getString(titleId));
        valueTV.setText(value);
    }

    /**
     * 设置标题值文字
     *
     * @param titleResId 标题资源
     * @param valudResId 值资源
     */
    public void setTitleValue(int titleResId, int valudResId) {
        titleTV.setText(getContext().getString(titleResId));
        valueTV.setText(getContext().getString(valudResId));
    }

    /**
     * 设置标题值点击监听
     *
     * @param titleId 标题资源
     * @param value 值文字
     * @param listener 监听
     */
    public void setTitleValueClick(int titleId, CharSequence value, View.OnClickListener listener) {
        titleTV.setText(getContext().getString(titleId));
        valueTV.setText(value);
        setListener(listener);
    }

    /**
     * 设置标题值点击监听
     *
     * @param titleId 标题资源
     * @param valudResId 值资源
     * @param listener 监听
     */
    public void setTitleValueClick(int titleId, int valudResId, OnClickListener listener) {
        titleTV.setText(getContext().getString(titleId));
        valueTV.setText(getContext().getString(valudResId));
        setListener(listener);
    }

    /**
     * 设置标题点击监听
     *
     * @param titleId  标题ID
     * @param listener 监听
     */
    public void setTitleClick(String title, View.OnClickListener listener) {
        titleTV.setText(title);
        setListener(listener);
    }

    public void setTitleClick(int titleId, View.OnClickListener listener) {
        // Passes the id to TextView.setText(int), which loads the string resource itself.
        titleTV.setText(titleId);
        setListener(listener);
    }

    /**
     * 设置图标和标题 和点击事件
     * @param icon 图标资源
     * @param titleId 标题
     * @param listener 事件
     */
    public void setIconTitleClick(int icon, int titleId, View.OnClickListener listener){
        // The icon is made visible here; nothing in this class hides it again.
        iconIV.setVisibility(VISIBLE);
        iconIV.setImageResource(icon);
        setTitleClick(titleId, listener);
    }

    /**
     * 设置点击后显示的图片
     *
     * @param imageId 图片ID
     */
    public void setClickImage(int imageId) {
        clickIV.setVisibility(VISIBLE);
        clickIV.setImageResource(imageId);
    }

    /**
     * 开启点击监听
     * @param listener 监听
     */
    private void setListener(View.OnClickListener listener){
        // Every click setter goes through here, so each one also shows the click indicator.
        clickIV.setVisibility(VISIBLE);
        titleValuePairView.setOnClickListener(listener);
    }

    /**
     * 移除点击监听
     */
    private void removeListener(){
        // A hidden indicator is left as it is; a visible one becomes INVISIBLE, which keeps the
        // space it occupied.
        if (clickIV.getVisibility() == VISIBLE){
            clickIV.setVisibility(INVISIBLE);
        }
        // Makes the row ignore taps without removing the listener object.
        titleValuePairView.setClickable(false);
    }

    /**
     * 是底部
     */
    public void isBottom(){
        // Only shows the bottom line; nothing here hides it again.
        bottomView.setVisibility(VISIBLE);
    }

    /**
     * Exposes the value TextView so callers can style it beyond what setStatus offers.
     */
    public TextView getValueTV() {
        return valueTV;
    }
}
