package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.ui.adapter.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;
import com.pelrenia.originalitytreasure.widget.TitlePopup2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps state across both modes in fields. The adapter, page number, playback time and selected
 * item are all rewritten by callbacks and by the handler, not passed between methods.
 */
public class GroupDetailAct extends BaseActivity{

    /**
     * In browse mode the list carries the mLayout header view above the data rows, so click
     * positions are offset differently in each mode.
     */
    @ViewInject(R.id.list_view)
    PullRefreshListView mListView;

    @ViewInject(R.id.iv_header_select_all)
    ImageView menuView;
    @ViewInject(R.id.iv_header_cacel)
    ImageView backView;
    @ViewInject(R.id.ly_business) RelativeLayout businessLayout;
    @ViewInject(R.id.tv_header_cancel)
    TextView cancelView;
    @ViewInject(R.id.tv_header_select_all)
    private TextView selectAllView;
    @ViewInject(R.id.tv_show_number)
    private TextView selectedSumView;
    @ViewInject(R.id.ly_header_shownumber) LinearLayout headerLayout;
    @ViewInject(R.id.tv_header_title) private TextView tiTextView;
    @ViewInject(R.id.tv_ori_sum) private TextView originalitySumView;
    @ViewInject(R.id.no_originality) LinearLayout emptyLayout;


    private AsyncHttpResponseHandler responseHandler;
    /**
     * Header added only in browse mode by checkType; getOriTotal writes the item totals into it.
     */
    OriginalityHeaderView mLayout;// 原创头部
    private OriginalityListAdapter mAdapter;// 原创列表适配器
    private TitlePopup2 titlePopup;
    /**
     * Read from the intent extras set by newFolderIntent; userId is sent with every page request.
     */
    private String userId, realName, oriNumber;
    private HomeMediaPlayManager mMediaPlay;// 播放

    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Page number of the last batch passed to updateUI; load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Elapsed play time shown on the playing audio row; null means no time is shown. The media
     * callbacks and the timer rewrite it, and the adapter reads it through the Listener set in
     * mHandler.
     */
    private String mTime;
    private TimeUtil mTimeUtil;

    /**
     * Id of the audio item last started from a row click; a second click on the same id while
     * playing stops playback.
     */
    private String itemId; // id
    /**
     * Server-reported total taken from the response's "total" field; used for the header counts
     * and when re-posting data on a switch to multi-select.
     */
    private int originalitySum;
    /**
     * Item last opened in the details screen, kept so onActivityResult can patch or remove it in
     * place; it is cleared when that screen returns without RESULT_OK.
     */
    private OriginalityList mTmp;
    /**
     * Secrecy filter sent to the server with each load and checked in onActivityResult to decide
     * whether an edited item still belongs in the list.
     */
    private String mSecretstate = "3";
    /**
     * Display mode: 2 is multi-select, any other value is browse. It starts at 1 and is set to 2
     * from the popup menu.
     */
    private int flag = 1;

    /**
     * Shows the empty placeholder when the adapter has no rows and hides it otherwise. Callers run
     * it only after mAdapter has been built.
     */
    private void showEmptyData(){
        if(mAdapter.getCount()<1){
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Carries no extras, so userId, realName and number are all null for a screen started this
     * way.
     */
    public static Intent newIntent(Context context){
        return new Intent(context,GroupDetailAct.class);
    }

    /**
     * The extras use the same keys that init reads back: "userId", "realName" and "number".
     */
    public static Intent newFolderIntent(Context cxt, String userId, String realName,String number){
        Intent intent = new Intent(cxt, GroupDetailAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("realName", realName);
        intent.putExtra("number", number);
        return intent;
    }

    /**
     * Request codes for onActivityResult: registration screens, item details, and the login screen
     * opened from the menu icon.
     */
    private static final int REQUEST_CODE_BUSINESS = 0;
    private static final int REQEUST_CODE_SEL = 1;// 页面点击跳转返回view
    private static final int REQEUST_CODE_LOGIN = 2; // 判断登录的code
    @Override
    public int getContentViewResId(){
        return R.layout.act_group_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // init creates the player and timer that setView wires up, so this order is required.
        init();//初始化
        setView();
        checkType();
        refreshUI(); //加载数据

    }

    /**
     * Connects player events, timer ticks, row clicks and pull-to-refresh to the shared state.
     * Every handler ends by refreshing the adapter so the playing row redraws.
     */
    private void setView(){
        // Each player event resets mTime. Error, completion and stop also halt the timer so the
        // shown time stops advancing.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener(){

            @Override
            public void onError(){
                showToast("音频播放失败");
                mTimeUtil.stop();
                mTime = null;
                notifyDataRefresh();
            }

            @Override
            public void onCompletion(boolean isCompleted){
                mTimeUtil.stop();
                mTime = null;
                notifyDataRefresh();
            }

            @Override
            public void onPrepare(){
                // Shows a zero time while audio is still preparing; the timer only starts in
                // onPrepared.
                mTime = "00:00:00";
                notifyDataRefresh();
            }

            @Override
            public void onPrepared(){
                mTimeUtil.start();
                mTime = "00:00:00";
                notifyDataRefresh();
            }

            @Override
            public void onPause(){
                mTime = null;
                notifyDataRefresh();
            }

            @Override
            public void onStop(){
                mTimeUtil.stop();
                mTime = null;
                notifyDataRefresh();
            }
        });
        // Each tick is formatted by DateUtil.getSoundTime into mTime, then the adapter redraws the
        // playing row.
        mTimeUtil.setListener(new TimeUtil.Listener(){

            @Override
            public void onTimeCallback(long time){
                String timeStr = DateUtil.getSoundTime(time);
                mTime = timeStr;
                mAdapter.notifyDataSetChanged();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // In multi-select mode the header view has been removed, so position 1 is data
                // index 0. For example, tapping position 3 toggles the checkbox stored under key
                // 2.
                if (flag==2){
                    if (position >= 1) {

                        BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view.getTag();
                        CheckBox cBox = holder.getView(R.id.iv_originality_selected);
                        cBox.toggle();
                        // The adapter's selection map is keyed by data index. This map is what the
                        // select-all label, the counter and the registration actions all read.
                        mAdapter.getIsSelected().put(position -1,cBox.isChecked());
                        if (!isSelectAll()) {
                            selectAllView.setText("全选");
                        }else {
                            selectAllView.setText("取消全选");
                        }
                        mAdapter.notifyDataSetChanged();
                        updateUILayout();

                    }
                } else {
                    // In browse mode the code treats the first two positions as non-data rows, so
                    // position 2 maps to item 0.
                    if (position >= 2) {
                        mTmp = mAdapter.getItem(position-2);
                        String itemId = mTmp.getId();
                        int option = getIntent().getIntExtra("option",0);
                        // A caller that passes option 2 uses this screen as a picker: the tapped
                        // item's name and id go back as the result and the screen closes.
                        if (option==2){
                            Intent data = new Intent();
                            data.putExtra("name", mTmp.getName());
                            data.putExtra("id", mTmp.getId());
                            setResult(RESULT_OK,data);
                            finish();
                        }else {
                            // Opens details with a request code; onActivityResult then reloads the
                            // list and applies the returned edits to mTmp.
                            startActivityForResult(new Intent(GroupDetailAct.this, OriginalityDetailsAct.class).putExtra("oriId", itemId), REQEUST_CODE_SEL);
                        }
                    }
                }
            }
        });

        // Refresh restarts at page 1 and stops playback; load-more asks for the page after mPage
        // with the same filter.
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener(){// 获取数据

            @Override
            public void onListViewRefresh(){
                refreshUI();
                mMediaPlay.stopPlay();
            }

            @Override
            public void onListViewLoadMore(){
                loadData(mPage + 1, mSecretstate);
            }

        });
    }

    /**
     * Reads the intent extras, creates the header view, player and timer, and sets the title to
     * realName.
     */
    private void init(){
        userId = getIntent().getStringExtra("userId");
        mLayout = new OriginalityHeaderView(this);
        mMediaPlay = new HomeMediaPlayManager();
        realName = getIntent().getStringExtra("realName");
        oriNumber = getIntent().getStringExtra("number");
        tiTextView.setText(realName);
        mTimeUtil = TimeUtil.newInstance();
    }




    /**
     * 判断类型选择显示不同列表
     * */
    private void checkType(){
        // Multi-select: pull-to-refresh is off, the cancel, select-all, counter and business bar
        // are shown, and the header view is removed so rows start at position 1.
        if (flag==2) { //多选框的显示
            mListView.setCanRefresh(false);//设置不可刷新
            cancelView.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            businessLayout.setVisibility(View.VISIBLE);
            mListView.removeHeaderView(mLayout);
        }else {
            headerLayout.setVisibility(View.GONE);
            businessLayout.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            menuView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.GONE);
            // Browse: the header view is added back and pull-to-refresh is enabled again.
            mListView.addHeaderView(mLayout);
            mListView.setCanRefresh(true);//设置可刷新
        }
    }

    /**
     * 判断商标注册类型的id
     * */
    private String getJudgeSelectedId(){
        // Builds the same comma-joined id list as getSelectedId, but scans the selection map and
        // checks each selected item's type.
        StringBuffer id = new StringBuffer();

        if (mAdapter != null && mAdapter.getIsSelected() !=null) {
            for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
                if (mAdapter.getIsSelected().get(i)) {
                    OriginalityList originalityList =  (OriginalityList) mAdapter.getItem(i);
                    // Returns the marker "4" as soon as any selected item has type 4. The
                    // trademark action then refuses the whole selection.
                    if ("4".equals(originalityList.getType())) {
                        return "4";
                    }
                    id.append(originalityList.getId());
                    id.append(",");
                }
            }
        }

        // Drops the trailing comma: selected ids 12 and 15 build "12,15," and return "12,15". If
        // nothing is selected it returns null rather than an empty string.
        return !TextUtils.isEmpty(id.toString()) ? id.toString().substring(0,
                id.toString().length() - 1) : null;
    }

    /**
     * 点击事件
     * */
    @OnClick({R.id.iv_header_cacel,R.id.tv_header_cancel,R.id.iv_header_select_all,R.id.tv_header_select_all,R.id.copyright_rigister_myori,R.id.tra_apply_myori,R.id.patent_apply_myori})
    public void action(View view){
        // Click handler for the header buttons and the three registration buttons.
        switch(view.getId()){
            case R.id.iv_header_cacel:
            case R.id.tv_header_cancel:
                finish();
                break;
            case R.id.tv_header_select_all:
                // The select-all label doubles as state: "全选" selects every row and "取消全选" clears
                // them; selectAll and selectNone update the label.
                if (mAdapter != null && mAdapter.getData() !=null) {

                    if ("全选".equals(selectAllView.getText())) {
                        selectAll();
                    } else if ("取消全选".equals(selectAllView.getText())){
                        selectNone();
                    }
                }
                break;
            case R.id.iv_header_select_all:
                // The menu popup opens only when logged in; otherwise login starts with
                // REQEUST_CODE_LOGIN, and a RESULT_OK return reloads page 1.
                if(Constants.hashLogin()){
                    titlePopup = new TitlePopup2(GroupDetailAct.this);
                    titlePopup.setClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            titlePopup.dismiss();
                            switch(v.getId()){
                                // Opens the folder screen for the userId taken from this screen's
                                // intent.
                                case R.id.tv_folder_main:
                                    String userId = getIntent().getStringExtra("userId");
                                    startActivity(FoldersGroupAct.newIntent(GroupDetailAct.this,userId));
                                    break;
                                case R.id.tv_multi_select: // 选择任务
                                    // Switches to multi-select, then re-sends the loaded items
                                    // through mHandler as if just fetched so the flag 2 branch
                                    // redraws them with checkboxes. arg2 is the current page; the
                                    // checkbox adapter is built here since the handler only builds
                                    // one for page 1.
                                    flag = 2;
                                    checkType();
                                    if (mAdapter !=null){
                                        List<OriginalityList> loaded = new ArrayList<OriginalityList>(mAdapter.getData());
                                        mAdapter = new OriginalityListAdapter(GroupDetailAct.this, originalitySum, 2);
                                        mListView.setAdapter(mAdapter);
                                        Message message = mHandler.obtainMessage();
                                        message.arg1 = originalitySum;
                                        message.arg2 = mPage;
                                        message.what = 0;
                                        message.obj = loaded;
                                        mHandler.sendMessage(message);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    titlePopup.setViewListener();
                    titlePopup.show(view);
                }else{
                    startActivityForResult(LoginAct.newIntent(this), REQEUST_CODE_LOGIN);
                }
                break;

            case R.id.copyright_rigister_myori: // 原创版权
            	if (!TextUtils.isEmpty(getSelectedId())) {
                    if(getSelectedNumber() > 20){
                        showToast("您暂时最多能选择20条创意");
                        return;
                    }
                    startActivityForResult(BusinessRegisterAct.newIntent(this,getSelectedId(),"","copyright"), REQUEST_CODE_BUSINESS);
            	}else{
            		showToast("请先选择创意");
            	}
            	break;
            case R.id.tra_apply_myori:
                if(!TextUtils.isEmpty(getJudgeSelectedId())){

                    // The "4" marker means a selected item is a video, which this action rejects
                    // before the count check.
                    if("4".equals(getJudgeSelectedId())){
                        showToast("视频不能进行商标注册");
                        return;
                    }

                    if(getSelectedNumber() > 20){
                        showToast("您暂时最多能选择20条创意");
                        return;
                    }

                    // getJudgeSelectedId is called again here, so the id list is rebuilt from the
                    // current selection.
                    startActivityForResult(BusinessRegisterAct.newIntent(this,getJudgeSelectedId(),"","trademark"), REQUEST_CODE_BUSINESS);
                }else{
                    showToast("请先选择创意");
                }
                break;
            case R.id.patent_apply_myori:
                // Patent takes the plain id list from getSelectedId, with no type check.
                if (!TextUtils.isEmpty(getSelectedId())) {
                    if(getSelectedNumber() > 20){
                        showToast("您暂时最多能选择20条创意");
                        return;
                    }
                    startActivityForResult(BusinessRegisterAct.newIntent(this, getSelectedId(),"","patent"), REQUEST_CODE_BUSINESS);
                } else {
                    showToast("请先选择创意");
                }
                break;
            default:
                break;
        }
    }

    private void selectNone() {
        // Sets every loaded index to false, then redraws the rows, the counter and the label.
        for(int i = 0; i<mAdapter.getData().size();i++){
            mAdapter.getIsSelected().put(i, false);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
        selectAllView.setText("全选");
    }

    private void selectAll(){
        // Marks every loaded index as selected. The label changes to "取消全选" only when there is at
        // least one row, so an empty list keeps "全选".
        if (mAdapter != null && mAdapter.getData() !=null) {
            for(int i = 0; i<mAdapter.getData().size();i++){
                mAdapter.getIsSelected().put(i, true);
            }
            mAdapter.notifyDataSetChanged();
            updateUILayout();

            if (mAdapter.getData().size() > 0) {
                selectAllView.setText("取消全选");
            } else {
                selectAllView.setText("全选");
            }
        }

    }


    /**
     * 刷新
     */
    private void refreshUI(){
        // Reloads from page 1; mHandler then replaces the adapter, which discards the rows and
        // selection already shown.
        loadData(1, mSecretstate);
    }

    /**
     * 加载数据
     * @param start
     */
    private void loadData(final int start, String secretstate){
        // Requests one page of ten items for userId with the current secrecy filter. The 10 here
        // must match the size test in updateUI that decides whether more pages remain.
        APIClient.getGroupCreations(userId, start, 10, -1, secretstate, null,
                new AsyncHttpResponseHandler(){

                    @Override
                    protected void onPreExecute(){
                        // Hands the previous request to HttpHanderUtil.cancel before recording
                        // this one, so mHttpHandler tracks the latest load; onDestroy cancels it.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish(){
                        // Ends both the refresh and the load-more indicators, whichever of them
                        // started this request.
                        mHttpHandler = null;
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content){
                        BaseResponse<List<OriginalityList>> response;
                        try{
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<List<OriginalityList>>>(){
                            }.getType();
                            response = gson.fromJson(content, type);
                            // The total is read from the top-level "total" field with org.json
                            // alongside the Gson parse. Any exception from either parse or from
                            // ResponseUtil.checkResponse shows the format-error toast and stops
                            // here.
                            JSONObject jsonObject = new JSONObject(content);
                            originalitySum = jsonObject.getInt("total");
                            ResponseUtil.checkResponse(response);
                        }catch(Exception e){
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }

                        if(response.isSuccess()){

                            // The page number travels in arg2 so the handler knows whether to
                            // build a new adapter (page 1) or append.
                            Message message = Message.obtain();
                            message.what = 0;
                            message.arg1 = originalitySum;
                            message.arg2 = start;
                            message.obj = response.getData();
                            mHandler.sendMessage(message);
                        }else{
                            // A not-logged-in status opens login with plain startActivity, so no
                            // onActivityResult reload follows; other statuses show the message
                            // from StatusMsg.
                            if(StatusMsg.isNoLogin(response.getStatus())){
                                startActivity(LoginAct.newIntent(GroupDetailAct.this));
                            }else{
                                String msg = StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg());
                                showToast(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content){
                        // Network failure only logs and shows a toast; the list keeps whatever it
                        // already had.
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }
                });
    }

    /**
     * Writes the total into the header, prefixed by two string resources. The same total fills
     * both labels, and the header's "no" view is hidden.
     */
    private void getOriTotal(int total){
        mLayout.setTextViewText(getResources().getString(R.string.originality_total) + total);
        mLayout.setTextViewTextYes(getResources().getString(R.string.originality_yes) + total);
        mLayout.getNoView().setVisibility(View.GONE);
    }

    /**
     * Returns its argument unchanged; the handler passes mSecretstate through it to updateUI.
     */
    private String getCacheKey(String objType){
        return objType;
    }

    /**
     * 刷新数据
     * @param data
     * @param page
     * @param cacheKey
     */
    private void updateUI(List<OriginalityList> data, int page, String cacheKey){
        // Records the page, clears the rows on page 1, and appends the batch. It does nothing when
        // no adapter exists yet.
        mPage = page;
        if(mAdapter != null){
            if(page == 1){
                mAdapter.clearData();
            }
            mAdapter.addAllData(data);
            mAdapter.notifyDataSetChanged();
            // A full page of 10 items allows load-more; a shorter or null batch turns it off. For
            // example, a total of 23 gives pages of 10, 10 and 3, and the third stops paging.
            if(data != null && data.size() >= 10){
                mListView.setCanLoadMore(true);
            }else{
                mListView.setCanLoadMore(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a back press, just clears mTmp.
        if (resultCode != RESULT_OK) {
            mTmp = null;
            return;
        }
        switch (requestCode) {
            // A completed registration passes RESULT_OK on to this screen's caller and closes it.
            case REQUEST_CODE_BUSINESS: //注册成功后返回
                setResult(RESULT_OK);
                finish();
                break;
            case REQEUST_CODE_SEL:// 修改创意
                // A full reload is requested, and meanwhile mTmp is patched in the current list so
                // the row updates before the new page arrives.
                loadData(1, mSecretstate);
                if(data != null){
                    boolean isDel = data.getBooleanExtra("del", false);
                    // The details screen reports a deletion through the "del" extra; the item is
                    // removed from the current data.
                    if(isDel){
                        mAdapter.getData().remove(mTmp);
                    }

                    String name = data.getStringExtra("name");
                    if(!TextUtils.isEmpty(name)){
                        mTmp.setName(name);
                    }

                    String secretstate = data.getStringExtra("secretstate");
                    if(!TextUtils.isEmpty(secretstate)){
                        mTmp.setSecretstate(secretstate);
                        // With filter "2" an item whose new state is not "保密" leaves the list;
                        // with filter "1" one that is not "公开" leaves. With any other filter, such
                        // as the initial "3", only the state field is updated.
                        if(("2".equals(mSecretstate) && !"保密".equals(secretstate))
                                || ("1".equals(mSecretstate) && !"公开".equals(secretstate))){
                            mAdapter.getData().remove(mTmp);
                        }
                    }

                    boolean isShowTrademark = data.getBooleanExtra("isShowTrademark",
                            false);
                    // The details screen can ask for the trademark list to open next.
                    if(isShowTrademark){
                        startActivity(TrademarkListAct.newIntent(this));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Back from the login opened by the menu icon: load page 1 again.
            case REQEUST_CODE_LOGIN:
                refreshUI();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, which fires the player's
        // onStop callback.
        mMediaPlay.stopPlay();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops and drops the timer, then cancels any request still in flight.
        if(mTimeUtil != null){
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
    }

    /**
     * 选择的个数
     * */
    private int getSelectedNumber(){

        // Counts the true entries in the selection map for keys 0 up to the map's size minus one.
        int count = 0;

        if (mAdapter != null && mAdapter.getIsSelected() !=null) {
            for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
                if (mAdapter.getIsSelected().get(i)) {
                    count++;
                }
            }
            return count;
        }

        return count;
    }

    /**
     * 刷新显示
     * */
    private void updateUILayout(){
        // Updates the "已选创意" counter with the current selected count.
        selectedSumView.setText("已选创意："+getSelectedNumber());

    }

    /**
     * 选择的id
     * */
    private String getSelectedId(){
        // Scans the loaded items in order and joins the ids of the checked ones with commas, e.g.
        // "12,15". It returns null when none are checked.
        StringBuffer id = new StringBuffer();
        if (mAdapter != null && mAdapter.getData() !=null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getIsSelected().get(i)) {
                    OriginalityList originalityList =  (OriginalityList) mAdapter.getItem(i);

                    id.append(originalityList.getId());
                    id.append(",");
                }
            }
        }
        return !TextUtils.isEmpty(id.toString()) ? id.toString().substring(0,
                id.toString().length() - 1) : null;
    }
    /**
     * Same as selectAll but leaves the select-all label untouched. The argument is not read.
     */
    public void selectAll(int pager){
        if (mAdapter == null || mAdapter.getData() ==null) {
            return;
        }
        for(int i = 0; i<mAdapter.getData().size();i++){
            mAdapter.getIsSelected().put(i, true);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
    }

    /**
     * True only when every loaded index is checked. An empty list also returns true, since the
     * loop never runs.
     */
    public boolean isSelectAll(){
        if (mAdapter == null || mAdapter.getData() == null) {
            return false;
        }

        for(int i = 0; i<mAdapter.getData().size();i++){
            if(!mAdapter.getIsSelected().get(i)){
                return false;
            }
        }
        return true;
    }

    /**
     * 刷新数据
     */
    private void notifyDataRefresh(){
        // Redraws the rows if an adapter exists. The player callbacks use it because they can fire
        // before the first page arrives.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Handler built with the no-argument constructor, so it runs on the looper of the thread that
     * creates the activity, normally the main thread. Every adapter swap and list update happens
     * here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Unpacks the message built in loadData or in the multi-select switch: arg1
                    // total, arg2 page, obj items.
                    final int sum = Integer.valueOf(msg.arg1);
                    final int page =  msg.arg2;
                    List<OriginalityList> list = (List<OriginalityList>) msg.obj;

                    // Multi-select: page 1 gets a fresh checkbox adapter (mode 2). The total,
                    // counter and rows are then updated.
                    if (flag==2){
                        if(page == 1){
                            mAdapter = new OriginalityListAdapter(GroupDetailAct.this, sum ,2);
                            mListView.setAdapter(mAdapter);
                        }
                        originalitySumView.setText("所有创意："+sum);
                        updateUILayout();
                        updateUI(list, page, getCacheKey(mSecretstate));
                        showEmptyData();
                        // Page 1 starts with every row selected; later pages reset the label to
                        // "全选".
                        if (page==1){
                            selectAll();
                        }else {
                            selectAllView.setText("全选");
                        }
                    }else {
                        // Browse: page 1 gets a fresh mode 1 adapter, and the header totals come
                        // from originalitySum.
                        if(page == 1){
                            mAdapter = new OriginalityListAdapter(GroupDetailAct.this, sum,1);
                            mListView.setAdapter(mAdapter);
                        }
                        getOriTotal(originalitySum);
                        // Lets the adapter ask for the playback state while drawing rows: the
                        // playing URL, the elapsed time, the current tag and the selected item id.
                        mAdapter.setListener(new OriginalityListAdapter.Listener(){
                            @Override
                            public String getPlayUrl(){
                                return mMediaPlay.getPlayingUrl();
                            }

                            @Override
                            public String getTime(){
                                return mTime;
                            }

                            @Override
                            public String getMd5(){
                                return mMediaPlay.getTag();
                            }

                            @Override
                            public boolean isPlay(){
                                return mMediaPlay.isPlaying();
                            }

                            @Override
                            public String getId(){
                                return itemId;
                            }
                        });
                        // Row content clicks carry the item in the view tag. Type 3 is audio
                        // played in place, type 2 opens the picture viewer, and type 4 opens the
                        // video player; any other type is ignored.
                        mAdapter.setClickListener(new View.OnClickListener(){// 点击内容事件
                            @Override
                            public void onClick(View v){
                                OriginalityList item = (OriginalityList) v.getTag();
                                if(item != null){
                                    int type = Util.String2Int(item.getType());
                                    switch(type){
                                        case 3:
                                            // Clicking the item that is already playing stops it
                                            // and leaves the switch; clicking a different audio
                                            // item stops the current one and goes on to start the
                                            // new one.
                                            if(mMediaPlay.isPlaying()){
                                                if(item.getId().equals(itemId)){
                                                    // 再次点击正在播放的音频则停止
                                                    mMediaPlay.stopPlay();
                                                    break;
                                                }else{
                                                    mMediaPlay.stopPlay();
                                                }
                                            }
                                            // Records the new item's location, md5 tag and id
                                            // before playing, so the adapter's Listener marks the
                                            // right row.
                                            mMediaPlay.setPlayingUrl(item.getLocation());
                                            mMediaPlay.setTag(item.getMd5());
                                            itemId = item.getId();
                                            // Util.getLocalUrl looks up a local copy by md5. If
                                            // one exists and the file is on disk, it is played;
                                            // otherwise the remote location is streamed.
                                            String url = Util.getLocalUrl(item.getMd5());

                                            if(!TextUtils.isEmpty(url)){
                                                // 确保播放成功
                                                mMediaPlay.stopPlay();
                                                File file = new File(url);
                                                if(file.exists()){
                                                    mMediaPlay.startPlay(url);
                                                    mMediaPlay.setPlaying(true);
                                                }else{
                                                    if(!TextUtils.isEmpty(item.getLocation())){
                                                        // Any query string is cut from the location before
                                                        // streaming: "a/b.mp3?x=1" is played as "a/b.mp3".
                                                        if(item.getLocation().contains("?")){
                                                            String data = item.getLocation().substring(0,
                                                                    item.getLocation().indexOf("?"));
                                                            mMediaPlay.startPlay(data);
                                                            mMediaPlay.setPlaying(true);
                                                        }else{
                                                            mMediaPlay.startPlay(item.getLocation());
                                                            mMediaPlay.setPlaying(true);
                                                        }
                                                    }
                                                }
                                            }else{
                                                // With no local copy, playback restarts only when
                                                // the location equals the player's current URL.
                                                if(!TextUtils.isEmpty(item.getLocation())){
                                                    if(item.getLocation().equals(mMediaPlay.getPlayingUrl())){
                                                        mMediaPlay.stopPlay();
                                                        mMediaPlay.startPlay(item.getLocation());
                                                    }
                                                }
                                            }

                                            break;
                                        // Picture and video clicks stop any audio first, then open
                                        // the viewer with the item's md5 and location.
                                        case 2: // 图片
                                            if(mMediaPlay.isPlaying()){
                                                mMediaPlay.stopPlay();
                                            }
                                            startActivity(PictureShowAct.newIntent(GroupDetailAct.this,
                                                    item.getMd5(), item.getLocation(), false));
                                            break;
                                        case 4: // 视频
                                            if(mMediaPlay.isPlaying()){
                                                mMediaPlay.stopPlay();
                                            }

                                            startActivity(VideoPlayerAct.getIntent(GroupDetailAct.this,
                                                    item.getMd5(), item.getLocation()));
                                            break;
                                    }
                                }
                            }
                        });
                        updateUI(list, page, getCacheKey(mSecretstate));
                        showEmptyData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
