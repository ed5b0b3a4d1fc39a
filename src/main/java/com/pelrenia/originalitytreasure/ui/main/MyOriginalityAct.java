package com.pelrenia.originalitytreasure.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.ui.adapter.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.service.BusinessRegisterAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的原创Act
 * 
 */
public class MyOriginalityAct extends BaseActivity {

	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;

	@ViewInject(R.id.folders_defult)
	DefaultView mDefView;

	OriginalityHeaderView mLayout;

	@ViewInject(R.id.tv_ori_sum)
	TextView originalitySum;

	@ViewInject(R.id.tv_show_number)
	TextView showSelected;

	@ViewInject(R.id.iv_header_select_all)
	private TextView selectAllView;
	
	@ViewInject(R.id.ly_business)
	RelativeLayout businessLayout;

	// http请求处理
	private AsyncHttpResponseHandler mHttpHandler;

	private OriginalityListAdapter mAdapter;

	/**
	 * The last page number applied by updateUI; load-more requests mPage + 1.
	 */
	private int mPage;

	/**
	 * The "total" field of the latest successful response; it is read into the page-1 message and
	 * used for the adapter's constructor and the total label.
	 */
	private int originalityNum;

	private String type;

	private AsyncHttpResponseHandler responseHandler;

	/**
	 * Passed as the secretstate filter on every request and also returned as the cache key by
	 * getCacheKey.
	 */
	private String mSecretstate = "3";

	private ReadCountFromDB readCountFromDB;
	/**
	 * Replaced with a new instance on each request failure and run on a plain Thread rather than
	 * posted to a handler.
	 */
	private ReadOriginatityFromDB readOriginatityFromDB;

	/**
	 * These match the literal what codes 1 and 2 that the reader runnables send and myHandler
	 * switches on.
	 */
	private static final int COUNT_DB_SUCCESS = 1;
	private static final int INFO_DB_SUCCESS = 2;
	/**
	 * onActivityResult closes this screen when the registration screen started with this code
	 * returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_BUSINESS = 0;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MyOriginalityAct.class);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.my_originality_frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHeader(R.string.app_name);

		refreshUI();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the list header, so the data index is position - 1; tapping position 3
				// toggles item 2.
				if (position >= 1) {
					BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view
							.getTag();
					// 获取Checkbox对象
					CheckBox cBox = (CheckBox) holder
							.getView(R.id.iv_originality_selected);
					// 改变CheckBox的状态
					cBox.toggle();
					// 将CheckBox的选中状况记录下来
					mAdapter.getIsSelected().put(position - 1, cBox.isChecked());

					// The label is rewritten after every toggle because action() reads this text
					// to decide between selecting all and clearing.
					if (!isSelectAll()) {
						selectAllView.setText("全选");
					} else {
						selectAllView.setText("取消全选");
					}

					mAdapter.notifyDataSetChanged();
					updateUILayout();
				}
			}
		});

		// 刷新显示数据
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
			}

			@Override
			public void onListViewLoadMore() {
				// The list is only ever extended by loading the page after mPage.
				loadData(mPage + 1, mSecretstate);
			}
		});

		// 没有数据时默认显示
		mDefView.setHidenOtherView(mListView);
		// Tapping the default view, for example in its error state, restarts from page 1.
		mDefView.setListener(new DefaultView.OnTapListener() {

			@Override
			public void onTapAction() {
				mDefView.setStatus(DefaultView.Status.loading);
				loadData(1, mSecretstate);
			}
		});
		mDefView.setStatus(DefaultView.Status.loading);

		// Pull-to-refresh is turned off, which matches the empty onListViewRefresh; only load-more
		// is active.
		mListView.setCanRefresh(false);
		
		businessLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Counts map keys 0 to size-1 whose value is true, so it assumes the keys run contiguously
	 * from 0.
	 */
	private int getSelectedNumber() {
		int count = 0;
		if (mAdapter == null || mAdapter.getIsSelected() == null) {
			return count;
		}
		for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
			if (mAdapter.getIsSelected().get(i)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 点击事件
	 * @param v
	 */
	@OnClick({ R.id.iv_header_cacel, R.id.iv_header_select_all,
		R.id.copyright_rigister_myori,R.id.tra_apply_myori,R.id.patent_apply_myori})
	public void action(View v) {
		switch (v.getId())
		{
		case R.id.iv_header_cacel:
			finish();
			break;
		case R.id.iv_header_select_all:
			if (mAdapter == null || mAdapter.getData() == null) {
				break;
			}
			
			// The button text is the state: "全选" selects every row, "取消全选" clears them all, and
			// any other text does nothing.
			if("全选".equals(selectAllView.getText()))
			{
				selectAll();
			}
			else if("取消全选".equals(selectAllView.getText()))
			{
				selectNone();
			}
			break;
			
		case R.id.copyright_rigister_myori:
			// getSelectedId returns null when nothing is selected, and TextUtils.isEmpty treats
			// null as empty.
			if(TextUtils.isEmpty(getSelectedId()) )
			{
				showToast("请先选择创意");
			}
			else if(getSelectedNumber()<=20){
			startActivityForResult(BusinessRegisterAct.newIntent(this,getSelectedId(),"","copyright"),
			REQUEST_CODE_BUSINESS);
			}
			else
			{
				showToast("您暂时最多能选择20条创意");
			}
			break;
		case R.id.tra_apply_myori:
			if(TextUtils.isEmpty(getJudgeSelectedId()) )
			{
				showToast("请先选择创意");
			}
			//不能给视频做商标注册
			else if("4".equals(getJudgeSelectedId())){
				showToast("视频不能进行商标注册");
			}
			else if(getSelectedNumber()<=20){
				startActivityForResult(BusinessRegisterAct.newIntent(this, getJudgeSelectedId(),""
						,"trademark"),REQUEST_CODE_BUSINESS);
				}
				else
				{
					showToast("您暂时最多能选择20条创意");
				}
			break;
		case R.id.patent_apply_myori:
			if(TextUtils.isEmpty(getSelectedId()) )
			{
				showToast("请先选择创意");
			}
			else if(getSelectedNumber()<=20){
				startActivityForResult(BusinessRegisterAct.newIntent(this, getSelectedId(),"","patent"),
						REQUEST_CODE_BUSINESS);
				}
				else
				{
					showToast("您暂时最多能选择20条创意");
				}
			break;
		}
	}

	// 取消全选
	private void selectNone() {
		// Writes false for every data index 0 to getData().size()-1, then refreshes the rows, the
		// count and the label.
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			mAdapter.getIsSelected().put(i, false);
		}

		mAdapter.notifyDataSetChanged();
		updateUILayout();

		selectAllView.setText("全选");
	}

	// 全选
	private void selectAll() {
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			mAdapter.getIsSelected().put(i, true);
		}
		mAdapter.notifyDataSetChanged();

		updateUILayout();

		selectAllView.setText("取消全选");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from the registration screen also finishes this screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_BUSINESS:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	//判断是否是视频，商标注册不能给视频做
	private String getJudgeSelectedId() {
		// Builds "id," for each selected index, and returns "4" early if a selected item has type
		// "4".
		StringBuffer id = new StringBuffer();
		if (mAdapter != null && mAdapter.getIsSelected() != null) {
			for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
				if (mAdapter.getIsSelected().get(i)) {
					OriginalityList originalityList = mAdapter.getItem(i);
					if("4".equals(originalityList.getType())){
						return "4";
					}

					id.append(originalityList.getId());
					id.append(",");
				}
			}
		}

		// Drops the trailing comma, so selected ids 12 and 15 give "12,15"; with nothing selected
		// it returns null.
		return !TextUtils.isEmpty(id.toString()) ? id.toString().substring(0,
				id.toString().length() - 1) : null;
	}

	private String getSelectedId() {
		StringBuffer id = new StringBuffer();
		if (mAdapter != null && mAdapter.getIsSelected() != null) {
			for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
				if (mAdapter.getIsSelected().get(i)) {
					OriginalityList originalityList = mAdapter.getItem(i);

					id.append(originalityList.getId());
					id.append(",");
				}
			}
		}

		return !TextUtils.isEmpty(id.toString()) ? id.toString().substring(0,
				id.toString().length() - 1) : null;
	}

	/**
	 * 全选
	 */
	public void selectAll(int count) {
		// Marks every row selected like selectAll(), but leaves the button label unchanged and
		// does not read count.
		if (mAdapter != null && mAdapter.getData() != null) {
			for (int i = 0; i < mAdapter.getData().size(); i++) {
				mAdapter.getIsSelected().put(i, true);
			}
			mAdapter.notifyDataSetChanged();
			updateUILayout();
			return;
		}
	}

	private void updateUILayout() {
		showSelected.setText("已选择创意：" + getSelectedNumber());
	}

	private void loadData(final int page, final String secretstate) {
		// The page size of 10 must match the "< 10" check in updateUI that decides whether more
		// pages exist.
		APIClient.getCreations(page, 10, -1, secretstate, "",
				new AsyncHttpResponseHandler() {
					boolean _isSuccess;

					@Override
					protected void onPreExecute() {
						// Cancels any request still in flight so that only one load runs, and
						// records this one so onDestroy can cancel it.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();

						// _isSuccess stays false after a parse error, an error status or a
						// failure, so the default view shows its error state in those cases.
						if (!_isSuccess) {
							mDefView.setStatus(DefaultView.Status.error);
						} else {
							mDefView.setStatus(DefaultView.Status.showData);
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtils.d(content);
						BaseResponse<List<OriginalityList>> response;
						try {
							Gson gson = new Gson();
							Type responseType = new TypeToken<BaseResponse<List<OriginalityList>>>() {
							}.getType();
							response = gson.fromJson(content, responseType);
							// The total is read separately with JSONObject; any exception in this
							// block shows a toast and returns before _isSuccess is set.
							JSONObject jsonObject = new JSONObject(content);
							originalityNum = Util.String2Int(jsonObject
									.getString("total"));
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}

						if (response.isSuccess()) {
							_isSuccess = true;

							// Page 1 goes through mHandler because that is where the adapter gets
							// created; for later pages updateUI does nothing while mAdapter is
							// still null.
							if (page == 1) {
								// Only page-1 JSON is written to the cache, always with version
								// "1", so the offline fallback can restore just the first page.
								new SaveJsonThread("originalitycontent",
										content, "1").start();
								Message message = Message.obtain();
								message.what = 0;
								message.arg1 = originalityNum;
								message.arg2 = page;
								message.obj = response.getData();
								mHandler.sendMessage(message);
							} else {
								updateUI(response.getData(), page,
										getCacheKey(mSecretstate));
							}

						} else if (StatusMsg.isNoLogin(response.getStatus())) {
							// A not-logged-in status opens the login screen, and _isSuccess stays
							// false.
							startActivity(LoginAct.newIntent(MyOriginalityAct.this));
						} else {
							showToast(StatusMsg.getStatusMsg(
									response.getStatus(), response.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.d(content);
						showToast(R.string.load_server_failure);

						// On failure the cached page-1 JSON is read on a background thread and
						// shown in place of server data.
						readOriginatityFromDB = new ReadOriginatityFromDB();
						new Thread(readOriginatityFromDB).start();
					}
				});
	}

	private String getCacheKey(String secretstate) {
		return secretstate;
	}

	private void updateUI(List<OriginalityList> data, int page, String cacheKey) {
		mPage = page;

		if (mAdapter != null) {

			// Page 1 replaces the rows and later pages append to them; mPage is updated even when
			// the adapter does not exist yet.
			if (page == 1 && mAdapter != null) {
				mAdapter.clearData();
			}
			mAdapter.addAllData(data);
			// Once the row set changes the button goes back to "全选", so the next tap selects all.
			if ("取消全选".equals(selectAllView.getText())) {
				selectAllView.setText("全选");
			}
			mAdapter.notifyDataSetChanged();
			// More can be loaded only after a full page: a page of 10 rows keeps load-more
			// enabled, while 7 rows or a null list turns it off.
			if (data == null || data.size() < 10) {
				mListView.setCanLoadMore(false);
			} else {
				mListView.setCanLoadMore(true);
			}
		}
	}

	public void refreshUI() {
		// 第1页
		loadData(1, mSecretstate);
	}

	/**
	 * 更新mListView的头
	 */
	private void refreshListViewHeader(OriginalitySum originalitySum) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the list request still in flight when the screen is destroyed.
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);
		myHandler.removeCallbacks(readCountFromDB);
		myHandler.removeCallbacks(readOriginatityFromDB);
	}

	/**
	 * Returns false with no adapter, and true when every data index is selected, which includes an
	 * empty list.
	 */
	public boolean isSelectAll() {
		if (mAdapter == null)
			return false;
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			if (!mAdapter.getIsSelected().get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles what 0 with the total in arg1, the page in arg2 and the list in obj. The adapter and
	 * the total label are set only for the first message, so later totals do not change the label.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int sum = Integer.valueOf(msg.arg1);
				int page = msg.arg2;
				@SuppressWarnings("unchecked")
				List<OriginalityList> data = (List<OriginalityList>) msg.obj;
				if (mAdapter == null) {
					mAdapter = new OriginalityListAdapter(MyOriginalityAct.this,
							sum, 2);
					mListView.setAdapter(mAdapter);
					originalitySum.setText("所有创意：" + sum);
				}
				updateUI(data, page, getCacheKey(mSecretstate));
				updateUILayout();
				break;
			default:
				break;
			}
		};
	};

	private class ReadOriginatityFromDB implements Runnable {

		@Override
		public void run() {

			// Reads the cache entry saved by SaveJsonThread and posts its content to myHandler as
			// what 2.
			JsonCache jsonChache = DBManager.getInstance(
					MyOriginalityAct.this).findJsonCache("originalitycontent");
			// 从message中获取
			Message msg = myHandler.obtainMessage();
			msg.what = 2;// what是消息代码,以区别不同的消息.
			// message中绑值
			msg.obj = jsonChache.getContent();

			myHandler.sendMessage(msg);
		}

	}

	private class SaveJsonThread extends Thread {

		private String jsonStr;
		private String content;
		private String version;

		public SaveJsonThread(String jsonName, String jsonContent,
				String jsonVersion) {
			this.jsonStr = jsonName;
			this.content = jsonContent;
			this.version = jsonVersion;
		}

		@Override
		public void run() {
			super.run();
			// Writes the entry to the database on this worker thread, outside the handler
			// callbacks.
			JsonCache jsonCache = new JsonCache(jsonStr, content, version);
			DBManager.getInstance(MyOriginalityAct.this).saveJsonCache(
					jsonCache);
		}

	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Parses an OriginalitySum and passes it to refreshListViewHeader, whose body is
			// empty.
			case 1:// 缓存的创意总数
				Gson gson = new Gson();
				String json = (String) msg.obj;
				Type responseType = new TypeToken<BaseResponse<OriginalitySum>>() {
				}.getType();
				BaseResponse<OriginalitySum> response = gson.fromJson(json,
						responseType);
				OriginalitySum originalityInfo = response.getData();
				refreshListViewHeader(originalityInfo);

				break;
			case 2:// 读取上次保存的创意列表json
				String json2 = (String) msg.obj;
				Gson gson2 = new Gson();
				Type responseType2 = new TypeToken<BaseResponse<List<OriginalityList>>>() {
				}.getType();
				BaseResponse<List<OriginalityList>> response2 = gson2.fromJson(
						json2, responseType2);
				// Cached data is shown as page 1, replacing the list. It goes through mHandler,
				// which builds the adapter if no page has loaded yet.
				mHandler.obtainMessage(0, Util.String2Int(response2.getTotal()), 1,
						response2.getData()).sendToTarget();
				// The default view is switched to show data as soon as the cached list has been
				// forwarded.
				mDefView.setStatus(DefaultView.Status.showData);
				break;
			}
		}

	};

	private class ReadCountFromDB implements Runnable {

		@Override
		public void run() {

			// Reads the cache entry named originalitycount and hands its content to myHandler as
			// what 1.
			JsonCache jsonChache = DBManager.getInstance(
					MyOriginalityAct.this).findJsonCache("originalitycount");
			// 从message中获取
			Message msg = myHandler.obtainMessage();
			msg.what = 1;// what是消息代码,以区别不同的消息.
			// message中绑值
			msg.obj = jsonChache.getContent();

			myHandler.sendMessage(msg);
		}

	}
}
