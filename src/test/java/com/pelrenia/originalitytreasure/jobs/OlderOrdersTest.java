package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.CostAct;
import com.pelrenia.originalitytreasure.CostShowAct;
import com.pelrenia.originalitytreasure.PatentDetailsAct;
import com.pelrenia.originalitytreasure.PatentListAct;
import com.pelrenia.originalitytreasure.ProxyAct;
import com.pelrenia.originalitytreasure.ProxyShowAct;
import com.pelrenia.originalitytreasure.ProxyShowPatentAct;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.camera.CameraActivity;
import com.pelrenia.originalitytreasure.copyright.CopyrightDetailesAct;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkRegistrationData;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.PaySpaceAct;
import com.pelrenia.originalitytreasure.ui.service.ProxyActivity;
import com.pelrenia.originalitytreasure.ui.service.ReceiptInfoAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegistration2Act;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.back;
import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older order screens, started by their own intents after logging in as inventor (id 3), on orders
 * made before through the current paths; a certification, trademark, patent or copyright order is one
 * record that both generations read.
 */
public class OlderOrdersTest extends ServerTestBase {
    /**
     * Prefix of the current app API paths.
     */
    private static final String APP = "/business/company/app/v1/";

    /** A call to the server as the app makes it, as inventor; the answer's JSON. */
    private JsonObject call(String path, String... keyValues) throws Exception {
        // Always sent as user "3", the inventor the tests log in as.
        return JsonParser.parseString(BossAndReportsTest.call(server.baseUrl(), "3", path, keyValues)).getAsJsonObject();
    }

    private void admin(String path, String... keyValues) throws Exception {
        // An admin step that does not answer status 1 fails the test at once, not in a later
        // assertion.
        assertEquals(1, call("/admin/" + path, keyValues).get("status").getAsInt());
    }

    private String creation(String name, String type) throws Exception {
        // The remark "text of <name>" is what the details screens later show as the creation's
        // content; returns the new creation's id.
        return call(APP + "creation/addCreation.do", "name", name, "type", type, "remark", "text of " + name, "size", "0.01")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** A certification ordered as ToTestifyAct sends it (price 1 paper 200, 2 electronic 100); its pay answer. */
    private JsonObject certification(String name, String priceId) throws Exception {
        // priceId is sent again as certificateType; applicant 101, receiver 201 and the invoice
        // title are the same in every order.
        return call(APP + "certificate/addCertification.do", "creationId", creation(name, "6"), "priceId", priceId,
                "certificateType", priceId, "applicantId", "101", "receiverId", "201", "invoiceName", "示例科技有限公司");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Intent intent) {
        // T is inferred at the call site; the cast is unchecked, so a mismatched type fails only
        // where the caller assigns the result.
        @SuppressWarnings("unchecked")
        T act = (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle(300);
        return act;
    }

    /**
     * The intent must name its component explicitly; an unknown class becomes an AssertionError
     * and a non-Activity a ClassCastException.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the pay button of a details screen; the PayAct it started. */
    private static PayAct pay(Activity details) {
        // The button may start PayAct only after a server reply, so the wait precedes follow.
        details.findViewById(R.id.btn_patent_pay).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        return follow(details, PayAct.class);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * item counts data rows only; with headers the adapter's positions start after them, hence the
     * offset. getView builds a fresh row from a null convertView.
     */
    private static String row(Activity act, int listId, int item, int textId) {
        ListView list = (ListView) act.findViewById(listId);
        View row = list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void certificatesAreListedOpenedPaidAndDeleted() throws Exception {
        // Poem is paper (price 1, 200) and gets paid; Sketch is electronic (price 2, 100) and
        // stays unpaid.
        String paid = certification("Poem", "1").get("orderNo").getAsString();
        String unpaid = certification("Sketch", "2").get("orderNo").getAsString();
        admin("confirmPayment", "orderNo", paid);
        loginAs("inventor");
        ToTestifyListAct list = open(ToTestifyListAct.newIntent(app()));
        ListView lv = (ListView) list.findViewById(R.id.to_testify_listview);
        // The list is newest first, so Sketch leads.
        assertEquals("Sketch", row(list, R.id.to_testify_listview, 0, R.id.tv_content));
        assertEquals("未支付", row(list, R.id.to_testify_listview, 0, R.id.tv_status));
        assertEquals("已支付", row(list, R.id.to_testify_listview, 1, R.id.tv_status));
        assertEquals("证书类型:纸质版200元", row(list, R.id.to_testify_listview, 1, R.id.tv_private_end_time));

        // a paid one is not deleted from the list
        int poem = 1 + lv.getHeaderViewsCount();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, poem, poem);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("创意正在出证或已经通过，不允许删除", toast());

        // the paid paper certificate: paying again is refused
        tapRow(list, R.id.to_testify_listview, "Poem");
        ToTestifyDetailsAct details = follow(list, ToTestifyDetailsAct.class);
        assertEquals("纸质版", value(details, R.id.testify_detail_type));
        assertEquals("已支付", value(details, R.id.testify_detail_status));
        assertEquals("张发明", value(details, R.id.testify_creators_name));
        assertEquals("示例科技有限公司", value(details, R.id.testify_detail_user));
        assertEquals("北京市海淀区中关村大街1号 知识产权部", value(details, R.id.testify_detail_address));
        assertNotNull(find(details.findViewById(R.id.testify_detail_content), "text of Poem"));
        // A paid order answers the pay button with a toast and starts nothing.
        details.findViewById(R.id.btn_patent_pay).performClick();
        assertEquals("已支付", toast());

        // the unpaid electronic one: no address, paid through PayAct, then deleted
        tapRow(list, R.id.to_testify_listview, "Sketch");
        details = follow(list, ToTestifyDetailsAct.class);
        // An electronic certificate has no postal address; its sum is the 100 price.
        assertFalse(details.findViewById(R.id.testify_detail_address).isShown());
        assertEquals("¥100", ((TextView) details.findViewById(R.id.sum)).getText().toString());
        PayAct pay = pay(details);
        // tradeFlag 1 and the order number tell PayAct which certification to pay.
        assertEquals("1", pay.getIntent().getStringExtra("tradeFlag"));
        assertEquals(unpaid, pay.getIntent().getStringExtra("orderNo"));
        // The header's right button deletes the unpaid order and closes the details screen.
        details.findViewById(R.id.widget_header_right_ll).performClick();
        waitFor(details::isFinishing);
        assertEquals("删除成功", toast());
        // Returning under request code 1 reloads the list.
        back(list, 1, details);
        // Header and footer rows are subtracted so only orders count.
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        // The server also holds one certification order.
        assertEquals(1, call("/certApiAction!certTrade.do").getAsJsonArray("data").size());
    }

    @Test
    public void trademarksAreRegisteredListedAndBought() throws Exception {
        // The first trademark, made through the current path, is quoted at 300 + 500 + 30, so its
        // sum reads ¥830.
        String quoted = call(APP + "trademark/registTrademark.do", "creationIds", creation("Logo", "2"), "name", "Pelrenia")
                .getAsJsonObject("data").get("orderNumber").getAsString();
        admin("quoteFee", "orderNo", quoted, "officialFee", "300", "serviceFee", "500", "taxFee", "30");
        loginAs("inventor");
        // The registration data the form receives through its intent; ids stay unset on the first
        // try.
        TrademarkRegistrationData data = new TrademarkRegistrationData();
        data.setIdeaname("Jalneto");
        data.setApplyuser("a mark for software");
        data.setAddress("北京市海淀区中关村大街1号");
        data.setZipCode("100080");
        // no creation chosen: the server refuses and the form stays
        TrademarkRegistration2Act form = open(TrademarkRegistration2Act.newIntent(app(), data));
        // The mailing hint is built from the data's address and zip code.
        assertEquals("请将委托书邮寄至：北京市海淀区中关村大街1号，邮编：100080", ((TextView) form.findViewById(R.id.tv_info)).getText().toString());
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> toast() != null);
        assertEquals("参数不完整", toast());
        assertFalse(form.isFinishing());
        // The second try carries a creation id, so the server accepts it.
        data.setIds(creation("Sign", "2"));
        form = open(TrademarkRegistration2Act.newIntent(app(), data));
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());

        // A successful submit closes the form and starts the trademark list.
        TrademarkListAct list = follow(form, TrademarkListAct.class);
        assertEquals("Jalneto", row(list, R.id.trademarks_listview, 0, R.id.tv_content));
        assertEquals("Pelrenia", row(list, R.id.trademarks_listview, 1, R.id.tv_content));
        assertEquals("未支付", row(list, R.id.trademarks_listview, 1, R.id.tv_status));
        // The total count is a view inside the list, found by its text.
        assertNotNull(find(list.findViewById(R.id.trademarks_listview), "商标总数：2"));
        // not priced yet: nothing to pay
        tapRow(list, R.id.trademarks_listview, "Jalneto");
        TrademarkDetailsAct details = follow(list, TrademarkDetailsAct.class);
        assertEquals("未分类", value(details, R.id.ly_category));
        assertEquals("张发明", value(details, R.id.ly_creators_name));
        // An unpriced trademark refuses payment with a toast.
        details.findViewById(R.id.btn_patent_pay).performClick();
        assertEquals("待专家确认!", toast());
        tapRow(list, R.id.trademarks_listview, "Pelrenia");
        details = follow(list, TrademarkDetailsAct.class);
        assertEquals("¥830", ((TextView) details.findViewById(R.id.sum)).getText().toString());
        PayAct pay = pay(details);
        // tradeFlag 2 and the quoted order's number go to PayAct.
        assertEquals("2", pay.getIntent().getStringExtra("tradeFlag"));
        assertEquals(quoted, pay.getIntent().getStringExtra("orderNo"));
    }

    @Test
    public void patentsAreListedAndTheirDetailsShownAndBought() throws Exception {
        // Engine is registered with productId 1 and stepId 11, which gives it a sum of 3000; Pump
        // has neither, so its fee stays unconfirmed.
        String engine = call(APP + "patent/registPatent.do", "creationIds", creation("Engine", "6"), "name", "Quiet engine",
                "productId", "1", "stepId", "11").get("id").getAsString();
        call(APP + "patent/registPatent.do", "creationIds", creation("Pump", "6"), "name", "Silent pump");
        loginAs("inventor");
        PatentListAct list = open(PatentListAct.newIntent(app()));
        // Newest first: Silent pump leads.
        assertEquals("Silent pump", row(list, R.id.list_view_patent, 0, R.id.tv_content));
        assertEquals("未支付", row(list, R.id.list_view_patent, 1, R.id.tv_status));
        assertNotNull(find(list.findViewById(R.id.list_view_patent), "专利总数：2"));
        // the fee is not confirmed yet
        tapRow(list, R.id.list_view_patent, "Silent pump");
        PatentDetailsAct details = follow(list, PatentDetailsAct.class);
        // Without a confirmed fee the sum field shows text, not an amount, and paying is refused.
        assertEquals("待确认", ((TextView) details.findViewById(R.id.sum)).getText().toString());
        details.findViewById(R.id.btn_patent_pay).performClick();
        assertEquals("待专家确认！", toast());

        tapRow(list, R.id.list_view_patent, "Quiet engine");
        details = follow(list, PatentDetailsAct.class);
        assertEquals("Quiet engine", value(details, R.id.patent_detail_name));
        assertEquals("张发明", value(details, R.id.patent_creators_name));
        assertNotNull(find(details.findViewById(R.id.patent_detail_content), "text of Engine"));
        assertEquals("¥3000", ((TextView) details.findViewById(R.id.sum)).getText().toString());
        PayAct pay = pay(details);
        // tradeFlag 4 marks a patent.
        assertEquals("4", pay.getIntent().getStringExtra("tradeFlag"));
        String orderNo = pay.getIntent().getStringExtra("orderNo");
        // Once the admin confirms the payment, the details reopened by id show it paid and refuse
        // paying again.
        admin("confirmPayment", "orderNo", orderNo);
        details = open(PatentDetailsAct.newIntent(app(), engine));
        assertEquals("已支付", value(details, R.id.patent_detail_status));
        details.findViewById(R.id.btn_patent_pay).performClick();
        assertEquals("该专利已支付！", toast());
    }

    @Test
    public void copyrightDetailsShowTheOrderAndPayOnceQuoted() throws Exception {
        String id = call(APP + "copyright/registCopyright.do", "creationIds", creation("Poems", "6") + "," + creation("Cover", "2"),
                "name", "Poems 2026").get("id").getAsString();
        // Applicant 102 and receiver 202 are set through the current paths before the older screen
        // reads them.
        call(APP + "copyright/updateCopyrightApplicant.do", "copyrightId", id, "applicantId", "102");
        call(APP + "copyright/updateCopyrightReceiver.do", "copyrightId", id, "receiverId", "202");
        loginAs("inventor");
        CopyrightDetailesAct details = open(CopyrightDetailesAct.newIntent(app(), id));
        assertEquals("Poems 2026", value(details, R.id.copyright_detail_name));
        assertEquals("张发明", value(details, R.id.copyright_creators_name));
        assertEquals("王大明", value(details, R.id.copyright_detail_owner));
        assertEquals("北京市海淀区中关村大街1号 总经理办公室", value(details, R.id.copyright_detail_receiver));
        assertEquals("未支付", value(details, R.id.copyright_detail_status));
        details.findViewById(R.id.btn_patent_pay).performClick();
        assertEquals("待专家确认!", toast());

        // The order number comes from the detail answer, since the registration answer is read
        // only for its id.
        String orderNo = call(APP + "copyright/getCopyrightDetail.do", "id", id).getAsJsonObject("data").get("orderNumber").getAsString();
        admin("quoteFee", "orderNo", orderNo, "officialFee", "300", "serviceFee", "500", "taxFee", "30");
        details = open(CopyrightDetailesAct.newIntent(app(), id));
        // Quoted at 300 + 500 + 30, so the sum reads ¥830.
        assertEquals("¥830", ((TextView) details.findViewById(R.id.sum)).getText().toString());
        PayAct pay = pay(details);
        assertEquals("3", pay.getIntent().getStringExtra("tradeFlag"));
        assertEquals(orderNo, pay.getIntent().getStringExtra("orderNo"));
        // back from paying, the details load again under one header
        shadowOf(details).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        settle(300);
        // The content container keeps a single child after the reload.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.rl_copyright_detail_content)).getChildCount());
    }

    /** The camera device: the shutter delivers a real JPEG (Robolectric's ShadowCamera delivers an empty one). */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Only the JPEG callback is called, with a 64 by 48 picture and a null camera; the shutter
         * and raw callbacks are ignored, and jpeg must not be null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * From a show screen: 重新提交; on the upload screen it opens, a submit before any picture does nothing, then a
     * picture is taken in CameraActivity (once its surface is there) and submitted; the details screen opened after.
     * The show and upload screens each start as after a process restart, with only their Intent.
     */
    private static <T extends Activity> T resubmit(Activity show, int againId, Class<? extends Activity> uploadClass,
                                                   int photoId, int submitId, String done, Class<T> detailsClass)
            throws Exception {
        // Show and upload screens are both rebuilt from their intents, so each must work without
        // the static details a previous instance left.
        show = restarted(show);
        show.findViewById(againId).performClick();
        Activity upload = restarted(follow(show, uploadClass));
        // Cleared first so that the null check below sees only dialogs opened by this submit.
        ShadowAlertDialog.reset();
        upload.findViewById(submitId).performClick();
        settle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        upload.findViewById(photoId).performClick();
        CameraActivity camera = follow(upload, CameraActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera)).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so every registered callback is told by
        // hand that it exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The shutter is tapped again on each poll until the camera screen finishes, in case the
        // first taps come before the camera is ready.
        waitFor(() -> {
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            return camera.isFinishing();
        });
        // The camera's result is handed back under the intent the upload screen started for a
        // result.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        upload.findViewById(submitId).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The success alert's title is the expected done text; confirming it opens the details
        // screen that follow returns.
        assertEquals(done, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        return follow(upload, detailsClass);
    }

    /** The screen again after the process was killed: its static details are gone, its Intent stays. */
    private static Activity restarted(Activity act) throws Exception {
        // The screen class must declare a static field named info; setting it to null with a null
        // receiver clears it as a killed process would.
        Field info = act.getClass().getDeclaredField("info");
        info.setAccessible(true);
        info.set(null, null);
        // A new instance of the same class, built from the old Intent alone.
        Activity again = Robolectric.buildActivity(act.getClass(), act.getIntent()).setup().get();
        settle(300);
        return again;
    }

    @Test
    @Config(shadows = ShotCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void powersOfAttorneyAndTheCostReceiptAreTakenUploadedAndShown() throws Exception {
        String mark = call(APP + "trademark/registTrademark.do", "creationIds", creation("Logo", "2"), "name", "Mark").get("id").getAsString();
        String gear = call(APP + "patent/registPatent.do", "creationIds", creation("Gear", "6"), "name", "Gear").get("id").getAsString();
        // External storage is reported as mounted before the camera screens run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("inventor");
        Gson gson = new Gson();
        // The show screen gets the trademark's details as the older info endpoint returns them,
        // parsed with Gson.
        ProxyShowAct show = open(ProxyShowAct.newIntent(app(),
                gson.fromJson(call("/trademarkApiAction!trademarkInfo.do", "id", mark).get("data"), TrademarkDetails.class)));
        TrademarkDetailsAct trademark = resubmit(show, R.id.btn_submit_again, ProxyActivity.class, R.id.ly_proportion_proxy,
                R.id.btn_submit_proxy, "添加成功", TrademarkDetailsAct.class);
        assertEquals("Mark", value(trademark, R.id.ly_name));
        // The uploaded power of attorney is stored under the test server, and more than 100
        // characters come back, so a real picture was sent.
        String url = call("/trademarkApiAction!trademarkInfo.do", "id", mark).getAsJsonObject("data").get("liceurl").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl()) && fetch(url).length() > 100);

        PatentDetails details = gson.fromJson(call(APP + "patent/getPatentDetail.do", "id", gear).get("data"), PatentDetails.class);
        // The patent path uses ProxyAct as its upload screen and ends on the patent details.
        PatentDetailsAct patent = resubmit(open(ProxyShowPatentAct.newIntent(app(), details)), R.id.btn_submit_again, ProxyAct.class,
                R.id.ly_proportion_proxy, R.id.btn_submit_proxy, "添加成功", PatentDetailsAct.class);
        assertEquals("Gear", value(patent, R.id.patent_detail_name));
        // The cost-receipt path has its own button ids and success title, and also ends on the
        // patent details.
        resubmit(open(CostShowAct.newIntent(app(), details)), R.id.btn_submit_again_cost, CostAct.class,
                R.id.ly_proportion_proxy_cost, R.id.btn_submit_proxy_cost, "上传成功", PatentDetailsAct.class);
        JsonObject stored = call(APP + "patent/getPatentDetail.do", "id", gear).getAsJsonObject("data");
        for (String key : new String[]{"liceurl", "reduceurl"}) assertTrue(key, fetch(stored.get(key).getAsString()).length() > 100);
        // Power of attorney and cost receipt are stored as two different files.
        assertNotEquals(stored.get("liceurl"), stored.get("reduceurl"));
    }

    @Test
    public void spaceIsBoughtAndGrowsOnceThePaymentIsConfirmed() throws Exception {
        admin("setSpaceQuota", "userName", "inventor", "quotaMB", "10");
        // With a 10 MB quota, a checkSpace of size 100 answers 1009.
        assertEquals(1009, call(APP + "space/checkSpace.do", "fileSize", "100").get("status").getAsInt());
        loginAs("inventor");
        PaySpaceAct space = open(PaySpaceAct.newIntent(app()));
        ListView packages = (ListView) space.findViewById(R.id.list_view);
        assertEquals("1G", row(space, R.id.list_view, 0, R.id.tv_content));
        // Row 0 names the first package; row 1 shows the second package's price.
        assertEquals("40元", row(space, R.id.list_view, 1, R.id.tv_status));
        View pay = space.findViewById(R.id.btn_pay);
        pay.performClick();
        // Paying with no package selected is refused with a toast.
        assertEquals("请选择购买套餐", toast());
        packages.performItemClick(null, 0, 0);
        pay.performClick();
        waitFor(() -> shadowOf(space).peekNextStartedActivity() != null);
        PayAct payAct = follow(space, PayAct.class);
        // tradeFlag 5 marks a space purchase.
        assertEquals("5", payAct.getIntent().getStringExtra("tradeFlag"));
        // the pay string is had; the Alipay stand-in answers unpaid
        ShadowToast.reset();
        // The pay button gets the pay string from the server; the payment then answers unpaid, so
        // the space stays as it was.
        payAct.findViewById(R.id.btn_expand_space_pay).performClick();
        waitFor(() -> toast() != null);
        assertEquals("支付失败", toast());
        assertEquals(1009, call(APP + "space/checkSpace.do", "fileSize", "100").get("status").getAsInt());
        admin("confirmPayment", "orderNo", payAct.getIntent().getStringExtra("orderNo"));
        // Only the confirmed payment grows the space: size 100 now passes, while 1100 still
        // exceeds it.
        assertEquals(1, call(APP + "space/checkSpace.do", "fileSize", "100").get("status").getAsInt());
        assertEquals(1009, call(APP + "space/checkSpace.do", "fileSize", "1100").get("status").getAsInt());
        // not an order of the four kinds: not in the order list
        assertEquals(0, call(APP + "order/getOrders.do").getAsJsonArray("data").size());
    }

    @Test
    public void receiptsAreThePaidOrdersWithAnInvoiceTitle() throws Exception {
        // Poem is paid and carries the invoice title from certification(); Song stays unpaid.
        admin("confirmPayment", "orderNo", certification("Poem", "1").get("orderNo").getAsString());
        certification("Song", "2");
        String copyright = call(APP + "copyright/registCopyright.do", "creationIds", creation("Novel", "6"), "name", "Novel")
                .getAsJsonObject("data").get("orderNumber").getAsString();
        admin("quoteFee", "orderNo", copyright, "officialFee", "300", "serviceFee", "500", "taxFee", "30");
        admin("confirmPayment", "orderNo", copyright);
        String titled = call(APP + "trademark/registTrademark.do", "creationIds", creation("Logo", "2"), "name", "Mark")
                .get("id").getAsString();
        // The trademark gets its invoice title before being quoted at 300 + 100 + 0 and paid,
        // which makes its receipt 400.
        call(APP + "trademark/updateTrademarkInvoice.do", "trademarkId", titled, "name", "王大明");
        String mark = call(APP + "trademark/getTrademarkDetail.do", "id", titled).getAsJsonObject("data").get("orderNumber").getAsString();
        admin("quoteFee", "orderNo", mark, "officialFee", "300", "serviceFee", "100", "taxFee", "0");
        admin("confirmPayment", "orderNo", mark);
        loginAs("inventor");
        ReceiptInfoAct receipts = open(ReceiptInfoAct.newIntent(app()));
        ListView list = (ListView) receipts.findViewById(R.id.receipt_list_view);
        // the unpaid certification and the copyright without a title are no receipts
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Newest first: the trademark's receipt, then the paper certification at 200.
        assertEquals("王大明", row(receipts, R.id.receipt_list_view, 0, R.id.tv_content));
        assertEquals("400元", row(receipts, R.id.receipt_list_view, 0, R.id.tv_status));
        assertEquals("示例科技有限公司", row(receipts, R.id.receipt_list_view, 1, R.id.tv_content));
        assertEquals("200元", row(receipts, R.id.receipt_list_view, 1, R.id.tv_status));
        // The time starts with today's date in ISO form, as LocalDate.toString writes it.
        assertTrue(row(receipts, R.id.receipt_list_view, 1, R.id.tv_time).startsWith(String.valueOf(java.time.LocalDate.now())));
    }
}
