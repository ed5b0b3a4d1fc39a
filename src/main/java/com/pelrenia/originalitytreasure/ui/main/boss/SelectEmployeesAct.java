/*
 * Shows a letter-indexed, checkable list of employees returned by APIClient.getUnconcernedUsers
 * and sends the checked employees' ids to APIClient.addConcernUsers. When the screen is shown,
 * loadData fetches the list, filledData gives each employee a sort letter, and the sorted list
 * goes into SelectEmployeesAdapter. Row taps, the select-all toggle and confirm all share two
 * parallel selection lists that addSelectedItem maintains. The load and submit requests share
 * mHttpHandler, so starting either request passes any in-flight one to HttpHanderUtil.cancel. A
 * successful submit returns RESULT_OK and closes the screen.
 */
package com.pelrenia.originalitytreasure.ui.main.boss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.EmployeeModel;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.SortedLetterList.CharacterParser;
import com.pelrenia.originalitytreasure.widget.SortedLetterList.PinyinComparator;
import com.pelrenia.originalitytreasure.widget.SortedLetterList.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title: SelectEmployeesAct.class </br>
 * Description: 选择关注员工界面 </br>
 *
 */
public class SelectEmployeesAct extends BaseActivity {

    private HeaderView mHeadView;
    private TextView selectAllTV;
    private SideBar mSideBar;
    private TextView mShowSelectedLetterTv;
    private ListView mListView;

    private DefaultView mDefaultView;
    private FrameLayout contentFL;

    private SelectEmployeesAdapter mAdapter;

    /**
     * Tracks what the select-all label currently offers. It is flipped by the select-all click and
     * recomputed by updateSelectAllState after each row tap.
     */
    private boolean isSelectAll = false;
    /**
     * Time of the last accepted select-all click, used to ignore a second click that arrives
     * within 200 ms.
     */
    private long lastClickSelectAll;

    /**
     * Kept index-aligned with selectedItemIds: entry i of one list matches entry i of the other,
     * so both must always be changed together.
     */
    private List<EmployeeModel> selectedItems;

    private List<EmployeeModel> dataList = new ArrayList<>();
    private List<String> selectedItemIds;

    private CharacterParser characterParser;
    private PinyinComparator mComparator;

    /**
     * Handler of the request currently running, either the load or the submit. It is set in
     * onPreExecute and cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;


    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, SelectEmployeesAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_employees_select;
    }

    /**
     * Runs before findViews, because setView hands mAdapter to the ListView and the click
     * listeners read both selection lists.
     */
    @Override
    protected void initData() {
        selectedItems = new ArrayList<>();
        selectedItemIds = new ArrayList<>();
        mComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();

        mAdapter = new SelectEmployeesAdapter(this);
    }

    @Override
    protected void findViews() {
        initView();
        setView();
    }

    @Override
    protected void showContent() {
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData();
    }

    private void initView() {
        mHeadView = (HeaderView) findViewById(R.id.header);
        selectAllTV = (TextView) findViewById(R.id.tv_select_employee_all);
        mSideBar = (SideBar) findViewById(R.id.sb_view);
        mListView = (ListView) findViewById(R.id.lv_select_employees);
        mShowSelectedLetterTv = (TextView) findViewById(R.id.tv_selected_letter);

    }

    private void setView() {
        mHeadView.setTitle(R.string.header_title_select_employee);
        mHeadView.setArrowBackListener(new BackListener());
        mHeadView.setRightTextAndListener(R.string.common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids with commas and no trailing comma: every id except the last is
                // followed by a comma, then the last is appended alone. For example, ids a, b and
                // c become "a,b,c". Nothing is submitted when no id is selected.
                if (selectedItemIds != null && selectedItemIds.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    int count = selectedItemIds.size();
                    for (int i = 0; i < count; i++) {
                        if (i < count - 1) {
                            builder.append(selectedItemIds.get(i));
                            builder.append(",");
                        }
                    }
                    builder.append(selectedItemIds.get(count - 1));

                    submitData(builder.toString());
                }
            }
        });
        selectAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click within 200 ms is dropped, so a double tap does not check
                // everything and then uncheck it again.
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickSelectAll < 200) {
                    return;
                }
                lastClickSelectAll = curTime;
                isSelectAll = !isSelectAll;
                // Sets every loaded row to the new state and passes each one through
                // addSelectedItem, so the id list and the header count match the checkmarks.
                if (isSelectAll) {
                    selectAllTV.setText("全不选");
                    List<EmployeeModel> list = mAdapter.getData();
                    for (EmployeeModel item : list) {
                        item.setChecked(true);
                        addSelectedItem(item, item.isChecked());
                    }
                } else {
                    selectAllTV.setText("全选");
                    List<EmployeeModel> list = mAdapter.getData();
                    for (EmployeeModel item : list) {
                        item.setChecked(false);
                        addSelectedItem(item, item.isChecked());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        contentFL = (FrameLayout) findViewById(R.id.fl_employee_select_content);
        // Whichever status DefaultView shows decides whether the content frame is visible. Tapping
        // the error view reloads the list.
        mDefaultView.setHidenOtherView(contentFL);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);

                loadData();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmployeeModel item = mAdapter.getItem(position);
                // Toggles the tapped row and updates the selection lists. The select-all label is
                // then recomputed, so checking the last unchecked row by hand switches it to the
                // deselect-all text.
                item.toggleCheckedState();
                addSelectedItem(item, item.isChecked());
                mAdapter.notifyDataSetChanged();
                updateSelectAllState();
            }
        });

        mSideBar.setTextView(mShowSelectedLetterTv);
        mSideBar.setOnTouchLetterChangedListener(new SideBar.OnTouchLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row whose sort letter equals the touched letter. -1 means no
                // employee has that letter, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    private void loadData() {
        APIClient.getUnconcernedUsers(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Records this request as the current one after passing the previous handler to
                // HttpHanderUtil.cancel. A load started while a submit is running therefore
                // replaces it, and the reverse also holds.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(s);
            }

            @Override
            public void onSuccess(int i, String s) {
                BaseAppResponse<List<EmployeeModel>> response;
                try {
                    // The TypeToken keeps the generic type BaseAppResponse<List<EmployeeModel>> so
                    // Gson can build the nested list. A parse failure, or any exception thrown by
                    // ResponseUtil.checkResponse, shows the error view and a format-error toast.
                    Type type = new TypeToken<BaseAppResponse<List<EmployeeModel>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    response = gson.fromJson(s, type);

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);

                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // Sort letters must be set before sorting, because the comparator, the side
                    // bar lookup and the section headers all read them.
                    dataList = filledData(response.getData(), characterParser);
                    Collections.sort(dataList, mComparator);
                    mAdapter.addAllData(dataList);
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Cleared when the request finishes, so a later request has no finished handler to
                // cancel.
                mHttpHandler = null;
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<EmployeeModel> filledData(List<EmployeeModel> data, CharacterParser characterParser) {
        // Falls back to the shared CharacterParser instance when none is passed in.
        if (characterParser == null) {
            characterParser = CharacterParser.getInstance();
        }
        for (int i = 0; i < data.size(); i++) {
            EmployeeModel sortModel = data.get(i);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(data.get(i).getRealName());
            String sortString = "";
            if (!TextUtils.isEmpty(pinyin)) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
        // The entries are changed in place, so the returned list is the same list object that was
        // passed in.
        return data;
    }


    private void addSelectedItem(EmployeeModel item, Boolean checked) {
        if (item != null) {
            // Unchecking removes the first entry whose id equals the item's id, at the same index
            // in both lists so they stay aligned. An item with a null id is never removed.
            if (!checked) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (item.getId() != null && item.getId().equals(selectedItems.get(i).getId())) {
                        selectedItems.remove(i);
                        selectedItemIds.remove(i);
                        break;
                    }
                }
            } else if (!selectedItemIds.contains(item.getId())) {
                selectedItems.add(item);
                selectedItemIds.add(item.getId());
            }
            // The confirm button text shows the current selection count, for example "确定(3)" when
            // three employees are selected.
            mHeadView.setRightText("确定(" + selectedItems.size() + ")");
        }
    }

    private void updateSelectAllState() {
        // Compares the number of selected employees with the number of rows in the adapter.
        // Select-all counts as on only when the two are equal.
        if (selectedItems.size() == mAdapter.getCount()) {
            isSelectAll = true;
            selectAllTV.setText("全不选");
        } else {
            isSelectAll = false;
            selectAllTV.setText("全选");
        }
    }


    public void submitData(String ids) {
        // Does nothing when the id string is empty. On success the caller gets RESULT_OK and this
        // screen closes; on failure the screen stays open with the current selection.
        if (!TextUtils.isEmpty(ids)) {
            APIClient.addConcernUsers(ids, new TextHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    showToast(R.string.tip_http_request_error);
                    LogUtils.d(s);
                }

                @Override
                public void onSuccess(int i, String s) {
                    StringResponse response;
                    try {
                        // Parses the response the same way loadData does. A parse or check failure
                        // only shows a toast, because the list on screen is still valid.
                        Type type = new TypeToken<StringResponse>() {
                        }.getType();
                        Gson gson = new Gson();
                        response = gson.fromJson(s, type);

                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);

                        showToast(R.string.tip_data_format_error);
                        return;
                    }

                    if (response.isSuccess()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();


                    mHttpHandler = null;
                }
            });
        }
    }
}
