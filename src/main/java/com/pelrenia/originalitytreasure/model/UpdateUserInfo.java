/*
 * Read-only strings with no setters. Any field not filled stays null, which lets a copier skip
 * absent values. sex and emailActivat are kept as raw text, not booleans or enums.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 用户信息查询 (旧版): the user's own details as the server holds them; LoginUser.updateUser copies
 * the ones present.
 */
public class UpdateUserInfo {
    private String nickName;
    private String realName;
    private String sex;
    private String mobile;
    private String phone;
    private String email;
    private String emailActivat;
    private String headPhoto;

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailActivat() {
        return emailActivat;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }
}
