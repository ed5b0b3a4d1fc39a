/*
 * Lists the user's folders in a pull-to-refresh list fetched ten per page, and lets the user add,
 * delete or open them; in select mode a tap instead files one item into the tapped folder and
 * returns that folder to the caller. The "option" extra, set by the intent factories, decides in
 * onCreate which header is shown and what a tap does. Requests share two handler slots,
 * mHttpHandler for list loads and mOptionHandler for add, delete and assign calls; each new
 * request cancels the one pending in its slot, and onDestroy cancels both. Every reply is parsed
 * with Gson into a BaseResponse and then either applied, sent to the login screen, or shown as a
 * status toast.
 */
package com.pelrenia.originalitytreasure.ui.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.Folder;
import com.pelrenia.originalitytreasure.ui.adapter.FoldersAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 栏目列表界面
 */
public class FoldersAct extends com.pelrenia.originalitytreasure.base.BaseActivity {
	/**
	 * Browse-mode intent: option 0 gives the header an add button and makes a tap open the
	 * folder's contents.
	 */
	public static Intent newIntent(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("option", 0);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Select-mode intent. A tap reads originalityId back from the extras, and isTrademark true
	 * sends it to modifyTrademarkFolder instead of saveData.
	 */
	public static Intent newSelectFoldersIntent(Context context, String originalityId, boolean isTrademark) {
		Bundle bundle = new Bundle();
		bundle.putString("originalityId", originalityId);
		bundle.putInt("option", OPTION_SELECT_FOLDER);
		bundle.putBoolean("isTrademark", isTrademark);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * Same as the three-argument form but without isTrademark, so onCreate reads it as false and
	 * taps go to saveData.
	 */
	public static Intent newSelectFoldersIntent(Context context, String originalityId) {
		Bundle bundle = new Bundle();
		bundle.putString("originalityId", originalityId);
		bundle.putInt("option", OPTION_SELECT_FOLDER);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Compared with mOption in the tap listener. Any option other than 0 drops the add button, but
	 * only this value turns taps into folder selection.
	 */
	private static final int OPTION_SELECT_FOLDER = 1;
	/**
	 * Request code for the screen opened by the long-press apply action; an OK result for it also
	 * closes this screen.
	 */
	protected static final int REQUEST_CODE_MULTI_SELECT = 0;
	
	
	@ViewInject(R.id.folders_list_view)
	PullRefreshListView mListView;
	@ViewInject(R.id.folders_defult)
	DefaultView mDefView;
	@ViewInject(R.id.no_folder)
	LinearLayout emptyLayout;
	@ViewInject(R.id.show_indicator)
	TextView showIndicator;
	
	private FoldersAdapter mAdapter;
	/**
	 * 当前栏目列表所处的页数
	 */
	private int mPage;
	/**
	 * Read once in onCreate from the "option" extra; 0 means browse, OPTION_SELECT_FOLDER means
	 * select.
	 */
	private int mOption;
	
	/**
	 * The list request in flight, or null once its onFinish has run.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * One slot for add, delete and assign requests, so starting any of them cancels whichever of
	 * them is still pending.
	 */
	private AsyncHttpResponseHandler mOptionHandler;

	@Override
	public int getContentViewResId() {
		return R.layout.act_folders;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Expects the intent to carry extras, which each factory method supplies.
		mOption = getIntent().getExtras().getInt("option", 0);
		// Defaults to false when absent; final so the tap listener can capture it.
		final boolean isTrademark=getIntent().getExtras().getBoolean("isTrademark", false);
			if (mOption == 0) {
			initHeader(R.string.folders, R.drawable.ic_nav_add_pre, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText input = new EditText(FoldersAct.this);
					input.addTextChangedListener(new com.ixdavan.lib.TextWatcher() {

						public void afterTextChanged(Editable s) {
							 // Caps the name at 25 characters: pasting 30 keeps the first 25 with
							 // the caret at the end. The setText call fires this listener again,
							 // but the length is then 25, so it does not loop.
							 if (s.length() > 25) {
								  CharSequence str = s.subSequence(0, 25);
								  input.setText(str);
								  input.setSelection(25);
								  showToast("标签名称最长25个字！");
							 }

						}
					});
					new AlertDialog.Builder(FoldersAct.this)  
					.setTitle("添加标签")  
					.setView(input)  
					.setPositiveButton("创建", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int whichButton) {  
							// Only a trimmed, non-empty name that passes RegexUtil.isFolderName
							// reaches newFolder; otherwise a toast is shown and the dialog still
							// closes.
							String foodName = input.getText().toString().trim();
							if(TextUtils.isEmpty(foodName)){
								showToast("请输入标签名称");
								
							}else if(!RegexUtil.isFolderName(foodName)){
								showToast("标签名称只能输入中文、字母和数字");
							}else {
								newFolder(foodName);
							}
						}  
					})  
					.setNegativeButton("取消", null).show(); 

			
				}
			});

			
		}else {
			// Select mode gets a title only, with no add button.
			initHeader(R.string.folders);

		}

		mAdapter = new FoldersAdapter(this);
		mAdapter.setClickLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter stores each row's Folder in the clicked view's tag.
				Folder item = (Folder) v.getTag();
				if (mOption == OPTION_SELECT_FOLDER) {
					String originalityId = getIntent().getExtras().getString("originalityId");
									
					if (isTrademark) {
						// 要返回信息给上一个页面
						
						modifyTrademarkFolder(originalityId, item);
						return;
					}
					saveData(originalityId, item);
				} else {
					// Opens the folder in mode 1; the long-press apply action opens the same
					// screen in mode 2.
					startActivity(OriginalityFolderAct.newFolderIntent(FoldersAct.this, item.getFolderid(),
							item.getFoldername(),1));
				}
			}
		});
		
		mAdapter.setLongClickLis(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Folder item = (Folder) v.getTag();
				// Returning true consumes the long press so it does not also count as a click.
				showCustomDialog(FoldersAct.this, R.layout.view_dialog_folder_act, item);
				return true;
			}

		});
		mListView.setAdapter(mAdapter);
		mListView.setCanRefresh(true);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onListViewRefresh() {
				// Page 1 clears the adapter before adding, so a refresh replaces the list instead
				// of appending.
				loadData(1);
			}

			@Override
			public void onListViewLoadMore() {
				// mPage changes only after a successful load, so after a failed page the next
				// load-more asks for that same page number again.
				loadData(mPage+1);
			}
		});
		
		// While DefaultView shows loading or error, it hides the list.
		mDefView.setHidenOtherView(mListView);
		mDefView.setListener(new DefaultView.OnTapListener() {

			@Override
			public void onTapAction() {
				mDefView.setStatus(DefaultView.Status.loading);
				loadData(1);
			}
		});
		mDefView.setStatus(DefaultView.Status.loading);
		// First load, with the loading state shown until onFinish changes it.
		loadData(1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == this.RESULT_OK) {
			switch (requestCode) {
			// Apply screen finished with OK; this screen closes as well.
			case REQUEST_CODE_MULTI_SELECT:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Fetches one page of ten folders; page 1 replaces the adapter contents, later pages append.
	 */
	private void loadData(final int page) {
		APIClient.getFolders(page, 10, new AsyncHttpResponseHandler() {
			// Set only when the server reports success; onFinish reads it to choose between error
			// and data states.
			boolean _isSuccess;

			@Override
			protected void onPreExecute() {
				// Cancelling the earlier list request means only the latest page's reply updates
				// the adapter.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
				
				// The error view appears only when this load failed and nothing is shown yet; a
				// failed load-more keeps the earlier pages visible.
				if (!_isSuccess&&mAdapter.getData().size() == 0) {
					mDefView.setStatus(DefaultView.Status.error);
				}else {
					mDefView.setStatus(DefaultView.Status.showData);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<List<Folder>> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<List<Folder>>>(){}.getType();
					response = gson.fromJson(content, type);
					// A parse failure or a check failure lands in the catch, shows a format toast
					// and leaves _isSuccess false.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (response.isSuccess()) {
					_isSuccess = true;
					mPage = page;
					if (page == 1) {
						mAdapter.clearData();
					}
					mAdapter.addAllData(response.getData());
					mAdapter.notifyDataSetChanged();
					// A full page suggests more may follow: 10 folders enable load-more, 7 or a
					// null list disable it.
					if (response.getData() != null && response.getData().size() >= 10) {
						mListView.setCanLoadMore(true);
					} else {
						mListView.setCanLoadMore(false);
					}
					
					// With zero folders after a successful load, the empty placeholder replaces
					// the list.
					if (mAdapter.getCount() < 1) {
						emptyLayout.setVisibility(View.VISIBLE);
						showIndicator.setText("该栏目下没有标签");
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
					
				}else if (StatusMsg.isNoLogin(response.getStatus())) {
					// The list keeps its contents; the login screen is opened on top.
					startActivity(LoginAct.newIntent(FoldersAct.this));
				}else {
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
	 * Creates a folder named foodName and, on success, refreshes the list.
	 */
	private void newFolder(String foodName) {
		APIClient.addFolder(foodName, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mOptionHandler);
				mOptionHandler = this;
				// The loading overlay stays until onFinish, which runs after success or failure.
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
				BaseResponse<Folder> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<Folder>>(){}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (response.isSuccess()) {
					showToast("创建成功");
					// The returned Folder is not inserted; the list view is asked to refresh
					// instead.
					mListView.triggerRefresh(true);
				}else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(FoldersAct.this));
				}else {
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
	 * Deletes the folder on the server; the long-press dialog calls this only after the user
	 * confirms.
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

			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse response;
				try {
					Gson gson = new Gson();
					// Parsed as a raw BaseResponse because only its status and message are read.
					response = gson.fromJson(content, BaseResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (response.isSuccess()) {
					// The local removal updates the list at once; loadData(1) then replaces it
					// with the server's first page and resets mPage.
					mAdapter.getData().remove(item);
					mAdapter.notifyDataSetChanged();
					loadData(1);
				}else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(FoldersAct.this));
				}else {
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
	 * Moves the item originalityId into folder through updateCreation, passing null for its two
	 * other fields, then returns folder to the caller.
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

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse response;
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
					// The chosen Folder goes back under the key "result" with RESULT_OK, and the
					// screen closes.
					Intent date = new Intent();
					date.putExtra("result", folder);
					setResult(RESULT_OK, date);
					showToast("修改成功");
					finish();
				}else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(FoldersAct.this));
				}else {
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
	 * Same flow as saveData, but through modifyTrademarkFolder; used when the select intent set
	 * isTrademark.
	 */
	private void modifyTrademarkFolder(String id,final Folder folder) {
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

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse response;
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
				}else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(FoldersAct.this));
				}else {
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both slots so no callback touches views after the screen is gone.
		HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
		mHttpHandler = null;
		mOptionHandler = null;
	}
	
	/**
	 * Long-press menu for one folder. Delete is always offered. Apply is shown only to an IPR
	 * user.
	 */
	public void showCustomDialog(Context context, int viewId, final Folder folder) {  
		// Builds the long-press dialog from the given layout; each branch wires only the actions
		// it shows.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		View dialogBgView = inflater.inflate(viewId, null, false);
		// The user info is read on every long press, so the branch follows the current user.
		if (Constants.getUserInfo().isIPR()) {
			TextView apply = (TextView) dialogBgView.findViewById(R.id.dialog_apply);
			TextView titleView = (TextView) dialogBgView.findViewById(R.id.dialog_title);
			TextView delete = (TextView) dialogBgView.findViewById(R.id.dialog_delete);
			apply.setVisibility(View.VISIBLE);
			titleView.setText(folder.getFoldername());
			builder.setView(dialogBgView);
			// The dialog is created after setView so the listeners below can dismiss it before
			// acting.
			final AlertDialog selectedDialog = builder.create();
			selectedDialog.setCanceledOnTouchOutside(true);
			selectedDialog.show();
			apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedDialog.dismiss();
					// 要返回信息给上一个页面
					startActivityForResult(OriginalityFolderAct.newFolderIntent(FoldersAct.this, folder.getFolderid(),
							folder.getFoldername(),2), REQUEST_CODE_MULTI_SELECT);
					
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									selectedDialog.dismiss();
									// The delete button only opens a confirmation; defFoder runs
									// from its positive button.
									AlertDialogUtil.showAlert(FoldersAct.this, "是否删除" + folder.getFoldername() + "?", "删除", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											defFoder(folder);
											
										}
									});
								}
							});
		}else {
			// The apply view is left untouched here, at whatever visibility the layout gives it.
			TextView titleView = (TextView) dialogBgView.findViewById(R.id.dialog_title);
			TextView delete = (TextView) dialogBgView.findViewById(R.id.dialog_delete);
			titleView.setText(folder.getFoldername());
			builder.setView(dialogBgView);
			final AlertDialog selectedDialog = builder.create();
			selectedDialog.setCanceledOnTouchOutside(true);
			selectedDialog.show();
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedDialog.dismiss();
					AlertDialogUtil.showAlert(FoldersAct.this, "是否删除" + folder.getFoldername() + "?", "删除", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							defFoder(folder);
							
						}
					});
				}
			});
		}
		
	}
	

}
