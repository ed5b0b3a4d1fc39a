/*
 * Lists local video albums from MediaStore in a grid, one cell per album, and acts on the tapped
 * album. findViews reads the flag extra, shows the loading state, then calls init to query and
 * fill the grid before attaching the click handler. With flag 1 a tap opens
 * CreateVideoOriginalityAct on that album's video and, once it reports OK, this screen also
 * finishes with OK. With any other flag the tapped BucketEntry is returned to the caller under
 * "bucketEntry".
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.testify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;

/**
 * 本地相册
 */
public class LocalVideoListAct extends BaseActivity {
	/**
	 * Column order here must match the three INDEX constants below, which read the cursor by
	 * position.
	 */
	private static final String[] PROJECTION_BUCKET = {
			MediaStore.Video.VideoColumns.BUCKET_ID,
			MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Video.VideoColumns.DATA};

	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	private GridView mGridView;
	private LocalVideoAdapter mAdapter;
	private HeaderView mHeaderView;
	private DefaultView mDefaultView;
	private Cursor mCursor;
	private ArrayList<BucketEntry> mData;
	private int flag;

	public static Intent newIntent(Context context, int flag) {
		Intent intent = new Intent(context, LocalVideoListAct.class);
		intent.putExtra("flag", flag);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_list_local_video;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
		// A missing extra gives 0, which takes the return-the-entry path on tap.
		flag = getIntent().getIntExtra("flag", 0);
		mHeaderView = (HeaderView) findViewById(R.id.header);
		initHeader();
		mDefaultView = (DefaultView) findViewById(R.id.default_view);
		mDefaultView.setStatus(DefaultView.Status.loading);
		mData = new ArrayList<BucketEntry>();
		mGridView = (GridView) findViewById(R.id.gv_video_local);
		init();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BucketEntry item = (BucketEntry) mAdapter.getItem(position);
				if (flag == 1) {
					startActivityForResult(CreateVideoOriginalityAct.newIntent(LocalVideoListAct.this,
							item.getBucketUrl()), 1);
				} else {
					Intent intent = new Intent();
					intent.putExtra("bucketEntry", item);
					setResult(RESULT_OK, intent);
					LocalVideoListAct.this.finish();
				}
			}
		});
	}

	@Override
	protected void showContent() {
	}

	/**
	 * 实现具体的数据操作
	 */
	private void init() {
		// Rows come newest first, and only the first row per album is kept, so each album's URL is
		// its newest video; e.g. album 5 with newer A and older B keeps A's path.
		mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET,
				null, null, "datetaken DESC");
		try {
			while (mCursor.moveToNext()) {
				BucketEntry entry = new BucketEntry(mCursor.getInt(INDEX_BUCKET_ID), mCursor.getString
						(INDEX_BUCKET_NAME), mCursor.getString(INDEX_BUCKET_URL));
				// contains() compares by album id, so later rows from an album already listed are
				// skipped.
				if (!mData.contains(entry)) {
					mData.add(entry);
				}
			}
			// Tests the cursor row count, not mData; with no rows no adapter is set and the view
			// stays in the loading state.
			if (mCursor.getCount() > 0) {
				mAdapter = new LocalVideoAdapter(this, mData);
				mGridView.setAdapter(mAdapter);
				mDefaultView.setStatus(DefaultView.Status.showData);
			}
		} finally {
			// The cursor is closed once the entries are copied, even if reading a row throws.
			mCursor.close();
		}
	}

	/**
	 * 初始化指定头部控件
	 */
	private void initHeader() {
		mHeaderView.setArrowBackListener(new BackListener());
		mHeaderView.setTitle(R.string.local_video);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with OK is acted on: the OK result is passed up and this list closes too.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 1:
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
			}
		}
	}
}
