/*
 * Carries the form data for one patent application: the creation it protects, the service type and
 * patent category, the applicant's and designer's identity, contact details, postal address, and
 * links to a recording and a licence file. It only stores values; no setter trims, checks or
 * rejects anything, so a field is null until set and an empty string is kept as given. It is
 * Serializable, so a filled-in form can be handed between screens as one object.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class PatentApplication implements Serializable{
    /**
     * The inline notes mark most fields as required, but nothing in this class enforces that;
     * callers must check them before sending.
     */
    private String creationid;//	创作id（单个保护）
    private String servetype;//           (String 是 服务类型)
    private String patentGenre;//专利(特殊)大类id
    private String perorcompidcard;//申请人身份证(或企业营业执照)
    private String designer;//	设计人(单位) String 是	必填
    private String designeridcard;//	设计人身份证	String	是
    private String applicant;//	申请人姓名/申请企业	String	是
    private String use;//	产品用途	String	是
    private String tel;//	联系电话	String	是
    private String email;//	邮箱	String	是
    private String country;//	国家	String	是	如：中国
    private String province;//	省份	String	是	如：湖北
    private String city;//	城市	String	是	如：武汉
    private String address;//	详细地址	String	是
    private String postcode;//	邮编
    /**
     * Kept apart from temSoundUrl below; the two are set and read separately, and neither setter
     * touches the other.
     */
    private String soundrecordurl;//	上次录音的地址
    private String patentName;
    /**
     * The leading m is part of the property name, so the accessors are getmTmpLicenseurl and
     * setmTmpLicenseurl rather than getMTmpLicenseurl.
     */
    private String mTmpLicenseurl;
    /**
     * Has no inline note, unlike most of the fields above.
     */
    private String temSoundUrl;

    public void setTemSoundUrl(String temSoundUrl) {
        this.temSoundUrl = temSoundUrl;
    }

    public String getTemSoundUrl() {
        return temSoundUrl;
    }

    public void setServetype(String servetype) {
        this.servetype = servetype;
    }

    public void setPatentGenre(String patentGenre) {
        this.patentGenre = patentGenre;
    }

    public String getServetype() {
        return servetype;
    }

    public String getPatentGenre() {
        return patentGenre;
    }

    public String getPatentName() {
        return patentName;
    }

    public void setPatentName(String patentName) {
        this.patentName = patentName;
    }

    public String getmTmpLicenseurl() {
        return mTmpLicenseurl;
    }

    public void setmTmpLicenseurl(String mTmpLicenseurl) {
        this.mTmpLicenseurl = mTmpLicenseurl;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getCreationid() {
        return creationid;
    }

    public void setCreationid(String creationid) {
        this.creationid = creationid;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getSoundrecordurl() {
        return soundrecordurl;
    }

    public void setSoundrecordurl(String soundrecordurl) {
        this.soundrecordurl = soundrecordurl;
    }


    public String getPerorcompidcard() {
        return perorcompidcard;
    }

    public void setPerorcompidcard(String perorcompidcard) {
        this.perorcompidcard = perorcompidcard;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getDesigneridcard() {
        return designeridcard;
    }

    public void setDesigneridcard(String designeridcard) {
        this.designeridcard = designeridcard;
    }
}
