/*
 * Renders one row per order bean and turns taps on its view, delete and pay buttons into calls on
 * the IOrderOption listener that the hosting fragment sets. Each button carries its bean as a tag,
 * and onClick reads the tag back and picks the action by view id. The pay status and the
 * finalIsWaitPay flag decide which buttons show, and whether the amount or a "to be confirmed"
 * text is shown. removeData drops a deleted order from the adapter's data list and refreshes the
 * list.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.CommonOrderBean;

import java.util.List;

public class CommonOrderAdapter extends BaseAdapter<CommonOrderBean> implements View.OnClickListener {
    private IOrderOption iOrderOption;
    private int checkInfoColor;
    private int perfectInfoColor;

    public void setiOrderOption(IOrderOption iOrderOption) {
        this.iOrderOption = iOrderOption;
    }

    public CommonOrderAdapter(Context context) {
        super(context);
        // Both colours are read once here, so every row bind reuses them.
        checkInfoColor = mContext.getResources().getColor(R.color.my_orders_item_check);
        perfectInfoColor = mContext.getResources().getColor(R.color.my_orders_item_info);
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.adp_common_order_list;
    }

    @Override
    public View getItemView(int position, View view, ViewHolder holder) {
        View itemView = view;
        CommonOrderBean bean = getItem(position);
        // A null bean yields a null view instead of a bound row.
        if (bean == null) {
            itemView = null;
        } else {
            TextView nameTV = (TextView) holder.getView(R.id.item_my_order_name);
            nameTV.setText(bean.getOrderName());

            TextView timeTV = (TextView) holder.getView(R.id.item_my_order_time);
            timeTV.setText(bean.getCtime());

            TextView montyTV = (TextView) holder.getView(R.id.item_my_order_money);
            montyTV.setText(formatMoney(bean));

            // 查看
            TextView infoTV = (TextView) holder.getView(R.id.item_my_order_action_info);
            // The tag carries the bean, so the shared onClick knows which order was tapped.
            infoTV.setTag(bean);
            infoTV.setOnClickListener(this);

            // 支付状态
            TextView payStateTV = (TextView) holder.getView(R.id.item_my_order_pay_state);
            // 删除
            TextView cancelTV = (TextView) holder.getView(R.id.item_my_order_action_cancel);
            // 去支付
            TextView payTV = (TextView) holder.getView(R.id.item_my_order_action_pay);

            // 如果是“已支付”,只显示“查看”
            if ("2".equals(bean.getPayStatus())) {
                // For paid orders the delete and pay buttons are hidden and their tags and
                // listeners are not reset, because a hidden view gets no taps.
                payStateTV.setText(R.string.order_pay_already);
                cancelTV.setVisibility(View.GONE);
                infoTV.setText(R.string.order_check);
                infoTV.setTextColor(checkInfoColor);
                payTV.setVisibility(View.GONE);
            } else {
                // 待支付状态
                payStateTV.setText(R.string.order_pay_need);
                // 显示删除
                cancelTV.setVisibility(View.VISIBLE);
                cancelTV.setTag(bean);
                cancelTV.setOnClickListener(this);
                // 判断完善还是查看
                if ("4".equals(bean.getOrderType())) {
                    infoTV.setText(R.string.order_check);
                    infoTV.setTextColor(checkInfoColor);
                } else {
                    infoTV.setTextColor(perfectInfoColor);
                    infoTV.setText(R.string.order_info);
                }

                //finalIsWaitPay为2的时候不显示去支付，1的时候显示去支付
                //其他值时不改变
                String finalIsWaitPay = bean.getFinalIsWaitPay();
                // The tag and listener are set even when the button ends up hidden, so a recycled
                // row that shows the button always points at its current bean.
                payTV.setTag(bean);
                payTV.setOnClickListener(this);
                if ("2".equals(finalIsWaitPay)) {
                    payTV.setVisibility(View.GONE);
                } else if ("1".equals(finalIsWaitPay)) {
                    payTV.setVisibility(View.VISIBLE);
                }
            }
        }
        return itemView;
    }

    //待支付且finalIsWaitPay为2的时候显示待确认
    //其他情况显示价格
    private String formatMoney(CommonOrderBean bean) {
        String formatMoney;
        if ("0".equals(bean.getPayStatus()) && "2".equals(bean.getFinalIsWaitPay())) {
            formatMoney = mContext.getString(R.string.order_need_confirm);
        } else {
            String priceStringFormat = mContext.getString(R.string.format_price_for_String);
            // Every other case fills the price format string with getFinalPayFee, so a paid order
            // always shows its fee.
            formatMoney = String.format(priceStringFormat, bean.getFinalPayFee());
        }
        return formatMoney;
    }

    @Override
    public void onClick(View view) {
        CommonOrderBean item = (CommonOrderBean) view.getTag();
        // Taps are ignored when no listener is set or the view has no bean tag.
        if (iOrderOption != null && item != null) {
            String businessType = item.getOrderType();
            switch (view.getId()) {
                case R.id.item_my_order_action_cancel:
                    // Delete passes the order id, while detail and pay pass the order type and the
                    // business id.
                    iOrderOption.deleteOrder(item.getId());
                    break;
                case R.id.item_my_order_action_info:
                    iOrderOption.checkOrderDetail(businessType, item.getBusinessId());
                    break;
                case R.id.item_my_order_action_pay:
                    iOrderOption.payOrder(businessType, item.getBusinessId());
                    break;
                default:
                    break;
            }
        }
    }

    public void removeData(String orderId) {
        List<CommonOrderBean> beans = getData();
        // Nothing happens for a null list or an empty id. Only the first bean with that id is
        // removed, and the list is refreshed even when no bean matched.
        if (beans != null && !TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < beans.size(); i++) {
                CommonOrderBean bean = beans.get(i);
                if (orderId.equals(bean.getId())) {
                    beans.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
