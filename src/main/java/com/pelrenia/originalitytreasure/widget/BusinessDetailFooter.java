/*
 * Footer for a business detail page: it inflates a layout holding a title, a description text and
 * a VoicePlayerWidget, and passes voice settings and stop or hide requests on to that widget. The
 * constructor inflates the layout and looks up all three views, so each setter can be called right
 * after construction.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * description：业务详情页里面的Footer
 */

public class BusinessDetailFooter extends LinearLayout {
    private TextView businessDescriptionTitle;
    private TextView businessDescriptionContent;
    private VoicePlayerWidget voicePlayerWidget;

    public BusinessDetailFooter(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_business_detail_footer,null,false);
        addView(view);
        initView(view);
    }

    private void initView(View view) {
        businessDescriptionTitle = (TextView) view.findViewById(R.id.tv_business_description_title);
        businessDescriptionContent = (TextView) view.findViewById(R.id.tv_business_description);
        // Looked up on this view rather than on the inflated child; it still resolves because init
        // has already added the child with addView.
        voicePlayerWidget = (VoicePlayerWidget) findViewById(R.id.widget_voice_player);
    }

    public void setVoiceKey(String voiceKey) {
        voicePlayerWidget.setVoiceKey(voiceKey);
    }

    public void setVoiceDes(String voiceDes) {
        voicePlayerWidget.setVoiceDes(voiceDes);
    }

    /**
     * 关闭音频播放
     */
    public void stopMediaPlayer() {
        if (null != voicePlayerWidget) {
            voicePlayerWidget.stopMediaPlay();
        }
    }

    /**
     * A null title shows as empty text; empty or null content hides the description view instead
     * of setting its text.
     */
    public void setDescriptionTitleAndContent(String title, String content) {
        String bdTitle = title == null ? "" : title;
        businessDescriptionTitle.setText(bdTitle);
        if (TextUtils.isEmpty(content)) {
            businessDescriptionContent.setVisibility(View.GONE);
        } else {
            businessDescriptionContent.setText(content);
        }
    }

    public void setVoicePlayerWidgetGone() {
        if (null != voicePlayerWidget) {
            voicePlayerWidget.setVisibility(View.GONE);
        }
    }

}
