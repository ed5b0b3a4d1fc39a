/*
 * Row actions that a list adapter reports to its host: pay, delete, and view the detail of one
 * order.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

public interface IOrderOption {
    void payOrder(String orderType, String businessId);

    void deleteOrder(String orderId);

    void checkOrderDetail(String orderType, String businessId);
}
