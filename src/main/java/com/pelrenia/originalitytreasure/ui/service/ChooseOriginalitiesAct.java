/*
 * Lists the user's creations page by page from the API and lets the user tick up to 20 of them,
 * then passes their comma-joined ids, the first picked item's name and the business type to
 * BusinessRegisterAct. A header bar opens screens that create a new text, picture, audio, video or
 * document work, and their results come back through onActivityResult keyed by request code.
 * Loading runs loadData, then APIClient.getCreations, then ResponseHandler, then updateUI, which
 * owns paging and the auto-selection of freshly created works. selectedItems and selectedItemIds
 * are parallel lists that are kept in the same order and handed to the adapter so rows show their
 * ticked state.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.qd.videorecorder.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalitiesFragManager;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateAudioOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.ListViewHeader;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择创作
 * 
 */
public class ChooseOriginalitiesAct extends BaseActivity {

	/**
	 * Shows the picture and video source popups whose menu index picks the capture path.
	 */
	private OriginalitiesFragManager originalitiesManager;
	private OriginalityListAdapter mAdapter;
	private HeaderView mHeaderView;
	private DefaultView mDefaultView;
	private ListViewHeader mListViewHeader;

	private String businessType;

	private PullRefreshListView mListView;
	/**
	 * Page number of the last successful load; load-more asks for mPage + 1.
	 */
	private int mPage;

	private Button nextBtn;
	private String oriName;

	/**
	 * Set when a creation screen returns OK and cleared by updateUI once it has pre-selected the
	 * new works.
	 */
	private boolean isCertSuccess;//是否有新发布成功的作品
	/**
	 * How many leading list rows updateUI pre-selects; it stays 1 when the returned intent lacks
	 * the extra.
	 */
	private int certSuccessTotal = 1;

	/**
	 * Index i in both lists refers to the same work, which lets addSelectedItem remove from both
	 * by one index.
	 */
	private List<String> selectedItemIds = new ArrayList<String>();//当前所有选中作品ID
	private List<OriginalityItem> selectedItems = new ArrayList<OriginalityItem>();//当前所有选中作品

	public static Intent newIntent(Context context, String businessType) {
		Intent intent = new Intent(context, ChooseOriginalitiesAct.class);
		intent.putExtra("businessType", businessType);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_publish_originality;
	}

	@Override
	protected void initData() {
		originalitiesManager = new OriginalitiesFragManager(this);
		mListViewHeader = new ListViewHeader(this);
		businessType = getIntent().getStringExtra("businessType");
		mAdapter = new OriginalityListAdapter(this);
	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
		mDefaultView = (DefaultView) findViewById(R.id.default_view);
		nextBtn = (Button) findViewById(R.id.btn_choose_ori_next);

		// setView attaches the adapter and header before the first page is requested, so the
		// response has a list to fill.
		setView();
		loadData(1);
	}

	private void setView() {

		mListViewHeader.showTestifyBar();
		mListViewHeader.setOnTestifyBarListener(new ListViewHeader.OnTestifyBarClickListener() {

			@Override
			public void testifyText() {
				startActivityForResult(CreateTextOriginalityAct.newIntent(ChooseOriginalitiesAct.this), 3);

			}

			@Override
			public void testifyImage() {
				// Menu index 0 hands back a ready camera intent in data, whose photo is handled
				// under request code 1; index 1 opens the album.
				originalitiesManager.showImageResourcePop(new OriginalitiesFragManager.OnClickSourceMenuListener() {

					@Override
					public void click(int index, Object data) {
						switch (index) {
						case 0:
							if (data == null || !(data instanceof Intent))return;
							startActivityForResult((Intent) data, 1);

							break;
						case 1:
							startActivityForResult(AlbumActivity.newIntent(ChooseOriginalitiesAct.this, 1), 3);
							break;
						}
					}
				});
			}

			@Override
			public void testifyAudio() {
				startActivityForResult(CreateAudioOriginalityAct.newIntent(ChooseOriginalitiesAct.this), 3);
			}

			@Override
			public void testifyVideo() {
				// Index 0 records a new video, which returns a path under request code 2; index 1
				// picks a local video.
				originalitiesManager.showVideoResourcePop(new OriginalitiesFragManager.OnClickSourceMenuListener() {

					@Override
					public void click(int index, Object data) {
						switch (index) {
						case 0:
							startActivityForResult(new Intent(ChooseOriginalitiesAct.this, FFmpegRecorderActivity.class), 2);
							break;
						case 1:
							startActivityForResult(LocalVideoListAct.newIntent(ChooseOriginalitiesAct.this, 1), 3);
							break;
						}
					}
				});
			}

			@Override
			public void testifyLocalFile() {
				startActivityForResult(CreateDocumentOriginalityAct.newIntent(ChooseOriginalitiesAct.this), 3);
			}
		});

		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selection must hold 1 to 20 works; 21 or more shows the over-limit toast
				// instead of continuing.
				if (selectedItems.size() > 0) {
					if (selectedItems.size() > 20) {
						showToast(R.string.trademark_select_extra);
					} else {
						// The name comes from the earliest still-selected work, because selection
						// order is kept in the list.
						oriName = selectedItems.get(0).getName();
						startActivityForResult(BusinessRegisterAct.newIntent(ChooseOriginalitiesAct.this, getSelectedIds(), oriName, businessType), 0);
					}
				} else {
					showToast(R.string.hint_no_select);
				}
			}
		});

		mDefaultView.setHidenOtherView(mListView);
		mDefaultView.setStatus(DefaultView.Status.loading);
		mDefaultView.setListener(new DefaultView.OnTapListener() {
			@Override
			public void onTapAction() {
				// Retries only when no load is already in progress, which avoids sending a second
				// page-1 request.
				if (mDefaultView.getStatus() != DefaultView.Status.loading) {
					mDefaultView.setStatus(DefaultView.Status.loading);
					loadData(1);
				}
			}
		});

		// The string is first mapped to a code and then to a title; an unrecognised type leaves tp
		// at -1 and the title unset.
		int tp = -1;
		switch (businessType) {
		case "patent":
			tp = 1;
			break;
		case "trademark":
			tp = 2;
			break;
		case "copyright":
			tp = 0;
			break;
		}
		switch (tp) {
		case 0:
			mHeaderView.setTitle(R.string.header_title_copyright_register);
			break;
		case 1:
			mHeaderView.setTitle(R.string.header_title_patent_application);
			break;
		case 2:
			mHeaderView.setTitle(R.string.header_title_trademark_register);
			break;
		}
		mHeaderView.setArrowBackListener(new BackListener());
		mHeaderView.setRightIV(R.mipmap.icon_main_search_large, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An OK result under request code 0 makes this screen finish.
				startActivityForResult(SearchOriginalityAct.newIntent2(ChooseOriginalitiesAct.this, businessType), 0);
			}
		});
		mHeaderView.setMenuListener(R.mipmap.icon_main_search_large, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(SearchOriginalityAct.newIntent2(ChooseOriginalitiesAct.this, businessType), 0);
			}
		});

		mListView.addHeaderView(mListViewHeader);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are not adapter rows, so position 2 maps to adapter
				// item 0.
				if (position >= 2) {
					OriginalityItem item = mAdapter.getItem(position - 2);
					if (item != null) {
						if ("trademark".equals(ChooseOriginalitiesAct.this.businessType) && "4".equals(item.getType())) {
							showToast(R.string.trademark_select_video);
							return;
						}
						// The limit applies only when ticking, so a user at 20 can still untick a
						// row.
						CheckBox selectCB = ((BaseAdapter.ViewHolder) view.getTag()).getView(R.id.cb_search_selected);
						if (!selectCB.isChecked() && selectedItems.size() >= 20) {// 选中的作品超出限定数，无法继续添加
							showToast(R.string.trademark_select_extra);
							return;
						}
						// Toggling first means isChecked already holds the new state that
						// addSelectedItem records.
						selectCB.toggle();
						addSelectedItem(item, selectCB.isChecked());
					}
				}
			}
		});
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				loadData(1);
			}

			@Override
			public void onListViewLoadMore() {
				loadData(mPage + 1);
			}
		});
		mListView.setCanRefresh(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result is ignored for every request code.
		if (resultCode != RESULT_OK)return;
		switch (requestCode) {
		case 1:
			// Photos are added only while fewer than 9 images are pending in
			// Bimp.tempSelectBitmap; otherwise the result is dropped without a message.
			if (Bimp.tempSelectBitmap.size() < 9) {
				String p = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
				if (!TextUtils.isEmpty(p) && new File(p).exists()) {
					String path = p;
					// The rotated copy gets a timestamped name so the camera's temp file is not
					// overwritten.
					if (ImageUtil.needRotate(p)) {
						path = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
						ImageUtil.rotatedBitmap(this, p, path);
					}
					final String path2 = path;

					showLoadingView(R.string.is_handling_picture);
					final String tmpPic = Constants.Directorys.TEMP + Util.getUploadName() + ".jpg";
					// Compression runs off the main thread into tmpPic; returning null signals the
					// failure that onPostExecute reports.
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							try {
								File file = new File(tmpPic);
								if (file.exists()) {
									file.delete();
								}
								ImageUtil.getImage(path2, tmpPic);
							} catch (Exception e) {
								LogUtils.w(e);
								return null;
							}
							return tmpPic;
						}

						@Override
						protected void onPostExecute(String tmpPic) {
							hideLoadingView();
							if (TextUtils.isEmpty(tmpPic)) {
								showToast(R.string.fail_to_get_picture);
								return;
							}
							// Without a network the picture is not queued and the creation screen
							// is not opened.
							if (!HttpStateUtil.isConnect(ChooseOriginalitiesAct.this)) {
								showToast(R.string.tip_net_no_collect);
								return;
							}
							File file = new File(tmpPic);
							if (file.exists()) {
								Bitmap bm = BitmapFactory.decodeFile(tmpPic);
								ImageItem takePhoto = new ImageItem();
								takePhoto.setBitmap(bm);
								takePhoto.setImagePath(tmpPic);
								takePhoto.setName(Util.getUploadName());
								Bimp.tempSelectBitmap.add(takePhoto);
								startActivityForResult(CreatePictureOriginalityAct.newIntent(ChooseOriginalitiesAct.this), 3);
							}
						}
					});
				} else {
					showToast(R.string.tensity_failure_take_photo);
				}
			}
			break;
		case 2:
			String videoPath = data.getStringExtra("path");
			if (!TextUtils.isEmpty(videoPath)) {
				startActivityForResult(CreateVideoOriginalityAct.newIntent(this, videoPath), 3);
			}
			break;
		case 3:
			// A finished creation marks new works for pre-selection and reads how many were
			// published.
			isCertSuccess = true;
			if (data != null) {
				certSuccessTotal = data.getIntExtra("certSuccessTotal", 1);
			}
			// The refresh reloads page 1, where updateUI ticks the first certSuccessTotal rows.
			mListView.triggerRefresh(true);
			setResult(RESULT_OK);
			break;
		case 0:
			finish();
			break;
		}
	}

	private void loadData(final int start) {
		// The page number travels with the handler so updateUI knows whether to replace or append
		// rows.
		APIClient.getCreations(start, new ResponseHandler(this, start));
	}

	/**
	 * Captures the activity when it is built, and the success and finish callbacks do nothing once
	 * that reference is null.
	 */
	static class ResponseHandler extends TextHttpResponseHandler {
		private int start;
		private WeakReference<Context> weakReference;

		private ChooseOriginalitiesAct mContext;

		public ResponseHandler(Context context, int start) {
			this.start = start;
			this.weakReference = new WeakReference<Context>(context);

			mContext = (ChooseOriginalitiesAct) weakReference.get();
		}

		@Override
		public void onFinish() {
			// Both indicators are ended, since the same handler serves pull-refresh and load-more.
			if (mContext != null) {
				mContext.mListView.onRefreshComplete(null);
				mContext.mListView.onLoadMoreComplete();
			}
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (mContext != null) {
				// The data view is shown before parsing, so a parse error still leaves the list
				// visible under the toast.
				mContext.mDefaultView.setStatus(DefaultView.Status.showData);

				BaseResponse<List<OriginalityItem>> response;
				try {
					Gson gson = new Gson();
					response = gson.fromJson(content, new TypeToken<BaseResponse<List<OriginalityItem>>>() {}.getType());
					// Parsing or check failures end here with a format toast and leave the adapter
					// untouched.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					mContext.showToast(R.string.tip_data_format_error);
					return;
				}

				if (response.isSuccess()) {
					mContext.updateUI(response, start);

				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					mContext.startActivity(LoginAct.newIntent(mContext));
				} else {
					mContext.showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogUtils.d(content);
			// The error status lets a tap on the default view retry page 1.
			mContext.mDefaultView.setStatus(DefaultView.Status.error);
			mContext.showToast(R.string.tip_http_request_error);
		}
	}

	private void updateUI(BaseResponse<List<OriginalityItem>> response, int page) {
		List<OriginalityItem> data = response.getData();
		mPage = page;

		// Page 1 replaces the adapter contents, and later pages are appended.
		if (page == 1 && mAdapter != null) {
			mAdapter.clearData();
			mAdapter.setFlag(1);
		}
		mAdapter.addAllData(data);

		//如果有新发布的作品，则默认选中发布的作品
		if (isCertSuccess && mAdapter != null && mAdapter.getCount() >= certSuccessTotal) {
			for (int i = 0; i < certSuccessTotal; i++) {
				OriginalityItem item = mAdapter.getItem(i);
				if (item != null) {
					// 商标业务不能选择类型为"4"的视频作品
					if("trademark".equals(businessType) && "4".equals(item.getType())){
						showToast(R.string.trademark_select_video);
					}else {
						// Reaching 20 stops the whole loop, and ids already selected are not added
						// twice.
						if (selectedItems.size() >= 20) {// 选中的作品超出限定数，无法继续添加
							showToast(R.string.trademark_select_extra);
							break;
						}
						if (!selectedItemIds.contains(item.getId())) {
							selectedItemIds.add(item.getId());
							selectedItems.add(item);
						}
					}
				}
			}
			isCertSuccess = false;
		}

		mAdapter.setSelectedItemIds(selectedItemIds);//设置当前选中列表
		mAdapter.notifyDataSetChanged();

		// A page of at least 10 rows implies there may be more; for example, 7 rows disables
		// load-more.
		if (data != null && data.size() >= 10) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
	}

	@Override
	protected void showContent() {}

	// 增删选中
	private void addSelectedItem(OriginalityItem item, Boolean checked) {
		// Unticking removes the matching work at the same index from both lists, and ticking
		// appends to both.
		if (item == null) {
			return;
		}
		if (!checked) {
			for (int i = 0; i < selectedItems.size(); i++) {
				if (item.getId().equals(selectedItems.get(i).getId())) {
					selectedItems.remove(i);
					selectedItemIds.remove(i);
					break;
				}
			}
		} else {
			// No duplicate check is made here, so the checkbox state is what keeps a work from
			// being added twice.
			selectedItems.add(item);
			selectedItemIds.add(item.getId());
		}
		mAdapter.setSelectedItemIds(selectedItemIds);//设置当前选中列表
	}

	// 获取选中作品ID
	private String getSelectedIds() {
		// Joins the ids in selection order with commas, for example ids a, b and c become "a,b,c"
		// with no trailing comma.
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < selectedItemIds.size(); i++) {
			ids.append(selectedItemIds.get(i));
			if (i != selectedItems.size() - 1) {
				ids.append(",");
			}
		}
		return ids.toString();
	}
}
