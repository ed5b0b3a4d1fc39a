/*
 * Holds the signed-in user's profile and role list. Role checks go through hasRole, which scans
 * the list by name without regard to case. Each of the two updateUser overloads merges a partial
 * update into this same object and touches only its own fixed set of fields.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户. The roles decide which home tabs the user gets.
 */
public class LoginUser implements Serializable {

    private String id;
    private String userName;
    private String passwd;
    private String nickName;
    private String realName;
    private String sex;
    private String mobile;
    private String phone;
    private String telNumber;
    private String email;
    private String emailActivat;
    private String zipCode;
    private String country;
    private String province;
    private String city;
    private String address;
    private String wechatNum;
    private String headPhoto;
    private String registtype;
    private String duty;
    /**
     * May be null when no roles were sent; hasRole treats that the same as an empty list.
     */
    private List<Role> roles;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailActivat() {
        return emailActivat;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getWechatNum() {
        return wechatNum;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getRegisttype() {
        return registtype;
    }

    public String getDuty() {
        return duty;
    }

    public List<Role> getRoles() {
        return roles;
    }

    /**
     * boss, IPR and inventor are the role names tested; a user may hold several, so these checks
     * are independent of one another.
     */
    public boolean isBoss() {
        return hasRole("boss");
    }

    public boolean isIPR() {
        return hasRole("IPR");
    }

    public boolean isInventor() {
        return hasRole("inventor");
    }

    private boolean hasRole(String roleName) {
        if (roles != null) {
            for (Role role : roles) {
                // roleName is the receiver, so a role whose name is null simply fails to match
                // instead of throwing.
                if (roleName.equalsIgnoreCase(role.getRole_name())) {
                    // Stops at the first match, so duplicate roles make no difference.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the user details the server sent; a null field keeps the saved value.
     */
    public void updateUser(UpdateUserInfo info) {
        // userName, passwd, telNumber, zipCode, country, province, city, address, wechatNum,
        // registtype, duty and roles are not copied here. An empty string is not null, so it does
        // replace the stored value.
        if (info.getNickName() != null) nickName = info.getNickName();
        if (info.getRealName() != null) realName = info.getRealName();
        if (info.getSex() != null) sex = info.getSex();
        if (info.getMobile() != null) mobile = info.getMobile();
        if (info.getPhone() != null) phone = info.getPhone();
        if (info.getEmail() != null) email = info.getEmail();
        if (info.getEmailActivat() != null) emailActivat = info.getEmailActivat();
        if (info.getHeadPhoto() != null) headPhoto = info.getHeadPhoto();
    }

    /**
     * Copies the edited name and numbers; a null field keeps the saved value.
     */
    public void updateUser(UpdateUser user) {
        // Only these three fields change; for example, a user with realname set and mobile and
        // telNumber null changes realName alone.
        if (user.getRealname() != null) realName = user.getRealname();
        if (user.getMobile() != null) mobile = user.getMobile();
        if (user.getTelNumber() != null) telNumber = user.getTelNumber();
    }
}
