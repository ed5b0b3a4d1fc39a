/*
 * Drives the services tab end to end against the stub server: each test seeds creations or
 * registered businesses through direct API calls, walks the screens by clicking views and
 * following the intents they start, and checks what the views, toasts, started intents and server
 * answers show. Back-office steps go through the server's admin paths, and a screen only shows
 * their effect once open() builds it again from its old intent. The helpers share the base class's
 * server, the main looper and the latest toast. Data must be seeded before the screen that lists
 * it is opened, since lists load on creation.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.model.CommonOrderBean;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.BusinessOrderListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.CommonOrderAdapter;
import com.pelrenia.originalitytreasure.ui.main.mine.order.IOrderOption;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.BusinessDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.BusinessRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.ChooseOriginalitiesAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.OrderStateAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationSuccessAct;
import com.pelrenia.originalitytreasure.ui.service.PatentChooseServiceAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ProxyDisplayAct;
import com.pelrenia.originalitytreasure.ui.service.ProxySignatureAct;
import com.pelrenia.originalitytreasure.ui.service.TradeMarkCategoryAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.UploadProxyAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.back;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.confirm;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.find;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.pickSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services tab: copyright, patent and trademark registration, the power of attorney, and the
 * orders list, against the stub server (seeded patent packages 发明专利 专利申请 3000 ...).
 */
public class BusinessRegistrationTest extends ServerTestBase {
    /**
     * Base64 text that the gallery test decodes and writes to a cache file, which it then hands
     * back as the picked picture.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A call to the server as the app makes it, as user ipr (id 2); the answer's JSON. */
    private JsonObject call(String path, String... keyValues) throws Exception {
        // Passes the stub server's base URL, the user id "2", the path and the key/value pairs on
        // to BossAndReportsTest.call, then parses the answer text as a JSON object, so callers
        // read fields such as data or id directly.
        return JsonParser.parseString(BossAndReportsTest.call(server.baseUrl(), "2", path, keyValues)).getAsJsonObject();
    }

    /**
     * Prefix of every app API path used here; seedBusiness appends the business kind and the
     * action to it.
     */
    private static final String APP = "/business/company/app/v1/";

    /**
     * Adds a creation for user 2 straight through the API, so that it is already there when the
     * choose screen loads; returns the new creation's id taken from data.id.
     */
    private String seedCreation(String name, String type) throws Exception {
        return call(APP + "creation/addCreation.do", "name", name, "type", type, "remark", "of " + name, "size", "0.01")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** A business registered earlier (as BusinessRegisterAct sends it); its order number. */
    private String seedBusiness(String kind, String name) throws Exception {
        String id = call(APP + kind + "/regist" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + ".do",
                "creationIds", seedCreation(name, "6"), "name", name).get("id").getAsString();
        // Same naming for the detail call, e.g. "trademark" gives trademark/getTrademarkDetail.do;
        // the order number, not the business id, is returned because the admin paths take orderNo.
        return call(APP + kind + "/get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Detail.do", "id", id)
                .getAsJsonObject("data").get("orderNumber").getAsString();
    }

    /**
     * Calls a back-office path on the stub server with a GET and fails the test unless the answer
     * text contains "status":1.
     */
    private void admin(String path, String... keyValues) throws Exception {
        StringBuilder query = new StringBuilder();
        // Pairs are read two at a time; with an odd count the last key has no value and is
        // dropped, since i + 1 must stay below the length.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Only values are URL-encoded, which matters for text such as "登记,加急"; e.g.
            // orderNo=A1, officialFee=300 gives ?orderNo=A1&officialFee=300.
            query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        assertTrue(fetch(server.baseUrl() + "/admin/" + path + query).contains("\"status\":1"));
    }

    private static String toast() {
        // Text of the newest toast Robolectric recorded, which may come from an earlier step
        // unless the test resets the toasts first.
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the start: the services tab, one of its entries tapped. */
    private static <T extends Activity> T service(int entryId, Class<T> cls) {
        // Every route into the services screens starts from a fresh login as the seeded user ipr,
        // the same user the direct API calls act as.
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_service).performClick();
        // Runs the posted work of the tab switch so the services fragment and its entries exist
        // before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entryId).performClick();
        // follow() checks that the entry started an activity of class cls and brings that activity
        // up.
        return follow(main, cls);
    }

    /** Picks the creations of these names and goes on to the registration form. */
    private static BusinessRegisterAct choose(ChooseOriginalitiesAct choose, String... names) {
        // tapRow settles after each tap, so picks arrive in the given order; the first name later
        // becomes the form's default name.
        for (String name : names) tapRow(choose, R.id.lv_pull_refresh, name);
        choose.findViewById(R.id.btn_choose_ori_next).performClick();
        return follow(choose, BusinessRegisterAct.class);
    }

    /**
     * Fills the registration form's name and description and submits it.
     */
    private static void register(BusinessRegisterAct form, String name) {
        ((EditText) form.findViewById(R.id.et_name_business)).setText(name);
        ((EditText) form.findViewById(R.id.et_description_business)).setText("description of " + name);
        form.findViewById(R.id.btn_register_business).performClick();
        // Either outcome ends the wait: a next screen started or the form finishing. Peeking
        // instead of taking the intent leaves it in place for the follow() call that comes next.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null || form.isFinishing());
    }

    private static void pay(Activity details) {
        // The pay button sits inside the bottom bar view, so it is looked up there rather than on
        // the whole screen.
        details.findViewById(R.id.bottom_business_order).findViewById(R.id.tv_pay).performClick();
        // Peeks so that the PayAct intent stays queued for follow().
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
    }

    /**
     * Builds the activity again from an intent, e.g. an old screen's intent after an admin change,
     * so it reloads its data from the server; settles 300 ms for the answers.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle(300);
        return act;
    }

    @Test
    public void servicesTabShowsTheBannerAndItsEntries() {
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner and entry data come from the server, so the looper runs a while after the tab
        // is shown.
        settle(300);
        // the seeded banner is inside its time window: one page and one dot
        assertNotNull(((ViewPager) main.findViewById(R.id.vp_services_banner)).getAdapter());
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_services_banner_indicator)).getChildCount());
        int[] entries = {R.id.ll_services_copyrights, R.id.ll_services_patent, R.id.ll_services_trademark};
        String[] types = {"copyright", "patent", "trademark"};
        // getNextStartedActivity removes each intent it returns, so every pass reads the intent
        // its own tap started.
        for (int i = 0; i < 3; i++) {
            main.findViewById(entries[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(ChooseOriginalitiesAct.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("businessType"));
        }
        // The orders entry goes straight to the order list instead of the choose screen.
        main.findViewById(R.id.ll_services_orders).performClick();
        follow(main, BusinessOrderListAct.class);
    }

    @Test
    public void registerACopyrightWithAVoiceNoteAndPayIt() throws Exception {
        seedCreation("Poem", "6");
        seedCreation("Tune", "6");
        ChooseOriginalitiesAct choose = service(R.id.ll_services_copyrights, ChooseOriginalitiesAct.class);
        // nothing picked yet
        choose.findViewById(R.id.btn_choose_ori_next).performClick();
        // Pressing next with nothing picked only toasts and starts nothing, so the later follow()
        // still sees the form as the next screen.
        assertEquals(choose.getString(R.string.hint_no_select), toast());
        BusinessRegisterAct form = choose(choose, "Poem", "Tune");
        // the form starts with the first creation's name
        EditText name = (EditText) form.findViewById(R.id.et_name_business);
        assertEquals("Poem", name.getText().toString());
        // A name of only a space is rejected like an empty one, with the toast asked for by the
        // trademark_name_input string.
        name.setText(" ");
        form.findViewById(R.id.btn_register_business).performClick();
        assertEquals(form.getString(R.string.trademark_name_input), toast());

        form.findViewById(R.id.rl_widget_recorder_start).performClick();
        Dialog recording = ShadowDialog.getLatestDialog();
        // Advances the main looper's clock by 3 seconds while the recording dialog is open, before
        // its stop control is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        recording.findViewById(R.id.tv_receipt_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register(form, "Poems 2026");
        assertEquals(form.getString(R.string.copyright_register_finish), toast());
        CopyrightOrderDetailsAct order = follow(form, CopyrightOrderDetailsAct.class);
        assertEquals("Poems 2026", ((TextView) order.findViewById(R.id.business_order_details_name)).getText().toString());
        String orderNo = ((TextView) order.findViewById(R.id.business_order_details_id)).getText().toString();
        // the voice note went through OSS and its key is stored with the copyright
        JsonObject stored = call(APP + "copyright/getCopyrightDetail.do", "id", order.getIntent().getStringExtra("businessId"))
                .getAsJsonObject("data");
        assertEquals(2, stored.getAsJsonArray("creations").size());
        String sound = stored.get("soundrecordKey").getAsString();
        assertTrue(sound, sound.endsWith(".mp3"));
        // The stored key is looked up under the stub server's /oss/cyb/ path; a non-empty body
        // shows the note's bytes were uploaded there.
        assertFalse(fetch(server.baseUrl() + "/oss/cyb/" + sound).isEmpty());

        // no fee is quoted yet: nothing to pay
        assertFalse(showing(order, R.id.tv_pay));
        tapPair(order, R.id.business_order_details_state);
        OrderStateAct state = follow(order, OrderStateAct.class);
        ListView steps = (ListView) state.findViewById(R.id.lv_order_state);
        // The last row of the order-state list must contain the seeded submitted-order text.
        assertNotNull(find(steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps), "订单已提交"));
        // Tapping the header opens the business details screen.
        order.findViewById(R.id.rl_business_order_details_header).performClick();
        follow(order, BusinessDetailsAct.class);

        // Quotes the three fees; the details later show their sum: 300 + 500 + 30 = 830.
        admin("quoteFee", "orderNo", orderNo, "officialFee", "300", "serviceFee", "500", "taxFee", "30", "typeDesc", "登记,加急");
        order = open(CopyrightOrderDetailsAct.class, order.getIntent());
        assertEquals("登记,加急", value(order, R.id.copyright_select_service));
        // Shown as a whole number here, "¥830", while the patent total below is shown as "¥950.0".
        assertEquals("¥830", ((TextView) order.findViewById(R.id.tv_total_fee)).getText().toString());
        pay(order);
        PayAct payAct = follow(order, PayAct.class);
        assertEquals("3", payAct.getIntent().getStringExtra("tradeFlag"));
        assertEquals(orderNo, payAct.getIntent().getStringExtra("orderNo"));
    }

    @Test
    public void applyForAPatentAndPayItsServiceFee() throws Exception {
        seedCreation("Engine", "6");
        BusinessRegisterAct form = choose(service(R.id.ll_services_patent, ChooseOriginalitiesAct.class), "Engine");
        register(form, "Quiet engine");
        PatentChooseServiceAct services = follow(form, PatentChooseServiceAct.class);
        ExpandableListView packages = (ExpandableListView) services.findViewById(R.id.elv_patent_service);
        // Three service packages come from the seeded patent data.
        assertEquals(3, packages.getExpandableListAdapter().getGroupCount());
        services.findViewById(R.id.btn_patent_service_submit).performClick();
        // Submitting with no package picked only toasts, and the screen stays open.
        assertEquals(services.getString(R.string.copyright_select_service), toast());
        packages.performItemClick(null, 2, 0); // 发明专利 / 专利申请+实质审查
        services.findViewById(R.id.btn_patent_service_submit).performClick();
        waitFor(() -> services.isFinishing());
        // After the back step the registration form is expected to have finished, so going back
        // leads past it.
        back(form, 3, services);
        assertTrue(form.isFinishing());
        PatentApplicationSuccessAct success = follow(services, PatentApplicationSuccessAct.class);
        // The price carried to the success screen is the picked package's 5000.
        assertEquals("5000", success.getIntent().getStringExtra("servicePrice"));

        success.findViewById(R.id.btn_patent_pay).performClick();
        waitFor(() -> shadowOf(success).peekNextStartedActivity() != null);
        PayAct payAct = follow(success, PayAct.class);
        // The patent service fee is paid with trade flag "4"; its order number is kept for the
        // admin calls.
        assertEquals("4", payAct.getIntent().getStringExtra("tradeFlag"));
        String orderNo = payAct.getIntent().getStringExtra("orderNo");

        // the back office confirms the service fee: the order still waits for the official fee
        admin("confirmPayment", "orderNo", orderNo);
        success.findViewById(R.id.btn_contact_expert).performClick();
        PatentOrderDetailsAct order = follow(success, PatentOrderDetailsAct.class);
        assertEquals("发明专利 专利申请+实质审查", value(order, R.id.patent_order_details_service));
        // After the back office confirms only the service fee, the order still shows the needs-pay
        // state.
        assertEquals(order.getString(R.string.my_orders_need_pay), value(order, R.id.business_order_details_state));

        // the official fee quoted later is paid from the order details, the service fee not again
        admin("quoteFee", "orderNo", orderNo, "officialFee", "950", "serviceFee", "5000", "taxFee", "0");
        order = open(PatentOrderDetailsAct.class, order.getIntent());
        assertEquals("¥950.0", ((TextView) order.findViewById(R.id.tv_total_fee)).getText().toString());
        pay(order);
        assertEquals(orderNo, follow(order, PayAct.class).getIntent().getStringExtra("orderNo"));
        // Asks the server for the pay string as the app would; its total must be the 950 official
        // fee, not 950 + 5000.
        String payinfo = call("/payAction!alipayStr.do", "orderno", orderNo, "trade_flag", "4").get("payinfo").getAsString();
        assertTrue(payinfo, payinfo.contains("total_fee=\"950\""));
        // The second confirmation settles the order: the state reads as paid and the pay button is
        // no longer shown.
        admin("confirmPayment", "orderNo", orderNo);
        order = open(PatentOrderDetailsAct.class, order.getIntent());
        assertEquals(order.getString(R.string.my_orders_already_pay), value(order, R.id.business_order_details_state));
        assertFalse(showing(order, R.id.tv_pay));
    }

    @Test
    public void registerATrademarkAndSeeItsCategories() throws Exception {
        seedCreation("Logo", "2");
        seedCreation("Clip", "4");
        ChooseOriginalitiesAct choose = service(R.id.ll_services_trademark, ChooseOriginalitiesAct.class);
        // a video is no trademark
        tapRow(choose, R.id.lv_pull_refresh, "Clip");
        assertEquals(choose.getString(R.string.trademark_select_video), toast());
        choose.findViewById(R.id.btn_choose_ori_next).performClick();
        assertEquals(choose.getString(R.string.hint_no_select), toast());
        BusinessRegisterAct form = choose(choose, "Logo");
        register(form, "Pelrenia");
        TrademarkOrderDetailsAct order = follow(form, TrademarkOrderDetailsAct.class);
        String orderNo = ((TextView) order.findViewById(R.id.business_order_details_id)).getText().toString();
        // Before any classification the classify row shows the no-category text, and its screen
        // shows the empty notice.
        assertEquals(order.getString(R.string.trademark_detail_category_no), value(order, R.id.trademark_order_details_classify));
        tapPair(order, R.id.trademark_order_details_classify);
        TradeMarkCategoryAct none = follow(order, TradeMarkCategoryAct.class);
        assertTrue(showing(none, R.id.tv_trademark_no_classify));

        // the back office classifies the mark
        admin("addTrademarkType", "orderNo", orderNo, "first", "第9类", "second", "0901", "third", "计算机软件");
        admin("addTrademarkType", "orderNo", orderNo, "first", "第42类", "second", "4209", "third", "软件设计");
        order = open(TrademarkOrderDetailsAct.class, order.getIntent());
        assertEquals(order.getString(R.string.trademark_detail_category_finish), value(order, R.id.trademark_order_details_classify));
        tapPair(order, R.id.trademark_order_details_classify);
        TradeMarkCategoryAct categories = follow(order, TradeMarkCategoryAct.class);
        assertFalse(showing(categories, R.id.tv_trademark_no_classify));
        // Two items are counted, yet the adapter also has a view at position 2, so at least one of
        // its positions holds a null item, such as a header, and position 2 holds the second
        // category.
        assertEquals(2, rows(categories, R.id.lv_pull_refresh));
        ListView list = (ListView) categories.findViewById(R.id.lv_pull_refresh);
        assertNotNull(find(list.getAdapter().getView(2, null, list), "软件设计"));
    }

    /** Under native graphics, as the start's picture is made: the picture is decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void powerOfAttorneyFromTheGalleryIsUploadedAndShown() throws Exception {
        // The trademark is seeded through the API, so the order list shows it as soon as it loads.
        String orderNo = seedBusiness("trademark", "Mark");
        BusinessOrderListAct orders = service(R.id.ll_services_orders, BusinessOrderListAct.class);
        tapRow(orders, R.id.lv_my_order, "Mark");
        TrademarkOrderDetailsAct order = follow(orders, TrademarkOrderDetailsAct.class);
        assertEquals(order.getString(R.string.trademark_detail_click), value(order, R.id.business_proxy));
        tapPair(order, R.id.business_proxy);
        UploadProxyAct upload = follow(order, UploadProxyAct.class);
        // Clears earlier toasts so the next assertion reads the toast of this tap only.
        ShadowToast.reset();
        upload.findViewById(R.id.submit_power_trademark).performClick();
        // Submitting with no picture only toasts.
        assertEquals(upload.getString(R.string.proxy_tip_add_proxy), toast());

        pickSheetItem(upload.getString(R.string.proxy_signature_from_album));
        // The sheet choice starts a pick for a result; its request intent is needed to send the
        // answer back.
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(upload.getExternalCacheDir(), "proxy.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        // Answers the pick with the written file's Uri, as a gallery would.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Decoding happens off the main thread, so the test waits until the preview has a drawable
        // before submitting.
        waitFor(() -> ((ImageView) upload.findViewById(R.id.pv_enlarge_proxy)).getDrawable() != null);
        upload.findViewById(R.id.submit_power_trademark).performClick();
        waitFor(() -> upload.isFinishing());
        assertEquals(upload.getString(R.string.power_uploding_finish), toast());
        back(order, 7, upload);
        // After the upload the proxy row shows the look text instead of the click prompt.
        assertEquals(order.getString(R.string.trademark_look), value(order, R.id.business_proxy));

        // The order is confirmed as paid, and the details are built again before the proxy row is
        // tapped a second time.
        admin("confirmPayment", "orderNo", orderNo);
        order = open(TrademarkOrderDetailsAct.class, order.getIntent());
        tapPair(order, R.id.business_proxy);
        ProxyDisplayAct display = follow(order, ProxyDisplayAct.class);
        String url = display.getIntent().getStringExtra("url");
        // The display screen gets an address on the stub server ending in .jpg, and fetching it
        // must return a body.
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith(".jpg"));
        assertFalse(fetch(url).isEmpty());
    }

    @Test
    public void powerOfAttorneyIsSignedOnThePad() throws Exception {
        seedBusiness("patent", "Gear");
        BusinessOrderListAct orders = service(R.id.ll_services_orders, BusinessOrderListAct.class);
        tapRow(orders, R.id.lv_my_order, "Gear");
        PatentOrderDetailsAct order = follow(orders, PatentOrderDetailsAct.class);
        tapPair(order, R.id.business_proxy);
        UploadProxyAct upload = follow(order, UploadProxyAct.class);
        pickSheetItem(upload.getString(R.string.proxy_electronic_signature_online));
        ProxySignatureAct sign = follow(upload, ProxySignatureAct.class);
        Dialog pad = ShadowDialog.getLatestDialog();
        // The signing pad dialog is open as soon as the signature screen starts.
        assertTrue(pad.isShowing());
        // confirming with no signature made
        ShadowToast.reset();
        sign.findViewById(R.id.widget_header_right_ll).performClick();
        // Confirming with nothing signed only toasts; the screen stays open.
        assertEquals(sign.getString(R.string.proxy_tip_has_not_signed), toast());
        assertFalse(sign.isFinishing());

        // Tapping the dialog's confirm button closes the pad, after which the signature counts as
        // made.
        find(pad.getWindow().getDecorView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pad.isShowing());
        // the signature outlasts leaving the screen
        leaveAndReturn(sign);
        sign.findViewById(R.id.widget_header_right_ll).performClick();
        assertTrue(sign.isFinishing());
        back(upload, 3, sign);
        upload.findViewById(R.id.submit_power_trademark).performClick();
        waitFor(() -> upload.isFinishing());
        back(order, 7, upload);
        assertEquals(order.getString(R.string.trademark_look), value(order, R.id.business_proxy));
        // The stored key is fetched directly as an address, so it must hold a full URL; its body
        // must be longer than 100 characters.
        String key = call(APP + "patent/getPatentDetail.do", "id", order.getIntent().getStringExtra("businessId"))
                .getAsJsonObject("data").get("powerAttorneyFileKey").getAsString();
        assertTrue(fetch(key).length() > 100);
    }

    @Test
    public void ordersAreListedByTypeAndPaymentDeletedAndOpened() throws Exception {
        String paid = seedBusiness("copyright", "Novel");
        seedBusiness("patent", "Pump");
        seedBusiness("trademark", "Brand");
        admin("confirmPayment", "orderNo", paid);
        BusinessOrderListAct orders = service(R.id.ll_services_orders, BusinessOrderListAct.class);
        // unpaid orders first, on each tab: all, certification, patent, trademark, copyright
        assertEquals(2, rows(orders, R.id.lv_my_order));
        android.widget.RadioGroup tabs = (android.widget.RadioGroup) orders.findViewById(R.id.rg_business_type);
        int[] expected = {0, 1, 1, 0};
        for (int i = 1; i < 5; i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            settle(300);
            assertEquals(expected[i - 1], rows(orders, R.id.lv_my_order));
        }
        filter(orders, orders.getString(R.string.my_orders_already_pay));
        assertEquals(1, rows(orders, R.id.lv_my_order));
        // A paid order's row has no delete action shown.
        assertEquals(View.GONE, row(orders, "Novel").findViewById(R.id.item_my_order_action_cancel).getVisibility());
        // the all tab keeps its own filter
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle(300);
        assertEquals(2, rows(orders, R.id.lv_my_order));
        filter(orders, orders.getString(R.string.my_orders_all));
        // With the all filter the all tab lists the three orders.
        assertEquals(3, rows(orders, R.id.lv_my_order));

        // a paid order has no delete; an unpaid one goes after the question
        View pumpRow = row(orders, "Pump");
        pumpRow.findViewById(R.id.item_my_order_action_cancel).performClick();
        // Answers the delete question with CreationsJobsTest.confirm before the list reloads.
        confirm(null);
        settle(300);
        assertEquals(2, rows(orders, R.id.lv_my_order));
        // The deletion reached the server: its order list for user 2 is down to 2.
        assertEquals(2, call(APP + "order/getOrders.do").getAsJsonArray("data").size());
        row(orders, "Brand").findViewById(R.id.item_my_order_action_info).performClick();
        // The info action of the trademark row opens the trademark order details.
        follow(orders, TrademarkOrderDetailsAct.class);
    }

    @Test
    public void aReusedOrderRowPaysForTheOrderItShows() {
        Gson gson = new Gson();
        // Built outside any activity, to test how a row view is bound when the list reuses it.
        CommonOrderAdapter adapter = new CommonOrderAdapter(RuntimeEnvironment.getApplication());
        adapter.addAllData(Arrays.asList(
                gson.fromJson("{businessId:'quoted',orderType:'2',payStatus:'0',finalIsWaitPay:'1'}", CommonOrderBean.class),
                gson.fromJson("{businessId:'other',orderType:'2',payStatus:'0',finalIsWaitPay:'0'}", CommonOrderBean.class)));
        List<String> paid = new ArrayList<>();
        adapter.setiOrderOption(new IOrderOption() {
            public void payOrder(String orderType, String businessId) { paid.add(businessId); }
            public void deleteOrder(String orderId) { }
            public void checkOrderDetail(String orderType, String businessId) { }
        });
        ViewGroup parent = new LinearLayout(RuntimeEnvironment.getApplication());
        // The row is first bound for position 0, the order with finalIsWaitPay '1', then handed
        // back as the convertView for position 1.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent).findViewById(R.id.item_my_order_action_pay).performClick();
        // The tap on the reused row must report the order it now shows, other, and only that one.
        assertEquals(Arrays.asList("other"), paid);
    }

    /**
     * Opens the header's filter sheet, picks the item of that text and settles so the list
     * reloads.
     */
    private static void filter(BusinessOrderListAct orders, String item) {
        orders.findViewById(R.id.widget_header_right_ll).performClick();
        pickSheetItem(item);
        settle(300);
    }

    /** The order list on screen (of the shown tab). */
    private static ListView shownList(Activity act) {
        // Several tabs each hold a list with the same id; only the one on screen is wanted.
        return (ListView) findShown(act.getWindow().getDecorView(), R.id.lv_my_order);
    }

    /**
     * Depth-first search for the first view with this id that is shown; views of hidden tabs fail
     * isShown and are skipped, and null means none is shown.
     */
    private static View findShown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findShown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Items (not header rows) in the list with this id that is on screen. */
    private static int rows(Activity act, int listId) {
        ListView list = (ListView) findShown(act.getWindow().getDecorView(), listId);
        int n = 0;
        // Positions whose item is null are not counted; with no shown list the count is 0.
        for (int pos = 0; list != null && pos < list.getAdapter().getCount(); pos++) if (list.getAdapter().getItem(pos) != null) n++;
        return n;
    }

    private static View row(Activity act, String text) {
        ListView list = shownList(act);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            // Builds a fresh view for each position and returns the first one whose tree contains
            // the text; failing with an error names the missing row.
            if (CreationsJobsTest.find(row, text) != null) return row;
        }
        throw new AssertionError("no row " + text);
    }
}
