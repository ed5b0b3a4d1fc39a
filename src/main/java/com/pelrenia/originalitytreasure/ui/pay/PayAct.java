/*
 * Pays for an order through the Alipay SDK. newIntent passes the order number and trade flag as
 * extras; findViews shows a toast and closes the screen when there is no order number, otherwise
 * it wires the back arrow and the pay button. Pressing pay asks the server for a payment info
 * string, then a new thread hands it to PayTask and posts the raw result to mHandler on the UI
 * thread. mHttpHander holds the running request, so a new request or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.PayResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PayResult;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class PayAct extends BaseActivity {
	private HeaderView mHeaderView;
	private TextHttpResponseHandler mHttpHander;
	/**
	 * Disabled after a successful payment so that the same order cannot be paid again from this
	 * screen.
	 */
	Button mPay;


	/**
	 * Both extras are read back in findViews and getPayActionAlipayStr; an empty orderNo closes
	 * the activity at once.
	 */
	public static Intent newIntent(Context context, String tradeFlag, String orderNo) {
		Intent intent = new Intent(context, PayAct.class);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("tradeFlag", tradeFlag);
		return intent;
	}
	
	@Override
	protected int getContentViewResId() {
		return R.layout.act_pay;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mPay = (Button) findViewById(R.id.btn_expand_space_pay);
		String orderNo = getIntent().getStringExtra("orderNo");
        // TextUtils.isEmpty also treats a missing extra, which is null, as empty.
        if (TextUtils.isEmpty(orderNo)) {
            showToast(R.string.my_expand_no_order);
            finish();
		} else {
			setView();
        }
    }
	
	private void setView() {
		mHeaderView.setArrowBackListener(new BackListener());
		mHeaderView.setTitle(R.string.common_pay);
		
		mPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPayActionAlipayStr();
				
			}
		});
	}

	@Override
	protected void showContent() {

	}

	/**
	 * 
	 * Description:获取支付宝支付宝字符串
	 */
	private void getPayActionAlipayStr() {
		String tradeFlag = getIntent().getStringExtra("tradeFlag");
		String orderNo = getIntent().getStringExtra("orderNo");
		APIClient.getPayActionAlipayStr(tradeFlag, orderNo,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String response) {
						LogUtils.d(response);
						PayResponse jsonEntity = null;
						try {
							jsonEntity = new Gson().fromJson(response,
									PayResponse.class);
							// A parse or check failure shows a format-error toast and stops before
							// any payment starts.
							ResponseUtil.checkResponse(jsonEntity);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.tip_data_format_error);
							return;
						}
						if (jsonEntity.isSuccess()) {
							String payInfo = jsonEntity.getPayinfo();
							alipay(payInfo);
						} else {
							// A not-logged-in status opens the login screen; any other failure
							// status shows the message StatusMsg maps from the status and server
							// message.
							if (StatusMsg.isNoLogin(jsonEntity.getStatus())) {
								startActivity(LoginAct.newIntent(PayAct.this));
							} else {
								showToast(StatusMsg.getStatusMsg(
										jsonEntity.getStatus(),
										jsonEntity.getMsg()));
							}
						}
					}

					@Override
					public void onFailure(Throwable e, String s) {
						// On a network failure the dialog offers a retry, which calls this method
						// again, or cancel, which closes the activity.
						new AlertDialog.Builder(PayAct.this)
						.setTitle(R.string.common_tip)
						.setMessage(R.string.pay_obtain_address_failure)
						.setPositiveButton(
								getResources()
										.getString(R.string.pay_obtain_again),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										getPayActionAlipayStr();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.common_cancel),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();

					}

					@Override
					protected void onPreExecute() {
						// Cancels any earlier request still running and records this one, so only
						// one pay-info request is active; onFinish clears the record.
						HttpHanderUtil.cancel(mHttpHander);
						mHttpHander = this;
						showLoadingView(R.string.is_loading_pay_info);
					}

					@Override
					public void onFinish() {
						mHttpHander = null;
						hideLoadingView();
					}

				});
	}

	/**
	 * Created on the UI thread, so results posted from the pay thread are handled there and can
	 * update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					mPay.setEnabled(false);
					// Lets the caller see the payment succeeded; the activity stays open until the
					// dialog's button closes it.
					setResult(RESULT_OK);
					AlertDialogUtil.showAlert2(PayAct.this,
							getResources().getString(R.string.common_tip),
							getResources().getString(R.string.common_pay_success),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast(R.string.common_pay_checking);
					} else {
						// 其他值视为支付失败
						showToast(R.string.common_pay_failure);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Message code linking the pay thread's result message to the handler's switch.
	 */
	private static final int SDK_PAY_FLAG = 1;

	
	/**
	 * 
	 * Description:调支付宝支付
	 */
	private void alipay(final String payInfo) {
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay waits for the payment to finish, which is why this runs on its own
				// thread rather than the UI thread.
				PayTask alipay = new PayTask(PayAct.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The SDK's raw result string travels in msg.obj and is parsed by PayResult in the
				// handler.
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending pay-info request so that its callbacks do not reach a destroyed
		// activity.
		HttpHanderUtil.cancel(mHttpHander);
	}

}
