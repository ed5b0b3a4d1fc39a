/*
 * Binds OriginalityItem rows to one shared layout: a thumbnail or type icon, a title, a formatted
 * creation time and, when flag is 1, a selection checkbox. The thumbnail ImageView's tag stores
 * the item last bound to it. When a row is bound again to an item with the same id, its picture is
 * not reloaded. Audio play state comes from the Listener and checked state from the id list the
 * owner sets. Clicks on the thumbnail go to the shared click listener.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;
import java.text.ParseException;
import java.util.List;

public class OriginalityListAdapter extends BaseAdapter<OriginalityItem> {
    private View.OnClickListener mClickLis;

    private Listener mLis;

    /**
     * Created and initialised in the constructor; turns a stored location plus the user's nickname
     * into the URL used for remote thumbnails.
     */
    private ImageService imageService;

    /**
     * Ids whose checkbox is drawn as checked; null means none are checked.
     */
    private List<String> selectedItemIds;

    /**
     * Only the value 1 makes getItemView show and set the selection checkbox.
     */
    private int flag;

    public OriginalityListAdapter(Context context) {
        super(context);
        imageService = new ImageService();
        imageService.init();
    }

    /**
     * Redraws right away so every visible checkbox follows the new list.
     */
    public void setSelectedItemIds(List<String> selectedItemIds) {
        this.selectedItemIds = selectedItemIds;
        notifyDataSetChanged();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setClickListener(View.OnClickListener clickLis) {
        mClickLis = clickLis;
    }

    public void setListener(Listener lis) {
        mLis = lis;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.frag_originality_item_common;
    }

    @Override
    public View getItemView(int position, View convertOriView, ViewHolder holder) {

        OriginalityItem item = getItem(position);
        if (item != null) {
            // True when this row's ImageView is already tagged with an item of the same id, so the
            // picture can be left as it is on a redraw.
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
            // The type string is converted to an int; values not matched below fall to default,
            // which leaves the picture, tag and click listener as they were.
            switch (Util.String2Int(item.getType())) {
                case 2:
                    if (!boo) {
                        String url = item.getLocation();
                        // Prefers a local copy: if the item has an md5 and Util.getLocalUrl maps
                        // it to a file that exists, that path is wrapped as a file URI. Otherwise
                        // the remote location goes through imageService, and an empty location
                        // loads nothing.
                        if (!TextUtils.isEmpty(item.getMd5()) && !TextUtils.isEmpty(Util.getLocalUrl(item.getMd5())) && new File(Util.getLocalUrl(item.getMd5())).exists()) {
                            url = ImageDownloader.Scheme.FILE.wrap(Util.getLocalUrl(item.getMd5()));
                            ImageLoader.getInstance().displayImage(url, pic,
                                    DisplayImageOptionsUtil.picRoundCornerOptions);
                        } else {
                            if (!TextUtils.isEmpty(url)) {
                                String showUrl = imageService.getImageUrl(url, Constants.getUserInfo().getNickName());
                                ImageLoader.getInstance().displayImage(showUrl, pic,
                                        DisplayImageOptionsUtil.picRoundCornerOptions);
                            }
                        }
                    }
                    // The tag is set on every bind so the next bind can compare ids, and the
                    // shared click listener receives a view that carries its item.
                    pic.setTag(item);
                    pic.setOnClickListener(mClickLis);
                    break;
                case 3:
                    // The audio icon is set on every bind, without the same-item shortcut, because
                    // play state can change while the id stays the same. It shows as playing only
                    // when playback is on, the ids match, and either the md5 or the location
                    // matches the playing source.
                    if (mLis != null && mLis.isPlay() && item.getId().equals(mLis.getId()) && ((!TextUtils.isEmpty(item.getMd5()) && item.getMd5().equals(mLis.getMd5())) || (!TextUtils.isEmpty(item.getLocation()) && item.getLocation().equals(mLis.getPlayUrl())))) {
                        pic.setImageResource(R.mipmap.icon_document_audio_playing);
                    } else {
                        pic.setImageResource(R.mipmap.icon_document_audio);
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
                case 1:
                    if (!boo) {
                        // The extension is the text after the last dot: "files/plan.docx" gives
                        // "docx" and the word icon. With no dot, or a dot only at index 0, the
                        // extension stays empty and the generic icon is used.
                        String extension = "";
                        String url = item.getLocation();
                        int index = url.lastIndexOf(".");
                        if (index > 0) {
                            extension = url.substring(index + 1);
                        }
                        pic.setImageResource(getDocIcon(extension));
                    }
                    pic.setTag(item);
                    pic.setOnClickListener(mClickLis);
                    break;
                case 6:
                    if (!boo) {
                        pic.setImageResource(R.mipmap.icon_document_text);
                    }
                    // Unlike the other handled types, no click listener is set here.
                    pic.setTag(item);
                    break;
                default:
                    break;
            }
            // The checked state is written on every bind because rows are reused and would
            // otherwise keep another item's state.
            if (flag == 1) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_search_selected);
                checkBox.setVisibility(View.VISIBLE);
                if (selectedItemIds != null && selectedItemIds.contains(item.getId())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
            TextView title = (TextView) holder.getView(R.id.tv_originality_item_title);
            title.setText(item.getName());
            TextView time = (TextView) holder.getView(R.id.tv_originality_item_time);
            // If the creation time fails to parse, the error is printed and the time view keeps
            // its previous text.
            try {
                time.setText(Util.getOriListShowTime(item.getCtime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertOriView;
    }

    /**
     * Matching is exact and case-sensitive, so "PDF" or "Docx" get the generic icon.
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
        } else {
            return R.mipmap.icon_document_other;
        }
    }

    /**
     * Finds the first loaded item whose id equals oriId, renames it unless the new name is empty,
     * and redraws. Nothing happens if the list is empty or no id matches.
     */
    public void updateItem(String oriId, String updateName, String updateSecreteState) {
        List<OriginalityItem> datas = getData();
        if (datas == null || datas.size() < 1) {
            return;
        }

        for (int i = 0; i < getData().size(); i++) {
            OriginalityItem followeeUser = getData().get(i);
            if (oriId.equals(followeeUser.getId())) {
                if (!TextUtils.isEmpty(updateName)) {
                    getData().get(i).setName(updateName);
                }

                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Implemented by the owner to report current audio playback, so audio rows can show the
     * playing icon.
     */
    public static interface Listener {

        public boolean isPlay();

        public String getId();

        public String getMd5();

        public String getPlayUrl();


    }
}
