package com.pelrenia.originalitytreasure.ui.main.mine.order;

import com.pelrenia.originalitytreasure.base.BaseFragment;

/**
 * 我的订单
 */
public abstract class BaseOrderFragment extends BaseFragment {
}
