/*
 * Uploads files to Alibaba OSS and turns stored paths into access URLs. The service and bucket for
 * the common datacenter and a bucket on the image storage host are built lazily from the OSS info
 * held in Constants, and nothing is built while that info is null. uploadFile and the two URL
 * getters call init themselves, then return null or the input unchanged when the service or bucket
 * they need is missing. Access uses STS federation tokens that are fetched with the logged-in
 * user's credentials or with guest credentials.
 */
package com.pelrenia.originalitytreasure.oss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 阿里oss云服务工具类
 */
public class OSSUtil {

    private static OSSUtil ossUtil;
    private OSSUtil(){}
    /**
     * The lazy creation is synchronized so that concurrent first calls share one instance. The
     * service and bucket fields are static and shared by every caller.
     */
    public static synchronized OSSUtil getInstance(){
        if(ossUtil == null){
            ossUtil = new OSSUtil();
        }
        return ossUtil;
    }


    private static OSSService commonService;
    private static OSSBucket commonBucket;

    private static OSSBucket imageBucket;

    /**
     * Does nothing until the OSS info exists, so callers check the service or bucket fields
     * afterwards, as uploadFile and the getters do.
     */
    public void init(){
        if(Constants.getOssInfo() != null) {
            initCommonBucket();
            initImageBucket();
        }
    }

    private void initCommonBucket(){
        // Both are rebuilt when either is missing. Once both are set, later changes to the OSS
        // info are not picked up.
        if(commonService == null || commonBucket == null){
            String commonStorage = Constants.getOssInfo().getDatacenter();
            commonService = initSTS(commonStorage);
            String  BUCKET_NAME = Constants.getOssInfo().getBucketName();
            commonBucket = commonService.getOssBucket(BUCKET_NAME);
        }
    }

    private void initImageBucket(){
        // Set once; the image service object itself is not kept, only its bucket.
        if(imageBucket == null) {
            String imageStorage = Constants.getOssInfo().getImgstorage();

            String  BUCKET_NAME = Constants.getOssInfo().getBucketName();
            OSSService imageService = initSTS(imageStorage);
            imageBucket = imageService.getOssBucket(BUCKET_NAME);
        }
    }

    private OSSService initSTS(String dataCenter) {
        // Configures the service returned by the provider with the given host, STS authentication,
        // the server base time and connection limits.
        OSSService ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(App.getAppContext()); // your application context, required.
        ossService.setGlobalDefaultHostId(dataCenter);//使用动态的域名

        ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN); // for STS
        ossService.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            // The SDK calls this when it needs a token. It requests one from the server through
            // FederationTokenGetter and copies the key id, secret, security token and expiration
            // into the SDK's token type.
            @Override
            public OSSFederationToken getFederationToken() {
                //0.初始化令牌
                String userName = "$sightseer$";
                String pwd = MD5.getMd5("<GUEST_PASSWORD>");
                // A logged-in user's own name and stored password replace the guest credentials.
                if(Constants.hashLogin()){
                    userName = Constants.getUserInfo().getUserName();
                    pwd = Constants.getUserInfo().getPasswd();
                }

                //1.从服务器获取令牌
                FederationToken token = FederationTokenGetter.getToken(userName,pwd);

                //2.返回一个 该第三方库需要的实例
                OSSFederationToken ossToken = new OSSFederationToken(token.getAccessKeyId(),token.getAccessKeySecret(),token.getSecurityToken(),token.getExpiration());
                return ossToken;
            }
        });

        //服务器基础时间
        long baseTime = Constants.getOssInfo().getBasetime();
        // The base time is read when the service is built, so a later basetime only affects
        // services built afterwards.
        ossService.setCustomStandardTimeWithEpochSec(baseTime);// unix timestamp, in second, required, we will recalibrate device's time based on this param.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(15 * 1000); // tcp connection timeout, in mills seconds.
        conf.setSocketTimeout(15 * 1000); // time in socket waiting for data, in mills seconds.
        conf.setMaxConnections(50); // max connection number from single sdk client.
        ossService.setClientConfiguration(conf);
        return ossService;
    }

    /**
     * Returns the SDK's handle for a background resumable upload, or null when no OSS info has
     * arrived yet. The callback receives the outcome.
     */
    public static TaskHandler uploadFile(String objectKey,String file, String fileType, SaveCallback callback) {
        //动态获取业务配置信息（动态的服务器地址等）
        getInstance().init();

        if(commonService == null){
            return null;
        }

        String filePath = initUploadPath(objectKey);
        OSSFile ossFile = commonService.getOssFile(commonBucket, filePath);// set bucketName and file name;
        try {
            ossFile.setUploadFilePath(file, fileType); // local file
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ossFile.enableUploadCheckMd5sum();// enable MD5 check;
        ossFile.addXOSSMetaHeader("x-oss-server-side-encryption", "AES256"); // additional headers through POJO;
        TaskHandler handler = ossFile.ResumableUploadInBackground(callback);
        return handler;
    }

    //构建上传文件（相当于本地目录）
    private static String initUploadPath(String objectKey){
        String userId = "tmp";
        if(Constants.hashLogin()){
            userId = Constants.getUserInfo().getId();
        }

        //当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String fileName = sdf.format(date.getTime());

        // Guests upload under tmp; for example a user with id 42 uploading key a.jpg gets
        // android/42/<yyyyMMdd>/a.jpg, with the date taken from the device clock.
        StringBuffer path = new StringBuffer();
        path.append("android").append(File.separator)
            .append(userId).append(File.separator)
            .append(fileName).append(File.separator)
            .append(objectKey);
        return path.toString();
    }

    /**
     * 根据上传后的路径，获取可用的url地址
     * @param currentUrl
     * @return
     */
    public String getFileUrl(final String currentUrl){
        // Null or empty input is returned as is, without touching OSS.
        if(TextUtils.isEmpty(currentUrl)){
            return currentUrl;
        }

        init();
        // Without OSS info the stored path comes back unchanged instead of a resource URL.
        if(commonBucket == null){
            return currentUrl;
        }

        String file = currentUrl;
        if(currentUrl.contains("oss://")){
            file = currentUrl.substring(6);
        }

        OSSFile ossFile = new OSSFile(commonBucket, file);
        String resourceUrl = "";
        try {
            // Any failure while building the URL is printed and an empty string is returned, not
            // the original path.
            resourceUrl = ossFile.getResourceURL("123", 123000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resourceUrl;

    }

    /**
     * 正对图片的特定的路径使用
     * @param currentUrl
     * @return
     */
    public String getProcessedImageUrl(final String currentUrl){
        // Same flow as getFileUrl, but the URL is built against the bucket on the image storage
        // host.
        if(TextUtils.isEmpty(currentUrl)){
            return currentUrl;
        }

        init();
        if(imageBucket == null){
            return currentUrl;
        }

        String file = removeOSSProtocol(currentUrl);

        OSSFile ossFile = new OSSFile(imageBucket, file);
        String resourceUrl = "";
        try {
            resourceUrl = ossFile.getResourceURL("123", 123000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resourceUrl;
    }

    /**
     * 去掉oss协议
     * @param USEL
     * @return
     */
    private String removeOSSProtocol(String USEL){
        String NUEL = USEL;
        if(USEL.startsWith("oss://")){
            NUEL = USEL.substring(6);
        }
        return NUEL;
    }

    /**
     * 监听器
     */
    public interface Listener{
        void onSuccess(int num,String data);
    }
}
