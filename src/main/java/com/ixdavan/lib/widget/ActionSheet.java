/*
 * Builds a full-screen, focusable PopupWindow from an inflated layout, with a translucent
 * background and a container of buttons. setItems adds one TextView per string. show anchors the
 * window to the bottom of the activity's decor view. Each button's click dismisses first, then
 * calls the listener set through setListener. A click on the outer content view only dismisses.
 */
package com.ixdavan.lib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * A bottom sheet of text buttons (the library's own, with String items; the app's
 * util.ActionSheet takes string resource ids). A click closes the sheet, then tells the listener
 * the button's index and text; a touch outside the panel only closes it.
 */
public class ActionSheet extends PopupWindow {

    private final LinearLayout layoutBtn;
    private final Activity context;
    private IListener listener;

    public interface IListener {
        void onItemClicked(int index, String item);
    }

    private ActionSheet(Activity context, View contentView) {
        // Full width and height, so the dimmed area is part of the content view and catches
        // outside clicks. focusable is true, so the popup takes key input.
        super(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        // Buttons are added to this container; everything else in the layout only dims the screen.
        this.layoutBtn = (LinearLayout) contentView.findViewById(R.id.ly_btn);
        // A button consumes its own click, so only clicks on the dimmed part reach this listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Translucent black, drawn behind the whole content.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    public static ActionSheet getInstance(Activity activity) {
        return new ActionSheet(activity, LayoutInflater.from(activity).inflate(R.layout.friends_action_sheet, null));
    }

    /**
     * Appends to the existing buttons; a second call adds a second set, with indices starting
     * again at 0.
     */
    public void setItems(String[] items) {
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            final String item = items[i];
            TextView btn = new TextView(context);
            btn.setText(item);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(15);
            btn.setTextColor(Color.DKGRAY);
            btn.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (40 * context.getResources().getDisplayMetrics().density));
            // Every button after the first gets a 1 px top margin, leaving a thin gap between
            // rows.
            lp.topMargin = i == 0 ? 0 : 1;
            btn.setLayoutParams(lp);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, so the listener sees it already
                    // dismissed.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClicked(index, item);
                    }
                }
            });
            layoutBtn.addView(btn);
        }
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Requires the activity's window to be attached; items and the listener should be set
        // before this call.
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
