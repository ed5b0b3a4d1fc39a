/*
 * Maps server status codes to user-facing messages and tells whether a code means the user must
 * log in. getStatusMsg prefers the message the server sent and only falls back to its fixed table
 * when that message is empty.
 */
package com.pelrenia.originalitytreasure.network;

import android.text.TextUtils;

/**
 * http请求状态码
 */
public class StatusMsg {

    /**
     * 获取异常状态码对应的消息
     * @param statusCode  异常状态码
     * @param returnMsg   服务器返回的消息字段
     * @return  字符串消息
     */
    public static String getStatusMsg(int statusCode,String returnMsg){
        String msg = returnMsg;
        // A null or empty returnMsg falls through to the table; for example code 1006 with an
        // empty message yields the not-logged-in text, while an unknown code such as 500 returns
        // the empty or null input unchanged.
        if(TextUtils.isEmpty(msg)) {
            switch (statusCode) {
                case 1006:
                    msg = "尚未登陆";
                    break;
                case 1007:
                    msg = "登陆失败";
                    break;
                case 1005:
                    msg = "认证过期";
                    break;
                case 1004:
                    msg = "账户被冻结";
                    break;
                case 1003:
                    msg = "密码错误";
                    break;
                case 1002:
                    msg = "参数不合法";
                    break;
                case 1001:
                    msg = "参数不完整";
                    break;
                case 1008:
                    msg = "用户不存在";
                    break;
                case 1009:
                    msg = "请求失败";
                    break;
                case 1010:
                    msg = "无数据";
                    break;
                default:
                    break;
            }
        }
        return msg;
    }

    /**
     * 是否需要登陆
     * @param statusCode  异常状态码
     * @return true：需要登陆
     */
    public static boolean isNoLogin(int statusCode){
        // Only 1006 counts as needing login; 1005, the expired-authentication code, returns false
        // here.
        if(1006 == statusCode){
            return true;
        }
        return false;
    }
}
