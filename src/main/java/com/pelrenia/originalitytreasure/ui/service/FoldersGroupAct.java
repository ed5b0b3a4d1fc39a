/*
 * Shows an Android list of one group's folders, fetched from the server ten at a time, with
 * pull-to-refresh and load-more. The "option" extra picks the mode, which decides the header and
 * the tap action. In browse mode (0) a tap opens the folder. In select mode (1) a tap assigns the
 * item named by "originalityId" to the folder, then returns that folder as the result and closes.
 * A long press opens a dialog with delete and, for IPR users, an apply action. mHttpHandler tracks
 * the pending list request and mOptionHandler the pending write; each new request cancels the
 * previous one of its kind.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Folder;
import com.pelrenia.originalitytreasure.ui.adapter.FoldersAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;

import java.lang.reflect.Type;
import java.util.List;

public class FoldersGroupAct extends BaseActivity {
    /**
     * The other mode value, 0, is browse mode, used by newIntent and as the default when the extra
     * is absent.
     */
    private static final int OPTION_SELECT_FOLDER = 1;// 确认选择文件夹
    @ViewInject(R.id.show_indicator)
    TextView showIndicator;
    @ViewInject(R.id.no_folder)
    LinearLayout emptyLayout;

    /**
     * Read once in onCreate; it decides both the header text and what a tap on a folder does.
     */
    private int mOption;
    /**
     * Last page loaded successfully; it changes only when a response reports success, so a failed
     * load-more asks for the same next page again.
     */
    private int mPage;
    private FoldersAdapter mAdapter;
    /**
     * The list request in flight, or null; a new loadData cancels whatever this holds before
     * replacing it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Shared by every write request (create, delete, reassign), so starting one cancels any other
     * write still pending.
     */
    private AsyncHttpResponseHandler mOptionHandler;
    @ViewInject(R.id.folders_list_view)
    PullRefreshListView mListView;
    /**
     * Taken from the "id" extra, which only newIntent puts, so it is null in select mode.
     */
    private String mGroupId;

    // 查看
    public static Intent newIntent(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putInt("option", 0);
        bundle.putString("id", id);
        Intent intent = new Intent(context, FoldersGroupAct.class);
        intent.putExtras(bundle);
        return intent;
    }

    // 选择栏目进入
    public static Intent newSelectFoldersIntent(Context context, String originalityId, boolean isTrademark) {
        Bundle bundle = new Bundle();
        bundle.putString("originalityId", originalityId);
        bundle.putInt("option", OPTION_SELECT_FOLDER);
        bundle.putBoolean("isTrademark", isTrademark);
        Intent intent = new Intent(context, FoldersGroupAct.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Without isTrademark, onCreate reads the default false, so a tap goes through saveData.
     */
    public static Intent newSelectFoldersIntent(Context context, String originalityId) {
        Bundle bundle = new Bundle();
        bundle.putString("originalityId", originalityId);
        bundle.putInt("option", OPTION_SELECT_FOLDER);
        Intent intent = new Intent(context, FoldersGroupAct.class);
        intent.putExtras(bundle);
        return intent;
    }

    @ViewInject(R.id.folders_defult)
    DefaultView mDefView;

    @Override
    public int getContentViewResId() {
        return R.layout.act_folders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is used without a null check; every factory here puts a bundle, so an intent
        // built some other way must do the same.
        mOption = getIntent().getExtras().getInt("option", 0);
        // Final so the tap listener below can read it.
        final boolean isTrademark = getIntent().getExtras().getBoolean("isTrademark", false);
        mGroupId = getIntent().getExtras().getString("id");
        loadData(mGroupId, 1);
        if (mOption == 0) {
            initHeader("标签");
        } else {
            initHeader(R.string.folders);
        }

        mAdapter = new FoldersAdapter(this);
        mAdapter.setClickLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores each row's Folder as the view tag; both listeners depend on
                // that.
                Folder item = (Folder) v.getTag();
                if (mOption == OPTION_SELECT_FOLDER) {
                    // Read from the intent at tap time rather than kept in a field.
                    String originalityId = getIntent().getExtras().getString("originalityId");
                    if (!isTrademark) {
                        saveData(originalityId, item);
                    } else {
                        modifyTrademarkFolder(originalityId, item);
                    }
                } else {
                    // Browse mode opens the folder with the argument 1, where the dialog's apply
                    // action passes 2.
                    startActivity(OriginalityFolderAct.newFolderIntent(FoldersGroupAct.this, item.getFolderid(),
                            item.getFoldername(), 1));
                }
            }
        });
        mAdapter.setLongClickLis(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Folder item = (Folder) v.getTag();
                showCustomDialog(FoldersGroupAct.this, R.layout.view_dialog_folder_act, item);
                return true;
            }

        });
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {

                // Refresh always restarts at page 1; the success handler then clears the old rows.
                loadData(mGroupId,1);
            }

            @Override
            public void onListViewLoadMore() {
                // For example, after pages 1 and 2 have loaded mPage is 2, so this requests page
                // 3.
                loadData(mGroupId,mPage + 1);

            }
        });
        mDefView.setHidenOtherView(mListView);
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // A tap on the error view shows loading again and retries from page 1.
                mDefView.setStatus(DefaultView.Status.loading);
                loadData(mGroupId,1);
            }
        });
        mDefView.setStatus(DefaultView.Status.loading);
        loadData(mGroupId,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the apply action starts an activity for a result; if it returns RESULT_OK, this
        // screen closes as well.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_MULTI_SELECT: {
                    finish();
                    break;
                }
            }
        }
    }

    protected static final int REQUEST_CODE_MULTI_SELECT = 0;

    /**
     * Requests one page of 10 folders for the given group; the page size also drives the load-more
     * decision below.
     */
    private void loadData(String id, final int page) {
        APIClient.getGroupFolders(id, page, 10, new AsyncHttpResponseHandler() {
            // Per-request flag, set only when the server reports success; onFinish reads it to
            // choose the status view.
            boolean _isSuccess;

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                // Both completion calls run on every finish, so either gesture's spinner stops
                // whichever one started the request.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
                // The error view appears only when this request failed and no rows are shown; a
                // failed load-more with 10 rows already shown keeps the data visible.
                if (!_isSuccess && mAdapter.getData().size() == 0) {
                    mDefView.setStatus(DefaultView.Status.error);
                } else {
                    mDefView.setStatus(DefaultView.Status.showData);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<List<Folder>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Folder>>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    // Any exception from parsing or from checkResponse shows the format toast and
                    // returns, leaving _isSuccess false.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    _isSuccess = true;
                    mPage = page;
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        mAdapter.clearData();
                    }
                    mAdapter.addAllData(response.getData());
                    mAdapter.notifyDataSetChanged();
                    // A full page of 10 means more may follow; 7 items turns load-more off. A
                    // final page of exactly 10 leaves it on, and the next request, returning
                    // fewer, turns it off.
                    if (response.getData() != null && response.getData().size() >= 10) {
                        mListView.setCanLoadMore(true);
                    } else {
                        mListView.setCanLoadMore(false);
                    }
                    // The empty layout and its message show only when nothing has loaded at all.
                    if(mAdapter.getCount()<1){
                        emptyLayout.setVisibility(View.VISIBLE);
                        showIndicator.setText("该栏目下没有标签");
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(FoldersGroupAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Creates a folder with the given name; on success the list is asked to refresh so the new
     * folder appears.
     */
    private void newFolder(final String foodName) {
        APIClient.addFolder(foodName, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The loading view shown here is hidden in onFinish, which runs however the
                // request ends.
                HttpHanderUtil.cancel(mOptionHandler);
                mOptionHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mOptionHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<Folder> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<Folder>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showToast("创建成功");
                    mListView.triggerRefresh(true);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(FoldersGroupAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Deletes the folder on the server, then drops it from the adapter and reloads from page 1.
     */
    private void defFoder(final Folder item) {
        APIClient.delFoder(item.getFolderid(), new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mOptionHandler);
                mOptionHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mOptionHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse response = null;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, BaseResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // The local removal updates the screen at once, before the reload from page 1
                    // returns.
                    mAdapter.getData().remove(item);
                    mAdapter.notifyDataSetChanged();
                    loadData(mGroupId,1);//刷新数据
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(FoldersGroupAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Moves the item to the chosen folder through updateCreation, passing only the folder id and
     * null for the two middle arguments.
     */
    private void saveData(String originalityId, final Folder folder) {
        APIClient.updateCreation(originalityId, null, null, folder.getFolderid(), new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mOptionHandler);
                mOptionHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mOptionHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // putExtra accepts the Folder, so it must be Serializable or Parcelable; the
                    // caller reads it under "result".
                    Intent date = new Intent();
                    date.putExtra("result", folder);
                    setResult(RESULT_OK, date);
                    showToast("修改成功");
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(FoldersGroupAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Same result handling as saveData, but through the trademark-specific server call.
     */
    private void modifyTrademarkFolder(String id, final Folder folder) {
        APIClient.modifyTrademarkFolder(id, folder.getFolderid(), new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mOptionHandler);
                mOptionHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mOptionHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    Intent date = new Intent();
                    date.putExtra("result", folder);
                    setResult(RESULT_OK, date);
                    showToast("修改成功");
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(FoldersGroupAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Cancels whichever list and write requests are still pending and drops both references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
        mHttpHandler = null;
        mOptionHandler = null;
    }

    /**
     * Inflates the given layout, which must contain dialog_title, dialog_apply and dialog_delete,
     * and builds a dialog that closes on an outside touch.
     */
    public void showCustomDialog(final Context context, int layoutId, final Folder folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(layoutId, null, false);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView applyView = (TextView) view.findViewById(R.id.dialog_apply);
        TextView deleteView = (TextView) view.findViewById(R.id.dialog_delete);
        titleView.setText(folder.getFoldername());
        builder.setView(view);
        final AlertDialog selectedDialog = builder.create();
        selectedDialog.setCanceledOnTouchOutside(true);
        selectedDialog.show();
        // Only an IPR user sees the apply action.
        if (Constants.getUserInfo().isIPR()) {
            applyView.setVisibility(View.VISIBLE);
        } else {
            applyView.setVisibility(View.GONE);
        }
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDialog.dismiss();
                // The result returns to onActivityResult under REQUEST_CODE_MULTI_SELECT.
                startActivityForResult(OriginalityFolderAct.newFolderIntent(FoldersGroupAct.this, folder.getFolderid(), folder.getFoldername(), 2), REQUEST_CODE_MULTI_SELECT);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDialog.dismiss();
                // The delete choice asks for confirmation first; defFoder runs only from the
                // confirm button.
                AlertDialogUtil.showAlert(FoldersGroupAct.this, "是否删除" + folder.getFoldername() + "?", "删除",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                defFoder(folder);
                            }
                        });
            }
        });
    }
}
