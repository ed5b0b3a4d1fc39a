package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.widget.BusinessDetailFooter;
import com.pelrenia.originalitytreasure.widget.BusinessDetailHeader;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.io.Serializable;

/**
 * 描述：知识产权业务详情页
 */

public class BusinessDetailsAct extends BaseActivity {
    private HeaderView headerView;
    private ListView mListView;
    private BusinessDetailAdapter mAdapter;
    private BusinessDetailFooter listViewFooter;
    private String businessType;
    private CopyrightDetails copyrightDetails;
    private PatentDetails patentDetails;
    private TrademarkDetails trademarkDetails;

    /**
     * businessDetails must implement Serializable and match businessType (TrademarkDetails for
     * "trademark", and so on). Otherwise the cast here or the one in initData throws
     * ClassCastException.
     */
    public static Intent newIntent(Context context, String businessType, Object businessDetails) {
        Intent intent = new Intent(context, BusinessDetailsAct.class);
        intent.putExtra("businessType", businessType);
        intent.putExtra("businessDetails", (Serializable) businessDetails);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_business_details;
    }

    @Override
    protected void initData() {
        // The adapter is created before the type check, so findViews can attach it even when no
        // details arrived.
        mAdapter = new BusinessDetailAdapter(this);
        if (getIntent() != null) {
            businessType = getIntent().getStringExtra("businessType");
            // Only the three literal type strings load data. Any other value leaves all three
            // details fields null and the list empty.
            switch (businessType) {
                case "trademark":
                    trademarkDetails = (TrademarkDetails) getIntent().getSerializableExtra("businessDetails");
                    if (trademarkDetails != null) {
                        mAdapter.addAllData(trademarkDetails.getCreations());
                    }
                    break;
                case "copyright":
                    copyrightDetails = (CopyrightDetails) getIntent().getSerializableExtra("businessDetails");
                    if (copyrightDetails != null) {
                        mAdapter.addAllDataAndNotify(copyrightDetails.getCreations());
                    }
                    break;
                case "patent":
                    patentDetails = (PatentDetails) getIntent().getSerializableExtra("businessDetails");
                    if (patentDetails != null) {
                        mAdapter.addAllDataAndNotify(patentDetails.getCreations());
                    }
                    break;
            }
        }
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        mListView = (ListView) findViewById(R.id.lv_business_detail);
        initHeader();

        // Header and footer are built for every type and stay blank when the matching details are
        // null.
        listViewFooter = new BusinessDetailFooter(this);
        BusinessDetailHeader listViewHeader = new BusinessDetailHeader(this);
        switch (businessType) {
            case "trademark":
                if (trademarkDetails != null) {
                    listViewHeader.setContent(trademarkDetails.getName(), trademarkDetails.getOrderNumber(),
                            trademarkDetails.getCtime(), getString(R.string.trademark_detail_file));
                    listViewFooter.setDescriptionTitleAndContent(getString(R.string.trademark_detail_use),
                            trademarkDetails.getDescription());
                    // An empty sound record key hides the voice player. Otherwise the footer gets
                    // the key for playback and a type-specific caption.
                    if (TextUtils.isEmpty(trademarkDetails.getSoundrecordKey())) {
                        listViewFooter.setVoicePlayerWidgetGone();
                    } else {
                        listViewFooter.setVoiceKey(trademarkDetails.getSoundrecordKey());
                        listViewFooter.setVoiceDes(getString(R.string.trademark_detail_describe));
                    }
                }
                break;
            case "copyright":
                if (copyrightDetails != null) {
                    listViewHeader.setContent(copyrightDetails.getName(), copyrightDetails.getOrderNumber(),
                            copyrightDetails.getCtime(), getString(R.string.copyright_detail_file));
                    listViewFooter.setDescriptionTitleAndContent(getString(R.string.copyright_detail_use),
                            copyrightDetails.getDescription());
                    if (TextUtils.isEmpty(copyrightDetails.getSoundrecordKey())) {
                        listViewFooter.setVoicePlayerWidgetGone();
                    } else {
                        listViewFooter.setVoiceKey(copyrightDetails.getSoundrecordKey());
                        listViewFooter.setVoiceDes(getString(R.string.copyright_detail_describe));
                    }
                }
                break;
            case "patent":
                if (patentDetails != null) {
                    listViewHeader.setContent(patentDetails.getName(), patentDetails.getOrderNumber(),
                            patentDetails.getCtime(), getString(R.string.patent_detail_file));
                    listViewFooter.setDescriptionTitleAndContent(getString(R.string.patent_detail_use),
                            patentDetails.getDescription());
                    if (TextUtils.isEmpty(patentDetails.getSoundrecordKey())) {
                        listViewFooter.setVoicePlayerWidgetGone();
                    } else {
                        listViewFooter.setVoiceKey(patentDetails.getSoundrecordKey());
                        // The patent caption comes from patent_use, whereas the other two branches
                        // use their *_detail_describe strings.
                        listViewFooter.setVoiceDes(getString(R.string.patent_use));
                    }
                }
                break;
        }
        // Header and footer are added before setAdapter, the order ListView needs for extra views
        // to show with the list.
        mListView.addHeaderView(listViewHeader);
        mListView.addFooterView(listViewFooter);
        mListView.setAdapter(mAdapter);
    }

    private void initHeader() {
        headerView.setArrowBackListener(new BackListener());
        // Sets the title by type; an unknown type leaves the header's default title.
        switch (businessType) {
            case "trademark":
                headerView.setTitle(R.string.trademark_detail_content);
                break;
            case "copyright":
                headerView.setTitle(R.string.copyright_detail_content);
                break;
            case "patent":
                headerView.setTitle(R.string.patent_detail_content);
                break;
        }
    }

    @Override
    protected void showContent() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops voice playback when the screen is no longer visible. This relies on findViews
        // having created listViewFooter.
        listViewFooter.stopMediaPlayer();
    }

}
