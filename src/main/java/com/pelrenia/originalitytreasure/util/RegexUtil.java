/*
 * Holds precompiled patterns for validating user input, plus thin boolean wrappers around them.
 * Each wrapper uses matches(), so the whole string must fit and a null argument throws
 * NullPointerException. Several patterns have no wrapper here and are exposed only as public
 * constants.
 */
package com.pelrenia.originalitytreasure.util;

import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public class RegexUtil {
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&"
            + "'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$");

    /**
     * 验证以1开头的11位手机号
     */
    public static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
    /**
     * Accepts 6 to 13 letters, digits or underscores: "abc_12" matches, while "abc12" (5 chars)
     * and "abc-123" do not.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[a-zA-Z0-9_]{6,13}$");
    public static final Pattern ZIP_CODE_PATTERN = Pattern.compile("^\\d{6}$");
    public static final Pattern PAPERS_PATTERN = Pattern.compile("^[A-Za-z0-9]*$");
    /**
     * Eight uppercase letters or digits, an optional hyphen, then one more: "12345678-9" and
     * "123456789" both match, lowercase fails.
     */
    public static final Pattern ORGANIZATION_PATTERN = Pattern.compile("^[A-Z0-9]{8}[-]{0,1}[A-Z0-9]{1,1}$");
    /**
     * A leading letter followed by 5 to 19 letters, digits, underscores or hyphens, so 6 to 20
     * characters in total.
     */
    public static final Pattern WEIXIN_PATTERN = Pattern.compile("^[A-Za-z][a-zA-Z0-9_-]{5,19}$");
    /**
     * 15 or 18 characters: 14 or 17 digits followed by a digit or x/X.
     */
    public static final Pattern ID_CARD_PATTERN = Pattern.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");
    /**
     * 验证号码的pattern
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^[a-zA-Z0-9-]{1,20}$");
    /**
     * Unanchored: with matches() the whole string must be exactly 15 digits, but with find() any
     * string containing 15 consecutive digits passes.
     */
    public static final Pattern LICENSE_PATTERN = Pattern.compile("[0-9]{15}");
    /**
     * Allows 1 to 15 characters from the basic CJK ideograph range, letters, the dot and the
     * middle dot.
     */
    public static final Pattern PERSON_NAME_PATTERN = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z.·]{1,15}$");
    public static final Pattern COMPANY_NAME_PATTERN = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z（）()]{1,60}$");
    public static final Pattern VERIFY_CODE_PATTERN = Pattern.compile("^\\d{6}$");
    /**
     * Inside the brackets, \s and * are class members, so whitespace and asterisks are allowed
     * alongside CJK ideographs, letters and digits, 1 to 25 in all.
     */
    public static final Pattern FOLDER_NAME_PATTERN = Pattern.compile("^[\u4E00-\u9FA5a-zA-Z0-9\\s*]{1,25}$");


    /**
     * 验证标签
     *
     * @param label
     * @return
     */
    public static boolean isLabel(String label) {
        // Uses the same pattern as isFolderName, so the two always agree.
        return FOLDER_NAME_PATTERN.matcher(label).matches();
    }


    /**
     * 验证手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNum(String mobiles) {
        return MOBILE_PATTERN.matcher(mobiles).matches();
    }

    /**
     * 验证电话
     *
     * @param phone
     * @return
     */
    public static boolean isPhone(String phone) {
        return PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * 验证密码
     *
     * @param pwd
     * @return
     */
    public static boolean isPassword(String pwd) {
        return PASSWORD_PATTERN.matcher(pwd).matches();
    }

    /**
     * 验证名字
     *
     * @param name
     * @return
     */
    public static boolean isPersonName(String name) {
        return PERSON_NAME_PATTERN.matcher(name).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isCompanyName(String name) {
        return COMPANY_NAME_PATTERN.matcher(name).matches();
    }

    public static boolean isFolderName(String name) {
        return FOLDER_NAME_PATTERN.matcher(name).matches();
    }

    /**
     * 密码长度 (6-13 letters, digits or underscores, as PASSWORD_PATTERN)
     */
    public static boolean checkPasswordLength(String pwd) {
        return isPassword(pwd);
    }

    /**
     * 加密验证码: 6-12位数字或字母
     */
    public static boolean isDecodeCode(String code) {
        // String.matches compiles this pattern on every call, unlike the precompiled constants
        // above.
        return code.matches("^[a-zA-Z0-9]{6,12}$");
    }
}
