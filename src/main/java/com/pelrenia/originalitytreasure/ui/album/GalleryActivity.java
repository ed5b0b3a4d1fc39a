/*
 * Full-screen pager over the shared selection list Bimp.tempSelectBitmap. It reads that list
 * directly, so it always reflects the current selection. showContent relies on mPager and mAdapter
 * from findViews and on index from initData. Deleting removes the current page's item from the
 * shared list, broadcasts the change and rebuilds the pages, and setPageIndex keeps the header
 * counter in step.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 已选图片预览界面: 全屏逐张显示 Bimp.tempSelectBitmap, 可删除当前这张.
 * Started by AlbumActivity (preview) and CreatePictureOriginalityAct (tap on a picture, extra "ID"
 * is the picture's index). Nothing is returned: the callers read the shared selection again.
 */
public class GalleryActivity extends BaseActivity {

    private HeaderView mHeaderView;
    private ViewPager mPager;
    private GalleryPagerAdapter mAdapter;
    /**
     * Starting page from the intent. showContent ignores it when it is past the end of the
     * selection.
     */
    private int index;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_gallery;
    }

    @Override
    protected void initData() {
        // The album's preview passes no "ID", so it opens at the first picture.
        index = getIntent().getIntExtra("ID", 0);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTextAndListener(R.string.common_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        mPager = (ViewPager) findViewById(R.id.vp_gallery);
        mAdapter = new GalleryPagerAdapter();
        mPager.setAdapter(mAdapter);
        // Only page selection matters here: it updates the counter in the title.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void showContent() {
        // An index at or past the list size, e.g. 3 with 3 pictures, leaves the freshly adapted
        // pager on its first page.
        if (index < Bimp.tempSelectBitmap.size()) {
            mPager.setCurrentItem(index);
        }
        // The counter is taken from the pager's actual page, so it is right even when index was
        // ignored. With an empty selection it reads "1/0".
        setPageIndex(mPager.getCurrentItem());
    }

    /**
     * Title is the one-based counter, e.g. the 2nd of 3 pictures reads "2/3".
     */
    private void setPageIndex(int position) {
        mHeaderView.setTitle((position + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    /**
     * Removes the shown picture from the selection. The album redraws its checked state on the
     * data.broadcast.action broadcast; with nothing left this screen closes.
     */
    private void deleteCurrent() {
        int position = mPager.getCurrentItem();
        // Guards the empty list, where the current item is 0 but there is nothing to remove.
        if (position >= Bimp.tempSelectBitmap.size()) {
            return;
        }
        Bimp.tempSelectBitmap.remove(position);
        // Sent before finishing, so receivers hear of the removal even when this was the last
        // picture.
        sendBroadcast(new Intent("data.broadcast.action"));
        if (Bimp.tempSelectBitmap.isEmpty()) {
            finish();
            return;
        }
        // With POSITION_NONE every page is rebuilt. The pager keeps its index, moved back to the
        // new last page when needed. Removing the 2nd of 3 shows the former 3rd as "2/2", and
        // removing the 3rd shows the former 2nd as "2/2".
        mAdapter.notifyDataSetChanged();
        setPageIndex(mPager.getCurrentItem());
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for each page. destroyItem removes it again, and
            // isViewFromObject compares the view itself because the view is the page's key object.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageItem item = Bimp.tempSelectBitmap.get(position);
            // The small copy shows at once; the loader then puts the full picture in its place.
            imageView.setImageBitmap(item.getBitmap());
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After a removal every page is built again, so no page keeps the deleted picture.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
