/*
 * Feeds a grid with the pictures held in Bimp.tempSelectBitmap, followed by one add-picture tile
 * while fewer than nine are chosen. getView reuses cells through ViewHolder and shows each chosen
 * picture with a delete icon wired to the listener given to setmDeleteListener. A message with
 * what 1 sent to handler redraws the grid from the current selection.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalneto.enterprise.R;

/**
 * 选择图片界面 已选图片显示适配器
 */
public class PictureShowAdapter extends BaseAdapter {

    private int selectedPosition = -1;


    private LayoutInflater inflater;
    private Context mContext;

    public PictureShowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    private View.OnClickListener mDeleteListener;

    public void setmDeleteListener(View.OnClickListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

    @Override
    public int getCount() {
        // Nine chosen pictures fill the grid exactly, so no add tile is shown; otherwise one extra
        // cell is the add tile, e.g. 3 chosen gives 4 cells.
        if (Bimp.tempSelectBitmap.size() == 9) {
            return 9;
        }
        return (Bimp.tempSelectBitmap.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns null here and id 0 in getItemId for every position; getView reads cells straight
        // from Bimp.tempSelectBitmap instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the cell and looks up its two image views only for a new cell; a recycled cell
        // brings its ViewHolder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adp_grid_view_picture, parent,false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_grid_show);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_grid_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The index one past the last chosen picture is the add tile, which shows the stock
        // add-picture icon and hides the delete icon.
        if (position == Bimp.tempSelectBitmap.size()) {
            if (position == 9) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.icon_addpic_unfocused));
            }
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setOnClickListener(mDeleteListener);
            // The delete icon carries its own selected entry as a tag, so the one shared delete
            // listener can tell from the clicked view which entry it belongs to.
            holder.deleteImage.setTag(Bimp.tempSelectBitmap.get(position));
        }

        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
        public ImageView deleteImage;
    }


    //这个不要去掉
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 redraws the grid; any other code is ignored apart from the base handling.
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
