/*
 * Builds a search header bar from an inflated layout with a back icon, a keyword field, a clear
 * icon and two search triggers. Both constructors inflate the layout, look up the children and
 * then wire them, so the keyboard opens as soon as the view is created. The keyboard's search or
 * Enter key, the search text and the search icon all lead to the same search step. That step reads
 * the field, checks that it is not empty and hands the keyword to the registered
 * OnClickSearchListener. The back icon finishes the hosting activity when it is a BaseActivity.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * Describe:搜索框
 */
public class SearchHeaderView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private LayoutInflater mInflater;
    private View contentView;

    //    元件
    private ImageView cancelIV;
    private ImageView searchIV;
    private ImageView clearInputIv;
    private EditText inputKeyET;
    private TextView searchTV;

    private OnClickSearchListener clickSearchListener;

    /**
     * Callback that receives the keyword once it passes the emptiness check; with none registered,
     * a search does nothing beyond closing the keyboard and the empty-input toast.
     */
    public interface OnClickSearchListener{
        void search(String keyword);
    }

    public SearchHeaderView(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and then added, so its root layout params are not
        // applied against this LinearLayout; initView must run after addView because findViewById
        // searches this view's children.
        contentView = mInflater.inflate(R.layout.widget_header_search, null);
        addView(contentView);
        initView();
        setView();
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.widget_header_search, null);
        addView(contentView);
        initView();
        setView();
    }

    /**
     * May be set at any time before the user searches; a later call replaces the earlier listener.
     */
    public void setOnClickSearchListener(OnClickSearchListener clickSearchListener){
        this.clickSearchListener = clickSearchListener;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        cancelIV = (ImageView) findViewById(R.id.iv_back_header_navigation_search);
        searchIV = (ImageView) findViewById(R.id.iv_ori_search);
        clearInputIv = (ImageView) findViewById(R.id.iv_search_delete);
        inputKeyET = (EditText) findViewById(R.id.et_key_ori_search);
        searchTV = (TextView) findViewById(R.id.tv_ori_search);
    }

    /**
     * 设置控件
     */
    private void setView(){
        // Requests the keyboard for the field right away, during construction.
        KeyboardUtil.openKeyboard(inputKeyET,mContext);
        inputKeyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field has text: typing one character makes
                // it visible and deleting it hides it again, and setText("") from the clear icon
                // triggers this too.
                if (s.length() > 0){
                    clearInputIv.setVisibility(VISIBLE);
                }else {
                    clearInputIv.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputKeyET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearchKey = false;
                // Accepts either the IME search action or a hardware Enter key event; event is
                // null for plain IME actions, so it is checked before use. Returning true marks
                // the action as consumed, and other actions fall through to default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    isSearchKey = true;
                    KeyboardUtil.closeKeyboard(inputKeyET,mContext);
                    search();
                }
                return isSearchKey;
            }
        });
        cancelIV.setOnClickListener(this);
        searchTV.setOnClickListener(this);
        searchIV.setOnClickListener(this);
        clearInputIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header_navigation_search:
                // Finishing is attempted only when the context is a BaseActivity, and the keyboard
                // is closed afterwards in the same branch.
                if (mContext instanceof BaseActivity){
                    ((BaseActivity) mContext).finish();
                    KeyboardUtil.closeKeyboard(inputKeyET,mContext);
                }
                break;
            case R.id.tv_ori_search:
            case R.id.iv_ori_search:
                KeyboardUtil.closeKeyboard(inputKeyET,mContext);
                search();
                break;
            case R.id.iv_search_delete:
                // Clearing the text also hides the clear icon through the TextWatcher above.
                inputKeyET.setText("");
                break;
        }
    }

    /**
     * 查询
     */
    private void search(){
        // Reads the field's current text through Util, then forwards it only when it passes
        // isValidInput and a listener is set.
        String keyStr = Util.getEditTextContent(inputKeyET.getText());
        if (isValidInput(keyStr) && clickSearchListener != null){
            clickSearchListener.search(keyStr);
        }
    }

    /**
     * 检测是否有值
     * @param keyStr 输入的字符串
     */
    private boolean isValidInput(String keyStr){
        // An empty or null keyword shows a hint toast and stops the search when the host is a
        // BaseActivity.
        if (TextUtils.isEmpty(keyStr)){
            if (mContext instanceof BaseActivity){
                ((BaseActivity) mContext).showToast(R.string.search_hint_input);
                return false;
            }
        }
        return true;
    }
}
