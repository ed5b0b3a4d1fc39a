/*
 * Serializable order summary: id, business id, order type and name, creation time, pay status, a
 * flag for a pending final payment, and the final payment fee. All are Strings with plain
 * accessors and no validation.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class CommonOrderBean implements Serializable {
    private String  id;
    private String  businessId;
    private String  orderType;
    private String  orderName;
    /**
     * Creation time is kept as text, with no date parsing.
     */
    private String  ctime;

    private String payStatus;  //订单状态
    /**
     * The flag is a String rather than a boolean, so its meaning depends on the text the source
     * sends; null means it was never set.
     */
    private String finalIsWaitPay;

    /**
     * The fee is held as text, so callers must parse it before doing arithmetic.
     */
    private String finalPayFee;  //最后付款

    public String getId() {
        return id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderName() {
        return orderName;
    }


    public String getCtime() {
        return ctime;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getFinalIsWaitPay() {
        return finalIsWaitPay;
    }

    public String getFinalPayFee() {
        return finalPayFee;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }


    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setFinalIsWaitPay(String finalIsWaitPay) {
        this.finalIsWaitPay = finalIsWaitPay;
    }

    public void setFinalPayFee(String finalPayFee) {
        this.finalPayFee = finalPayFee;
    }

}
