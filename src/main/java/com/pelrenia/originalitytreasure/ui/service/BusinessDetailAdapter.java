/*
 * Fills each row of a list of OriginalityItem entries with a thumbnail, a title and a formatted
 * creation time. getItemView takes the item at the position and compares it with the item stored
 * as the thumbnail view's tag, so that an unchanged picture is not set again. It then picks the
 * picture by the numeric type: a remote thumbnail for type 2, an extension-based document icon
 * from getDocIcon for type 1, and fixed icons for types 3, 4 and 6. The ImageService created with
 * the adapter is initialised in the constructor and is used only to turn a stored location into a
 * thumbnail URL.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 描述：知识产权业务详情页成果列表适配器
 */

public class BusinessDetailAdapter extends BaseAdapter<OriginalityItem> {

    /**
     * One ImageService per adapter, used to build thumbnail URLs for image rows.
     */
    private ImageService imageService = new ImageService();

    public BusinessDetailAdapter(Context context) {
        super(context);
        // init runs here, before any row is bound, so getImageUrl in getItemView works on a
        // prepared service.
        imageService.init();
    }

    @Override
    public int getItemResource(int viewType) {
        // Every view type shares this one row layout.
        return R.layout.frag_originality_item_common;
    }

    @Override
    public View getItemView(int position, View convertOriView, ViewHolder holder) {
        OriginalityItem item = getItem(position);
        if (item != null) {
            // boo becomes true only when the thumbnail view's tag holds an item with the same
            // non-null id. That happens when a recycled row is bound again to the same entry; the
            // picture is then left alone and only the tag is refreshed.
            boolean boo = false;
            ImageView pic = (ImageView) holder.getView(R.id.iv_originality_item_thumb);
            if (pic.getTag() != null) {
                OriginalityItem tmp = (OriginalityItem) pic.getTag();
                if (tmp != null && tmp.getId() != null && tmp.getId().equals(item.getId())) {
                    boo = true;
                } else {
                    boo = false;
                }
            }
            // Types other than 1, 2, 3, 4 and 6 match no case, so the picture and tag stay as the
            // recycled row left them.
            switch (Util.String2Int(item.getType())) {
                case 2:
                    if (!boo) {
                        String url = item.getLocation();
                        if (!TextUtils.isEmpty(url)) {
                            // The thumbnail URL is built from the stored location plus the
                            // logged-in user's nickname taken from Constants. An empty location
                            // leaves the image untouched.
                            String thumbnailUrl = imageService.getImageUrl(
                                    url, Constants.getUserInfo().getNickName());
                            ImageLoader.getInstance().displayImage(
                                    thumbnailUrl, pic, DisplayImageOptionsUtil.picRoundCornerOptions);
                        }
                    }
                    // The tag is set after the image so that the next bind of this view can
                    // compare ids.
                    pic.setTag(item);
                    break;
                case 1:
                    if (!boo) {
                        String fileUrl = item.getLocation();
                        String fileExtension = "";
                        // The extension is the text after the last dot, so "report.final.docx"
                        // gives "docx". With no dot, or a dot only at index 0, it stays empty and
                        // maps to the generic icon.
                        int pointIndex = fileUrl.lastIndexOf(".");
                        if (pointIndex > 0) {
                            fileExtension = fileUrl.substring(pointIndex + 1);
                        }
                        pic.setImageResource(getDocIcon(fileExtension));
                    }
                    pic.setTag(item);
                    break;
                case 3:
                    if (!boo) {
                        pic.setImageResource(R.mipmap.icon_document_audio);
                    }
                    pic.setTag(item);
                    break;
                case 4:
                    if (!boo) {
                        pic.setImageResource(R.mipmap.icon_document_video);
                    }
                    pic.setTag(item);
                    break;
                case 6:
                    if (!boo) {
                        pic.setImageResource(R.mipmap.icon_document_text);
                    }
                    pic.setTag(item);
                    break;
            }

            // 文件标题
            TextView title = (TextView) holder.getView(R.id.tv_originality_item_title);
            title.setText(item.getName());

            // 文件创建时间
            TextView time = (TextView) holder.getView(R.id.tv_originality_item_time);
            // Formatting the time may throw; the exception is printed and the time view keeps its
            // previous text.
            try {
                time.setText(Util.getOriListShowTime(item.getCtime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The convertOriView passed in is returned as is, because the holder's views were filled
        // in place.
        return convertOriView;
    }

    /**
     * Maps an extension to an icon by exact, case-sensitive match. "PDF", an empty string and null
     * all fall through to icon_document_other.
     */
    private int getDocIcon(String extension) {
        if ("doc".equals(extension) || "docx".equals(extension)) {
            return R.mipmap.icon_document_word;
        } else if ("xls".equals(extension) || "xlsx".equals(extension)) {
            return R.mipmap.icon_document_excel;
        } else if ("ppt".equals(extension) || "pptx".equals(extension) || "pps".equals(extension)) {
            return R.mipmap.icon_document_ppt;
        } else if ("pdf".equals(extension)) {
            return R.mipmap.icon_document_pdf;
        } else if ("rar".equals(extension) || "zip".equals(extension) || "jar".equals(extension)) {
            return R.mipmap.icon_document_compress;
        } else if ("txt".equals(extension)) {
            return R.mipmap.icon_document_txt;
        } else if ("md5".equals(extension)) {
            return R.mipmap.icon_document_md5;
        }
        return R.mipmap.icon_document_other;
    }

}
