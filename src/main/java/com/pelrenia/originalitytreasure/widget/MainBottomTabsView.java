/*
 * A bottom tab bar whose tab count depends on the logged-in user: three tabs for a user that
 * isInventor, and four (with a service tab) for anyone else, including no user. initData picks the
 * tabs, icon sets and message-tab index, then initViews tags each tab with its position. A tap
 * goes from onClick to clickTab, which highlights the chosen tab, updates the shared
 * Constants.HAS_pushed flag or red-dot icon, and reports the index to MainTabOption.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.LoginUser;

/**
 * 底部按钮栏
 */
public class MainBottomTabsView extends LinearLayout implements View.OnClickListener {

    /**
     * Optional; when it is null, a tap only changes the tab bar's appearance.
     */
    private MainTabOption mainTabOption;

    /** 记录底部按钮的数量，创客时3个，其他时4个 */
    private int tabCount;

    /** 记录消息按钮的位置，当点击它时，清除其上标记红点的图标 */
    private int INDEX_MSG_PUSHED=2;

    /**
     * Indexed by tab position and the same length as tabs: the icon shown while a tab is not
     * selected.
     */
    private int[] normalIcons;

    /**
     * Icon shown for the selected tab, using the same indexing as normalIcons.
     */
    private int[] pressIcons;

    private LinearLayout[] tabs;
    private ImageView[] tabIcons;
    private TextView[] tabTVs;

    private View mTabsContainer;

    public MainBottomTabsView(Context context) {
        super(context);
        init(context);
    }

    public MainBottomTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMainTabOption(MainTabOption option) {
        mainTabOption = option;
    }

    private void init(Context context) {
        // The container also gets this class as its listener, but onClick ignores every id apart
        // from the four tab ids.
        mTabsContainer = LayoutInflater.from(context).inflate(R.layout.widget_main_bottom_tabs, null);
        mTabsContainer.setOnClickListener(this);
        addView(mTabsContainer);

        initData();
        initViews();
    }

    /** 初始化数据，区别创客和其他用户 */
    private void initData() {
        // The user is read once at construction, so the tab set does not change later for this
        // view.
        LoginUser user = Constants.getUserInfo();
        if (user == null || !user.isInventor()) {
            // 非创客，底部Tabs为4个
            tabCount = 4;
            // The message tab is the last tab ("mine"): index 3 here and index 2 in the three-tab
            // layout.
            INDEX_MSG_PUSHED = 3;
            normalIcons = new int[]{
                    R.mipmap.main_bottom_tabs_originalities_normal_large,
                    R.mipmap.main_bottom_tabs_services_normal_large,
                    R.mipmap.main_bottom_tabs_daily_normal_large,
                    R.mipmap.main_bottom_tabs_mine_normal_large
            };

            pressIcons = new int[]{
                    R.mipmap.main_bottom_tabs_originalities_press_large,
                    R.mipmap.main_bottom_tabs_services_press_large,
                    R.mipmap.main_bottom_tabs_daily_press_large,
                    R.mipmap.main_bottom_tabs_mine_press_large
            };
            tabs = new LinearLayout[tabCount];
            tabs[0] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_originalities);
            tabs[1] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_service);
            tabs[2] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_journal);
            tabs[3] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_mine);
            // The service tab is made visible only in this branch.
            tabs[1].setVisibility(VISIBLE);
        } else {
            // 创客端，底部Tabs为3个，不含服务Tab
            tabCount = 3;
            INDEX_MSG_PUSHED = 2;
            normalIcons = new int[]{
                    R.mipmap.main_bottom_tabs_originalities_normal_large,
                    R.mipmap.main_bottom_tabs_daily_normal_large,
                    R.mipmap.main_bottom_tabs_mine_normal_large
            };
            pressIcons = new int[]{
                    R.mipmap.main_bottom_tabs_originalities_press_large,
                    R.mipmap.main_bottom_tabs_daily_press_large,
                    R.mipmap.main_bottom_tabs_mine_press_large
            };
            tabs = new LinearLayout[tabCount];
            tabs[0] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_originalities);
            tabs[1] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_journal);
            tabs[2] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_mine);
        }
        // Filled by initViews; these arrays must match tabCount, because every loop runs to
        // tabCount.
        tabIcons = new ImageView[tabCount];
        tabTVs = new TextView[tabCount];
    }

    private void initViews() {
        for (int i = 0; i < tabCount; i++) {
            // The tab's position is stored as its tag; clickTab reads it back as the index into
            // every array.
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);

            // Assumes each tab layout has its icon as the first child and its text as the second.
            tabIcons[i] = (ImageView) tabs[i].getChildAt(0);
            tabTVs[i] = (TextView) tabs[i].getChildAt(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_bottom_tabs_originalities:
            case R.id.widget_bottom_tabs_service:
            case R.id.widget_bottom_tabs_journal:
            case R.id.widget_bottom_tabs_mine:
                clickTab(v);
                break;
            default:
                break;
        }
    }

    private void clickTab(View v) {
        // The position comes from the tag rather than the view id, so the same id maps to index 1
        // or 2 depending on the user.
        int tabId = (int) v.getTag();
        // 更新按钮显示
        refreshTabState(tabId);

        if (mainTabOption != null) {
            // 显示指定的Tab
            mainTabOption.showTab(tabId);
        }
    }

    /**
     * 点击某个类型的按钮时，其他按钮的状态
     */
    private void refreshTabState(int press_tabId) {
        for (int i = 0; i < tabCount; i++) {
            if (i == press_tabId) {
                // Example: in the four-tab bar, pressing index 2 shows pressIcons[2] with the
                // press text colour, and resets indexes 0, 1 and 3 to their normal icons.
                tabIcons[press_tabId].setImageResource(pressIcons[press_tabId]);
                tabTVs[press_tabId].setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_press));
            } else {
                tabIcons[i].setImageResource(normalIcons[i]);
                tabTVs[i].setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_normal));
            }
        }
        // 当点击的是消息按钮时，把那个红点设为已读
        if (press_tabId == INDEX_MSG_PUSHED) {
            if (Constants.HAS_pushed) {
                Constants.HAS_pushed = false;
            }
        } else {
            if (Constants.HAS_pushed) {
                handlePushedMsg();
            }
        }
    }

    /** 选中指定位置的Tab */
    public void chooseTabById(int tabId) {
        // performClick goes through onClick and clickTab, so it behaves like a user tap. tabId
        // must be below tabCount; for example, in the three-tab bar, 1 selects the journal tab.
        tabs[tabId].performClick();
    }

    /**
     * 在那个消息键上标记红点，当消息按钮没有被点击下时
     */
    public void handlePushedMsg() {
        // Replaces only the message tab's icon; the next refreshTabState that selects that tab
        // puts its pressed icon back.
        tabIcons[INDEX_MSG_PUSHED].setImageResource(R.mipmap.main_bottom_tabs_mine_message_large);
    }

    public int getIndexOfMsgPushed() {
        return INDEX_MSG_PUSHED;
    }

    public interface MainTabOption {
        public void showTab(int tabId);
    }
}
