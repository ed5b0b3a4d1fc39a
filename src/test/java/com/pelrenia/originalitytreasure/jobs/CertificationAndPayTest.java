/*
 * Drives the certification and payment flows under Robolectric against the test server. Each test
 * first seeds creations or paper certifications with direct server calls as user 2, then logs in
 * through the UI. It walks from screen to screen with the helpers shared from CreationsJobsTest
 * and the base class, and asserts screen text, toasts and alerts. Child screens hand their results
 * to a parent through back with an explicit request code, so the order of pick, back and the
 * following assertion matters. An order becomes paid only after the test fetches the admin
 * confirmPayment endpoint, and the test then reopens it from the paid list.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiversListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.ApplicantsListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.CheckApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.AddInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.InvoicesListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.BusinessOrderListAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.OrderStateAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
import com.pelrenia.originalitytreasure.util.FormatMoneyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.back;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.find;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.listed;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.names;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.pickSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applying for a certificate of a creation, paying its order, invoices, receivers and applicants,
 * against the stub server (seeded prices: paper "1" 200, electronic "2" 100; applicants 101, 102;
 * receivers 201, 202; invoice titles 301, 302).
 */
public class CertificationAndPayTest extends ServerTestBase {
    /**
     * Texts of seeded records as the screens show them: an invoice title, an applicant name and
     * two receiver addresses. IPR_DEPT is what receiver 201 shows, since seedPaperCertification
     * uses that receiver.
     */
    private static final String COMPANY = "示例科技有限公司", WANG = "王大明",
            OFFICE = "北京市海淀区中关村大街1号 总经理办公室", IPR_DEPT = "北京市海淀区中关村大街1号 知识产权部";

    /** A call to the server as the app makes it, as user ipr (id 2); the answer's JSON. */
    private JsonObject call(String path, String... keyValues) throws Exception {
        // Passes the test server's base URL and user id "2" to BossAndReportsTest.call, then
        // parses the returned text. An answer that is not a JSON object makes getAsJsonObject
        // throw.
        return JsonParser.parseString(BossAndReportsTest.call(server.baseUrl(), "2", path, keyValues)).getAsJsonObject();
    }

    private String seedCreation(String name) throws Exception {
        // Adds a type "6" creation with size "0.01" and returns data.id as a string, so the id can
        // go straight into another call's key-value list.
        return call("/business/company/app/v1/creation/addCreation.do", "name", name, "type", "6", "remark", "text of " + name,
                "size", "0.01").getAsJsonObject("data").get("id").getAsString();
    }

    /** A paper certification ordered earlier (as ToTestifyAct sends it); its order number. */
    private String seedPaperCertification(String name) throws Exception {
        // Seeds the creation first, then a paper certification with certificateType "1", price 1,
        // applicant 101 and receiver 201. Unlike seedCreation, this answer carries orderNo at its
        // top level rather than under data.
        return call("/business/company/app/v1/certificate/addCertification.do", "creationId", seedCreation(name),
                "priceId", "1", "certificateType", "1", "applicantId", "101", "receiverId", "201").get("orderNo").getAsString();
    }

    private static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset; clickPay's wait
        // relies on that.
        return ShadowToast.getTextOfLatestToast();
    }

    private static int rows(ListView list) {
        // Counts data rows only, because the adapter count includes header and footer views: an
        // adapter of 5 with one header and no footer gives 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens a list screen from a row of the given screen, picks an item, hands the result back. */
    private static <T extends Activity> void pick(Activity from, int pairId, Class<T> cls, int listId, int requestCode, String text) throws Exception {
        // The steps must run in this order: the row tap starts the list screen, follow takes it,
        // the row tap makes it finish with a result, and back delivers that result under the
        // caller's request code. applyForAPaperCertificate passes 4 for receivers, 5 for
        // applicants and 6 for invoices.
        tapPair(from, pairId);
        T list = follow(from, cls);
        tapRow(list, listId, text);
        back(from, requestCode, list);
    }

    /** From the start: the mine tab's "my orders" (unpaid ones, or the paid ones), the order of this name opened. */
    private static ToTestifyOrderDetailsAct openOrder(String name, boolean paid) {
        // Starts from a new loginAs screen on every call, which lets a test reopen an order after
        // the server state has changed.
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        // Runs the pending main-looper tasks so the tab switch is done before the orders row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapPair(main, R.id.mine_orders);
        BusinessOrderListAct orders = follow(main, BusinessOrderListAct.class);
        if (paid) {
            // The header's right button opens an action sheet. Choosing the already-paid entry
            // switches the list, and settle(300) gives it time to reload before the row is
            // searched.
            orders.findViewById(R.id.widget_header_right_ll).performClick();
            pickSheetItem(orders.getString(R.string.my_orders_already_pay));
            settle(300);
        }
        tapRow(orders, R.id.lv_my_order, name);
        return follow(orders, ToTestifyOrderDetailsAct.class);
    }

    private static AddInvoiceAct addInvoice(MainAct main, String name) {
        // The caller must already be on the mine tab. Each call opens a fresh AddInvoiceAct.
        tapPair(main, R.id.mine_invoice);
        AddInvoiceAct add = follow(main, AddInvoiceAct.class);
        ((EditText) add.findViewById(R.id.et_add_receipts_input)).setText(name);
        // Resetting here means the toast after the save belongs to this save alone.
        ShadowToast.reset();
        add.findViewById(R.id.btn_add_receipts_save).performClick();
        settle(300);
        return add;
    }

    private static void clickPay(PayAct pay) {
        // Both records are cleared so that the wait below can end only on this click's outcome: a
        // toast for a failure or a refusal, an alert for success.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        pay.findViewById(R.id.btn_expand_space_pay).performClick();
        waitFor(() -> toast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void applyForAPaperCertificate() throws Exception {
        seedCreation("Poem");
        MainAct main = loginAs("ipr");
        int i = names(listed(main)).indexOf("Poem");
        ((ListView) main.findViewById(R.id.lv_pull_refresh)).performItemClick(null, i + 2, 0);
        OriginalityDetailsAct details = follow(main, OriginalityDetailsAct.class);
        details.findViewById(R.id.ly_to_certificate).performClick();
        ToTestifyAct testify = follow(details, ToTestifyAct.class);

        // prices from the server label the buttons in list order: paper first, as in the layout
        RadioButton paper = (RadioButton) testify.findViewById(R.id.rb_to_testify_type_papery);
        assertEquals(testify.getString(R.string.certification_paper) + "  200元/件", paper.getText().toString());
        assertEquals(testify.getString(R.string.certification_electron) + "  100元/件",
                ((TextView) testify.findViewById(R.id.rb_to_testify_type_election)).getText().toString());
        TextView price = (TextView) testify.findViewById(R.id.tv_to_testify_price);
        // The price starts at 100 and the address row is hidden, so electronic is the initial
        // choice.
        assertEquals(FormatMoneyUtil.formatMoney(testify, 100), price.getText().toString());
        assertFalse(showing(testify, R.id.to_testify_address));

        // a first certification has no applicant yet; paper also needs a receiver
        testify.findViewById(R.id.btn_to_testify_pay).performClick();
        assertEquals(testify.getString(R.string.testify_select_person), toast());
        paper.performClick();
        assertEquals(FormatMoneyUtil.formatMoney(testify, 200), price.getText().toString());
        assertTrue(showing(testify, R.id.to_testify_address));
        pick(testify, R.id.to_testify_applicant, ApplicantsListAct.class, R.id.lv_pull_refresh, 5, WANG);
        assertEquals(WANG, value(testify, R.id.to_testify_applicant));
        testify.findViewById(R.id.btn_to_testify_pay).performClick();
        assertEquals(testify.getString(R.string.testify_address_not_null), toast());
        pick(testify, R.id.to_testify_address, ReceiversListAct.class, R.id.lv_receive_address, 4, OFFICE);
        pick(testify, R.id.to_testify_invoice, InvoicesListAct.class, R.id.lv_pull_refresh, 6, COMPANY);
        assertEquals(COMPANY, value(testify, R.id.to_testify_invoice));

        // With applicant, receiver and invoice set, the checks pass. PayAct starts only after the
        // server answers, which is why the test waits for the next started activity.
        testify.findViewById(R.id.btn_to_testify_pay).performClick();
        waitFor(() -> shadowOf(testify).peekNextStartedActivity() != null);
        PayAct pay = follow(testify, PayAct.class);
        // The certification path passes tradeFlag "1". orderNo names the order the server just
        // created.
        assertEquals("1", pay.getIntent().getStringExtra("tradeFlag"));
        String orderNo = pay.getIntent().getStringExtra("orderNo");
        // the Alipay stand-in answers unpaid: the screen says so and stays
        clickPay(pay);
        assertEquals(pay.getString(R.string.common_pay_failure), toast());
        assertFalse(pay.isFinishing());

        ToTestifyOrderDetailsAct order = openOrder("Poem", false);
        // The order number, the paper type, the unpaid state, the receiver, the invoice and the
        // price 200 all come back from the server, which shows the choices were stored.
        assertEquals(orderNo, ((TextView) order.findViewById(R.id.tv_certification_order_detail_id)).getText().toString());
        assertEquals(order.getString(R.string.certification_paper), value(order, R.id.to_testify_detail_type));
        assertEquals(order.getString(R.string.order_pay_need), value(order, R.id.to_testify_details_order_state));
        assertEquals(OFFICE, value(order, R.id.to_testify_detail_address));
        assertEquals(COMPANY, value(order, R.id.to_testify_details_bill));
        assertEquals(FormatMoneyUtil.formatMoney(order, 200),
                ((TextView) order.findViewById(R.id.tv_certification_order_detail_price)).getText().toString());
        tapPair(order, R.id.to_testify_details_order_state);
        OrderStateAct state = follow(order, OrderStateAct.class);
        ListView steps = (ListView) state.findViewById(R.id.lv_order_state);
        // getView inflates the last row on its own, so find can search it without the list being
        // laid out. That row must hold the submitted-order text.
        assertNotNull(find(steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps), "订单已提交"));
        tapPair(order, R.id.to_testify_details_applicant);
        CheckApplicantAct applicant = follow(order, CheckApplicantAct.class);
        assertEquals(applicant.getString(R.string.company_name) + WANG,
                ((TextView) applicant.findViewById(R.id.tv_applicant_name)).getText().toString());
        assertEquals(applicant.getString(R.string.company_license_id) + "110108198001010011",
                ((TextView) applicant.findViewById(R.id.tv_applicant_license_number)).getText().toString());
    }

    @Test
    public void electronicNeedsNoReceiverAndTakesTheLastApplicant() throws Exception {
        // The earlier certification used applicant 101, which shows as COMPANY, and the new screen
        // fills that applicant in. Electronic is preselected and needs no receiver, so the first
        // pay tap already reaches PayAct.
        seedPaperCertification("Old song");
        seedCreation("Sketch");
        MainAct main = loginAs("ipr");
        int i = names(listed(main)).indexOf("Sketch");
        ((ListView) main.findViewById(R.id.lv_pull_refresh)).performItemClick(null, i + 2, 0);
        OriginalityDetailsAct details = follow(main, OriginalityDetailsAct.class);
        details.findViewById(R.id.ly_to_certificate).performClick();
        ToTestifyAct testify = follow(details, ToTestifyAct.class);
        assertEquals(COMPANY, value(testify, R.id.to_testify_applicant));
        testify.findViewById(R.id.btn_to_testify_pay).performClick();
        waitFor(() -> shadowOf(testify).peekNextStartedActivity() != null);
        follow(testify, PayAct.class);

        ToTestifyOrderDetailsAct order = openOrder("Sketch", false);
        assertEquals(order.getString(R.string.certification_electron), value(order, R.id.to_testify_detail_type));
        // An electronic order hides the address row and costs 100, against 200 for paper.
        assertFalse(showing(order, R.id.to_testify_detail_address));
        assertEquals(FormatMoneyUtil.formatMoney(order, 100),
                ((TextView) order.findViewById(R.id.tv_certification_order_detail_price)).getText().toString());
    }

    @Test
    public void payAnOrderConfirmedByTheServer() throws Exception {
        // The first payment fails with the default answer, and the second succeeds once PayTask
        // has been given a result code.
        String orderNo = seedPaperCertification("Song");
        ToTestifyOrderDetailsAct order = openOrder("Song", false);
        assertTrue(showing(order, R.id.btn_certification_order_detail_pay));
        order.findViewById(R.id.btn_certification_order_detail_pay).performClick();
        PayAct pay = follow(order, PayAct.class);
        clickPay(pay);
        assertEquals(pay.getString(R.string.common_pay_failure), toast());

        // With this result code PayAct shows its success alert and disables its pay button, so the
        // same screen cannot start a second payment.
        PayTask.setNextResultForTest("9000");
        clickPay(pay);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pay.getString(R.string.common_pay_success), shadowOf(done).getMessage().toString());
        assertFalse(pay.findViewById(R.id.btn_expand_space_pay).isEnabled());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        // the app never tells the server: the order stays unpaid until the back office confirms
        back(order, 1001, pay);
        assertEquals(order.getString(R.string.order_pay_need), value(order, R.id.to_testify_details_order_state));
        // This marks the order paid on the server only. The detail screen already open is not
        // refreshed, so its pay button still works.
        fetch(server.baseUrl() + "/admin/confirmPayment?orderNo=" + orderNo);
        // paying again from the screen still open before the confirmation is refused
        order.findViewById(R.id.btn_certification_order_detail_pay).performClick();
        PayAct again = follow(order, PayAct.class);
        clickPay(again);
        // The server's refusal text reaches the toast unchanged.
        assertEquals("订单已支付 (already paid)", toast());

        // Reopened through the paid filter, the order reads as paid and the pay button is hidden.
        order = openOrder("Song", true);
        assertEquals(order.getString(R.string.order_pay_already), value(order, R.id.to_testify_details_order_state));
        assertFalse(showing(order, R.id.btn_certification_order_detail_pay));
    }

    @Test
    public void invoicesAreAddedAndAttached() throws Exception {
        // The server refuses an empty title with status 1001. The screen refuses a title that is
        // too long before anything is sent. A valid title finishes AddInvoiceAct with RESULT_OK.
        String orderNo = seedPaperCertification("Logo");
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // an empty title is refused by the server, a long one by the screen
        assertFalse(addInvoice(main, "").isFinishing());
        // The expected text is whatever StatusMsg maps code 1001 to, the same mapping the app
        // applies to server statuses.
        assertEquals(StatusMsg.getStatusMsg(1001, ""), toast());
        // Builds 61 'x' characters, which the screen's own length check refuses; the screen stays
        // open and shows the length tip.
        assertFalse(addInvoice(main, new String(new char[61]).replace('\0', 'x')).isFinishing());
        assertEquals(main.getString(R.string.tip_length_invoice), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(addInvoice(main, "Acme Ltd")).getResultCode());
        assertTrue(addInvoice(main, "Beta Co").isFinishing());

        ToTestifyOrderDetailsAct order = openOrder("Logo", false);
        // The seeded certification has no invoice, so the bill row shows the to-be-completed text.
        assertEquals(order.getString(R.string.service_info_to_be_perfect), value(order, R.id.to_testify_details_bill));
        tapPair(order, R.id.to_testify_details_bill);
        InvoicesListAct invoices = follow(order, InvoicesListAct.class);
        ListView list = (ListView) invoices.findViewById(R.id.lv_pull_refresh);
        // Position 1 holds "Beta Co", the newest title, so new titles come first. There are 4 data
        // rows: the two seeded titles 301 and 302 plus the two just added.
        assertNotNull(find(list.getAdapter().getView(1, null, list), "Beta Co"));
        assertEquals(4, rows(list));
        tapRow(invoices, R.id.lv_pull_refresh, "Acme Ltd");
        // In these tests both the invoice list and the receiver list answer the detail screen
        // under request code 1002.
        back(order, 1002, invoices);
        assertEquals("Acme Ltd", value(order, R.id.to_testify_details_bill));

        fetch(server.baseUrl() + "/admin/confirmPayment?orderNo=" + orderNo);
        order = openOrder("Logo", true);
        // Once the order is paid, the bill row opens CheckInvoiceAct rather than the invoices
        // list.
        tapPair(order, R.id.to_testify_details_bill);
        CheckInvoiceAct check = follow(order, CheckInvoiceAct.class);
        assertEquals("Acme Ltd", ((TextView) check.findViewById(R.id.tv_check_invoice_invoice)).getText().toString());
    }

    @Test
    public void receiverIsChangedBeforePaymentAndOnlyShownAfter() throws Exception {
        String orderNo = seedPaperCertification("Chair");
        ToTestifyOrderDetailsAct order = openOrder("Chair", false);
        // The seeded order shows receiver 201's address. The list has 2 rows because receivers 201
        // and 202 are seeded.
        assertEquals(IPR_DEPT, value(order, R.id.to_testify_detail_address));
        tapPair(order, R.id.to_testify_detail_address);
        ReceiversListAct receivers = follow(order, ReceiversListAct.class);
        assertEquals(2, rows((ListView) receivers.findViewById(R.id.lv_receive_address)));
        tapRow(receivers, R.id.lv_receive_address, OFFICE);
        back(order, 1002, receivers);
        assertEquals(OFFICE, value(order, R.id.to_testify_detail_address));

        fetch(server.baseUrl() + "/admin/confirmPayment?orderNo=" + orderNo);
        order = openOrder("Chair", true);
        // After payment the address row opens CheckReceiveAddressAct, filled with the chosen
        // receiver's name and address.
        tapPair(order, R.id.to_testify_detail_address);
        CheckReceiveAddressAct check = follow(order, CheckReceiveAddressAct.class);
        assertEquals(WANG, ((EditText) check.findViewById(R.id.add_receive_address_name)).getText().toString());
        assertEquals(OFFICE, ((EditText) check.findViewById(R.id.add_receive_address_address)).getText().toString());
        // a paid order has no invoice to add any more
        ShadowToast.reset();
        tapPair(order, R.id.to_testify_details_bill);
        assertEquals(order.getString(R.string.tip_order_info_has_not_edited), toast());
    }
}
