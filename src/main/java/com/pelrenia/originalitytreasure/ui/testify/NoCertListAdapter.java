/*
 * Binds locally cached items that have no certificate into list rows. Each row shows a thumbnail
 * or type icon, an optional selection checkbox, the title, a fixed "no cert" label and a formatted
 * creation time. getItemViewType turns each item's type string into 2, 3, 4, 6 or 1, and
 * getItemView switches on that value to pick how the picture is drawn. Selection state lives in a
 * map keyed by each item's time string. Callers fill it with initSelectedMap and read it through
 * getIsSelected, and setFlag(1) makes the checkboxes visible. An optional Listener tells audio
 * rows whether their file is the one now playing.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class NoCertListAdapter extends BaseAdapter<OriginLocalCache> {

    /**
     * Keyed by getTime() rather than by position, so items that share a time string also share one
     * entry.
     */
    private HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();
    private View.OnClickListener mClickLis;
    private Listener mLis;
    /**
     * Only the value 1 shows the checkbox column; every other value, including the default 0,
     * hides it.
     */
    private int flag;

    public NoCertListAdapter(Context context) {
        super(context);
    }

    public void setClickListener(View.OnClickListener lis) {
        mClickLis = lis;
    }

    public void setListener(Listener lis) {
        mLis = lis;
    }

    /**
     * Marks each given item as unselected by its time. Entries for times not in this list stay in
     * the map.
     */
    public void initSelectedMap(List<OriginLocalCache> mData) {
        for (int i = 0; i < mData.size(); i++) {
            isSelected.put(mData.get(i).getTime(), false);
        }
    }

    /**
     * Returns the live map itself, so entries a caller changes show up at the next bind or notify.
     */
    public HashMap<String, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Asked on every audio bind: the playing icon appears only when isPlay() is true and getMd5()
     * equals the item's stored local path value.
     */
    public interface Listener {
        boolean isPlay();

        String getMd5();
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.frag_originality_item_video;
    }

    @Override
    public View getItemView(int position, View convertOriView, ViewHolder holder) {
        OriginLocalCache item = getItem(position);
        // The item's stored path value is resolved to a file path through Util.getFilePathByMd5;
        // cases 2 and default read the result.
        String localPath = Util.getFilePathByMd5(item.getLocalPath());


        //图片封面
        ImageView pic = (ImageView) holder.getView(R.id.iv_originality_item_thumb);
        // boo is true when the recycled ImageView's tag is an item with the same local path,
        // meaning it already shows this picture, so cases 2, 4, 6 and default skip redrawing it.
        boolean boo = false;
        if (pic.getTag() != null) {
            OriginLocalCache tmp = (OriginLocalCache) pic.getTag();
            if (tmp != null && tmp.getLocalPath().equals(item.getLocalPath())) {
                boo = true;
            } else {
                boo = false;
            }
        }
        // Switches on the 2, 3, 4, 6 or 1 from getItemViewType; 1 falls to default, which picks an
        // icon by file extension.
        switch (getItemViewType(position)) {
            case 2:
                if (!boo) {
                    // With an empty resolved path nothing is loaded, and the view keeps whatever
                    // image it had before.
                    if (!TextUtils.isEmpty(localPath)) {
                        //图片本地路径
                        String url = "file://" + localPath;
                        ImageLoader.getInstance().displayImage(url, pic, DisplayImageOptionsUtil.picRoundCornerOptions);
                    }
                }
                pic.setTag(item);
                pic.setOnClickListener(mClickLis);
                break;
            case 4:
                if (!boo) {
                    pic.setImageResource(R.mipmap.icon_document_video);
                }
                pic.setTag(item);
                pic.setOnClickListener(mClickLis);
                break;
            case 3:
                // Audio rows redraw their icon even when boo is true, because the playing state
                // can change while the row's item stays the same.
                if (mLis != null && mLis.isPlay() && !TextUtils.isEmpty(item.getLocalPath())
                        && item.getLocalPath().equals(mLis.getMd5())) {
                    pic.setImageResource(R.mipmap.icon_document_audio_playing);
                } else {
                    pic.setImageResource(R.mipmap.icon_document_audio);
                }
                pic.setTag(item);
                pic.setOnClickListener(mClickLis);
                break;
            case 6:
                // Unlike the other cases, this one sets neither the tag nor the click listener, so
                // both stay as the recycled view last had them.
                if (!boo) {
                    pic.setImageResource(R.mipmap.icon_document_text);
                }
                break;
            default:
                if (!boo) {
                    String fileUrl = localPath;
                    // The text after the last dot is the extension; for example
                    // "/sdcard/a/report.docx" gives "docx" and the Word icon. A path with no dot,
                    // or a dot only at index 0, gives "" and the generic icon.
                    int pointIndex = fileUrl.lastIndexOf(".");
                    String fileExtension = "";
                    if (pointIndex > 0) {
                        fileExtension = fileUrl.substring(pointIndex + 1);
                    }
                    int res = getDocIcon(fileExtension);
                    pic.setImageResource(res);
                }
                pic.setTag(item);
                break;
        }

        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_search_selected);
        if (flag == 1) {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox state is set only when the map has entries; with an empty map the
            // recycled checkbox keeps its last state.
            if (isSelected != null && isSelected.size() > 0) {
                checkBox.setChecked(isSelected.get(item.getTime()));
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }


        //标题
        TextView tvTitle = (TextView) holder.getView(R.id.tv_originality_item_title);
        tvTitle.setText(item.getTitle());
        //public
        TextView public_state = (TextView) holder.getView(R.id.tv_originality_item_public);
        public_state.setText(R.string.no_cert);
        //创建时间显示
        TextView time = (TextView) holder.getView(R.id.tv_originality_item_time);
        // If parsing fails, the stack trace is printed and the time view keeps the text it last
        // had.
        try {
            time.setText(Util.getShowTimeFromTimestamp(item.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertOriView;
    }



    @Override
    public int getItemViewType(int position) {
        // The type string becomes an int through Util.String2Int; for example "3" gives 3, and any
        // value other than 2, 3, 4 or 6 gives 1.
        int index = 0;
        int tmp = Util.String2Int(getItem(position).getType());
        switch (tmp) {
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 6:
                index = 6;
                break;
            default:
                index = 1;
        }
        return index;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs every view type to be in 0 to count-1, so 7 covers the values 1 to 6
        // returned above.
        return 7;
    }

    private int getDocIcon(String extension) {
        // The matches are exact and case-sensitive, so "DOCX" or "Pdf" fall through to the generic
        // icon.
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

    public void removeSelectedItemAndNotify(String time) {

        // With an empty map nothing is removed and no refresh happens. Otherwise the entry is
        // removed only if it is currently true, and the list is refreshed either way.
        if (isSelected != null && isSelected.size() > 0) {
            for (int i = 0; i < isSelected.size(); i++) {
                if (isSelected.get(time)) {
                    isSelected.remove(time);
                    break;
                }
            }
            notifyDataSetChanged();
            return;
        }
    }
}
