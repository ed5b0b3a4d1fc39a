/*
 * Builds the "mine" tab. Each TitleValuePairView row gets a title, an optional value and a click
 * action, and the three message rows show unread counts fetched from getMessageStatistics. The
 * counts are reloaded on every onResume and whenever a screen started for result answers
 * RESULT_OK. Request code 2 (personal info) also refreshes the shown real name. Only one count
 * request is live at a time: mHttpHandler holds it, a new request cancels the old one in
 * onPreExecute, and onDestroy cancels whatever is left.
 */
package com.pelrenia.originalitytreasure.ui.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.MessageStatistics;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesOrderAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesStubAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesSystemAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.AddInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.BusinessOrderListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.PersonalInfoAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.util.List;

/**
 * 我的: the "mine" tab of IPR users and inventors. Message rows show their unread counts.
 */
public class MineFrag extends BaseFragment {

    /**
     * These rows are updated after creation: personalTV shows the real name and the three message
     * rows show unread counts.
     */
    private TitleValuePairView personalTV, orderMsgTV, systemMsgTV, stubMsgTV;
    /**
     * The count request in flight, or null. It is set in onPreExecute and cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_mine;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderView headerView = (HeaderView) view.findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_mine);

        personalTV = (TitleValuePairView) view.findViewById(R.id.mine_personal);
        // The value is read from Constants.getUserInfo() once here. onActivityResult reads it
        // again after the personal info screen reports a change.
        personalTV.setTitleValueClick(R.string.header_title_personal_info, Constants.getUserInfo().getRealName(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 2 marks the personal info screen, so onActivityResult can
                        // tell when to refresh the name.
                        startActivityForResult(PersonalInfoAct.newIntent(getActivity()), 2);
                    }
                });
        orderMsgTV = (TitleValuePairView) view.findViewById(R.id.mine_msg_order);
        // Starts with an empty value until loadUnreadMsgCount fills in the count.
        orderMsgTV.setTitleValueClick(R.string.header_title_order_message, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is shared by all three message screens. For them,
                // onActivityResult only looks at the result code.
                startActivityForResult(MessagesOrderAct.newIntent(getActivity()), 1);
            }
        });
        systemMsgTV = (TitleValuePairView) view.findViewById(R.id.mine_msg_system);
        systemMsgTV.setTitleValueClick(R.string.system_message, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(MessagesSystemAct.newIntent(getActivity()), 1);
            }
        });
        stubMsgTV = (TitleValuePairView) view.findViewById(R.id.mine_msg_stub);
        stubMsgTV.setTitleValueClick(R.string.header_title_stub_message, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(MessagesStubAct.newIntent(getActivity()), 1);
            }
        });
        ((TitleValuePairView) view.findViewById(R.id.mine_orders)).setTitleClick(R.string.header_title_my_orders,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These screens are started without a result, so returning from them
                        // reloads the counts only through onResume.
                        startActivity(BusinessOrderListAct.newIntent(getActivity()));
                    }
                });
        ((TitleValuePairView) view.findViewById(R.id.mine_invoice)).setTitleClick(R.string.header_title_add_invoice,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), AddInvoiceAct.class));
                    }
                });
        ((TitleValuePairView) view.findViewById(R.id.mine_tags)).setTitleClick(R.string.header_title_labels,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(TagListAct.newIntent(getActivity()));
                    }
                });
        ((TitleValuePairView) view.findViewById(R.id.mine_setting)).setTitleClick(R.string.mine_item_setting,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(SettingAct.newIntent(getActivity()));
                    }
                });
        view.findViewById(R.id.mine_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation with the exit string as the message. Logout and the login
                // screen happen only in the listener's success().
                AlertDialogUtil.showMsgDialog(getActivity(), getString(R.string.mine_item_exit),
                        new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                Constants.logout();
                                startActivity(LoginAct.newIntent(getActivity(), true));
                            }
                        });
            }
        });
    }

    /** Also called by MainAct when this tab is shown again. */
    @Override
    public void onResume() {
        super.onResume();
        loadUnreadMsgCount();
    }

    /**
     * 获取未读消息数: one count per message type (typeSys 2 orders, 1 system, 4 temporary).
     */
    public void loadUnreadMsgCount() {
        APIClient.getMessageStatistics(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels a count request that is still running, so an older answer can't
                // overwrite a newer one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                // Cleared however the request ends, so onDestroy only cancels a request that is
                // actually running.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<MessageStatistics>> response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<MessageStatistics>>>() {
                    }.getType());
                    // A body that fails to parse or fails checkResponse is only logged, and every
                    // row keeps its old value.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    return;
                }
                if (response.isSuccess() && response.getData() != null) {
                    for (MessageStatistics statistics : response.getData()) {
                        // typeSys picks the row. For example, an entry with typeSys "4" and num
                        // "3" sets stubMsgTV to the unread string with 3. Entries of other types
                        // are skipped, and a type missing from the list leaves its row unchanged.
                        TitleValuePairView row = "2".equals(statistics.getTypeSys()) ? orderMsgTV
                                : "1".equals(statistics.getTypeSys()) ? systemMsgTV
                                : "4".equals(statistics.getTypeSys()) ? stubMsgTV : null;
                        if (row != null) {
                            int unread = Util.String2Int(statistics.getNum());
                            // A count of 0 or less clears the value, so a row whose messages are
                            // all read shows nothing.
                            row.setValue(unread > 0 ? getString(R.string.mine_item_unread, unread) : "");
                        }
                    }
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A session that is no longer logged in opens the login screen. Other
                    // unsuccessful statuses are ignored silently.
                    startActivity(LoginAct.newIntent(getActivity()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network failures are only logged, and the counts stay as they were.
                LogUtils.d(content);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PersonalInfoAct answers RESULT_OK after the personal info was saved.
        if (RESULT_OK == resultCode && requestCode == 2) {
            personalTV.setValue(Constants.getUserInfo().getRealName());
        }
        // The message screens answer RESULT_OK after messages were read or deleted.
        if (RESULT_OK == resultCode) {
            // Also runs for request code 2, so saving personal info refreshes the counts too.
            loadUnreadMsgCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onSuccess writes to the row views and calls getString, which need a live fragment, so a
        // request still running is cancelled here.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
