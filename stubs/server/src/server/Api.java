// Stand-in for the app's backend server (the real one can't be had), for local runs and tests:
// the endpoint handlers. Each keeps what is posted in the Store and answers the JSON the app's
// models read (see shared notes api.md), always inside {"status":1,"msg":"","data":...}.
// Business events (order made, quoted, paid, a new order step) make order messages.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static server.Store.clean;
import static server.Store.obj;
import static server.Store.s;

/**
 * Answers the app's calls from Store tables. The constructor fills two path-to-handler maps: open
 * for calls that need no login, and withUser for calls that need r.user. handle strips the APP
 * prefix and tries open first, then answers FAILED for an unknown path or NOT_LOGGED_IN when no
 * user came with the request. Handlers build replies with ok, err and page, tie records to their
 * caller through the _owner key, and keep orders in the biz table. There, quote, payInfo, step and
 * orderEvent move an order's fees, steps and messages forward.
 */
class Api {
    static final String APP = "/business/company/app/v1/";
    static final int INCOMPLETE = 1001, ILLEGAL = 1002, WRONG_PWD = 1003, NOT_LOGGED_IN = 1006, NO_USER = 1008, FAILED = 1009;

    interface H {
        JsonObject run(StubServer.Req r);
    }

    /** Business kinds: orderType, message type, trade_flag, the id parameter of the update* calls. */
    static final Map<String, String[]> KINDS = new HashMap<>();

    static {
        KINDS.put("certificate", new String[]{"4", "2", "1", "certificationId"});
        KINDS.put("patent", new String[]{"1", "4", "4", "patentId"});
        KINDS.put("trademark", new String[]{"2", "3", "2", "trademarkId"});
        KINDS.put("copyright", new String[]{"3", "5", "3", "copyrightId"});
        // bought by the older PaySpaceAct: in no order list, no messages
        KINDS.put("space", new String[]{null, null, "5", null});
    }

    private final Store db;
    private final Map<String, H> open = new HashMap<>(), withUser = new HashMap<>();

    Api(Store db) {
        this.db = db;
        user();
        olderUser();
        creations();
        olderCreations();
        business();
        orders();
        olderOrders();
        company();
        reports();
        messages();
        other();
        admin();
    }

    JsonObject handle(StubServer.Req r) {
        String key = r.path.startsWith(APP) ? r.path.substring(APP.length()) : r.path;
        if (open.containsKey(key)) return open.get(key).run(r);
        if (!withUser.containsKey(key)) return err(FAILED, "unknown path " + r.path);
        if (r.user == null) return err(NOT_LOGGED_IN, "");
        return withUser.get(key).run(r);
    }

    // ---- envelope -------------------------------------------------------------------------

    static JsonObject ok(Object data) {
        JsonObject o = err(1, "");
        o.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? clean((JsonElement) data) : new Gson().toJsonTree(data));
        return o;
    }

    static JsonObject err(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** One page (page 1-based, size per request) of a newest-first list, with the top-level total. */
    static JsonObject page(StubServer.Req r, List<JsonObject> all, Function<JsonObject, JsonElement> view) {
        int size = Math.max(1, r.num("size", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) data.add(view.apply(all.get(i)));
        JsonObject o = ok(data);
        o.addProperty("total", String.valueOf(all.size()));
        return o;
    }

    private static String missing(StubServer.Req r, String... keys) {
        for (String k : keys) if (!r.has(k)) return k;
        return null;
    }

    private static String[] ids(String commaList) {
        return commaList == null || commaList.trim().isEmpty() ? new String[0] : commaList.trim().split("\\s*,\\s*");
    }

    private static String uid(StubServer.Req r) {
        return s(r.user, "id");
    }

    /** Records of the caller in a table (key "_owner"). */
    private List<JsonObject> mine(StubServer.Req r, String table) {
        return db.where(table, "_owner", uid(r));
    }

    private JsonObject myRecord(StubServer.Req r, String table, String id) {
        JsonObject o = db.get(table, id);
        return o != null && uid(r).equals(s(o, "_owner")) ? o : null;
    }

    // ---- A. user ----------------------------------------------------------------------------

    private void user() {
        open.put("/userApiAction!login.do", r -> {
            if (missing(r, "user_name", "pwd") != null) return err(INCOMPLETE, "");
            JsonObject u = db.first("users", "userName", r.p("user_name"));
            if (u == null) return err(NO_USER, "");
            if (!r.p("pwd").equalsIgnoreCase(s(u, "passwd"))) return err(WRONG_PWD, "");
            return ok(u);
        });
        withUser.put("/personalInfoApiAction!userInfoUpdate.do", this::userInfoUpdate);
        withUser.put("/usermgrAction!modifyPwd.do", r -> {
            if (missing(r, "new_pwd", "old_pwd") != null) return err(INCOMPLETE, "");
            JsonObject u = r.has("userId") ? db.get("users", r.p("userId")) : r.user;
            if (u == null) return err(NO_USER, "");
            if (!r.p("old_pwd").equalsIgnoreCase(s(u, "passwd"))) return err(WRONG_PWD, "");
            u.addProperty("passwd", r.p("new_pwd").toLowerCase());
            return ok(null);
        });
        // SMS stand-in: the code is kept for the phone (the last one asked counts) and printed
        open.put("/userApiAction!getVerification.do", r -> {
            if (!r.has("phone")) return err(INCOMPLETE, "");
            if (!r.p("phone").matches("1\\d{10}")) return err(ILLEGAL, "");
            db.t("verifications").removeAll(db.where("verifications", "phone", r.p("phone")));
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            JsonObject v = obj("phone", r.p("phone"), "code", code);
            v.addProperty("_ms", System.currentTimeMillis());
            db.add("verifications", v);
            System.out.println("verification code for " + r.p("phone") + ": " + code);
            return ok(null);
        });
        // a new password for the account of a phone number, confirmed with its code (valid 10 minutes, once)
        open.put("/userApiAction!resetPwd.do", r -> {
            if (missing(r, "phone", "code", "new_pwd") != null) return err(INCOMPLETE, "");
            JsonObject v = verification(r, r.p("phone"));
            if (v == null) return err(ILLEGAL, "验证码错误");
            JsonObject u = db.first("users", "mobile", r.p("phone"));
            if (u == null) u = db.first("users", "userName", r.p("phone"));
            if (u == null) return err(NO_USER, "");
            db.t("verifications").remove(v);
            u.addProperty("passwd", r.p("new_pwd").toLowerCase());
            return ok(null);
        });
        withUser.put("/userApiAction!getCompanyInfo.do", r -> {
            JsonObject c = clean(db.singles.get("company")).getAsJsonObject();
            c.addProperty("liceurl", r.url(s(c, "liceurl")));
            return ok(c);
        });
    }

    // ---- A2. the older screens' user paths (register, my info) --------------------------------

    private void olderUser() {
        withUser.put("/userApiAction!userInfoSearch.do", r -> {
            JsonObject u = new JsonObject();
            for (String k : new String[]{"nickName", "realName", "sex", "mobile", "phone", "email", "emailActivat"}) u.addProperty(k, s(r.user, k));
            u.addProperty("headPhoto", r.url(s(r.user, "headPhoto")));
            return ok(u);
        });
        // a new account for a phone number confirmed with its code; it answers the user as login does
        open.put("/userApiAction!register.do", r -> {
            if (missing(r, "user_name", "pwd", "code") != null) return err(INCOMPLETE, "");
            if (db.first("users", "userName", r.p("user_name")) != null) return err(ILLEGAL, "该手机号已注册");
            JsonObject v = verification(r, r.p("user_name"));
            if (v == null) return err(ILLEGAL, "验证码错误");
            db.t("verifications").remove(v);
            // MainAct builds the home from the roles (none: an empty screen): a new account is an inventor; registtype is
            // the type sent (0, personal)
            JsonObject u = obj("userName", r.p("user_name"), "passwd", r.p("pwd").toLowerCase(), "mobile", r.p("user_name"),
                    "phone", r.p("user_name"), "registtype", r.p("type"));
            JsonArray roles = new JsonArray();
            roles.add(obj("id", "3", "role_name", "inventor"));
            u.add("roles", roles);
            return ok(db.add("users", u));
        });
        withUser.put("/userApiAction!updatePhone.do", r -> {
            if (!r.has("phone")) return err(INCOMPLETE, "");
            r.user.addProperty("phone", r.p("phone"));
            return ok(null);
        });
        withUser.put("/userApiAction!userInfoUpdate.do", this::userInfoUpdate);
    }

    /** The phone's kept code when the request's code is it and still valid (10 minutes; the caller uses it up), else null. */
    private JsonObject verification(StubServer.Req r, String phone) {
        JsonObject v = db.first("verifications", "phone", phone);
        return v != null && r.p("code").equals(s(v, "code"))
                && System.currentTimeMillis() - v.get("_ms").getAsLong() <= 10 * 60 * 1000L ? v : null;
    }

    /** Both generations' user info update: the parameters sent are stored (an empty avatar keeps the head photo). */
    private JsonObject userInfoUpdate(StubServer.Req r) {
        String[] params = {"realname", "realName", "mobile", "mobile", "telNumber", "telNumber", "nick_name", "nickName",
                "sex", "sex", "phone", "phone", "email", "email", "zip_code", "zipCode", "country", "country",
                "province", "province", "city", "city", "addr", "address", "wechatNum", "wechatNum"};
        for (int i = 0; i < params.length; i += 2) if (r.p(params[i]) != null) r.user.addProperty(params[i + 1], r.p(params[i]));
        if (r.has("avatar")) r.user.addProperty("headPhoto", r.p("avatar"));
        return ok(obj("realname", s(r.user, "realName"), "mobile", s(r.user, "mobile"), "telNumber", s(r.user, "telNumber")));
    }

    // ---- B. creations, tags, space -------------------------------------------------------------

    private JsonObject creationView(StubServer.Req r, JsonObject c) {
        JsonObject v = clean(c).getAsJsonObject();
        v.addProperty("location", r.url(s(c, "location")));
        v.addProperty("thumbnail", r.url(s(c, "thumbnail")));
        JsonArray tags = new JsonArray();
        for (String id : ids(s(c, "tagIds"))) {
            JsonObject tag = db.get("tags", id);
            if (tag != null) tags.add(clean(tag));
        }
        v.add("tags", tags);
        if (!v.has("cryptstate")) v.addProperty("cryptstate", "0");
        return v;
    }

    private double usedMB(String userId) {
        double used = 0;
        for (JsonObject c : db.where("creations", "_owner", userId)) used += parseDouble(s(c, "size"));
        return used;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double quotaMB(JsonObject user) {
        return user.has("_quotaMB") ? user.get("_quotaMB").getAsDouble() : 1024;
    }

    /** null when fileSize (MB) still fits in the caller's quota, else the refusal. */
    private JsonObject spaceRefusal(StubServer.Req r, String fileSize) {
        if (usedMB(uid(r)) + parseDouble(fileSize) > quotaMB(r.user)) return err(FAILED, "存储空间不足 (space quota used up)");
        return null;
    }

    private void creations() {
        withUser.put("creation/getCreations.do", r -> {
            String key = r.has("searchKeyStr") ? r.p("searchKeyStr").toLowerCase() : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : mine(r, "creations")) {
                if (r.has("creationType") && !r.p("creationType").equals(s(c, "type"))) continue;
                String text = (s(c, "name") + " " + s(c, "remark")).toLowerCase();
                if (key == null || text.contains(key)) found.add(c);
            }
            return page(r, found, c -> creationView(r, c));
        });
        withUser.put("creation/getCreationDetail.do", r -> {
            JsonObject c = db.get("creations", r.p("id"));
            return c == null ? err(FAILED, "no such creation") : ok(creationView(r, c));
        });
        withUser.put("creation/addCreation.do", r -> {
            if (missing(r, "name", "type") != null) return err(INCOMPLETE, "");
            JsonObject refusal = spaceRefusal(r, r.p("size"));
            if (refusal != null) return refusal;
            JsonObject c = obj("_owner", uid(r), "ctime", Store.now());
            for (String k : new String[]{"name", "tagIds", "md5", "remark", "seconds", "type", "thumbnail", "location", "size"}) {
                if (r.p(k) != null) c.addProperty(k, r.p(k));
            }
            db.add("creations", c);
            JsonObject data = obj("id", s(c, "id"), "name", s(c, "name"), "ctime", s(c, "ctime"),
                    "size", s(c, "size"), "md5", s(c, "md5"), "type", s(c, "type"), "info", s(c, "id"));
            return ok(data);
        });
        withUser.put("creation/updateCreation.do", r -> {
            JsonObject c = myRecord(r, "creations", r.p("id"));
            if (c == null) return err(FAILED, "no such creation");
            if (r.p("name") != null) c.addProperty("name", r.p("name"));
            if (r.p("tagIds") != null) c.addProperty("tagIds", r.p("tagIds"));
            return ok(creationView(r, c));
        });
        withUser.put("creation/deleteCreation.do", r -> deleteMine(r, "creations", r.p("id")));
        withUser.put("tag/getTags.do", r -> page(r, mine(r, "tags"), Store::clean));
        withUser.put("tag/addTag.do", r -> r.has("name")
                ? ok(db.add("tags", obj("_owner", uid(r), "name", r.p("name")))) : err(INCOMPLETE, ""));
        withUser.put("tag/deleteTag.do", r -> deleteMine(r, "tags", r.p("id")));
        withUser.put("tag/updateTag.do", r -> {
            JsonObject tag = myRecord(r, "tags", r.p("id"));
            if (tag == null) return err(FAILED, "no such tag");
            if (!r.has("name")) return err(INCOMPLETE, "");
            tag.addProperty("name", r.p("name"));
            return ok(tag);
        });
        withUser.put("space/checkSpace.do", r -> {
            if (!r.has("fileSize")) return err(INCOMPLETE, "");
            JsonObject refusal = spaceRefusal(r, r.p("fileSize"));
            return refusal != null ? refusal : ok(null);
        });
    }

    private JsonObject deleteMine(StubServer.Req r, String table, String commaIds) {
        int removed = 0;
        for (String id : ids(commaIds)) {
            JsonObject o = myRecord(r, table, id);
            if (o != null && db.t(table).remove(o)) removed++;
        }
        return removed > 0 ? ok(null) : err(FAILED, "nothing deleted");
    }

    // ---- B2. the older screens' creations, folders, groups, comments, encryption ------------------

    /** A tag as the older screens' folder. */
    private static JsonObject folderView(JsonObject tag) {
        return obj("folderid", s(tag, "id"), "foldername", s(tag, "name"));
    }

    private void olderCreations() {
        // a folder's creations (whoever owns the folder), a colleague's (userId), or else the caller's
        withUser.put("/creationApiAction!getCreations.do", r -> {
            String owner = r.has("userId") ? r.p("userId") : uid(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : db.t("creations")) {
                if (r.has("folderid") ? java.util.Arrays.asList(ids(s(c, "tagIds"))).contains(r.p("folderid")) : owner.equals(s(c, "_owner"))) found.add(c);
            }
            return page(r, found, c -> {
                JsonObject v = creationView(r, c);
                v.addProperty("storageCard", "已存证");
                return v;
            });
        });
        // the current addCreation, with the text of the screens' OK dialog
        withUser.put("/creationApiAction!addCreation.do", r -> {
            JsonObject o = withUser.get("creation/addCreation.do").run(r);
            if (o.has("data")) o.getAsJsonObject("data").addProperty("info", "《" + r.p("name") + "》已存证");
            return o;
        });
        // puts the caller's creation in one of the caller's folders: the tag is added to it
        H intoFolder = r -> {
            JsonObject c = myRecord(r, "creations", r.p("id"));
            if (c == null || myRecord(r, "tags", r.p("folderid")) == null) return err(ILLEGAL, "");
            List<String> tagIds = new ArrayList<>(java.util.Arrays.asList(ids(s(c, "tagIds"))));
            if (!tagIds.contains(r.p("folderid"))) tagIds.add(r.p("folderid"));
            c.addProperty("tagIds", String.join(",", tagIds));
            return ok(null);
        };
        withUser.put("/creationApiAction!updateCreation.do", intoFolder);
        withUser.put("/folderApiAction!modifyFolder.do", intoFolder);
        withUser.put("/folderApiAction!getFolders.do", r -> page(r, mine(r, "tags"), Api::folderView));
        withUser.put("/folderApiAction!addFolder.do", r -> r.has("foldername")
                ? ok(folderView(db.add("tags", obj("_owner", uid(r), "name", r.p("foldername"))))) : err(INCOMPLETE, ""));
        withUser.put("/folderApiAction!delFolder.do", r -> deleteMine(r, "tags", r.p("folderid")));
        // a group is a colleague: the company's other users, and their folders
        withUser.put("/groupApiAction!getGroup.do", r -> {
            List<JsonObject> others = new ArrayList<>(db.t("users"));
            others.remove(r.user);
            return page(r, others, u -> obj("id", s(u, "id"), "realname", s(u, "realName"),
                    "createNum", String.valueOf(db.where("creations", "_owner", s(u, "id")).size())));
        });
        withUser.put("/groupApiAction!getGroupFolders.do", r -> r.has("id")
                ? page(r, db.where("tags", "_owner", r.p("id")), Api::folderView) : err(INCOMPLETE, ""));
        withUser.put("/commentApiAction!commentList.do", r -> r.has("cid")
                ? page(r, db.where("comments", "_cid", r.p("cid")), Store::clean) : err(INCOMPLETE, ""));
        withUser.put("/commentApiAction!writeComment.do", r -> {
            if (missing(r, "cid", "content") != null) return err(INCOMPLETE, "");
            if (db.get("creations", r.p("cid")) == null) return err(FAILED, "no such creation");
            return ok(db.add("comments", obj("_cid", r.p("cid"), "commentContent", r.p("content"), "name", s(r.user, "realName"),
                    "time", Store.now(), "imagePath", r.url(s(r.user, "headPhoto")))));
        });
        // cryptstate "2" locks the caller's creation with the password, "0" unlocks it with the same one
        withUser.put("/creationApiAction!decodeEncryption.do", r -> {
            JsonObject c = myRecord(r, "creations", r.p("id"));
            if (c == null) return err(FAILED, "no such creation");
            if (missing(r, "cryptpassword", "cryptstate") != null) return err(INCOMPLETE, "");
            boolean locked = "2".equals(s(c, "cryptstate"));
            if (!r.p("cryptstate").equals(locked ? "0" : "2")) return err(ILLEGAL, "");
            if (locked && !r.p("cryptpassword").equals(s(c, "_cryptpassword"))) return err(WRONG_PWD, "");
            c.addProperty("cryptstate", r.p("cryptstate"));
            c.addProperty("_cryptpassword", r.p("cryptpassword"));
            return ok(null);
        });
    }

    // ---- C-F. certification, copyright, patent, trademark ----------------------------------------

    private JsonObject newBusiness(StubServer.Req r, String kind, String name, String creationIds) {
        JsonObject b = obj("_owner", uid(r), "_kind", kind, "name", name, "ctime", Store.now(),
                "creationIds", creationIds, "payStatus", "0", "orderId", db.newId());
        b.addProperty("description", r.p("description"));
        b.addProperty("soundrecordKey", r.p("soundrecordKey"));
        b.add("orderInfo", obj("officialFee", "0", "serviceFee", "0", "taxFee", "0", "officialFeeStatus", "0",
                "serviceFeeStatus", "0", "taxFeeStatus", "0", "finalPayFee", "0", "finalPayFeeStatus", "0",
                "finalIsWaitPay", "2"));
        b.add("_steps", new JsonArray());
        db.add("biz", b);
        b.addProperty("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s(b, "id"));
        return b;
    }

    /** Staff priced the order (or the price is fixed): it now waits for payment. */
    static void quote(JsonObject b, double official, double service, double tax) {
        JsonObject info = b.getAsJsonObject("orderInfo");
        info.addProperty("officialFee", money(official));
        info.addProperty("serviceFee", money(service));
        info.addProperty("taxFee", money(tax));
        info.addProperty("finalPayFee", money(official + service + tax));
        info.addProperty("finalIsWaitPay", "1");
        for (String k : FEES) if (!"3".equals(s(info, k + "Status"))) info.addProperty(k + "Status", "1");
    }

    static final String[] FEES = {"serviceFee", "officialFee", "taxFee"};

    /** The fees a payment covers: those chosen at payOrderPatent (a patent's service fee and its official fee with the tax are bought apart), else all. */
    static List<String> payParts(JsonObject b) {
        List<String> parts = new ArrayList<>(java.util.Arrays.asList(FEES));
        if (b.has("_payParts")) parts.retainAll(java.util.Arrays.asList(s(b, "_payParts").split(",")));
        return parts;
    }

    /** What the chosen fees still not paid come to. */
    static String due(JsonObject b) {
        JsonObject info = b.getAsJsonObject("orderInfo");
        double sum = 0;
        for (String k : payParts(b)) if (!"3".equals(s(info, k + "Status"))) sum += parseDouble(s(info, k));
        return money(sum);
    }

    static String money(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.format(java.util.Locale.US, "%.2f", d);
    }

    private void step(JsonObject b, String desc, int status, int hasProcess) {
        JsonArray steps = b.getAsJsonArray("_steps");
        JsonObject st = new JsonObject();
        st.addProperty("index", steps.size() + 1);
        st.addProperty("desc", desc);
        st.addProperty("status", status);
        st.addProperty("hasProcess", hasProcess);
        st.addProperty("updateTime", System.currentTimeMillis());
        steps.add(st);
    }

    void message(String userId, String typeSys, String type, String businessId, String title, String content, String businessName) {
        db.add("messages", obj("_owner", userId, "typeSys", typeSys, "type", type, "businessId", businessId,
                "titleStr", title, "content", content, "businessName", businessName, "state", "2", "ctime", Store.now()));
    }

    void orderEvent(JsonObject b, String title) {
        if (KINDS.get(s(b, "_kind"))[1] == null) return;
        message(s(b, "_owner"), "2", KINDS.get(s(b, "_kind"))[1], s(b, "id"), title,
                s(b, "name") + "：" + title + "（" + s(b, "orderNumber") + "）", s(b, "name"));
    }

    private JsonObject payInfo(JsonObject b) {
        JsonObject info = b.getAsJsonObject("orderInfo");
        if ("3".equals(s(info, "finalPayFeeStatus"))) return err(FAILED, "订单已支付 (already paid)");
        if (!"1".equals(s(info, "finalIsWaitPay"))) return err(FAILED, "费用待确认 (the fee is not quoted yet)");
        if ("0".equals(due(b))) return err(FAILED, "所选费用已支付 (the fees chosen are paid)");
        JsonObject o = ok(null);
        o.addProperty("orderNo", s(b, "orderNumber"));
        o.addProperty("orderno", s(b, "orderNumber"));
        o.addProperty("trade_flag", KINDS.get(s(b, "_kind"))[2]);
        o.addProperty("id", s(b, "id"));
        return o;
    }

    private JsonObject biz(StubServer.Req r, String kind, String id) {
        JsonObject b = myRecord(r, "biz", id);
        return b != null && kind.equals(s(b, "_kind")) ? b : null;
    }

    private JsonObject applicantView(StubServer.Req r, JsonObject a) {
        JsonObject v = clean(a).getAsJsonObject();
        v.addProperty("licenceUrl", r.url(s(a, "licenceUrl")));
        return v;
    }

    private JsonObject detail(StubServer.Req r, JsonObject b) {
        JsonObject d = clean(b).getAsJsonObject();
        JsonArray cs = new JsonArray();
        for (String id : ids(s(b, "creationIds"))) {
            JsonObject c = db.get("creations", id);
            if (c != null) cs.add(creationView(r, c));
        }
        d.add("creations", cs);
        if (cs.size() > 0) d.add("creation", cs.get(0));
        JsonObject a = db.get("applicants", s(b, "_applicantId"));
        if (a != null) d.add("applicant", applicantView(r, a));
        JsonObject rc = db.get("receivers", s(b, "_receiverId"));
        if (rc != null) d.add("receiver", clean(rc));
        if (s(b, "_invoice") != null) d.add("invoice", obj("name", s(b, "_invoice")));
        if (s(b, "powerAttorneyFileKey") != null) d.addProperty("powerAttorneyFileKey", r.url(s(b, "powerAttorneyFileKey")));
        return d;
    }

    private void business() {
        withUser.put("certificate/getCertificationPrices.do", r -> {
            JsonObject data = new JsonObject();
            data.add("certificationPrices", clean(arr(db.t("certificationPrices"))));
            // defaults: the applicant and receiver of the caller's last certification (none before the first)
            for (JsonObject b : mine(r, "biz")) {
                if (!"certificate".equals(s(b, "_kind"))) continue;
                JsonObject a = db.get("applicants", s(b, "_applicantId")), rc = db.get("receivers", s(b, "_receiverId"));
                if (a != null && !data.has("applicant")) data.add("applicant", applicantView(r, a));
                if (rc != null && !data.has("receiver")) data.add("receiver", clean(rc));
            }
            return ok(data);
        });
        withUser.put("certificate/addCertification.do", r -> {
            if (missing(r, "creationId", "priceId", "applicantId") != null) return err(INCOMPLETE, "");
            JsonObject c = myRecord(r, "creations", r.p("creationId"));
            JsonObject price = db.first("certificationPrices", "priceId", r.p("priceId"));
            if (c == null || price == null) return err(ILLEGAL, "");
            if ("1".equals(s(price, "type")) && !r.has("receiverId")) return err(INCOMPLETE, "");
            JsonObject b = newBusiness(r, "certificate", s(c, "name"), s(c, "id"));
            b.addProperty("certificateType", r.has("certificateType") ? r.p("certificateType") : s(price, "type"));
            b.addProperty("priceId", s(price, "priceId"));
            b.addProperty("_applicantId", r.p("applicantId"));
            b.addProperty("_receiverId", r.p("receiverId"));
            if (r.has("invoiceName")) b.addProperty("_invoice", r.p("invoiceName"));
            quote(b, 0, parseDouble(s(price, "price")), 0);
            step(b, "订单已提交", 1, 0);
            orderEvent(b, "订单已提交");
            return payInfo(b);
        });
        withUser.put("certificate/getCertificationDetail.do", r -> detailWithPay(r, "certificate"));
        withUser.put("copyright/registCopyright.do", r -> regist(r, "copyright"));
        withUser.put("copyright/getCopyrightDetail.do", r -> olderDetailOf(r, "copyright"));
        withUser.put("copyright/getCopyrightPayInfo.do", r -> payInfoOf(r, "copyright", r.p("id")));
        withUser.put("trademark/registTrademark.do", r -> regist(r, "trademark"));
        withUser.put("trademark/getTrademarkDetail.do", r -> detailOf(r, "trademark"));
        withUser.put("trademark/getTrademarkPayInfo.do", r -> payInfoOf(r, "trademark", r.p("id")));
        withUser.put("trademark/updatePowerAttorneyFile.do", r -> powerAttorney(r, "trademark"));
        withUser.put("patent/registPatent.do", r -> regist(r, "patent"));
        withUser.put("patent/getPatentDetail.do", r -> olderDetailOf(r, "patent"));
        withUser.put("patent/getPatentServiceProductInfo.do", r -> ok(arr(db.t("patentServices"))));
        withUser.put("patent/updatePowerAttorneyFile.do", r -> powerAttorney(r, "patent"));
        withUser.put("/patentMarkAction!payOrderPatent.do", r -> {
            JsonObject b = biz(r, "patent", r.p("businessId"));
            if (b == null) return err(FAILED, "no such order");
            b.addProperty("_payParts", ("0".equals(r.p("payServiceFee")) ? "" : "serviceFee,")
                    + ("0".equals(r.p("payOfficialFee")) ? "" : "officialFee,taxFee"));
            return payInfo(b);
        });
        for (String kind : KINDS.keySet()) {
            if (KINDS.get(kind)[3] == null) continue;
            String cap = kind.equals("certificate") ? "Certification" : Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            String idKey = KINDS.get(kind)[3];
            withUser.put(kind + "/update" + cap + "Receiver.do", r -> attach(r, kind, idKey, "receiverId", "receivers", "_receiverId"));
            withUser.put(kind + "/update" + cap + "Applicant.do", r -> attach(r, kind, idKey, "applicantId", "applicants", "_applicantId"));
            withUser.put(kind + "/update" + cap + "Invoice.do", r -> attach(r, kind, idKey, "name", null, "_invoice"));
        }
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private JsonObject regist(StubServer.Req r, String kind) {
        if (missing(r, "creationIds", "name") != null) return err(INCOMPLETE, "");
        for (String id : ids(r.p("creationIds"))) if (myRecord(r, "creations", id) == null) return err(ILLEGAL, "");
        JsonObject product = null, stepBean = null;
        if (kind.equals("patent") && r.has("productId")) {
            product = db.get("patentServices", r.p("productId"));
            for (JsonElement e : product == null ? new JsonArray() : product.getAsJsonArray("stepList")) {
                if (s(e.getAsJsonObject(), "id").equals(r.p("stepId"))) stepBean = e.getAsJsonObject();
            }
            if (stepBean == null) return err(ILLEGAL, "");
        }
        JsonObject b = newBusiness(r, kind, r.p("name"), String.join(",", ids(r.p("creationIds"))));
        if (kind.equals("trademark")) b.add("trademarkTypes", new JsonArray());
        if (stepBean != null) {
            b.addProperty("serviceTypeName", s(product, "name") + " " + s(stepBean, "name"));
            quote(b, 0, parseDouble(s(stepBean.getAsJsonObject("price"), "price")), 0);
            // the official fee and its tax are quoted later by staff
            for (String k : new String[]{"officialFee", "taxFee"}) b.getAsJsonObject("orderInfo").addProperty(k + "Status", "0");
        }
        step(b, "订单已提交", 1, 0);
        orderEvent(b, "订单已提交");
        JsonObject o = ok(obj("id", s(b, "id"), "orderNumber", s(b, "orderNumber")));
        o.addProperty("id", s(b, "id"));
        return o;
    }

    private JsonObject detailOf(StubServer.Req r, String kind) {
        JsonObject b = biz(r, kind, r.p("id"));
        return b == null ? err(FAILED, "no such order") : ok(detail(r, b));
    }

    private JsonObject detailWithPay(StubServer.Req r, String kind) {
        JsonObject b = biz(r, kind, r.p("id"));
        if (b == null) return err(FAILED, "no such order");
        JsonObject o = ok(detail(r, b));
        o.addProperty("orderNo", s(b, "orderNumber"));
        o.addProperty("orderno", s(b, "orderNumber"));
        o.addProperty("trade_flag", KINDS.get(kind)[2]);
        return o;
    }

    private JsonObject payInfoOf(StubServer.Req r, String kind, String id) {
        JsonObject b = biz(r, kind, id);
        return b == null ? err(FAILED, "no such order") : payInfo(b);
    }

    private JsonObject powerAttorney(StubServer.Req r, String kind) {
        JsonObject b = biz(r, kind, r.p("id"));
        if (b == null) return err(FAILED, "no such order");
        if (!r.has("powerAttorneyFileKey")) return err(INCOMPLETE, "");
        b.addProperty("powerAttorneyFileKey", r.p("powerAttorneyFileKey"));
        return ok(null);
    }

    /** The update*Receiver/Applicant/Invoice calls: ties a receiver, applicant or invoice title to a business. */
    private JsonObject attach(StubServer.Req r, String kind, String idKey, String valueKey, String table, String field) {
        if (missing(r, idKey, valueKey) != null) return err(INCOMPLETE, "");
        JsonObject b = biz(r, kind, r.p(idKey));
        if (b == null) return err(FAILED, "no such order");
        if (table != null && db.get(table, r.p(valueKey)) == null) return err(ILLEGAL, "");
        b.addProperty(field, r.p(valueKey));
        return ok(null);
    }

    // ---- G. orders and payment -------------------------------------------------------------

    JsonObject findOrder(String orderNo) {
        JsonObject b = db.first("biz", "orderNumber", orderNo);
        return b != null ? b : db.get("biz", orderNo);
    }

    private void orders() {
        withUser.put("order/getOrders.do", r -> {
            List<JsonObject> found = new ArrayList<>();
            String pay = r.has("payStatus") && !"-1".equals(r.p("payStatus")) ? r.p("payStatus") : null;
            for (JsonObject b : mine(r, "biz")) {
                String type = KINDS.get(s(b, "_kind"))[0];
                if (type != null && (pay == null || pay.equals(s(b, "payStatus"))) && (!r.has("orderType") || r.p("orderType").equals(type))) found.add(b);
            }
            return page(r, found, b -> {
                JsonObject info = b.getAsJsonObject("orderInfo");
                return obj("id", s(b, "orderId"), "businessId", s(b, "id"), "orderType", KINDS.get(s(b, "_kind"))[0],
                        "orderName", s(b, "name"), "ctime", s(b, "ctime"), "payStatus", s(b, "payStatus"),
                        "finalIsWaitPay", s(info, "finalIsWaitPay"), "finalPayFee", s(info, "finalPayFee"));
            });
        });
        withUser.put("order/deleteOrder.do", r -> {
            for (JsonObject b : mine(r, "biz")) {
                if (s(b, "orderId").equals(r.p("id"))) {
                    db.t("biz").remove(b);
                    return ok(null);
                }
            }
            return err(FAILED, "no such order");
        });
        withUser.put("order/getOrderStatus.do", r -> {
            JsonObject b = db.first("biz", "orderNumber", r.p("orderNumber"));
            if (b == null || !uid(r).equals(s(b, "_owner"))) return err(FAILED, "no such order");
            return ok(b.getAsJsonArray("_steps"));
        });
        withUser.put("/payAction!alipayStr.do", r -> {
            if (missing(r, "orderno", "trade_flag") != null) return err(INCOMPLETE, "");
            JsonObject b = findOrder(r.p("orderno"));
            if (b == null || !uid(r).equals(s(b, "_owner")) || !r.p("trade_flag").equals(KINDS.get(s(b, "_kind"))[2])) {
                return err(FAILED, "no such order");
            }
            JsonObject pay = payInfo(b);
            if (pay.get("status").getAsInt() != 1) return pay;
            pay.addProperty("payinfo", "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + s(b, "orderNumber")
                    + "\"&subject=\"" + s(b, "name") + "\"&total_fee=\"" + due(b)
                    + "\"&trade_flag=\"" + r.p("trade_flag") + "\"&sign=\"stub\"&sign_type=\"RSA\"");
            return pay;
        });
    }

    // ---- C2-G2. the older screens' certificates, trademarks, patents, copyrights, space, receipts ---

    private void olderOrders() {
        withUser.put("/certApiAction!certTrade.do", r -> page(r, mineOf(r, "certificate"), this::certView));
        withUser.put("/certApiAction!getCertification.do", r -> {
            JsonObject b = biz(r, "certificate", r.p("id"));
            if (b == null) return err(FAILED, "no such order");
            JsonObject d = olderDetail(r, b), c = certView(b);
            JsonObject creation = d.has("creation") ? d.getAsJsonObject("creation") : new JsonObject();
            for (String k : new String[]{"applicantname", "address", "cryptstate"}) c.add(k, d.get(k));
            c.addProperty("realname", s(d, "inventionName"));
            c.addProperty("cetype", s(c, "type"));
            c.addProperty("orderno", s(b, "orderNumber"));
            c.addProperty("ctype", s(creation, "type"));
            c.add("creationDetail", creation);
            JsonObject o = ok(c);
            o.addProperty("trade_flag", KINDS.get("certificate")[2]);
            return o;
        });
        withUser.put("/certApiAction!delCert.do", r -> {
            JsonObject b = biz(r, "certificate", r.p("id"));
            return b != null && db.t("biz").remove(b) ? ok(null) : err(FAILED, "no such order");
        });
        withUser.put("/trademarkApiAction!getMyTrademarks.do", r -> {
            JsonObject o = page(r, mineOf(r, "trademark"), b -> obj("id", s(b, "id"), "name", s(b, "name"),
                    "ctime", s(b, "ctime"), "trademarkPayState", s(b, "payStatus")));
            o.add("total", counts(r, "trademark"));
            return o;
        });
        withUser.put("/trademarkApiAction!trademarkInfo.do", r -> olderDetailOf(r, "trademark"));
        withUser.put("/trademarkApiAction!buyTrademark.do", r -> payInfoOf(r, "trademark", r.p("id")));
        // the older registration form: its creation, mark name and explanation make the order, the rest is kept with it
        withUser.put("/trademarkApiAction!registTrademark.do", r -> {
            JsonObject form = new JsonObject();
            for (Map.Entry<String, String> e : r.p.entrySet()) form.addProperty(e.getKey(), e.getValue());
            r.p.put("creationIds", r.p("creationid"));
            r.p.put("name", r.p("ideaname"));
            r.p.put("description", r.p("ideaexplain"));
            r.p.put("soundrecordKey", r.p("soundrecordurl"));
            JsonObject o = regist(r, "trademark");
            if (o.get("status").getAsInt() == 1) db.get("biz", s(o, "id")).add("_form", form);
            return o;
        });
        withUser.put("/trademarkApiAction!uploadProxy.do", r -> attach(r, "trademark", "bussinessId", "liceUrl", null, "powerAttorneyFileKey"));
        withUser.put("/patentApiAction!getMyPatents.do", r -> page(r, mineOf(r, "patent"), b -> obj("id", s(b, "id"),
                "patentname", s(b, "name"), "ctime", s(b, "ctime"), "paystates", s(b, "payStatus"))));
        withUser.put("/patentApiAction!getMyPatentsTotal.do", r -> ok(counts(r, "patent")));
        // the older screen buys what is still due, not the fees chosen at payOrderPatent
        withUser.put("/patentApiAction!buyPatent.do", r -> {
            JsonObject b = biz(r, "patent", r.p("id"));
            if (b != null) b.remove("_payParts");
            return payInfoOf(r, "patent", r.p("id"));
        });
        withUser.put("/patentApiAction!uploadProxy.do", r -> attach(r, "patent", "bussinessId", "liceUrl", null, "powerAttorneyFileKey"));
        withUser.put("/patentApiAction!uploadProxyCost.do", r -> attach(r, "patent", "bussinessId", "reduceUrl", null, "_reduceKey"));
        withUser.put("/spaceApiAction!getSpacePrices.do", r -> ok(arr(db.t("spacePrices"))));
        // a space order is paid as the others; its confirmation grows the buyer's quota by the package (admin/confirmPayment)
        withUser.put("/spaceApiAction!buySpace.do", r -> {
            JsonObject p = db.get("spacePrices", r.p("id"));
            if (p == null) return err(r.has("id") ? ILLEGAL : INCOMPLETE, "");
            JsonObject b = newBusiness(r, "space", "存储空间 " + s(p, "space"), "");
            b.add("_mb", p.get("_mb"));
            quote(b, 0, parseDouble(s(p, "price")), 0);
            return payInfo(b);
        });
        withUser.put("/receiptApiAction!receipt.do", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : mine(r, "biz")) if ("2".equals(s(b, "payStatus")) && s(b, "_invoice") != null) found.add(b);
            return page(r, found, b -> obj("name", s(b, "_invoice"), "money", s(b.getAsJsonObject("orderInfo"), "finalPayFee"),
                    "ctime", s(b, "_paidTime")));
        });
    }

    private List<JsonObject> mineOf(StubServer.Req r, String kind) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : mine(r, "biz")) if (kind.equals(s(b, "_kind"))) found.add(b);
        return found;
    }

    /** The caller's orders of a kind counted: {total, payed, nonpay}. */
    private JsonObject counts(StubServer.Req r, String kind) {
        List<JsonObject> all = mineOf(r, kind);
        int paid = 0;
        for (JsonObject b : all) if ("2".equals(s(b, "payStatus"))) paid++;
        return obj("total", String.valueOf(all.size()), "payed", String.valueOf(paid), "nonpay", String.valueOf(all.size() - paid));
    }

    /** A certification order as the older list shows it; state "1" (unpaid) may be deleted, ptime is "" until paid. */
    private JsonObject certView(JsonObject b) {
        return obj("id", s(b, "id"), "cname", s(b, "name"), "ctime", s(b, "ctime"), "money", s(b.getAsJsonObject("orderInfo"), "finalPayFee"),
                "ptime", b.has("_paidTime") ? s(b, "_paidTime") : "", "state", "2".equals(s(b, "payStatus")) ? "2" : "1",
                "type", "2".equals(s(b, "certificateType")) ? "电子版" : "纸质版");
    }

    /**
     * An order as the older screens read it: the current detail with the fees, inventor, applicant's name, receiver's
     * address, the first creation's media, and the power of attorney (number "" while the office gave none).
     */
    private JsonObject olderDetail(StubServer.Req r, JsonObject b) {
        JsonObject d = detail(r, b), info = b.getAsJsonObject("orderInfo");
        JsonObject creation = d.has("creation") ? d.getAsJsonObject("creation") : new JsonObject();
        for (String k : new String[]{"type", "location", "md5", "seconds", "thumbnail", "remark", "cryptstate"}) {
            if (creation.has(k)) d.add(k, creation.get(k));
        }
        d.addProperty("moneyserve", s(info, "serviceFee"));
        d.addProperty("moneyofficial", s(info, "officialFee"));
        d.addProperty("moneytax", s(info, "taxFee"));
        d.addProperty("inventionName", s(db.get("users", s(b, "_owner")), "realName"));
        d.addProperty("applicantname", d.has("applicant") ? s(d.getAsJsonObject("applicant"), "name") : "");
        d.addProperty("address", d.has("receiver") ? s(d.getAsJsonObject("receiver"), "address") : "");
        d.addProperty("number", "");
        d.addProperty("state", "2".equals(s(b, "payStatus")) ? "2" : "1");
        d.addProperty("liceurl", s(d, "powerAttorneyFileKey"));
        return d;
    }

    /** PatentDetailsAct and CopyrightDetailesAct load through the current detail paths, TrademarkDetailsAct through trademarkInfo. */
    private JsonObject olderDetailOf(StubServer.Req r, String kind) {
        JsonObject b = biz(r, kind, r.p("id"));
        if (b == null) return err(FAILED, "no such order");
        JsonObject d = olderDetail(r, b), info = b.getAsJsonObject("orderInfo");
        String total = s(info, "finalPayFee"), paid = s(b, "payStatus");
        JsonArray creations = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("creations")) {
            JsonObject c = e.getAsJsonObject(), v = new JsonObject();
            for (String k : new String[]{"type", "cryptstate", "remark", "thumbnail", "location"}) v.addProperty(k, s(c, k) == null ? "" : s(c, k));
            creations.add(v);
        }
        if (kind.equals("patent")) {
            d.addProperty("patentname", s(b, "name"));
            d.addProperty("paystates", paid);
            d.addProperty("confmoney", total);
            d.addProperty("stategenre", s(info, "finalIsWaitPay"));
            d.addProperty("reduceurl", r.url(s(b, "_reduceKey")));
            return ok(d);
        }
        if (kind.equals("trademark")) {
            d.addProperty("price", total);
            d.addProperty("trademarkPayState", paid);
            d.addProperty("inventor", s(d, "inventionName"));
            d.addProperty("classifystate", b.getAsJsonArray("trademarkTypes").size() > 0 ? "3" : "");
            for (JsonElement v : creations) {
                v.getAsJsonObject().add("downloadurl", v.getAsJsonObject().remove("location"));
                v.getAsJsonObject().addProperty("inventor", s(d, "inventionName"));
            }
            JsonObject o = ok(d);
            o.add("creationList", creations);
            return o;
        }
        d.addProperty("copyrightName", s(b, "name"));
        d.addProperty("copyrighttrade", paid);
        d.addProperty("copyrightcontactionName", s(d, "applicantname"));
        d.addProperty("copyrightreceiverAddress", s(d, "address"));
        d.addProperty("totalMoney", total);
        for (JsonElement v : creations) v.getAsJsonObject().add("locationOne", v.getAsJsonObject().remove("location"));
        JsonObject o = ok(d);
        o.addProperty("inventionName", s(d, "inventionName"));
        o.addProperty("creatOne", creations.size() > 1 ? "2" : "1");
        o.add("creatInfo", creations);
        return o;
    }

    // ---- H-K. invoices, receivers, applicants, boss ---------------------------------------------

    private void company() {
        withUser.put("invoice/getInvoices.do", r -> page(r, db.t("invoices"), Store::clean));
        withUser.put("/publicPhoneAction!addInvoice.do", r -> r.has("name")
                ? ok(db.add("invoices", obj("name", r.p("name")))) : err(INCOMPLETE, ""));
        withUser.put("receiver/getReceivers.do", r -> page(r, db.t("receivers"), Store::clean));
        withUser.put("applicant/getApplicants.do", r -> page(r, db.t("applicants"), a -> applicantView(r, a)));
        // the older screens' applicant page: a person (type 1, ID card number) or a company (type 2), then tied to a business
        withUser.put("/proposerApiAction!addProposer.do", r -> {
            if (missing(r, "name", "type") != null) return err(INCOMPLETE, "");
            JsonObject a = db.add("applicants", obj("name", r.p("name"), "card", r.p("cardnum"), "type", r.p("type"), "licenceUrl", ""));
            JsonObject o = ok(a);
            o.addProperty("id", s(a, "id"));
            return o;
        });
        withUser.put("/copyrightApiAction!saveContaction.do", r -> attach(r, "copyright", "id", "proposerid", "applicants", "_applicantId"));
        withUser.put("/certApiAction!updateCertifiInfo.do", r -> attach(r, "certificate", "id", "proposerid", "applicants", "_applicantId"));
        withUser.put("/patentApiAction!addProposer.do", r -> attach(r, "patent", "id", "proposerid", "applicants", "_applicantId"));
        withUser.put("daily/getConcernedUsers.do", r -> {
            List<JsonObject> follows = db.where("follows", "_boss", uid(r));
            JsonObject o = page(r, follows, f -> {
                JsonObject v = obj("id", s(f, "id"));
                JsonObject member = db.get("users", s(f, "_member"));
                v.add("member", employee(member));
                long last = 0;
                for (JsonObject d : db.where("reports", "_owner", s(member, "id"))) last = Math.max(last, d.get("_ms").getAsLong());
                if (last > 0) v.addProperty("lastReportTime", last);
                return v;
            });
            o.addProperty("listCounts", String.valueOf(follows.size()));
            o.addProperty("userCounts", String.valueOf(db.t("users").size() - 1));
            return o;
        });
        withUser.put("daily/removeConcernUser.do", r -> {
            JsonObject f = db.get("follows", r.p("id"));
            if (f == null || !uid(r).equals(s(f, "_boss"))) return err(FAILED, "no such record");
            db.t("follows").remove(f);
            return ok(null);
        });
        withUser.put("daily/getUnconcernedUsers.do", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : db.t("users")) if (!uid(r).equals(s(u, "id")) && follow(r, s(u, "id")) == null) list.add(employee(u));
            return ok(list);
        });
        withUser.put("daily/addConcernUsers.do", r -> {
            if (!r.has("ids")) return err(INCOMPLETE, "");
            for (String id : ids(r.p("ids"))) if (db.get("users", id) == null) return err(NO_USER, "");
            for (String id : ids(r.p("ids"))) {
                if (follow(r, id) == null && !id.equals(uid(r))) db.add("follows", obj("_boss", uid(r), "_member", id));
            }
            return ok(null);
        });
    }

    private JsonObject follow(StubServer.Req r, String memberId) {
        for (JsonObject f : db.where("follows", "_boss", uid(r))) if (memberId.equals(s(f, "_member"))) return f;
        return null;
    }

    private static JsonObject employee(JsonObject u) {
        return obj("id", s(u, "id"), "realName", s(u, "realName"), "duty", s(u, "duty"));
    }

    // ---- L. daily reports -------------------------------------------------------------------------

    /** dailyTime as yyyy-M-d or yyyy-MM-dd (lenient); null when unreadable. */
    private static LocalDate day(String text) {
        try {
            String[] p = text.trim().split("\\D+");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void reports() {
        withUser.put("daily/getUserDailyContent.do", r -> {
            LocalDate d = day(r.p("dailyTime"));
            if (d == null) return err(INCOMPLETE, "");
            JsonArray list = new JsonArray();
            for (JsonObject rep : db.where("reports", "_owner", r.has("userId") ? r.p("userId") : uid(r))) {
                if (d.toString().equals(s(rep, "_day"))) list.add(clean(rep));
            }
            return ok(list);
        });
        withUser.put("daily/getDailyStatusByMonth.do", r -> {
            LocalDate d = day(r.p("dailyTime"));
            if (d == null) return err(INCOMPLETE, "");
            List<JsonObject> mine = db.where("reports", "_owner", r.has("userId") ? r.p("userId") : uid(r));
            JsonArray status = new JsonArray();
            for (LocalDate x = d.withDayOfMonth(1); x.getMonth() == d.getMonth(); x = x.plusDays(1)) {
                int st = x.isAfter(LocalDate.now()) ? 2 : 0;
                for (JsonObject rep : mine) if (st == 0 && x.toString().equals(s(rep, "_day"))) st = 1;
                status.add(new JsonPrimitive(st));
            }
            return ok(status);
        });
        withUser.put("daily/getTemplateContent.do", r -> ok(db.singles.get("dailyTemplate")));
        withUser.put("daily/saveDailyContent.do", r -> {
            LocalDate d = day(r.p("dailyTime"));
            if (d == null || !r.has("content")) return err(INCOMPLETE, "");
            if (d.isAfter(LocalDate.now())) return err(ILLEGAL, "");
            JsonObject rep = obj("_owner", uid(r), "_day", d.toString(), "content", r.p("content"), "ctime", Store.now());
            rep.addProperty("_ms", System.currentTimeMillis());
            db.add("reports", rep);
            return ok(null);
        });
    }

    // ---- M. messages --------------------------------------------------------------------------

    private void messages() {
        withUser.put("notify/notifyList.do", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : mine(r, "messages")) {
                if ((!r.has("typesystem") || r.p("typesystem").equals(s(m, "typeSys")))
                        && (!r.has("state") || r.p("state").equals(s(m, "state")))) found.add(m);
            }
            return page(r, found, Store::clean);
        });
        withUser.put("notify/notifyListCount.do", r -> {
            JsonArray list = new JsonArray();
            for (String typeSys : new String[]{"1", "2", "4"}) {
                int total = 0, unread = 0;
                for (JsonObject m : mine(r, "messages")) {
                    if (typeSys.equals(s(m, "typeSys"))) {
                        total++;
                        if ("2".equals(s(m, "state"))) unread++;
                    }
                }
                list.add(obj("typeSys", typeSys, "total", String.valueOf(total), "num", String.valueOf(unread)));
            }
            return ok(list);
        });
        withUser.put("notify/updateNotifyStateYes.do", r -> {
            if (!r.has("ids")) return err(INCOMPLETE, "");
            for (String id : ids(r.p("ids"))) {
                JsonObject m = myRecord(r, "messages", id);
                if (m != null) m.addProperty("state", "1");
            }
            return ok(null);
        });
        withUser.put("notify/readAll.do", r -> {
            for (JsonObject m : mine(r, "messages")) if (!r.has("typeSys") || r.p("typeSys").equals(s(m, "typeSys"))) m.addProperty("state", "1");
            return ok(null);
        });
        withUser.put("notify/deleteNotify.do", r -> deleteMine(r, "messages", r.p("ids")));
    }

    // ---- O, P. update, feedback, ads, OSS ----------------------------------------------------

    private void other() {
        open.put("/otherAction!androidAPKDownLoad.do", r -> {
            JsonObject u = clean(db.singles.get("appUpdate")).getAsJsonObject();
            u.addProperty("url", "http://" + r.host + s(u, "url"));
            return ok(u);
        });
        open.put("/otherAction!addFeedBack.do", r -> {
            if (!r.has("content")) return err(INCOMPLETE, "");
            JsonObject f = new JsonObject();
            for (Map.Entry<String, String> e : r.p.entrySet()) f.addProperty(e.getKey(), e.getValue());
            f.addProperty("_owner", uid(r));
            db.add("feedback", f);
            return ok(null);
        });
        open.put("/otherAction!userStatistics.do", r -> {
            JsonObject f = new JsonObject();
            for (Map.Entry<String, String> e : r.p.entrySet()) f.addProperty(e.getKey(), e.getValue());
            db.add("statistics", f);
            return ok(null);
        });
        open.put("common/getAd.do", r -> {
            JsonArray list = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonObject ad : db.t("ads")) {
                if (String.valueOf(r.p("code")).equals(s(ad, "_code")) && "1".equals(s(ad, "isAvailable"))
                        && ad.get("startTime").getAsLong() <= now && now <= ad.get("endTime").getAsLong()) {
                    JsonObject v = clean(ad).getAsJsonObject();
                    v.addProperty("adImageKey", r.url(s(ad, "adImageKey")));
                    list.add(v);
                }
            }
            return ok(list);
        });
        open.put("/publicPhoneApiAction!getSystemConfig.do", r -> {
            JsonObject info = obj("cybstorage", r.host + "/oss", "imgstorage", r.host + "/oss", "bucketName", StubServer.BUCKET);
            info.addProperty("timestamp", System.currentTimeMillis() / 1000);
            JsonObject o = ok(info);
            o.add("date", info);
            return o;
        });
        open.put("/sts/stsAction!getToken.do", r -> {
            String name = r.has("userName") ? r.p("userName") : r.p("user_name");
            if (name != null && !name.equals("$sightseer$")) {
                JsonObject u = db.first("users", "userName", name);
                if (u == null) return err(NO_USER, "");
                if (!String.valueOf(r.p("pwd")).equalsIgnoreCase(s(u, "passwd"))) return err(WRONG_PWD, "");
            }
            JsonObject token = obj("accessKeyId", "STS.stub" + db.newId(), "accessKeySecret", UUID.randomUUID().toString(),
                    "securityToken", UUID.randomUUID().toString());
            token.addProperty("expiration", System.currentTimeMillis() + 3600 * 1000L);
            JsonObject o = ok(token);
            for (Map.Entry<String, JsonElement> e : token.entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        });
    }

    // ---- back office for tests (no app call does these) ---------------------------------------

    private void admin() {
        open.put("/admin/confirmPayment", r -> {
            JsonObject b = findOrder(r.p("orderNo"));
            if (b == null) return err(FAILED, "no such order");
            JsonObject info = b.getAsJsonObject("orderInfo");
            for (String k : payParts(b)) info.addProperty(k + "Status", "3");
            b.remove("_payParts");
            if (!"3".equals(s(info, "serviceFeeStatus")) || !"3".equals(s(info, "officialFeeStatus")) || !"3".equals(s(info, "taxFeeStatus"))) {
                step(b, "部分费用已支付", 1, 0);
                orderEvent(b, "部分费用已支付");
                return ok(detail(r, b));
            }
            b.addProperty("payStatus", "2");
            b.addProperty("_paidTime", Store.now());
            info.addProperty("finalPayFeeStatus", "3");
            JsonObject owner = db.get("users", s(b, "_owner"));
            if (b.has("_mb")) owner.addProperty("_quotaMB", quotaMB(owner) + b.get("_mb").getAsDouble());
            step(b, "订单已支付", 1, 0);
            orderEvent(b, "订单已支付");
            return ok(detail(r, b));
        });
        open.put("/admin/quoteFee", r -> {
            JsonObject b = findOrder(r.p("orderNo"));
            if (b == null) return err(FAILED, "no such order");
            quote(b, parseDouble(r.p("officialFee")), parseDouble(r.p("serviceFee")), parseDouble(r.p("taxFee")));
            if (r.has("typeDesc")) b.addProperty("typeDesc", r.p("typeDesc"));
            orderEvent(b, "费用已确认，请支付");
            return ok(detail(r, b));
        });
        open.put("/admin/addOrderStep", r -> {
            JsonObject b = findOrder(r.p("orderNo"));
            if (b == null) return err(FAILED, "no such order");
            if (!r.has("desc")) return err(INCOMPLETE, "");
            step(b, r.p("desc"), r.num("status", 1), r.num("hasProcess", 0));
            orderEvent(b, r.p("desc"));
            return ok(b.getAsJsonArray("_steps"));
        });
        open.put("/admin/addTrademarkType", r -> {
            JsonObject b = findOrder(r.p("orderNo"));
            if (b == null || !b.has("trademarkTypes")) return err(FAILED, "no such trademark order");
            if (missing(r, "first", "second", "third") != null) return err(INCOMPLETE, "");
            b.getAsJsonArray("trademarkTypes").add(obj("first", r.p("first"), "second", r.p("second"), "third", r.p("third")));
            orderEvent(b, "商标分类已确定");
            return ok(b.getAsJsonArray("trademarkTypes"));
        });
        open.put("/admin/addMessage", r -> {
            JsonObject u = r.has("userId") ? db.get("users", r.p("userId")) : db.first("users", "userName", r.p("userName"));
            if (u == null) return err(NO_USER, "");
            message(s(u, "id"), r.has("typeSys") ? r.p("typeSys") : "1", r.p("type"), r.p("businessId"),
                    r.p("titleStr"), r.p("content"), r.p("businessName"));
            return ok(db.t("messages").get(0));
        });
        open.put("/admin/setSpaceQuota", r -> {
            JsonObject u = r.has("userId") ? db.get("users", r.p("userId")) : db.first("users", "userName", r.p("userName"));
            if (u == null) return err(NO_USER, "");
            if (!r.has("quotaMB")) return err(INCOMPLETE, "");
            u.addProperty("_quotaMB", parseDouble(r.p("quotaMB")));
            return ok(null);
        });
        // publish another release: the version code the update check offers
        open.put("/admin/setAppUpdate", r -> {
            if (!r.has("versioncode")) return err(INCOMPLETE, "");
            db.singles.get("appUpdate").addProperty("versioncode", r.num("versioncode", 0));
            return ok(db.singles.get("appUpdate"));
        });
        // read the feedback users sent, newest first, with the sender's id as "owner"
        open.put("/admin/feedback", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : db.t("feedback")) {
                JsonObject v = clean(f).getAsJsonObject();
                v.addProperty("owner", s(f, "_owner"));
                list.add(v);
            }
            return ok(list);
        });
    }
}
