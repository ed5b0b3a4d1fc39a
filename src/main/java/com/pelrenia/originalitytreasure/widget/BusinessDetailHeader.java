/*
 * Header for a business detail page that shows four text fields: name, type name, creation time
 * and order number. The constructor inflates the layout and caches each TextView, after which
 * setContent fills all four at once or a single setter changes one field.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * description：业务详情页的Header
 */

public class BusinessDetailHeader extends LinearLayout {
    private TextView mBusinessName;
    private TextView mBusinessTypeName;
    private TextView mBusinessCreatedTime;
    private TextView mBusinessOrderNumber;


    public BusinessDetailHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_business_detail_header,null,false);
        addView(view);
        initView(view);
    }

    private void initView(View view) {
        mBusinessName = (TextView) view.findViewById(R.id.tv_business_detail_name);
        mBusinessTypeName = (TextView) view.findViewById(R.id.tv_business_type_name);
        mBusinessCreatedTime = (TextView) view.findViewById(R.id.tv_business_detail_created_time);
        mBusinessOrderNumber = (TextView) view.findViewById(R.id.tv_business_detail_order_number);
    }

    /**
     * Each null argument becomes an empty string before setText, so passing null clears that
     * field; the argument order (name, order number, create time, type name) differs from the
     * order the fields are set in.
     */
    public void setContent(String businessName,String businessOrderNumber,String businessCreateTime,String typeName){
        String bN = businessName == null ? "":businessName;
        String boda = businessOrderNumber == null ? "":businessOrderNumber;
        String bT = businessCreateTime == null ? "":businessCreateTime;
        String bTN = typeName == null ? "" : typeName;
        mBusinessName.setText(bN);
        mBusinessCreatedTime.setText(bT);
        mBusinessOrderNumber.setText(boda);
        mBusinessTypeName.setText(bTN);
    }

    /**
     * Unlike setContent, the single setters pass the value through unchanged, null included.
     */
    public void setmBusinessName(String name){
        mBusinessName.setText(name);
    }

    public void setmBusinessTypeName(String typeName){
        mBusinessTypeName.setText(typeName);
    }

    public void setmBusinessOrderNumber(String orderNuber){
        mBusinessOrderNumber.setText(orderNuber);
    }

    public void setmBusinessCreatedTime(String time){
        mBusinessCreatedTime.setText(time);
    }

}
