/*
 * Serializable message entry about a business order: id, title, content, the business id and name,
 * type and state codes, typeSys, and a ctime timestamp. All are held as Strings with plain
 * accessors. No field is parsed or validated, so ctime must be converted by the caller before
 * sorting or formatting, and codes are compared as text.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class OrderMessage implements Serializable {

    /**
     * 消息的id
     */
    private String id;
    private String titleStr;
    private String content;
    /**
     * 业务id为订单号
     */
    private String businessId;
    private String type;
    private String state;
    /**
     * Kept as raw text like type and state; the meanings of their values are not defined here.
     */
    private String typeSys;
    /**
     * 时间戳
     */
    private String ctime;
    /**
     * 业务名称 专利或者版权
     */
    private String businessName;

    public String getId() {
        return id;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public String getContent() {
        return content;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getTypeSys() {
        return typeSys;
    }

    public String getCtime() {
        return ctime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTypeSys(String typeSys) {
        this.typeSys = typeSys;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * The businessName accessors sit after the rest but behave the same way, as a plain write and
     * read.
     */
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessName() {
        return businessName;
    }
}
