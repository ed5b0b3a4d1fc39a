package com.pelrenia.originalitytreasure.copyright;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.Proposer;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 版权登记-申请人-企业
 * 
 * 
 */
public class CopyrightAddCompanyFrag extends BaseFragment {

	@ViewInject(R.id.applicant_person_company)
	EditText applicant;
	
	private AsyncHttpResponseHandler mHttpHandler;
	private String contactName;
	Proposer  proposer;
	private String businessId;
	private String businessType;
	
	private final static String ADD_TYPE_COMPANY="2";

	@Override
	protected int getContentView() {
		return R.layout.activity_company_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		businessType = bundle.getString("businessType");
		businessId = bundle.getString("businessId");
	}
	
	@OnClick(R.id.sure_applicant_person_company)
	public void action(View v){
		// Checks run in order empty, over 60 characters, then RegexUtil.isCompanyName; a
		// 61-character name stops at the second check. Each failure toasts and reopens the
		// keyboard on the field.
		contactName = applicant.getText().toString().trim();
		if (TextUtils.isEmpty(contactName)) {
			showShortToast("请填写企业名称");
			KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
		} else if (contactName.length() > 60) {
			showShortToast("企业名称最多60个字");
			KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
		} else if (!RegexUtil.isCompanyName(contactName)){
			showShortToast(getString(R.string.company_name_format_tip));
			KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
		} else {
			// Kept in a field because AddCompanyHandler later sets its server id and
			// submitAddressList reads it.
			proposer = new Proposer();
			proposer.setName(contactName);
			proposer.setCardnum("");
			proposer.setType(ADD_TYPE_COMPANY);
			submit(proposer);
		}
	}
	
	void submit(Proposer mProposer) {
		APIClient.AddApplicantPerson(mProposer.getName(), mProposer.getCardnum(), mProposer.getType(), new AddCompanyHandler());
	}
	
	private class AddCompanyHandler extends AsyncHttpResponseHandler {
		@Override
		protected void onPreExecute() {
			HttpHanderUtil.cancel(mHttpHandler);
			mHttpHandler = this;
			showLoadingView();
		}

		@Override
		public void onFinish() {
			mHttpHandler = null;
			hideLoadingView();

		}

		@Override
		public void onSuccess(int statusCode, String content) {

		    try {
                    JSONObject jsonObject = new JSONObject(content);
                    // status is read as a string; on failure it is parsed to int for StatusMsg, so
                    // a missing key or non-numeric status falls into the catch and shows the
                    // format error.
                    if("1".equals(jsonObject.getString("status"))){
                    	String contactId=jsonObject.getString("id");
                    	proposer.setId(contactId);
                    	submitAddressList();
                    }else{
                    	//联系人信息添加失败
                    	showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jsonObject.getString("status")),
        						jsonObject.getString("msg")));
                    }
		    } catch (Exception e) {
		        LogUtils.w(e);
		        showShortToast(R.string.data_format_error);
		    }
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showShortToast(R.string.load_server_failure);

		}
	}
	/**
	 * 提交申请人数据
	 */
	private void submitAddressList() {
		// Any other businessType sends nothing, leaving the fragment open without a message.
		if ("copyright".equals(businessType)) {
			APIClient.saveCopyrightContaction(businessId, proposer.getId(), new BindBusinessCompanyHandler());
		} else if ("certification".equals(businessType)) {
			APIClient.updateCertifiInfo(businessId, proposer, null, new BindBusinessCompanyHandler());
		} else if ("patent".equals(businessType)) {
			APIClient.addPatentProposer(businessId, proposer, new BindBusinessCompanyHandler());
		} 
	}
	
	
	private class BindBusinessCompanyHandler extends AsyncHttpResponseHandler {
		@Override
		protected void onPreExecute() {
			HttpHanderUtil.cancel(mHttpHandler);
			mHttpHandler = this;
			showLoadingView();
		}

		@Override
		public void onFinish() {
			mHttpHandler = null;
			hideLoadingView();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			StringResponse response;
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<StringResponse>() {
				}.getType();
				// A parse failure or an exception from ResponseUtil.checkResponse shows the format
				// error and returns before the success test.
				response = gson.fromJson(content, type);
				ResponseUtil.checkResponse(response);
			} catch (Exception e) {
				LogUtils.w(e);
				showShortToast(R.string.data_format_error);
				return;
			}
			// Success reports RESULT_OK and finishes; any other status shows StatusMsg's text for
			// that code and the server message.
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				finish();
			}else{
				showShortToast(StatusMsg.getStatusMsg(response.getStatus(),
						response.getMsg()));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showShortToast(R.string.load_server_failure);

		}
	}

	
}
