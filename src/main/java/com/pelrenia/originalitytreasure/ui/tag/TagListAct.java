/*
 * Shows the server's tag list in a pull-to-refresh list and works in one of two modes chosen by
 * the flag extra. With flag 1 the user ticks tags, at most four at a time through clicks, and
 * confirms with the header button; with any other flag, tapping a tag opens a dialog to rename it.
 * selectedTags and selectedTagIds are parallel lists seeded from the launching intent and kept in
 * step by addSelectedItem, which also passes the ids to the adapter so the check boxes match.
 * loadData fetches 15 tags per page, and updateUI either replaces or appends them by page number.
 * Add, rename and delete go through TagListHelper and reload the list on success, while confirming
 * returns the selection as the activity result, first saving it on the server when an oriId was
 * given.
 */
package com.pelrenia.originalitytreasure.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.AddDataView;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表
 */
public class TagListAct extends BaseActivity implements View.OnClickListener {
    private HeaderView mHeaderView;

    private PullRefreshListView mListView;

    private DefaultView mDefView;

    private TagListAdapter mAdapter;

    /**
     * Last page loaded, set in updateUI; load-more asks for mPage + 1.
     */
    private int mPage;

    private AddDataView mAddData;

    // 标识：1 表示设置标签（可多选），否则为查看和编辑标签
    private int flag;

    // 选中的原作信息id
    private String oriId;

    // 已经选中的标签id的集合
    private List<String> selectedTagIds;

    // 选择的标签集合
    private List<Tag> selectedTags;

    /**
     * Runs the server-side add, rename and delete of tags and the change of an ori's tags,
     * reporting success through OnPerformFinishedListener.
     */
    private TagListHelper tagListHelper;

    /**
     * Without extras, flag reads as 0 in initData, so the screen opens in browse-and-rename mode
     * with nothing selected.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, TagListAct.class);
        return intent;
    }

    /**
     * @param selectedTags 已经选中的标签的集合
     */
    public static Intent newIntent(Context context, int flag,
                                   List<Tag> selectedTags) {
        // The list is cast to Serializable for the extra, so the list passed in must be
        // serializable at runtime or the cast throws ClassCastException; with no oriId, confirming
        // only returns the selection.
        Intent intent = new Intent(context, TagListAct.class);
        intent.putExtra("flag", flag);
        intent.putExtra("selectedTags", (Serializable) selectedTags);
        return intent;
    }

    /**
     * @param oriId        原作信息id，确认时会修改其标签
     * @param selectedTags 已经选中的标签的集合
     */
    public static Intent newIntent(Context context, int flag, String oriId,
                                   List<Tag> selectedTags) {
        // With oriId set, confirming first saves the joined tag ids for that ori on the server and
        // returns the result only after that succeeds.
        Intent intent = new Intent(context, TagListAct.class);
        intent.putExtra("flag", flag);
        intent.putExtra("oriId", oriId);
        intent.putExtra("selectedTags", (Serializable) selectedTags);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_label_list;
    }

    @Override
    protected void initData() {
        // Both lists are created before the extras are read, so they are never null even when the
        // intent carries no selection.
        selectedTags = new ArrayList<>();
        selectedTagIds = new ArrayList<>();
        tagListHelper = new TagListHelper(TagListAct.this);
        if (getIntent() != null) {
            // A missing flag reads as 0, which selects rename mode.
            flag = getIntent().getIntExtra("flag", 0);
            oriId = getIntent().getStringExtra("oriId");
            // Each given tag is added to both lists at the same index, which addSelectedItem
            // relies on when it removes an entry by index.
            List<Tag> tags = (List<Tag>) getIntent().getSerializableExtra(
                    "selectedTags");
            if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                    Tag tag = tags.get(i);
                    selectedTagIds.add(tag.getId());
                    selectedTags.add(tag);
                }
            }
        }
        // Created after flag is read because the adapter takes the mode as a constructor argument.
        mAdapter = new TagListAdapter(this, flag);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mAddData = (AddDataView) findViewById(R.id.add_data);
        mDefView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        // The add-tag bar uses this activity as its click listener.
        mAddData.init(R.string.add_label, this);
        initHeader();
        setView();
    }

    @Override
    protected void showContent() {
        // First load of page 1, with no tag to auto-select.
        loadData(1, false);
    }

    private void setView() {

        mDefView.setStatus(DefaultView.Status.loading);
        mDefView.setHidenOtherView(mListView);
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // Retrying is ignored while a load is already running, which avoids a second
                // request for page 1.
                if (DefaultView.Status.loading != mDefView.getStatus()) {
                    mDefView.setStatus(DefaultView.Status.loading);
                    loadData(1, false);
                }
            }
        });
        // 长按删除
        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // List positions are one ahead of adapter positions, so position 0 is
                        // skipped and position 3 maps to adapter item 2.
                        if (position >= 1) {
                            final Tag tag = (Tag) mAdapter.getItem(position - 1);
                            if (tag != null) {
                                AlertDialogUtil.showMsgRightDialog(TagListAct.this,
                                        "是否删除标签【" + tag.getName() + "】？",
                                        getString(R.string.common_delete),
                                        new AlertDialogUtil.ConfirmListener() {

                                            @Override
                                            public void success() {
                                                // After the server deletes the tag, it is also
                                                // removed from the selection before the list
                                                // reloads, so a deleted id is never returned on
                                                // confirm.
                                                tagListHelper.defTag(tag.getId(),
                                                        new TagListHelper.OnPerformFinishedListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                addSelectedItem(tag, false);
                                                                mListView.triggerRefresh(true);
                                                            }
                                                        });
                                            }
                                        });
                                // Returning true consumes the long press, so the item click
                                // handler does not also fire.
                                return true;
                            }
                        }
                        return false;
                    }
                });

        // 点击事件
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position >= 1) {
                            final Tag tag = (Tag) mAdapter
                                    .getItem(position - 1);
                            if (tag != null) {
                                if (flag == 1) {// 设置标签
                                    // The check box comes from the row's ViewHolder, and its state
                                    // is the source of truth for whether this tag is selected.
                                    BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view
                                            .getTag();
                                    CheckBox label_cb = (CheckBox) holder
                                            .getView(R.id.cb_label_selected);
                                    // At four selected, ticking another tag is refused with a
                                    // toast, while unticking stays allowed: a checked row drops
                                    // the count to three.
                                    if (selectedTags.size() >= 4
                                            && !label_cb.isChecked()) {
                                        showToast(R.string.tip_tag_set_maximum);
                                        return;
                                    }
                                    // The box is toggled first, so addSelectedItem receives the
                                    // new state.
                                    label_cb.toggle();
                                    addSelectedItem(tag,
                                            label_cb.isChecked());
                                } else {
                                    // 编辑标签名
                                    AlertDialogUtil.showCustomInputDialogWithLimit(
                                            TagListAct.this,
                                            R.string.modify_label_name,
                                            R.string.hint_input_label_name,
                                            R.string.limit_input_label_name,
                                            tag.getName(), 25,
                                            new AlertDialogUtil.AlertListener() {

                                                @Override
                                                public void onSuccess(String msg) {
                                                    // Renaming goes ahead only when checkLabel accepts
                                                    // the text, and the list refreshes only after the
                                                    // server confirms.
                                                    if (tagListHelper.checkLabel(msg)) {
                                                        tagListHelper.modifyTagName(
                                                                tag.getId(),
                                                                Util.getEditTextContent(msg),
                                                                new TagListHelper.OnPerformFinishedListener() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        mListView.triggerRefresh(true);
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                });

        // 刷新监听
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // Pull-to-refresh always reloads page 1, which clears the adapter in updateUI.
                loadData(1, false);
            }

            @Override
            public void onListViewLoadMore() {
                // Asks for the page after the last one loaded.
                loadData(mPage + 1, false);
            }
        });

        // The adapter is set after the listeners, and refresh is then turned on so the pull
        // gesture can call onListViewRefresh.
        mListView.setAdapter(mAdapter);
        // 设置PullListView可以刷新
        mListView.setCanRefresh(true);
    }

    // 设置标题栏
    private void initHeader() {
        mHeaderView.setArrowBackListener(new BackListener());
        // Only select mode gets the confirm button in the header, and its clicks arrive in
        // onClick.
        if (flag == 1) {
            mHeaderView.setTitle(R.string.header_title_set_tag);
            mHeaderView.setRightTextAndListener(R.string.header_view_confirm,
                    this);
        } else {
            mHeaderView.setTitle(R.string.header_title_labels);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the header confirm button and the add-tag bar.
        switch (v.getId()) {
            case R.id.widget_header_right_ll:
                // 发送标签数据
                final Intent intent = new Intent();
                // The full selected Tag objects are returned under the same selectedTags key used
                // for the input extra.
                intent.putExtra("selectedTags", (Serializable) selectedTags);
                if (!TextUtils.isEmpty(oriId)) {
                    // Ids are joined with commas; if the server call fails, the screen stays open
                    // and no result is set.
                    String tagIds = getSelectedIds();
                    tagListHelper
                            .modifyOriTag(
                                    oriId,
                                    tagIds,
                                    new TagListHelper.OnPerformFinishedListener() {
                                        @Override
                                        public void onSuccess() {
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.ly_add_data:
                // After a new tag is added, page 1 reloads with isRefreshAfterAddTag true, so in
                // select mode its first item can be ticked automatically.
                AlertDialogUtil.showCustomInputDialogWithLimit(this,
                        R.string.add_label, R.string.limit_input_label_name, 25,
                        new AlertDialogUtil.AlertListener() {
                            @Override
                            public void onSuccess(String msg) {
                                if (tagListHelper.checkLabel(msg)) {
                                    tagListHelper.addTag(
                                            Util.getEditTextContent(msg),
                                            new TagListHelper.OnPerformFinishedListener() {
                                                @Override
                                                public void onSuccess() {
                                                    loadData(1, true);
                                                }
                                            });
                                }
                            }
                        });
                break;

            default:
                break;
        }
    }

    /**
     * Unchecking removes only the first entry whose id matches, removing the same index from both
     * lists; checking appends without a duplicate test. Either way, the adapter then gets the
     * updated id list.
     */
    private void addSelectedItem(Tag item, Boolean checked) {
        if (item != null) {
            if (!checked) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (item.getId().equals(selectedTags.get(i).getId())) {
                        selectedTags.remove(i);
                        selectedTagIds.remove(i);
                        break;
                    }

                }
            } else {
                selectedTags.add(item);
                selectedTagIds.add(item.getId());
            }
            mAdapter.setSelectedTagIds(selectedTagIds);
        }

    }

    /**
     * Joins ids with commas, for example [3, 7, 9] gives "3,7,9"; an empty selection gives null,
     * not an empty string.
     */
    private String getSelectedIds() {
        StringBuffer ids = new StringBuffer();
        String resutl = null;
        if (selectedTagIds.size() > 0) {
            for (int i = 0; i < selectedTagIds.size(); i++) {
                ids.append(selectedTagIds.get(i));
                if (i != selectedTagIds.size() - 1) {
                    ids.append(",");
                }
            }
            resutl = ids.toString();
        }
        return resutl;
    }

    /**
     * Loads one page of 15 tags; isRefreshAfterAddTag is true only after a successful add.
     */
    private void loadData(final int page, final boolean isRefreshAfterAddTag) {
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            // The error status lets the user tap the default view to retry.
            mDefView.setStatus(DefaultView.Status.error);
            return;
        }
        APIClient.getLabels(page, 15,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        // Both the refresh and load-more indicators are stopped whatever the
                        // outcome.
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<Tag>> response;
                        try {
                            Gson gson = new Gson();
                            response = gson
                                    .fromJson(
                                            content,
                                            new TypeToken<BaseResponse<List<Tag>>>() {
                                            }.getType());
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            mDefView.setStatus(DefaultView.Status.error);
                            showToast(R.string.tip_data_format_error);
                            LogUtils.w(e);
                            return;
                        }
                        if (response.isSuccess()) {
                            // The total comes as a string and is converted with Util.String2Int;
                            // when it is not above 0, the no-data view is shown.
                            if (Util.String2Int(response.getTotal()) > 0) {
                                mDefView.setStatus(DefaultView.Status.showData);

                                updateUI(response, page);
                                // The first item of the reloaded page 1 is ticked only in select
                                // mode and only while fewer than four tags are selected, which
                                // keeps the four-tag limit.
                                if (mAdapter != null
                                        && isRefreshAfterAddTag
                                        && page == 1
                                        && flag == 1
                                        && selectedTagIds.size() < 4) {
                                    Tag item = (Tag) mAdapter.getItem(0);
                                    if (item != null) {
                                        addSelectedItem(item, true);
                                    }

                                }
                            } else {
                                mDefView.setStatus(DefaultView.Status.nodata);
                            }
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            // 加载登录页面
                            startActivity(LoginAct.newIntent(TagListAct.this));
                        } else {
                            // Any other status shows the mapped message and the error view.
                            showToast(StatusMsg.getStatusMsg(
                                    response.getStatus(), response.getMsg()));
                            mDefView.setStatus(DefaultView.Status.error);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showToast(R.string.tip_http_request_error);
                        mDefView.setStatus(DefaultView.Status.error);
                        LogUtils.d(content);
                    }
                });
    }

    /**
     * Page 1 replaces the adapter's data and later pages append to it; in select mode
     * setSelectedTagIds is called, and in the other mode notifyDataSetChanged.
     */
    private void updateUI(BaseResponse<List<Tag>> response, int page) {
        if (response == null || mAdapter == null) {
            return;
        }
        List<Tag> tagList = response.getData();
        mPage = page;
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addAllData(tagList);
        if (flag == 1) {
            mAdapter.setSelectedTagIds(selectedTagIds);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // A full page allows loading more: 15 tags turn load-more on, and 14 or null data turn it
        // off.
        if (tagList != null && tagList.size() >= 15) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

}
