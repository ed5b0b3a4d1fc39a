/*
 * Reuses MultiSelectAdapter's row drawing and, outside flag 2, patches each row afterwards. It
 * hides the selection mark, wires the thumbnail to an outside click listener and overlays the
 * playback time. Playback state is read from the optional Listener on every bind, so rows change
 * only when the list is redrawn.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.model.OriginalityList;

/**
 * The originality list of the older screens. flag 2 is the multi-select list of MultiSelectAdapter;
 * flag 1 (the default) hides the check box, hands thumbnail clicks to the click listener (the
 * thumbnail's tag is the row's OriginalityList) and shows the elapsed time on the row being played.
 */
public class OriginalityListAdapter extends MultiSelectAdapter {

    private final int flag;
    private View.OnClickListener mClickLis;
    private Listener mLis;

    /**
     * Defaults to originalitySum 0 and flag 1, the plain list.
     */
    public OriginalityListAdapter(Context context) {
        this(context, 0, 1);
    }

    public OriginalityListAdapter(Context context, int originalitySum, int flag) {
        super(context, originalitySum);
        this.flag = flag;
    }

    public void setClickListener(View.OnClickListener clickLis) {
        mClickLis = clickLis;
    }

    public void setListener(Listener lis) {
        mLis = lis;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        if (flag == 2) {
            return super.getItemView(index, convertView, vh);
        }
        // The selection map is sized for the multi-select list; here its entries stay false.
        if (!getIsSelected().containsKey(index)) {
            getIsSelected().put(index, false);
        }
        // The changes below are made after super, so they are what the row ends up with.
        super.getItemView(index, convertView, vh);
        vh.getView(R.id.iv_originality_selected).setVisibility(View.GONE);
        OriginalityList item = getItem(index);
        View pic = vh.getView(R.id.iv_pic);
        pic.setTag(item);
        // A null mClickLis leaves the thumbnail with no click handler.
        pic.setOnClickListener(mClickLis);
        // Time is shown only when all of these hold: a Listener is set, it reports playing, the
        // row's id is non-null and equals the Listener's id, and the time is non-null. A row that
        // fails any test keeps tv_time as super left it.
        if (mLis != null && mLis.isPlay() && item.getId() != null && item.getId().equals(mLis.getId())
                && mLis.getTime() != null) {
            TextView time = vh.getView(R.id.tv_time);
            time.setText(mLis.getTime());
        }
        return convertView;
    }

    /**
     * The playback state each row is drawn with.
     */
    public interface Listener {
        String getPlayUrl();

        String getTime();

        String getMd5();

        boolean isPlay();

        String getId();
    }
}
