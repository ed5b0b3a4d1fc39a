/*
 * A LinearLayout that shows one piece of original content: it inflates a shell layout and then
 * fills its container with one sub-layout picked by an integer type code (6 text, 2 image, 3
 * audio, 4 video, 1 document). Top and bottom sections come from ViewStubs and are inflated only
 * when needed. Callers first call setOriginalType and then the setter for that type, because those
 * setters look up child views that exist only after the matching sub-layout was added. Date and
 * visibility setters depend on initTop having run, which happens only on the detail page. The tag
 * listener depends on setTags having run first.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

/**
 * 原创展示View(原创详情)
 */
public class OriginalityDisplayView extends LinearLayout {
    private LayoutInflater mInflater;
    private View mDisplayView;

    /**
     * 类型的容器，用于显示文本，图像等子类型对应点布局
     */
    private LinearLayout containerLL;
    /**
     * 类型：文档，展示布局的容器
     */
    private RelativeLayout mDocLayout;

    /**
     * 顶部和底部的布局，stub方式加入
     */
    private View topStub, bottomStub;

    /**
     * Shared loader instance used by the image and video setters to fetch pictures into their
     * ImageViews.
     */
    private ImageLoader imageLoader;

    /**
     * 日期
     */
    private TextView dateTV;
    /**
     * 开放类型
     */
    private TextView openedTV;
    /**
     * 私有类型
     */
    private ImageView privateIV;
    /**
     * 显示/隐藏类型布局
     */
    private LinearLayout privateLayout;
    /**
     * 标签
     */
    private TextView tagsTV;
    /**
     * 标签布局
     */
    private LinearLayout mTagLayout;

    /**
     * 音频图标
     */
    private ImageView audioImage;

    public OriginalityDisplayView(Context context) {
        super(context);
        init(context);
    }

    public OriginalityDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        /**
         * 布局,显示文本，图片，音频，视频，文档等
         */
        mDisplayView = mInflater.inflate(R.layout.widget_originality_display, null);
        addView(mDisplayView);
        initViews();
    }

    private void initViews() {
        // Every call to setOriginalType places its content sub-layout in this container.
        containerLL = (LinearLayout) findViewById(R.id.widget_originality_display_container);

    }

    /**
     * 设置原创类型
     *
     * @param type:原创类型
     * @param isOriDetailPage: 是否为原创详情页，true时显示顶部布局
     */
    public void setOriginalType(int type, boolean isOriDetailPage) {
        // Passes an empty extension. A document type set through this overload therefore gets the
        // generic icon from getDocIcon.
        setOriginalType(type, isOriDetailPage, "");

    }

    public void setOriginalType(int type, boolean isOriDetailPage, String extension) {

        // Clearing first means each call replaces the previous content instead of stacking a
        // second sub-layout under it.
        containerLL.removeAllViews();

        View view;

        switch (type) {
            case 6://文本
                // The detail page uses its own text layout. setTextOri looks up its TextView by id
                // in whichever of the two was added.
                if (isOriDetailPage) {
                    view = mInflater.inflate(R.layout.widage_ori_dispay_text2, null);
                    containerLL.addView(view);
                } else {
                    containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_text, null));
                }

                break;

            case 2://图片
                containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_image, null));
                break;

            case 3://音频
                view = mInflater.inflate(R.layout.widget_originality_display_audio, null);
                // Kept so setAudioImage can swap the play icon. It is assigned only here, so
                // setAudioImage expects an audio type to have been set.
                audioImage = (ImageView) view.findViewById(R.id.iv_originality_display_audio_play);
                containerLL.addView(view);
                break;

            case 4://视频
                containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_video, null));
                break;
            case 1://文档
                //不同扩展名使用不同图标
                view = mInflater.inflate(R.layout.widage_ori_display_doc, null);
                ImageView iconDocumentIV = (ImageView) view.findViewById(R.id.iv_originality_display_document);
                // Kept for setDocLayoutListener, which ignores the listener while this is still
                // null, that is, until a document type has been set.
                mDocLayout = (RelativeLayout) view.findViewById(R.id.rl_ori_detail_doc);
                // Example: extension "pptx" gives the ppt icon, and "txt" gives the generic one.
                iconDocumentIV.setImageResource(getDocIcon(extension));
                containerLL.addView(view);
                break;
            // Any other code leaves the container empty.
            default:
                break;
        }

        // A call with false does not hide a top section that an earlier call already showed.
        if (isOriDetailPage) {
            initTop(); //初始化顶部
        }
    }

    /**
     * 初始化顶部UI
     */
    private void initTop() {
        // A ViewStub can be inflated only once, because it leaves the hierarchy when inflated. The
        // inflated view is cached here, and later calls only make it visible again.
        if (topStub == null) {
            topStub = ((ViewStub) findViewById(R.id.widget_originality_display_stub_top)).inflate();
        } else {
            topStub.setVisibility(View.VISIBLE);
        }

        // The lookups are repeated on every call, so the fields always point into the cached top
        // view.
        dateTV = (TextView) topStub.findViewById(R.id.stub_ori_detail_date);
        openedTV = (TextView) topStub.findViewById(R.id.stub_ori_detail_opened);
        privateIV = (ImageView) topStub.findViewById(R.id.iv_stub_ori_detail_private);
        privateLayout = (LinearLayout) topStub.findViewById(R.id.ly_open_or_private);

    }

    /**
     * 初始化底部UI
     */
    private void initBottom() {
        // Same inflate-once pattern as initTop, here for the tag section.
        if (bottomStub == null) {
            bottomStub = ((ViewStub) findViewById(R.id.widget_originality_display_stub_bottom)).inflate();
        } else {
            bottomStub.setVisibility(View.VISIBLE);
        }

        tagsTV = (TextView) bottomStub.findViewById(R.id.stub_ori_detail_tags);
        mTagLayout = (LinearLayout) bottomStub.findViewById(R.id.ly_ori_tag);

    }

    /**
     * 获取文档类型图标
     *
     * @param fileExtension 文件扩展名
     * @return 图标资源id
     */
    private int getDocIcon(String fileExtension) {

        // Matching is exact and case-sensitive: "DOC" or ".doc" falls through to the generic icon.
        // A null extension also lands there, since equals is called on the literals.
        if ("doc".equals(fileExtension) || "docx".equals(fileExtension)) {

            return R.mipmap.icon_original_display_word;
        } else if ("xls".equals(fileExtension) || "xlsx".equals(fileExtension)) {
            return R.mipmap.icon_original_display_excel;
        } else if ("ppt".equals(fileExtension) || "pptx".equals(fileExtension)
                || "pps".equals(fileExtension)) {
            return R.mipmap.icon_original_display_ppt;
        } else if ("pdf".equals(fileExtension)) {
            return R.mipmap.icon_original_display_pdf;
        } else if ("rar".equals(fileExtension) || "zip".equals(fileExtension)
                || "jar".equals(fileExtension)) {
            return R.mipmap.icon_original_display_compress;
        } else {
            return R.mipmap.icon_original_display_other;
        }

    }

    /**
     * 设置标题
     */
    public void setTitleTV(CharSequence charSequence) {
        // Setting a title also forces the title view visible, whatever its visibility in the
        // layout.
        TextView titleTV = (TextView) findViewById(R.id.widget_originality_display_title);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(charSequence);
    }

    public void setTitleClickListener(OnClickListener mListener) {
        TextView titleTV = (TextView) findViewById(R.id.widget_originality_display_title);
        titleTV.setVisibility(View.VISIBLE);
        // Attaching a listener makes the title visible even if no text was set.
        titleTV.setOnClickListener(mListener);
    }

    /**
     * 设置日期
     */
    public void setDateTV(CharSequence charSequence) {
        // dateTV is assigned only by initTop, so this needs a prior setOriginalType call with
        // isOriDetailPage true.
        dateTV.setText(charSequence);
    }


    /**
     * 设置文本
     *
     * @param charSequence 文本
     */
    public void setTextOri(CharSequence charSequence) {
        // The search is limited to the container, so it finds the text view only while a text type
        // is current.
        TextView view = (TextView) containerLL.findViewById(R.id.tv_originality_display_text);
        view.setText(charSequence);

    }


    /**
     * 设置图片
     *
     * @param pictureOriUrl //图片地址
     */
    public void setImageOri(String pictureOriUrl, OnClickListener listener) {
        ImageView view = (ImageView) containerLL.findViewById(R.id.iv_originality_display_image);

        // With a null or empty URL no load is started and the view keeps whatever it already
        // shows. The click listener is still attached.
        if (!TextUtils.isEmpty(pictureOriUrl)) {
            imageLoader.displayImage(pictureOriUrl, view, DisplayImageOptionsUtil.imageOption);
        }

        view.setOnClickListener(listener);

    }


    /**
     * 设置音频
     *
     * @param charSequence 音频名称
     */
    public void setAudioOri(CharSequence charSequence, OnClickListener listener) {
        TextView audioNameTV = (TextView) containerLL.findViewById(R.id.tv_originality_display_audio_name);
        audioNameTV.setText(charSequence);
        // The listener goes on the whole container, not just the name row. Clearing children in
        // setOriginalType does not remove it.
        containerLL.setOnClickListener(listener); //整个布局的监听
    }

    public void setAudioImage(int resid) {
        // Acts on the play icon from the most recent audio-type call.
        audioImage.setImageResource(resid);
    }

    /**
     * 设置视频
     *
     * @param pictureOriUrl //视频封面图片地址
     */
    public void setVideoOri(String pictureOriUrl, OnClickListener listener) {

        ImageView view = (ImageView) containerLL.findViewById(R.id.iv_originality_display_video_thumbnail);

        if (!TextUtils.isEmpty(pictureOriUrl)) {
            imageLoader.displayImage(pictureOriUrl, view, DisplayImageOptionsUtil.imageOption);
        }
        view.setOnClickListener(listener);
    }

    /**
     * 设置标签
     */
    public void setTags(String tagStr) {

        // Runs initBottom on every call; it inflates the stub the first time and only re-shows it
        // afterwards.
        initBottom();

        tagsTV.setText(tagStr);
    }

    /**
     * 标签的布局监听
     */
    public void setTagClickListener(OnClickListener listener) {
        // mTagLayout is assigned in initBottom, so setTags has to be called before this.
        mTagLayout.setOnClickListener(listener);
    }

    /**
     * 文档类型的点击监听
     */
    public void setDocLayoutListener(OnClickListener listener) {
        if (mDocLayout != null) {
            mDocLayout.setOnClickListener(listener);
        }
    }

    /**
     * 消失日期和open type布局
     */
    public void goneView() {
        // Hides only the date and open-type texts. The private icon and its layout are left
        // untouched, and initTop must have run.
        dateTV.setVisibility(GONE);
        openedTV.setVisibility(GONE);
    }

}
