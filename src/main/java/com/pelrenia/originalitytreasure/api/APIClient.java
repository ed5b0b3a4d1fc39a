/*
 * Builds and sends the app's server requests, one static method per call. Almost every method
 * fills a fresh RequestParams with the server's field names and hands it, a relative path and the
 * caller's handler to AsyncHttpManager.post. The method returns at once and the response goes to
 * the handler. The exceptions are getOSSToken, getYinanjiedaUrl and getUserAgreement, which only
 * return an address, and five methods that pass a prepared request object instead of a
 * RequestParams. Paths fall into two families, /business/company/app/v1/….do and action-style
 * paths such as /userApiAction!login.do. The class keeps no state; only submitFeedback and the two
 * page-address methods read shared app state.
 */
package com.pelrenia.originalitytreasure.api;

import android.text.TextUtils;

import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.RequestParams;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.request.AddCreationRequest;
import com.pelrenia.originalitytreasure.api.request.UploadCostCheckedRequest;
import com.pelrenia.originalitytreasure.api.request.UploadProxyRequest;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.model.BusinessRegister;
import com.pelrenia.originalitytreasure.model.CertificationSubmitBean;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Proposer;
import com.pelrenia.originalitytreasure.model.UserStatistics;
import com.pelrenia.originalitytreasure.network.AsyncHttpManager;
import com.pelrenia.originalitytreasure.network.HttpClientConfig;
import com.pelrenia.originalitytreasure.util.UserStatisticsUtil;

/**
 * Has no fields and no constructor, so each call builds its own parameter set and nothing carries
 * over between calls. No method waits for the server: each returns before any response arrives,
 * and success or failure is seen only through the handler passed in.
 */
public class APIClient {
    /**
     * 获取OSS配置信息
     *
     * @param asyncHttpResponseHandler
     */
    public static void getOSSInfo(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The parameter set is empty but still passed, so the post goes out with no form fields;
        // whatever the endpoint returns reaches the handler unchanged.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/publicPhoneApiAction!getSystemConfig.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * Sends nothing: it only returns what HttpClientConfig.getAbsoluteUrl gives for this relative
     * path, so the caller must make the request to that address itself.
     */
    public static String getOSSToken() {
        String url = "/sts/stsAction!getToken.do";
        return HttpClientConfig.getAbsoluteUrl(url);
    }

    /**
     * 登录
     *
     * @param loginName                用户名
     * @param password                 密码
     * @param asyncHttpResponseHandler
     */
    public static void login(String loginName, String password, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Both values are sent exactly as given, because no hashing or trimming happens here. The
        // field names user_name and pwd are the same ones register sends to its own endpoint.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("user_name", loginName);
        optionalRequestParams.put("pwd", password);
        String url = "/userApiAction!login.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 业务申请
     *
     * @param businessRegister   申请信息
     * @param businessType       业务类型
     * @param asyncHttp
     */
    public static void registerBusiness(BusinessRegister businessRegister, String businessType, AsyncHttpResponseHandler asyncHttp) {
        // All four getters run before the type is examined, so a null businessRegister throws
        // NullPointerException before any request is attempted, even for an unknown type.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("creationIds", businessRegister.getCreationIds());
        optionalRequestParams.put("name", businessRegister.getName());
        optionalRequestParams.put("description", businessRegister.getDescription());
        optionalRequestParams.put("soundrecordKey", businessRegister.getSoundrecordKey());

        String url;
        // A switch on a String calls hashCode, so a null businessType throws NullPointerException.
        // Matching is exact and case-sensitive: "Patent" or any other value goes to default, no
        // request is sent, and the handler is never passed on or called.
        switch (businessType) {
            case "trademark":
                url = "/business/company/app/v1/trademark/registTrademark.do";
                AsyncHttpManager.post(url, optionalRequestParams, asyncHttp);
                break;
            case "copyright":
                url = "/business/company/app/v1/copyright/registCopyright.do";
                AsyncHttpManager.post(url, optionalRequestParams, asyncHttp);
                break;
            case "patent":
                url = "/business/company/app/v1/patent/registPatent.do";
                optionalRequestParams.put("productId", businessRegister.getProductId());
                optionalRequestParams.put("stepId", businessRegister.getStepId());
                AsyncHttpManager.post(url, optionalRequestParams, asyncHttp);
                break;
            default:
                break;
        }
    }

    /**
     * 获取商标的支付信息
     *
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void buyTrademark(String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Takes two arguments; the three-argument overload further down adds a price and posts to
        // an action-style trademark endpoint instead of this v1 one.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        String url = "/business/company/app/v1/trademark/getTrademarkPayInfo.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * Sends only the business id under "id", the same key the trademark and patent detail calls
     * use.
     */
    public static void getCopyrightDetail(String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        String url = "/business/company/app/v1/copyright/getCopyrightDetail.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 作品存证的申请
     *
     * @param certificationSubmitBean
     * @param asyncHttpResponseHandler
     */
    public static void toTestifyRegister(CertificationSubmitBean certificationSubmitBean,
                                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The bean's six getters are read in turn and each value goes under a field of the same
        // name as its getter; a null bean throws NullPointerException before the post.
        String url = "/business/company/app/v1/certificate/addCertification.do";
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("certificateType", certificationSubmitBean.getCertificateType());
        optionalRequestParams.put("creationId", certificationSubmitBean.getCreationId());
        optionalRequestParams.put("priceId", certificationSubmitBean.getPriceId());
        optionalRequestParams.put("applicantId", certificationSubmitBean.getApplicantId());
        optionalRequestParams.put("receiverId", certificationSubmitBean.getReceiverId());
        optionalRequestParams.put("invoiceName", certificationSubmitBean.getInvoiceName());
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取版权的支付信息
     *
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void buyCopyright(String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Mirrors buyTrademark's two-argument form: one "id" field, with only the path differing.
        String url = "/business/company/app/v1/copyright/getCopyrightPayInfo.do";

        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);

        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取作品存证的价格
     *
     * @param asyncHttpResponseHandler
     */
    public static void getCertificationPrices(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent; the price list depends only on the endpoint.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/business/company/app/v1/certificate/getCertificationPrices.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交版权接收人的信息
     *
     * @param receiverId
     * @param copyrightId
     * @param asyncHttpResponseHandler
     */
    public static void submitCopyrightAddress(String receiverId, String copyrightId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("receiverId", receiverId);
        optionalRequestParams.put("copyrightId", copyrightId);
        String url = "/business/company/app/v1/copyright/updateCopyrightReceiver.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交专利接收人的信息
     *
     * @param receiverId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitPatentAddress(String receiverId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        // Field order does not matter here: the receiver and the patent are identified by key, not
        // by position.
        optionalRequestParams.put("patentId", businessId);// 专利ID
        optionalRequestParams.put("receiverId", receiverId);// 收件人Id

        String url = "/business/company/app/v1/patent/updatePatentReceiver.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交存证接收人的信息
     *
     * @param receiverId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitCertificationAddress(String receiverId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        // Same two-field shape as the patent version, with certificationId as the key the
        // certificate endpoint reads.
        optionalRequestParams.put("certificationId", businessId);// 存证ID
        optionalRequestParams.put("receiverId", receiverId);// 收件人Id

        String url = "/business/company/app/v1/certificate/updateCertificationReceiver.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交商标接收人的信息
     *
     * @param receiverId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitTrademarkAddress(String receiverId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        // The parameter is called businessId, but the server receives it as trademarkId.
        optionalRequestParams.put("receiverId", receiverId);
        optionalRequestParams.put("trademarkId", businessId);

        String url = "/business/company/app/v1/trademark/updateTrademarkReceiver.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取首页的作品信息
     *
     * @param page
     * @param asyncHttpResponseHandler
     */
    public static void getCreations(int page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Lists the home-page creations on a v1 path; searchOri posts to this same path with extra
        // filters.
        String url = "/business/company/app/v1/creation/getCreations.do";

        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        // The page size is fixed at 10 and the caller cannot change it. For example, page 3 asks
        // for the third slice of 10 under the server's page numbering.
        optionalRequestParams.put("size", String.valueOf(10));
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取某一条商标的详细信息
     *
     * @param id
     * @param asyncHttpResponseHandler
     */
    public static void getTrademarkInfo(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The id goes under the plain "id" key, as in the other v1 detail calls.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);

        String url = "/business/company/app/v1/trademark/getTrademarkDetail.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取某一条专利的详细信息
     *
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void patentInfo(String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Same single-field shape as getTrademarkInfo; only the path differs.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);

        String url = "/business/company/app/v1/patent/getPatentDetail.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交商标发票的抬头
     *
     * @param businessId
     * @param invoiceName
     * @param asyncHttpResponseHandler
     */
    public static void submitTrademarkBill(String businessId, String invoiceName, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("trademarkId", businessId);
        optionalRequestParams.put("name", invoiceName);

        String url = "/business/company/app/v1/trademark/updateTrademarkInvoice.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交版权发票的抬头
     *
     * @param businessId
     * @param invoiceName
     * @param asyncHttpResponseHandler
     */
    public static void submitCopyrightBill(String businessId, String invoiceName, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("copyrightId", businessId);
        optionalRequestParams.put("name", invoiceName);

        String url = "/business/company/app/v1/copyright/updateCopyrightInvoice.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交专利发票的抬头
     *
     * @param businessId
     * @param invoiceName
     * @param asyncHttpResponseHandler
     */
    public static void submitPatentBill(String businessId, String invoiceName, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Mirrors submitTrademarkBill with the patent key and path.
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("patentId", businessId);// 专利ID
        optionalRequestParams.put("name", invoiceName);// 最新的发票抬头

        String url = "/business/company/app/v1/patent/updatePatentInvoice.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交存证发票的抬头
     *
     * @param businessId
     * @param invoiceName
     * @param asyncHttpResponseHandler
     */
    public static void submitCertificationBill(String businessId, String invoiceName, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Mirrors the other invoice-title calls with the certificate key and path.
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("certificationId", businessId);// 存证ID
        optionalRequestParams.put("name", invoiceName);// 最新的发票抬头

        String url = "/business/company/app/v1/certificate/updateCertificationInvoice.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交商标申请人的信息
     *
     * @param applicantId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitApplicantTrademark(String applicantId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The applicant id always goes under applicantId, while the business id key depends on the
        // kind, here trademarkId.
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("trademarkId", businessId);
        optionalRequestParams.put("applicantId", applicantId);

        String url = "/business/company/app/v1/trademark/updateTrademarkApplicant.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交版权申请人的信息
     *
     * @param applicantId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitApplicantCopyright(String applicantId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("applicantId", applicantId);
        optionalRequestParams.put("copyrightId", businessId);

        String url = "/business/company/app/v1/copyright/updateCopyrightApplicant.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交专利申请人的信息
     *
     * @param applicantId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitApplicantPatent(String applicantId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Uses patentId for the business key on the patent applicant path.
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("patentId", businessId);// 专利ID
        optionalRequestParams.put("applicantId", applicantId);// 申请人ID

        String url = "/business/company/app/v1/patent/updatePatentApplicant.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交存证申请人的信息
     *
     * @param applicantId
     * @param businessId
     * @param asyncHttpResponseHandler
     */
    public static void submitApplicantCertification(String applicantId, String businessId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Uses certificationId for the business key on the certificate applicant path.
        RequestParams optionalRequestParams = new RequestParams();

        optionalRequestParams.put("certificationId", businessId);// 存证ID
        optionalRequestParams.put("applicantId", applicantId);// 申请人ID

        String url = "/business/company/app/v1/certificate/updateCertificationApplicant.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交委托书文件Key（商标、专利）
     *
     * @param id
     * @param businessType
     * @param proxyUrl
     * @param asyncHttpResponseHandler
     */
    public static void uploadProxy(String id, String businessType, String proxyUrl,
                                   AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Both fields are put before the type is checked, so they are built even when no request
        // ends up being sent.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);// 商标、专利的ID
        optionalRequestParams.put("powerAttorneyFileKey", proxyUrl);// 文件Key

        String url = "";
        if ("trademark".equals(businessType)) {
            url = "/business/company/app/v1/trademark/updatePowerAttorneyFile.do";
            AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
        } else if ("patent".equals(businessType)) {
            url = "/business/company/app/v1/patent/updatePowerAttorneyFile.do";
            AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
        }
    }

    /**
     * 获取专利服务产品信息
     *
     * @param asyncHttpResponseHandler
     */
    public static void patentChooseService(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent; the product list comes from the path alone.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/business/company/app/v1/patent/getPatentServiceProductInfo.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 资料修改
     *
     * @param realName
     * @param phone
     * @param telNumber
     * @param asyncHttpResponseHandler
     */
    public static void updateUserInfo(String realName, String phone, String telNumber, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Posts to an action-style personal-info path. userInfoUpdate, at the end of the class,
        // posts a request object to a different user path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("realname", realName);// 姓名
        optionalRequestParams.put("mobile", phone);// 电话
        optionalRequestParams.put("telNumber", telNumber);// 固定电话

        String url = "/personalInfoApiAction!userInfoUpdate.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取申请人分页信息
     *
     * @param page
     * @param asyncHttpResponseHandler
     */
    public static void getApplicantPerson(int page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // This list pages by 15, unlike the fixed 10 used for creations, receivers and orders.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(15));
        String url = "/business/company/app/v1/applicant/getApplicants.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);

    }

    /**
     * 获取发票抬头分页信息
     *
     * @param page
     * @param asyncHttpResponseHandler
     */
    public static void getInvoices(int page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Also pages by 15. addInvoice does not use this v1 invoice path family; it posts to an
        // action-style path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(15));

        String url = "/business/company/app/v1/invoice/getInvoices.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);

    }

    /**
     * 添加发票信息
     *
     * @param name
     * @param asyncHttpResponseHandler
     */
    public static void addInvoice(String name, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Only the title is sent, under "name", on the publicPhoneAction path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("name", name);
        String url = "/publicPhoneAction!addInvoice.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 提交反馈信息
     *
     * @param content
     * @param asyncHttpResponseHandler
     */
    public static void submitFeedback(String content, TextHttpResponseHandler asyncHttpResponseHandler) {
        // Combines what the user typed with stored account data and cached device data, so it
        // needs both stores filled before the call.
        String url = "/otherAction!addFeedBack.do";
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("content", content);// 反馈内容
        // Constants.getUserInfo() is read twice, once per field; if it returns null,
        // NullPointerException is thrown before anything is sent.
        optionalRequestParams.put("email", Constants.getUserInfo().getEmail());// 邮箱
        optionalRequestParams.put("mobile", Constants.getUserInfo().getMobile());

        // Reads the cached statistics through the application context; a null result would throw
        // on the next line, before the post.
        UserStatistics mCacheUserStatistics = UserStatisticsUtil.getUserStatistics(App.getAppContext());
        String mDeviceId = mCacheUserStatistics.getDeviceId();
        String mVersionName = mCacheUserStatistics.getVersionName();
        String mPhoneType = mCacheUserStatistics.getPhoneType();
        String mSystemType = mCacheUserStatistics.getSystemType();
        String cwebChannel = mCacheUserStatistics.getChannel();

        // These five device fields use the same keys as statisticsUser, so both requests describe
        // the device alike.
        optionalRequestParams.put("devicenum", mDeviceId);// 设备号
        optionalRequestParams.put("versionnum", mVersionName);// 版本号
        optionalRequestParams.put("phonetype", mPhoneType);// 手机型号
        optionalRequestParams.put("systemtype", mSystemType);// 系统版本
        optionalRequestParams.put("channel", cwebChannel);// 渠道号
        // platform is "1" in both this method and statisticsUser. type is "1" here and "2" there,
        // and that is the only fixed value that differs between the two device-field sets.
        optionalRequestParams.put("platform", "1");
        optionalRequestParams.put("type", "1");
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取某一条作品的详细信息
     *
     * @param id
     * @param asyncHttpResponseHandler
     */
    public static void getOriDetail(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Fetches one creation by id under the same "id" key as the other v1 detail calls.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/business/company/app/v1/creation/getCreationDetail.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 申请存证详情
     *
     * @param id
     * @param httpResponseHandler
     */
    public static void getToTestifyDetails(String id, AsyncHttpResponseHandler httpResponseHandler) {
        // The path is passed inline rather than through a local variable; otherwise it is the same
        // one-field detail request.
        RequestParams mParams = new RequestParams();
        mParams.put("id", id);
        AsyncHttpManager.post("/business/company/app/v1/certificate/getCertificationDetail.do",
                mParams, httpResponseHandler);
    }

    /**
     * 作品重命名、移动作品
     *
     * @param id                       作品ID
     * @param newOriName               新的作品名字
     * @param folderIds                标签集合
     * @param asyncHttpResponseHandler
     */
    public static void updateCreation(String id, String newOriName, String folderIds, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Only the id is always sent. A null name or a null folderIds leaves that key out, so one
        // call can rename, move, or do both. For example, (id, "Logo", null) sends only id and
        // name. This four-argument form reaches the v1 path; the five-argument overload further
        // down reaches an action-style path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        if (newOriName != null) {
            optionalRequestParams.put("name", newOriName);
        }
        if (folderIds != null) {
            // The caller's string goes out unchanged under tagIds; how several ids are joined
            // inside it is not decided here.
            optionalRequestParams.put("tagIds", folderIds);
        }
        String url = "/business/company/app/v1/creation/updateCreation.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 删除作品
     *
     * @param id
     * @param asyncHttpResponseHandler
     */
    public static void deleteCreation(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Deletes by id alone; the response to the handler is the only sign of whether it worked.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/business/company/app/v1/creation/deleteCreation.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取标签分页信息
     *
     * @param page
     * @param size
     * @param asyncHttpResponseHandler
     */
    public static void getLabels(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Unlike getCreations, the caller picks the page size here.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/business/company/app/v1/tag/getTags.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 删除标签
     *
     * @param id
     * @param asyncHttpResponseHandler
     */
    public static void delLabel(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // One id field. The action-style delFoder further down sends its id under "folderid"
        // instead.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/business/company/app/v1/tag/deleteTag.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 添加标签
     *
     * @param name                     标签名称
     * @param asyncHttpResponseHandler
     */
    public static void addlabel(String name, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The label name goes under "name"; addFolder further down uses "foldername" on its own
        // path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("name", name);
        String url = "/business/company/app/v1/tag/addTag.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取保存过的收件人地址
     *
     * @param page
     * @param httpResponseHandler
     */
    public static void getReceivers(final int page, TextHttpResponseHandler httpResponseHandler) {
        // page is final only as a parameter and is not used by an inner class here; the size is
        // fixed at 10.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(10));
        String url = "/business/company/app/v1/receiver/getReceivers.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 常见问题的界面URL
     *
     * @return
     */
    public static String getYinanjiedaUrl() {

        // Starts from the _en page, so any language value other than "2" (including null) gets it.
        String urlPara = "/app_common_problem_en.html";
        // The literal is on the left, so a null language does not throw and simply keeps the _en
        // page.
        if ("2".equals(Constants.AppInfo.getLanguage())) {
            urlPara = "/app_common_problem.html";
        }
        return HttpClientConfig.getAbsoluteUrl(urlPara);
    }

    /**
     * 用户协议的界面URL
     *
     * @return
     */
    public static String getUserAgreement() {
        // The same language rule as getYinanjiedaUrl: "2" selects the page without the _en suffix,
        // and every other value keeps it.
        String urlPara = "/app_service_en.html";
        if ("2".equals(Constants.AppInfo.getLanguage())) {
            urlPara = "/app_service.html";
        }
        return HttpClientConfig.getAbsoluteUrl(urlPara);
    }

    public static void addCreation(OriginalityInfo oriInfo, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Reads the OriginalityInfo fields directly, so a null oriInfo throws before the post.
        // Every field except the thumbnail is put whether or not it holds a value.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("name", oriInfo.name);// 作品名称
        optionalRequestParams.put("tagIds", oriInfo.folderIds);// 标签ID

        optionalRequestParams.put("md5", oriInfo.md5);
        optionalRequestParams.put("remark", oriInfo.content);// 备注
        // The seconds field comes from getTime(), not from a public field like the others.
        optionalRequestParams.put("seconds", oriInfo.getTime());
        optionalRequestParams.put("type", oriInfo.type);// 类型
        // The thumbnail is the one optional field: a null getThumbnail() leaves the key out
        // entirely.
        if (oriInfo.getThumbnail() != null) {
            optionalRequestParams.put("thumbnail", oriInfo.getThumbnail());// 缩略图
        }
        optionalRequestParams.put("location", oriInfo.ossObjectkey);// 存储的Alioss中objectKey

        // size is passed in whatever type the field has, through the matching put overload.
        optionalRequestParams.put("size", oriInfo.size);
        String url = "/business/company/app/v1/creation/addCreation.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 支付宝加密信息
     *
     * @param trade_flag
     * @param orderno
     * @param textHttpResponseHandler
     */
    public static void getPayActionAlipayStr(String trade_flag, String orderno,
                                             TextHttpResponseHandler textHttpResponseHandler) {
        // Both values are sent as given; the response body handed to the text handler is whatever
        // the endpoint returns.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("orderno", orderno);//订单号
        optionalRequestParams.put("trade_flag", trade_flag);
        String url = "/payAction!alipayStr.do";
        AsyncHttpManager.post(url, optionalRequestParams, textHttpResponseHandler);
    }

    /**
     * 修改密码
     */
    public static void modifyPwd(String userId, String new_pwd, String old_pwd,
                                 AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The three values are sent exactly as passed, with no hashing or comparison here, so any
        // encoding the server expects must be applied by the caller.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("userId", userId);// 必选参数
        optionalRequestParams.put("new_pwd", new_pwd);// 必选参数
        optionalRequestParams.put("old_pwd", old_pwd);// 必选参数
        String url = "/usermgrAction!modifyPwd.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 检测更新
     *
     * @param versionnum
     * @param channel
     * @param asyncHttpResponseHandler
     */
    public static void androidAPKDownLoad(long versionnum, String channel,
                                          AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The long is turned into decimal text and sent as versioncode, not versionnum. For
        // example, 42 becomes "42".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("versioncode", String.valueOf(versionnum));//    版本号
        optionalRequestParams.put("channel", channel);//渠道号
        String url = "/otherAction!androidAPKDownLoad.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 搜索作品
     *
     * @param searchKeyStr             搜索的名字
     * @param creationType
     * @param asyncHttpResponseHandler
     */
    public static void searchOri(int page, String searchKeyStr, String creationType,
                                 TextHttpResponseHandler asyncHttpResponseHandler) {

        // Same endpoint and fixed page size of 10 as getCreations, so search results page the same
        // way as the home list.
        String url = "/business/company/app/v1/creation/getCreations.do";

        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(10));
        // Both filters are put even when null or empty, unlike getOrderMessage, which checks its
        // optional field first.
        optionalRequestParams.put("searchKeyStr", searchKeyStr);
        optionalRequestParams.put("creationType", creationType);
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);

    }

    /**
     * 获取消息统计
     *
     * @param asyncHttpResponseHandler
     */
    public static void getMessageStatistics(TextHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent; the counts come from the path alone.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/business/company/app/v1/notify/notifyListCount.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取消息记录
     *
     * @param page
     * @param typesystem
     * @param state
     * @param asyncHttpResponseHandler
     */
    public static void getOrderMessage(int page, String typesystem, String state, TextHttpResponseHandler asyncHttpResponseHandler) {
        // page and size go in as ints through put's int overload, while most methods here convert
        // with String.valueOf first.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", page);
        optionalRequestParams.put("size", 10);
        optionalRequestParams.put("typesystem", typesystem);
        // TextUtils.isEmpty is true for null and "", so either leaves state out, while typesystem
        // is always sent.
        if (!TextUtils.isEmpty(state)) {
            optionalRequestParams.put("state", state);
        }
        String url = "/business/company/app/v1/notify/notifyList.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 修改消息状态为已读
     *
     * @param ids
     * @param asyncHttpResponseHandler
     */
    public static void modifyMessageState(String ids, TextHttpResponseHandler asyncHttpResponseHandler) {
        // ids is one string passed through unchanged, with no splitting or validation.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("ids", ids);
        String url = "/business/company/app/v1/notify/updateNotifyStateYes.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 设置所有消息为已读
     *
     * @param typeSys
     * @param asyncHttpResponseHandler
     */
    public static void setAllMsgRead(String typeSys, TextHttpResponseHandler asyncHttpResponseHandler) {
        // The key is spelled typeSys here, while getOrderMessage sends typesystem; each must match
        // its own endpoint.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("typeSys", typeSys);
        String url = "/business/company/app/v1/notify/readAll.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 删除消息
     *
     * @param ids
     * @param asyncHttpResponseHandler
     */
    public static void deleteMessage(String ids, TextHttpResponseHandler asyncHttpResponseHandler) {
        // Takes the same single ids string as modifyMessageState, on the delete path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("ids", ids);
        String url = "/business/company/app/v1/notify/deleteNotify.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 修改标签名称
     *
     * @param id
     * @param name
     * @param asyncHttpResponseHandler
     */
    public static void modifyLabelName(String id, String name, TextHttpResponseHandler asyncHttpResponseHandler) {
        // Sends both the label id and its new name.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        optionalRequestParams.put("name", name);
        String url = "/business/company/app/v1/tag/updateTag.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取支付订单信息
     *
     * @param mBusinessId
     * @param payServiceFee
     * @param payOfficialFee
     * @param asyncHttpResponseHandler
     */
    public static void getPayInfo(String mBusinessId, String payServiceFee, String payOfficialFee, TextHttpResponseHandler asyncHttpResponseHandler) {
        // businessId is always sent. Each fee is sent only when non-empty, so a caller can pay one
        // part alone. For example, payServiceFee "" with payOfficialFee "300" sends businessId and
        // payOfficialFee only.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("businessId", mBusinessId);
        if (!TextUtils.isEmpty(payServiceFee)) {
            optionalRequestParams.put("payServiceFee", payServiceFee);
        }
        if (!TextUtils.isEmpty(payOfficialFee)) {
            optionalRequestParams.put("payOfficialFee", payOfficialFee);
        }
        // Unlike most payment calls above, this posts to an action-style path.
        String url = "/patentMarkAction!payOrderPatent.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);

    }

    /**
     * 设备的统计信息
     *
     * @param cacheUserStatistics
     * @param asyncHttpResponseHandler
     */
    public static void statisticsUser(UserStatistics cacheUserStatistics, TextHttpResponseHandler asyncHttpResponseHandler) {
        // The caller passes in the statistics object, unlike submitFeedback, which reads the cache
        // itself; a null argument throws on the first getter.
        RequestParams optionalRequestParams = new RequestParams();

        String mDeviceId = cacheUserStatistics.getDeviceId();
        String mVersionName = cacheUserStatistics.getVersionName();
        String mPhoneType = cacheUserStatistics.getPhoneType();
        String mSystemType = cacheUserStatistics.getSystemType();
        String cwebChannel = cacheUserStatistics.getChannel();

        optionalRequestParams.put("devicenum", mDeviceId);// 设备号
        optionalRequestParams.put("versionnum", mVersionName);// 版本号
        optionalRequestParams.put("phonetype", mPhoneType);// 手机型号
        optionalRequestParams.put("systemtype", mSystemType);// 系统版本
        optionalRequestParams.put("channel", cwebChannel);// 渠道号

        // platform matches submitFeedback, and type "2" is the one fixed value that differs from
        // it.
        optionalRequestParams.put("platform", "1");
        optionalRequestParams.put("type", "2");

        String url = "/otherAction!userStatistics.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 检查上传空间的大小
     *
     * @param fileSize
     * @param asyncHttpResponseHandler
     */
    public static void checkSpaceSize(String fileSize, TextHttpResponseHandler asyncHttpResponseHandler) {
        // fileSize is sent as the given text; its unit is not set or converted here.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("fileSize", fileSize);
        String url = "/business/company/app/v1/space/checkSpace.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取公司信息
     *
     * @param textHttpResponseHandler
     */
    public static void getCompanyInfo(AsyncHttpResponseHandler textHttpResponseHandler) {
        // No parameters are sent. The handler parameter is named for text but typed as
        // AsyncHttpResponseHandler.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/userApiAction!getCompanyInfo.do";
        AsyncHttpManager.post(url, optionalRequestParams, textHttpResponseHandler);
    }

    /**
     * 获取关注人员分页信息
     *
     * @param page
     * @param pageSize
     * @param httpResponseHandler
     */
    public static void getConcernedUsers(final int page, final int pageSize, TextHttpResponseHandler
            httpResponseHandler) {
        // Both page and size come from the caller, each converted to decimal text.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(pageSize));
        String url = "/business/company/app/v1/daily/getConcernedUsers.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 移除关注人员
     *
     * @param id
     * @param httpResponseHandler
     */
    public static void removeConcernUser(String id, TextHttpResponseHandler
            httpResponseHandler) {
        // Removes one followed user by id.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/business/company/app/v1/daily/removeConcernUser.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取未关注的人员信息
     *
     * @param httpResponseHandler
     */
    public static void getUnconcernedUsers(TextHttpResponseHandler
                                                   httpResponseHandler) {
        // No parameters are sent; the server decides which users count as not yet followed.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/business/company/app/v1/daily/getUnconcernedUsers.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 添加新的关注人员
     *
     * @param ids
     * @param httpResponseHandler
     */
    public static void addConcernUsers(String ids, TextHttpResponseHandler
            httpResponseHandler) {
        // ids is one string sent unchanged; joining several ids into it is the caller's job.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("ids", ids);
        String url = "/business/company/app/v1/daily/addConcernUsers.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取用户的日志内容
     *
     * @param userId
     * @param dailyTime
     * @param httpResponseHandler
     */
    public static void getUserDailyContent(String userId, String dailyTime, TextHttpResponseHandler
            httpResponseHandler) {
        // Sends the same userId and dailyTime pair as getDailyStatusByMonth; only the path
        // differs, so the dailyTime format must suit both endpoints.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("userId", userId);
        optionalRequestParams.put("dailyTime", dailyTime);
        String url = "/business/company/app/v1/daily/getUserDailyContent.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取用户当月的日志记录情况
     *
     * @param userId
     * @param dailyTime
     * @param httpResponseHandler
     */
    public static void getDailyStatusByMonth(String userId, String dailyTime, TextHttpResponseHandler
            httpResponseHandler) {
        // Same two fields as getUserDailyContent, asked of the monthly status path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("userId", userId);
        optionalRequestParams.put("dailyTime", dailyTime);
        String url = "/business/company/app/v1/daily/getDailyStatusByMonth.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取日志模版
     *
     * @param httpResponseHandler
     */
    public static void getTemplateContent(TextHttpResponseHandler
                                                  httpResponseHandler) {
        // No parameters are sent; the template comes from the path alone.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/business/company/app/v1/daily/getTemplateContent.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 保存我的日志
     *
     * @param content
     * @param dailyTime
     * @param httpResponseHandler
     */
    public static void saveDailyContent(String content, String dailyTime, TextHttpResponseHandler
            httpResponseHandler) {
        // Saves content for dailyTime with no userId, unlike the two reading calls above.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("content", content);
        optionalRequestParams.put("dailyTime", dailyTime);
        String url = "/business/company/app/v1/daily/saveDailyContent.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取订单状态
     *
     * @param orderNumber
     * @param textHttpResponseHandler
     */
    public static void getOrderState(String orderNumber, TextHttpResponseHandler textHttpResponseHandler) {
        // The order number goes under orderNumber, the only field.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("orderNumber", orderNumber);
        String url = "/business/company/app/v1/order/getOrderStatus.do";
        AsyncHttpManager.post(url, optionalRequestParams, textHttpResponseHandler);
    }

    /**
     * 获取订单列表，productType为"0"时不按类型筛选
     *
     * @param page
     * @param payStatus
     * @param productType
     * @param httpResponseHandler
     */
    public static void getCommonOrderList(final int page, String payStatus, String productType, TextHttpResponseHandler
            httpResponseHandler) {
        // Always sends page, a fixed size of 10 and payStatus. Only orderType is conditional.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(10));
        optionalRequestParams.put("payStatus", payStatus);
        // Only the exact string "0" leaves orderType out. A null productType is not treated as "0"
        // and is passed to put under orderType.
        if (!"0".equals(productType)) {
            optionalRequestParams.put("orderType", productType);
        }
        String url = "/business/company/app/v1/order/getOrders.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 删除订单
     *
     * @param id
     * @param httpResponseHandler
     */
    public static void deleteOrder(String id, TextHttpResponseHandler httpResponseHandler) {
        // Deletes one order by id.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/business/company/app/v1/order/deleteOrder.do";
        AsyncHttpManager.post(url, optionalRequestParams, httpResponseHandler);
    }

    /**
     * 获取广告
     *
     * @param code
     * @param httpResponseHandler
     */
    public static void getAdvertisement(String code, TextHttpResponseHandler httpResponseHandler) {
        // The only method here that uses RequestParams.add rather than put for its field.
        RequestParams requestParams = new RequestParams();
        requestParams.add("code", code);
        String url = "/business/company/app/v1/common/getAd.do";
        AsyncHttpManager.post(url, requestParams, httpResponseHandler);
    }

    // ---- The older screens' calls (the server of this version need not serve them) ----

    /**
     * 注册 (旧版)
     */
    public static void register(int registType, String loginName, String password, String verification, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The int registration type is converted to text. user_name and pwd use the same names as
        // login, and the code goes under "code".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("type", String.valueOf(registType));
        optionalRequestParams.put("user_name", loginName);
        optionalRequestParams.put("pwd", password);
        optionalRequestParams.put("code", verification);
        String url = "/userApiAction!register.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取手机验证码
     */
    public static void getVerification(String phone, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Sends only the phone number; the code is then used by register or resetPwd.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("phone", phone);
        String url = "/userApiAction!getVerification.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 找回密码: 凭手机验证码为该手机号的账号设置新密码 (MD5)
     */
    public static void resetPwd(String phone, String verification, String new_pwd, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The code goes under "code", the same key register uses, and the new password is sent as
        // passed.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("phone", phone);
        optionalRequestParams.put("code", verification);
        optionalRequestParams.put("new_pwd", new_pwd);
        String url = "/userApiAction!resetPwd.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 查询用户信息
     */
    public static void userInfoSearch(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent; the user is identified by the endpoint, not by a field here.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/userApiAction!userInfoSearch.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 激活邮箱
     */
    public static void activateEmail(String email, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Sends only the address under "email".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("email", email);
        String url = "/userApiAction!activateEmail.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取修改手机号的验证码
     */
    public static void activePhoneNumberInMyInfo(String phone, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Sends the same single phone field as updatePhoneInMyInfo, but to the activePhoneNumber
        // path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("phone", phone);
        String url = "/userApiAction!activePhoneNumber.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 修改手机号
     */
    public static void updatePhoneInMyInfo(String phone, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Takes only the number; any code check is not part of this request.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("phone", phone);
        String url = "/userApiAction!updatePhone.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取标签列表
     */
    public static void getFolders(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Caller-chosen page and size on the folder path; getLabels is the v1 counterpart.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/folderApiAction!getFolders.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 新建标签
     */
    public static void addFolder(String folderName, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The name goes under "foldername", all lower case, as this path's fields are.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("foldername", folderName);
        String url = "/folderApiAction!addFolder.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 删除标签
     */
    public static void delFoder(String folderId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The id goes under "folderid", not "id".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("folderid", folderId);
        String url = "/folderApiAction!delFolder.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 把创意移入标签
     */
    public static void modifyTrademarkFolder(String creationId, String folderId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The creation id goes under "id" and the target folder under "folderid".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", creationId);
        optionalRequestParams.put("folderid", folderId);
        String url = "/folderApiAction!modifyFolder.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取群组列表
     */
    public static void getGroup(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Pages the group list with caller-chosen size.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/groupApiAction!getGroup.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取群组的标签
     */
    public static void getGroupFolders(String groupId, int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The group id is sent under plain "id" alongside the paging fields.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", groupId);
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/groupApiAction!getGroupFolders.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 评论列表
     */
    public static void commentList(String creationId, int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The creation id goes under "cid", as in WriteComment.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("cid", creationId);
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/commentApiAction!commentList.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 发表评论
     */
    public static void WriteComment(String creationId, String content, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Sends the creation id under "cid" with the comment text.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("cid", creationId);
        optionalRequestParams.put("content", content);
        String url = "/commentApiAction!writeComment.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 创意加密/解密
     */
    public static void decodeEncryption(String creationId, String cryptpassword, String cryptstate, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Both the password and the state are sent as given; this method does no encryption
        // itself.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", creationId);
        optionalRequestParams.put("cryptpassword", cryptpassword);
        optionalRequestParams.put("cryptstate", cryptstate);
        String url = "/creationApiAction!decodeEncryption.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 存证证书列表
     */
    public static void certTrade(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Caller-chosen paging on the certificate list path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/certApiAction!certTrade.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 存证证书详情
     */
    public static void getCertificationt(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Fetches one certificate by id.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/certApiAction!getCertification.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 删除存证证书
     */
    public static void delCert(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Deletes one certificate by id.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/certApiAction!delCert.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 我的专利列表
     */
    public static void getMyPatents(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Caller-chosen paging on the patent list path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/patentApiAction!getMyPatents.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 我的专利统计
     */
    public static void getMyPatentsTotal(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/patentApiAction!getMyPatentsTotal.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取专利的支付信息
     */
    public static void buyPatent(String patentId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The patent id goes under "id".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", patentId);
        String url = "/patentApiAction!buyPatent.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 我的商标列表
     */
    public static void getMyTrademarks(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Caller-chosen paging on the trademark list path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/trademarkApiAction!getMyTrademarks.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 我的商标统计
     */
    public static void getMyTrademarksTotal(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/trademarkApiAction!getMyTrademarksTotal.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 商标详情
     */
    public static void trademarkInfo(String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // One "id" field; getTrademarkInfo is the v1 counterpart.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        String url = "/trademarkApiAction!trademarkInfo.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 商标注册
     */
    public static void registTrademark(String idPicture, String creationId, String use, String tel, String email, String owner, String address, String soundRecordUrl, String zipCode, String ideaName, String ideaExplain, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Eleven string arguments map one-to-one onto lower-case keys in the order listed. Since
        // they are all Strings, swapped arguments compile and are sent under the wrong keys.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("idpicture", idPicture);
        optionalRequestParams.put("creationid", creationId);
        optionalRequestParams.put("use", use);
        optionalRequestParams.put("tel", tel);
        optionalRequestParams.put("email", email);
        optionalRequestParams.put("owner", owner);
        optionalRequestParams.put("address", address);
        optionalRequestParams.put("soundrecordurl", soundRecordUrl);
        optionalRequestParams.put("zipcode", zipCode);
        optionalRequestParams.put("ideaname", ideaName);
        optionalRequestParams.put("ideaexplain", ideaExplain);
        String url = "/trademarkApiAction!registTrademark.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 存储空间套餐
     */
    public static void getSpacePrices(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No parameters are sent.
        RequestParams optionalRequestParams = new RequestParams();
        String url = "/spaceApiAction!getSpacePrices.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 购买存储空间
     */
    public static void buySpace(String typeId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The package id goes under "id".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", typeId);
        String url = "/spaceApiAction!buySpace.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 发票列表
     */
    public static void receipt(int page, int size, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Caller-chosen paging on the receipt path.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        String url = "/receiptApiAction!receipt.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 添加申请人
     */
    public static void AddApplicantPerson(String name, String cardnum, String type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The three values are sent unchanged under name, cardnum and type.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("name", name);
        optionalRequestParams.put("cardnum", cardnum);
        optionalRequestParams.put("type", type);
        String url = "/proposerApiAction!addProposer.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 版权绑定申请人
     */
    public static void saveCopyrightContaction(String businessId, String proposerId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The proposer id goes under "proposerid", all lower case.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        optionalRequestParams.put("proposerid", proposerId);
        String url = "/copyrightApiAction!saveContaction.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 专利绑定申请人
     */
    public static void addPatentProposer(String businessId, Proposer proposer, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Reads proposer.getId(), so a null proposer throws NullPointerException before the post.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        optionalRequestParams.put("proposerid", proposer.getId());
        String url = "/patentApiAction!addProposer.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 首页/我的创意列表 (旧版): collected -1 means all; an empty folderId means every folder.
     */
    public static void getCreations(int page, int size, int collected, String secretstate, String folderId,
                                    AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Delegates with a null userId, so both methods send identical field sets to the same
        // path.
        getGroupCreations(null, page, size, collected, secretstate, folderId, asyncHttpResponseHandler);
    }

    /**
     * 群组成员的创意列表; a null userId lists the caller's own creations.
     */
    public static void getGroupCreations(String userId, int page, int size, int collected, String secretstate,
                                         String folderId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // userId is put even when null, and any effect that has rests on RequestParams.put.
        // collected is always converted to text. For example, -1 goes out as "-1".
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("userId", userId);
        optionalRequestParams.put("page", String.valueOf(page));
        optionalRequestParams.put("size", String.valueOf(size));
        optionalRequestParams.put("collected", String.valueOf(collected));
        optionalRequestParams.put("secretstate", secretstate);
        optionalRequestParams.put("folderid", folderId);
        String url = "/creationApiAction!getCreations.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 修改创意 (旧版): a null argument leaves that field out.
     */
    public static void updateCreation(String id, String newOriName, String secretstate, String folderId,
                                      AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Unlike the four-argument updateCreation, no null check happens here; every argument goes
        // straight to put.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", id);
        optionalRequestParams.put("name", newOriName);
        optionalRequestParams.put("secretstate", secretstate);
        optionalRequestParams.put("folderid", folderId);
        String url = "/creationApiAction!updateCreation.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 获取商标的支付信息 (旧版, with the price shown)
     */
    public static void buyTrademark(String businessId, String price, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Adds a price field that the two-argument buyTrademark does not send.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        optionalRequestParams.put("price", price);
        String url = "/trademarkApiAction!buyTrademark.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 版权/存证更新申请人信息; proposer may carry only an id, and a null remark is left out.
     */
    public static void updateCertifiInfo(String businessId, Proposer proposer, String remark,
                                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Reads proposer.getId(), so the proposer object itself must be non-null; remark is passed
        // to put unchecked.
        RequestParams optionalRequestParams = new RequestParams();
        optionalRequestParams.put("id", businessId);
        optionalRequestParams.put("proposerid", proposer.getId());
        optionalRequestParams.put("remark", remark);
        String url = "/certApiAction!updateCertifiInfo.do";
        AsyncHttpManager.post(url, optionalRequestParams, asyncHttpResponseHandler);
    }

    /**
     * 添加创意 (旧版): the request carries the parameters.
     */
    public static void addCreation(AddCreationRequest request, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Passes the request object, not a RequestParams, to AsyncHttpManager.post, so the fields
        // sent come from that class.
        AsyncHttpManager.post("/creationApiAction!addCreation.do", request, asyncHttpResponseHandler);
    }

    /**
     * 提交商标委托书 (旧版)
     */
    public static void uploadProxy(UploadProxyRequest request, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // This overload and uploadProxys take the same request type and differ only in the path,
        // trademark here and patent there.
        AsyncHttpManager.post("/trademarkApiAction!uploadProxy.do", request, asyncHttpResponseHandler);
    }

    /**
     * 提交专利委托书 (旧版)
     */
    public static void uploadProxys(UploadProxyRequest request, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The same request type as uploadProxy, posted to the patent path.
        AsyncHttpManager.post("/patentApiAction!uploadProxy.do", request, asyncHttpResponseHandler);
    }

    /**
     * 提交专利费减证明
     */
    public static void uploadProxyCost(UploadCostCheckedRequest request, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Posts a UploadCostCheckedRequest, a different type from the two uploadProxy calls, to
        // its own patent path.
        AsyncHttpManager.post("/patentApiAction!uploadProxyCost.do", request, asyncHttpResponseHandler);
    }

    /**
     * 修改用户信息 (旧版)
     */
    public static void userInfoUpdate(UserInfoUpdateRequest request, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Posts to the userApiAction path; updateUserInfo builds its own fields for a different
        // path.
        AsyncHttpManager.post("/userApiAction!userInfoUpdate.do", request, asyncHttpResponseHandler);
    }
}
