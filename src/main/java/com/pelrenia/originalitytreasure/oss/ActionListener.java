/*
 * Callback pair for an operation: action on success, error on failure.
 */
package com.pelrenia.originalitytreasure.oss;

/**
 * 操作监听器
 */
public interface ActionListener {

    void action();//成功了，要做的操作

    void error();
}
