/*
 * Shows a list of image URLs as swipeable full-screen pages, with a "current/total" title. The
 * list, start index and option flag arrive as intent extras built by newIntent. initData parses
 * the list back from JSON, findViews wires the ViewPager and adapter, and showContent then jumps
 * to the start page. showContent reads mData and vp, so it needs both earlier steps to have run.
 * Every exit path goes through finish, which hands the list back to the caller with RESULT_OK.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.widget.PicShowItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureShowAct extends BaseActivity implements View.OnClickListener {

    private TextView titleTV;
    private ViewPager vp;
    private List<String> mData;
    private int index;
    private PicPagerAdapter mAdapter;
    private boolean isShowOption;

    /**
     * Wraps the single URL in a one-item list opened at index 0, so setPageIndex never writes a
     * counter for it.
     */
    public static Intent newIntent(Context context, String md5, String url, boolean isShowOption) {
        List<String> list = new ArrayList<String>();
        list.add(url);
        return newIntent(context, list, 0, isShowOption);
    }

    /**
     * The list travels as a JSON string under "data" and is parsed back by initData with Gson
     * under the same key, next to "index" and "isShowOption".
     */
    public static Intent newIntent(Context context, List<String> data, int index, boolean isShowOption) {
        Intent intent = new Intent(context, PictureShowAct.class);
        Bundle bundle = new Bundle();
        String dataJson = new Gson().toJson(data);
        bundle.putString("data", dataJson);
        bundle.putInt("index", index);
        bundle.putBoolean("isShowOption", isShowOption);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_picture_show;
    }

    @Override
    public void initData() {
        Bundle bun = getIntent().getExtras();
        // Without extras, mData stays null, index stays 0 and isShowOption stays false, so
        // getDataCount reports zero pages.
        if (bun == null) {
            LogUtils.w("bundle is null!");
        } else {
            index = bun.getInt("index", 0);
            String dataJson = bun.getString("data");
            // The anonymous TypeToken subclass keeps the List<String> type, which a plain
            // List.class would lose to erasure.
            mData = new Gson().fromJson(dataJson, new TypeToken<List<String>>() {
            }.getType());
            isShowOption = bun.getBoolean("isShowOption", false);
        }
    }

    @Override
    public void findViews() {
        titleTV = (TextView) findViewById(R.id.nav_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        vp = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new PicPagerAdapter();
        vp.setAdapter(mAdapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions equal to the list size are skipped. Any other selected page updates
                // the title.
                if (position != mData.size()) {
                    setPageIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void showContent() {
        // The title is set here directly because ViewPager does not call onPageSelected when
        // setCurrentItem targets the item that is already current, as with index 0.
        if (index != mData.size()) {
            vp.setCurrentItem(index);
            setPageIndex(index);
        }
        if (!isShowOption) {
            // INVISIBLE hides the delete button but keeps its space in the layout.
            findViewById(R.id.btn_del).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Converts the 0-based position to a 1-based label, e.g. position 2 of 5 items gives "3/5".
     * With null data or at most one item, the title is left as it is.
     */
    private void setPageIndex(int position) {
        if (mData == null || mData.size() <= 1) {
            return;
        }
        position += 1;
        titleTV.setText(position + "/" + mData.size());
    }

    private int getDataCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Each page is a new PicShowItemView built from the URL at that position and added at full
     * size. destroyItem removes it, so page views are never reused.
     */
    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getDataCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PicShowItemView view = new PicShowItemView(container.getContext(), mData.get(position), null);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page is kept only while its non-empty URL is still in mData. After the list
            // changes and notifyDataSetChanged runs, pages whose URL was removed are destroyed and
            // rebuilt.
            if (mData != null && object instanceof PicShowItemView) {
                PicShowItemView view = (PicShowItemView) object;
                if (!TextUtils.isEmpty(view.getUrl()) && mData.contains(view.getUrl())) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison matches a key to its view.
            return view == object;
        }

    }


    @Override
    public void onClick(View view) {
        // Only the back button has an action; any other clicked view falls to default and nothing
        // happens.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Gson builds the parsed list as an ArrayList, which is Serializable, so the cast holds
        // for lists that came through initData.
        data.putExtra("result", (Serializable) mData);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is consumed on key-up and routed through finish, so the result is set
        // before the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
}
