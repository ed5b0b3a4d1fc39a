/*
 * Maps server status codes to user-facing messages and recognises the not-logged-in code.
 */
package com.pelrenia.originalitytreasure.api;

import android.text.TextUtils;

public class StatusMsg {

    /**
     * A non-empty server msg is returned unchanged; only a null or empty msg is replaced by the
     * fixed text for codes 1001 to 1010, e.g. (1003, "") gives the wrong-password text while
     * (1003, "bad") gives "bad". Any other code with an empty msg returns msg as passed.
     */
    public static String getStatusMsg(int status, String msg) {
        String statusMsg = msg;
        if (TextUtils.isEmpty(msg)) {
            switch (status) {

                case 1001:
                    statusMsg = "参数不完整";
                    break;
                case 1002:
                    statusMsg = "参数不合法";
                    break;
                case 1003:
                    statusMsg = "密码错误";
                    break;
                case 1004:
                    statusMsg = "账户被冻结";
                    break;
                case 1005:
                    statusMsg = "认证过期";
                    break;
                case 1006:
                    statusMsg = "尚未登陆";
                    break;
                case 1007:
                    statusMsg = "登陆失败";
                    break;
                case 1008:
                    statusMsg = "用户不存在";
                    break;
                case 1009:
                    statusMsg = "请求失败";
                    break;
                case 1010:
                    statusMsg = "无数据";
                    break;
            }
        }
        return statusMsg;
    }

    /**
     * 1006 is the code that getStatusMsg maps to the not-yet-logged-in text.
     */
    public static boolean isNoLogin(int status) {
        return 1006 == status;
    }

}
