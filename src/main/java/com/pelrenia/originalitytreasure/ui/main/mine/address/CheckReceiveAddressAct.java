/*
 * Shows one receiver address read-only. newIntent packs a ReceiverBean into the intent under
 * "receiverBean", initData reads it back, and findViews fills the add-address form with its name,
 * phone, address and postcode. findViews then locks all four fields so the reused edit form can
 * only display data. findViews reads receiverBean, so it relies on initData having run first.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 查看收件地址
 *
 */
public class CheckReceiveAddressAct extends BaseActivity {
    private EditText nameET, telET, addressET, postcodeET;
    private ReceiverBean receiverBean;

    /**
     * The bean travels as a Serializable extra, and the key here must match the one read in
     * initData.
     */
    public static Intent newIntent(Context mContext, ReceiverBean address) {
        Intent intent = new Intent(mContext, CheckReceiveAddressAct.class);
        intent.putExtra("receiverBean", address);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        // Reuses the add-address layout; the fields are made read-only in findViews rather than by
        // a separate layout.
        return R.layout.act_add_receiver_address;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            receiverBean = (ReceiverBean) getIntent().getSerializableExtra("receiverBean");
        }
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_check_receive_address);
        headerView.setArrowBackListener(new BackListener());
        nameET = (EditText) findViewById(R.id.add_receive_address_name);
        telET = (EditText) findViewById(R.id.add_receive_address_tel);
        addressET = (EditText) findViewById(R.id.add_receive_address_address);
        postcodeET = (EditText) findViewById(R.id.add_receive_address_postcode);
        nameET.setText(receiverBean.getName());
        telET.setText(receiverBean.getTel());
        addressET.setText(receiverBean.getAddress());
        postcodeET.setText(receiverBean.getPostcode());

        // Each field is locked four ways (disabled, not clickable, not focusable, not focusable in
        // touch mode) so that touching it never starts editing.
        nameET.setEnabled(false);
        addressET.setEnabled(false);
        postcodeET.setEnabled(false);
        telET.setEnabled(false);

        nameET.setClickable(false);
        addressET.setClickable(false);
        postcodeET.setClickable(false);
        telET.setClickable(false);

        nameET.setFocusable(false);
        addressET.setFocusable(false);
        postcodeET.setFocusable(false);
        telET.setFocusable(false);

        nameET.setFocusableInTouchMode(false);
        addressET.setFocusableInTouchMode(false);
        postcodeET.setFocusableInTouchMode(false);
        telET.setFocusableInTouchMode(false);
    }

    @Override
    protected void showContent() {

    }

}
