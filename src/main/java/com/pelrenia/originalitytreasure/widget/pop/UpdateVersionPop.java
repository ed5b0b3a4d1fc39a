/*
 * getInstance builds the whole view tree in code: a translucent backdrop that fills the window and
 * centres a white panel holding a title, the message and two buttons of equal width. The popup
 * covers the entire window and is focusable, so it takes touches away from the activity while
 * shown. It must be created through getInstance, because the constructor is private and only
 * getInstance stores the activity that show() uses. setUpdateVersionOption may be called at any
 * time before the update button is tapped, because the click reads the field at that moment.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Offers a new version: shows the server's update notes with "以后再说" (close) and "立即更新",
 * which closes the popup and asks the host to download the update.
 */
public class UpdateVersionPop extends PopupWindow {

    public interface UpdateVersionOption {
        void updateVersion();
    }

    private Activity mActivity;
    private UpdateVersionOption mUpdateVersionOption;

    private UpdateVersionPop(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public static UpdateVersionPop getInstance(Activity activity, String message) {
        // 16 dp in pixels. The backdrop uses twice this at its sides, so the panel never reaches
        // the screen edges.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout contentView = new LinearLayout(activity);
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundColor(Color.parseColor("#88000000"));
        contentView.setPadding(padding * 2, 0, padding * 2, 0);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        panel.setPadding(padding, padding, padding, padding);
        // Matching the parent's width makes the panel as wide as the backdrop minus its side
        // padding.
        contentView.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleTV = newText(activity, "发现新版本", 18, "#333333");
        panel.addView(titleTV);
        TextView messageTV = newText(activity, message, 14, "#666666");
        // The message may run over several lines, so it is left-aligned instead of centred like
        // the other texts.
        messageTV.setGravity(Gravity.LEFT);
        messageTV.setPadding(0, padding, 0, padding);
        panel.addView(messageTV);

        LinearLayout buttons = new LinearLayout(activity);
        panel.addView(buttons);
        TextView cancelTV = newText(activity, "以后再说", 16, "#999999");
        TextView updateTV = newText(activity, "立即更新", 16, "#55AFEC");
        // A width of 0 with weight 1 gives each button half of the row, whatever the length of its
        // text.
        buttons.addView(cancelTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(updateTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        final UpdateVersionPop pop = new UpdateVersionPop(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.mActivity = activity;
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        updateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // The popup is dismissed first and the host asked second; with no option set, the
                // button only closes the popup.
                if (pop.mUpdateVersionOption != null) {
                    pop.mUpdateVersionOption.updateVersion();
                }
            }
        });
        return pop;
    }

    private static TextView newText(Activity activity, String text, int size, String color) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(Color.parseColor(color));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setUpdateVersionOption(UpdateVersionOption updateVersionOption) {
        this.mUpdateVersionOption = updateVersionOption;
    }

    public void show() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
