/*
 * Drives the message screens of the mine tab end to end against the test server, plus the personal
 * info and role screens. Helpers seed data by calling the server directly, then log in, open the
 * mine tab and check its unread-count rows. From there the tests follow into a message activity
 * and act on its list rows. Each test then returns to the mine tab by feeding it the closed
 * screen's result code, and expects the counts to reflect what changed. Server answers arrive
 * asynchronously, so every step that depends on one is followed by settle or a waitFor poll.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesOrderAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesStubAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesSystemAct;
import com.pelrenia.originalitytreasure.ui.main.mine.RoleDetailAct;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.PersonalInfoAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.pelrenia.originalitytreasure.jobs.BossAndReportsTest.dialog;
import static com.pelrenia.originalitytreasure.jobs.BossAndReportsTest.enter;
import static com.pelrenia.originalitytreasure.jobs.BossAndReportsTest.find;
import static com.pelrenia.originalitytreasure.jobs.BossAndReportsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages from the mine tab (orders, system, temporary: list, mark read, read all,
 * delete, an order message opens its order) with the unread counts; personal info and roles.
 */
public class MessagesTest extends ServerTestBase {

    private String call(String userId, String path, String... keyValues) throws Exception {
        // Sends every request to the same server base URL the app uses. A null userId is how the
        // admin endpoint is reached in systemMessage.
        return BossAndReportsTest.call(server.baseUrl(), userId, path, keyValues);
    }

    /** A copyright and a trademark registered earlier by ipr: two order messages, made by the server. */
    private String[] twoOrders() throws Exception {
        String app = "/business/company/app/v1/";
        // The greedy leading .* makes the pattern capture the last quoted numeric id in the
        // answer, so a body ending in "id":"17"} becomes 17. If nothing matches, replaceAll
        // returns the whole answer unchanged.
        String creation = call("2", app + "creation/addCreation.do", "name", "logo", "type", "6", "size", "0.01")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        String copyright = call("2", app + "copyright/registCopyright.do", "creationIds", creation, "name", "版权甲")
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // The trademark's id is not kept because the tests find its message only by the name in
        // its row.
        call("2", app + "trademark/registTrademark.do", "creationIds", creation, "name", "商标乙");
        return new String[]{creation, copyright};
    }

    private void systemMessage(String type, String title) throws Exception {
        // The message is addressed to user ipr. The tests use type "1" for messages counted on the
        // system row and "4" for the temporary (stub) row. The content is derived from the title.
        call(null, "/admin/addMessage", "userName", "ipr", "typeSys", type, "titleStr", title, "content", title + "的内容");
    }

    private static MainAct mineTab() {
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        // Idling the main looper runs the work the tab click posted, and settle then gives the
        // count requests time to answer.
        shadowOf(Looper.getMainLooper()).idle();
        settle(300);
        return main;
    }

    private static ListView list(Activity act) {
        return (ListView) act.findViewById(R.id.lv_pull_refresh);
    }

    private static void tapRow(ListView list, String text) {
        // Positions 0 and getCount()-1 are skipped as non-message rows, so n messages give
        // getCount() of n+2. Each row is rebuilt through getView without a convertView, so it
        // reflects the adapter's current data.
        for (int pos = 1; pos < list.getAdapter().getCount() - 1; pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (find(row, text) != null) {
                // The item is clicked with its position also passed as its id.
                list.performItemClick(row, pos, pos);
                settle(300);
                return;
            }
        }
        // No row containing the text is a test failure, not a silent no-op.
        throw new AssertionError("no row " + text);
    }

    private static boolean unreadDot(ListView list, String text) {
        for (int pos = 1; pos < list.getAdapter().getCount() - 1; pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            // A row counts as unread exactly when its iv_messages_order_item_icon view is VISIBLE.
            if (find(row, text) != null) return row.findViewById(R.id.iv_messages_order_item_icon).getVisibility() == View.VISIBLE;
        }
        throw new AssertionError("no row " + text);
    }

    /** Back from a message screen to the mine tab with that screen's result. */
    private static void back(MainAct main, Activity from) {
        // Finishing alone delivers nothing to the mine tab under Robolectric.
        from.finish();
        // receiveResult hands main an intent naming the closed screen's class, with that screen's
        // own result code and no data.
        shadowOf(main).receiveResult(new Intent(main, from.getClass()), shadowOf(from).getResultCode(), null);
        settle(300);
    }

    @Test
    public void orderMessagesOpenTheirOrderAreMarkedReadAndDeletedAndTheCountFollows() throws Exception {
        String[] ids = twoOrders();
        MainAct main = mineTab();
        // Two orders from twoOrders give two unread order messages, while the system row stays
        // empty because no system message exists yet.
        assertEquals("2条未读", value(main, R.id.mine_msg_order));
        assertEquals("", value(main, R.id.mine_msg_system));

        tapPair(main, R.id.mine_msg_order);
        MessagesOrderAct orders = follow(main, MessagesOrderAct.class);
        // Both messages carry the same title, so later steps find rows by the order name instead.
        assertEquals(Arrays.asList("订单已提交", "订单已提交"), rows(list(orders), R.id.iv_messages_order_item_title));
        assertTrue(unreadDot(list(orders), "版权甲"));
        // reading one opens its order
        tapRow(list(orders), "版权甲");
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(CopyrightOrderDetailsAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids[1], detail.getStringExtra("businessId"));
        // The read mark comes back from the server later, so the dot is polled rather than checked
        // once.
        waitFor(() -> !unreadDot(list(orders), "版权甲"));
        assertTrue(unreadDot(list(orders), "商标乙"));
        back(main, orders);
        // One of the two is now read, so the count drops from two to one.
        assertEquals("1条未读", value(main, R.id.mine_msg_order));

        // several at once: mark the selected unread one read, then delete one
        tapPair(main, R.id.mine_msg_order);
        MessagesOrderAct again = follow(main, MessagesOrderAct.class);
        // The header's right button enters edit mode, which shows the delete button.
        again.findViewById(R.id.widget_header_right_ll).performClick();
        assertTrue(showing(again, R.id.btn_order_message_delete));
        tapRow(list(again), "商标乙");
        // With an unread message selected, the state button offers to read the selection rather
        // than read all.
        assertEquals(again.getString(R.string.message_operation_read_some), ((TextView) again.findViewById(R.id.btn_modify_state)).getText().toString());
        again.findViewById(R.id.btn_modify_state).performClick();
        waitFor(() -> !unreadDot(list(again), "商标乙"));
        // Marking read also leaves edit mode, so edit mode has to be entered again before the
        // delete.
        assertFalse(showing(again, R.id.btn_order_message_delete));
        again.findViewById(R.id.widget_header_right_ll).performClick();
        tapRow(list(again), "版权甲");
        again.findViewById(R.id.btn_order_message_delete).performClick();
        // Subtracting the two non-message rows, exactly one message remains, and it must be the
        // trademark one.
        waitFor(() -> list(again).getAdapter().getCount() - 2 == 1);
        assertNotNull(find(list(again).getAdapter().getView(1, null, list(again)), "商标乙"));
        back(main, again);
        // The deleted message had been read and the remaining one was marked read, so no unread
        // count is shown.
        assertEquals("", value(main, R.id.mine_msg_order));
    }

    @Test
    public void readAllMarksEveryOrderMessageAndAPushOrTheTabShownAgainReloadsTheCount() throws Exception {
        twoOrders();
        MainAct main = mineTab();
        tapPair(main, R.id.mine_msg_order);
        MessagesOrderAct orders = follow(main, MessagesOrderAct.class);
        orders.findViewById(R.id.widget_header_right_ll).performClick();
        // nothing selected: the button reads all, and delete sends nothing
        orders.findViewById(R.id.btn_order_message_delete).performClick();
        settle(200);
        assertEquals(2, list(orders).getAdapter().getCount() - 2);
        // With no selection, the state button reads all instead of the selected ones.
        assertEquals(orders.getString(R.string.message_operation_read_all), ((TextView) orders.findViewById(R.id.btn_modify_state)).getText().toString());
        orders.findViewById(R.id.btn_modify_state).performClick();
        waitFor(() -> !unreadDot(list(orders), "版权甲") && !unreadDot(list(orders), "商标乙"));

        // a new message arrives while the mine tab shows: JPush's broadcast makes the tab reload its count
        systemMessage("1", "系统维护");
        // The server already holds the new system message, but the shown tab has not reloaded, so
        // its row is still empty.
        assertEquals("", value(main, R.id.mine_msg_system));
        // The push library's message-received broadcast is sent app-wide, and the mine tab is
        // expected to reload its counts on it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "系统维护"));
        waitFor(() -> "1条未读".equals(value(main, R.id.mine_msg_system)));
        assertEquals("", value(main, R.id.mine_msg_order));
        // Handling that broadcast also sets the Constants.HAS_pushed flag.
        assertTrue(Constants.HAS_pushed);

        // another tab, then back to the mine tab: the counts are loaded again
        systemMessage("4", "临时通知");
        // Leaving for another tab and coming back must reload the counts, which the new temporary
        // message then shows.
        main.findViewById(R.id.widget_bottom_tabs_originalities).performClick();
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        waitFor(() -> "1条未读".equals(value(main, R.id.mine_msg_stub)));
    }

    @Test
    public void systemAndTemporaryMessagesAreReadOnOpeningAndDeletedByLongPress() throws Exception {
        systemMessage("1", "系统维护");
        systemMessage("1", "版本更新");
        systemMessage("4", "临时通知");
        MainAct main = mineTab();
        // Two type-1 messages land on the system row and one type-4 message lands on the temporary
        // row.
        assertEquals("2条未读", value(main, R.id.mine_msg_system));
        assertEquals("1条未读", value(main, R.id.mine_msg_stub));

        tapPair(main, R.id.mine_msg_system);
        MessagesSystemAct system = follow(main, MessagesSystemAct.class);
        // The later message is listed first.
        assertEquals(Arrays.asList("版本更新", "系统维护"), rows(list(system), R.id.iv_messages_order_item_title));
        ListView l = list(system);
        // The long-press listener is called directly for position 1, the first message, with no
        // view.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
        // The dialog's first item deletes the message, leaving only the older one.
        dialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> rows(list(system), R.id.iv_messages_order_item_title).equals(Arrays.asList("系统维护")));
        back(main, system);
        // Opening the system list read the remaining message, so the row is empty on return.
        assertEquals("", value(main, R.id.mine_msg_system));

        tapPair(main, R.id.mine_msg_stub);
        MessagesStubAct stub = follow(main, MessagesStubAct.class);
        List<String> titles = rows(list(stub), R.id.tv_message_stub_item_title);
        assertEquals(Arrays.asList("临时通知"), titles);
        // a pull whose answer marks a new message read closes like any other
        systemMessage("4", "会议通知");
        ((PullRefreshListView) list(stub)).triggerRefresh(true);
        waitFor(() -> rows(list(stub), R.id.tv_message_stub_item_title).size() == 2);
        View header = list(stub).getAdapter().getView(0, null, list(stub));
        // A negative top padding on the header is taken to mean the refresh header has closed
        // again after that answer.
        waitFor(() -> header.getPaddingTop() < 0);
        back(main, stub);
        assertEquals("", value(main, R.id.mine_msg_stub));
        // The server's own count for user 2 confirms that nothing is left unread.
        assertTrue(call("2", "/business/company/app/v1/notify/notifyListCount.do").contains("\"num\":\"0\""));
    }

    // ---- personal info ------------------------------------------------------------------------

    @Test
    public void personalInfoEditsNameAndNumbersAndShowsTheRoles() {
        MainAct main = loginAs("designer");
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapPair(main, R.id.mine_personal);
        PersonalInfoAct info = follow(main, PersonalInfoAct.class);
        assertEquals("赵美术", value(info, R.id.personal_name));
        // No telephone number is set yet, so the row shows the not-set hint.
        assertEquals(info.getString(R.string.personal_hint_no_set), value(info, R.id.personal_tel));

        tapPair(info, R.id.personal_name);
        // An empty name is rejected with the name hint toast.
        enter("");
        assertEquals(info.getString(R.string.personal_hint_name), ShadowToast.getTextOfLatestToast());
        tapPair(info, R.id.personal_name);
        enter("赵美美");
        tapPair(info, R.id.personal_tel);
        // A number with a space fails the telephone format, while the dashed form below is
        // accepted.
        enter("010 6666");
        assertEquals(info.getString(R.string.tip_format_tel), ShadowToast.getTextOfLatestToast());
        tapPair(info, R.id.personal_tel);
        enter("010-66668888");
        tapPair(info, R.id.personal_mobile);
        enter("13711112222");
        assertEquals("赵美美", value(info, R.id.personal_name));
        assertEquals("010-66668888", value(info, R.id.personal_tel));
        assertEquals("13711112222", value(info, R.id.personal_mobile));
        // Saving the name also updates the cached user info in Constants.
        assertEquals("赵美美", Constants.getUserInfo().getRealName());

        // two roles: the row shows the first and opens them all
        assertEquals("inventor等", value(info, R.id.personal_role));
        tapPair(info, R.id.personal_role);
        RoleDetailAct roles = follow(info, RoleDetailAct.class);
        ListView list = (ListView) roles.findViewById(R.id.lv_roles);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of the role list holds the second role.
        assertEquals("designer", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // back on the mine tab, its row shows the new name
        info.findViewById(R.id.widget_header_left_ll).performClick();
        // The header's left button finishes the info screen, and back delivers its result so the
        // mine row shows the new name.
        back(main, info);
        assertEquals("赵美美", value(main, R.id.mine_personal));
    }

    @Test
    public void aSingleRoleShowsPlainAndOpensNothing() {
        MainAct main = mineTab();
        tapPair(main, R.id.mine_personal);
        PersonalInfoAct info = follow(main, PersonalInfoAct.class);
        assertEquals("IPR", value(info, R.id.personal_role));
        tapPair(info, R.id.personal_role);
        // With one role, tapping the row starts no activity.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.widget_header_left_ll).performClick();
        assertTrue(info.isFinishing());
        // Closing through the header's left button finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
