/*
 * Shows the category list for one trademark record and lets the user agree or disagree with it.
 * onCreate reads the record from the extras and asks the server for its categories by id. The msg
 * of the reply picks the screen: "1" inflates a finished view, and anything else inflates the list
 * view and fills it. For "2" or "4" it also wires the agree and disagree buttons, and for "3" it
 * hides them. A click sends state "3" or "4" with the same id and closes the screen on success.
 * mHttpHandler holds the request in flight so that a new request, or onDestroy, can cancel it.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.RequestParams;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkType;
import com.pelrenia.originalitytreasure.ui.adapter.TrademarkTypeListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import java.lang.reflect.Type;
import java.util.List;

public class TradeMarkCategoryAct extends BaseActivity {

	/**
	 * The record travels as a Serializable in the extras bundle under "info"; onCreate needs the
	 * extras to exist and the record to be non-null.
	 */
	public static Intent newIntent(Context context, TrademarkDetails info) {
		Intent intent = new Intent(context, TradeMarkCategoryAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
		return intent;
	}

	private TrademarkTypeListAdapter mAdapter;
	private RelativeLayout submitRL;//待提交时有此view
	private PullRefreshListView mListView;
	private Button agreeBtn,disAgreeBtn;
	private TrademarkDetails mInfo;
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * The last decision sent: "3" for agree, "4" for disagree.
	 */
	private String state;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_trade_mark_category;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = (TrademarkDetails) getIntent().getExtras().getSerializable("info");

		this.initHeader("商标类别");
		loadTradeMarkType(mInfo.getId());
		// RESULT_OK is set up front, so the caller gets it even when the user just backs out.
		setResult(RESULT_OK);
	}

	/**
	 * Runs only after the trademark_type_show stub has been inflated, right before the list is
	 * filled.
	 */
	private void initViews() {
		submitRL = (RelativeLayout) findViewById(R.id.trademark_type_submit);
		agreeBtn = (Button) findViewById(R.id.btn_agree);
		disAgreeBtn = (Button) findViewById(R.id.btn_disagree);
		mListView = (PullRefreshListView) findViewById(R.id.list_view);
		mAdapter = new TrademarkTypeListAdapter(this);
		mListView.setAdapter(mAdapter);

		// When the record itself already says "3", the buttons stay hidden even if the reply's msg
		// is "2" or "4", which then only sets listeners on them.
		if ("3".equals(mInfo.getClassifystate())) {//申请同意商标类型
			agreeBtn.setVisibility(View.GONE);
			disAgreeBtn.setVisibility(View.GONE);
		}

	}

	private void initSubmitEvents() {

		// submitRL is made visible only here, so for a reply of "3" the row keeps its layout
		// visibility.
		submitRL.setVisibility(View.VISIBLE);
		//同意
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				state = "3";
				sendData(mInfo.getId(),state);

			}
		});
		//不同意
		disAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				state = "4";
				sendData(mInfo.getId(),state);
			}
		});
	}

	private void loadTradeMarkType(String index) {
		final RequestParams params = new RequestParams();
		params.put("id", index);

		APIClient.getTrademarkTypes(params, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Cancels any request still in flight and records this one, so only one request
				// runs at a time and onDestroy can stop it; onFinish clears the field.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogUtils.d(content);
				final BaseResponse<List<TrademarkType>> response;
				try {
					Gson gson = new Gson();
					// The TypeToken keeps the nested generic type, so Gson builds TrademarkType
					// objects for the list rather than generic maps.
					Type type = new TypeToken<BaseResponse<List<TrademarkType>>>() {  }.getType();

					response = (BaseResponse<List<TrademarkType>>) NBSGsonInstrumentation.fromJson(gson, content, type);
					ResponseUtil.checkResponse(response);

				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				//成功获取到数据
				if (response.isSuccess()) {
					// Here msg is read as a state code. A code other than "1" to "4" still shows
					// the list, but without wiring or hiding the buttons.
					if("1".equals(response.getMsg())){//如果是已完成，拦截
						ViewStub viewStub = (ViewStub) findViewById(R.id.trademark_type_has_done);
						// ViewStub.inflate replaces the stub, so each stub can be inflated once;
						// this runs once per screen because the load is started only from
						// onCreate.
						viewStub.inflate();
					} else {//否则更新UI
						ViewStub viewStub = (ViewStub) findViewById(R.id.trademark_type_show);
						viewStub.inflate();
						initViews();
						updateUI(response.getData());
						if ("2".equals(response.getMsg())) {//待提交状态
							initSubmitEvents();
						} else if ("3".equals(response.getMsg())) {//已同意状态
							agreeBtn.setVisibility(View.GONE);
							disAgreeBtn.setVisibility(View.GONE);
						} else if ("4".equals(response.getMsg())) {//不同意状态
							initSubmitEvents();
						}
					}

				} else {
					// A failed status shows the mapped message; unlike sendData, this path opens
					// no login screen.
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.load_server_failure);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mHttpHandler = null;
			}
		});
	}

	private void sendData(String index, String stateValue) {
		final RequestParams params = new RequestParams();
		params.put("id", index);
		params.put("state", stateValue);

		APIClient.submitResult(params, new AsyncHttpResponseHandler() {
			// Shares mHttpHandler with the load request, so submitting cancels a load that is
			// still running.
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				final BaseResponse response;
				try {//json数据自动加载到model中
					Gson gson = new Gson();
					// The plain class is enough here because only the status and msg are read.
					response = (BaseResponse) NBSGsonInstrumentation.fromJson(gson, content, BaseResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (response.isSuccess()) {
					// On success the screen closes with RESULT_OK and shows the server's msg as a
					// toast.
					setResult(RESULT_OK);
					showToast(response.getMsg());
					finish();
				} else if (StatusMsg.isNoLogin(response.getStatus())) {//如果没登陆
					// This screen stays open, so the choice can be sent again after login.
					startActivity(LoginAct.newIntent(TradeMarkCategoryAct.this));
				} else {
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}
		});
	}

	private void updateUI(List<TrademarkType> data) {
		// addAllData appends; it is called once per screen, after the single load.
		mAdapter.addAllData(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight; the field is already null once a request has
		// finished.
		if (mHttpHandler != null) {
			HttpHanderUtil.cancel(mHttpHandler);
		}
	}
}
