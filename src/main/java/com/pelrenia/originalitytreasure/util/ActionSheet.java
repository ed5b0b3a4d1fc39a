/*
 * Shows a full-screen popup of text buttons at the bottom of an activity's window, dims that
 * window while open, and reports which button was tapped. getInstance inflates the layout, stores
 * the activity, and wires touch handling so a press outside the inner content panel closes the
 * sheet. setItems builds one button per string resource and resizes the panel to fit, setListener
 * registers the callback, and show displays the sheet. The private constructor leaves the activity
 * unset, so instances must come from getInstance, and after the first dismiss further dismiss
 * calls on the same instance do nothing.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;

public class ActionSheet extends PopupWindow {
    private View contentView;
    private View layoutContent;
    private Activity context;
    private IListener listener;
    /**
     * Set by the first dismiss call and never cleared, so only that call hides the panel and
     * closes the popup.
     */
    private boolean isDismissed = false;

    private ActionSheet(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * The popup is MATCH_PARENT in both directions and focusable, so the inflated root covers the
     * whole window and receives every press that the content panel does not consume.
     */
    public static ActionSheet getInstance(Activity baseActivity) {
        View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.friends_action_sheet, null);

        final ActionSheet actionSheet = new ActionSheet(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        actionSheet.contentView = contentView;
        actionSheet.context = baseActivity;
        actionSheet.layoutContent = contentView.findViewById(R.id.ly_content);

        // Any press that reaches the root, meaning one outside ly_content, closes the sheet;
        // returning true consumes the rest of the gesture.
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionSheet.dismiss();
                }
                return true;
            }
        });
        // Consuming presses on the panel stops them from reaching the root listener above, which
        // would otherwise close the sheet when the panel's own padding or background is tapped.
        actionSheet.layoutContent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Make Dialog dismiss when click outside
        actionSheet.setBackgroundDrawable(new BitmapDrawable());
        return actionSheet;
    }

    /**
     * If the activity window is active, the sheet appears at once, anchored to the bottom of the
     * decor view; otherwise it retries once after 600 ms. The 0.4 dim below is applied straight
     * away in both cases. The dismiss listener set at the end restores full alpha, and update()
     * applies the outside-touch and focus flags to a popup that may already be showing.
     */
    public void show() {
        // 窗口未激活时延迟显示
        if (context.getWindow().isActive()) {
            showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (context.getWindow().isActive()) {
                        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    } else {
                        // The popup never appears on this path, so no dismiss callback will run;
                        // the dim applied below is undone here instead.
                        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        context.getWindow().setAttributes(lp);
                    }
                }
            }, 600);
        }
        // 修改透明度
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 0.4 alpha dims the whole activity window behind the sheet.
        lp.alpha = 0.4f;
        context.getWindow().setAttributes(lp);

        setOutsideTouchable(true);
        setFocusable(true);
        update();

        // Runs whenever the popup closes, whether from a button, an outside press or the back key,
        // and returns the window to full alpha.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Back to normal alpha
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * All customisation is off: the -1 indices match no button, so colorId 0 and textSize 0 are
     * never read.
     */
    public void setItems(final int[] items) {
        this.setItems(items, -1, 0, -1, 0);
    }

    /**
     * items are string resource ids, and each becomes a 40dp white button appended to ly_btn. A
     * non-negative textColorIndex or textSizeIndex picks one button to get colorId (a color
     * resource) or textSize (in dp). Buttons are only added here, never removed, so a second call
     * appends a further set.
     */
    public void setItems(final int[] items, int textColorIndex, int colorId, int textSizeIndex, int textSize) {
        LinearLayout layoutBtn = (LinearLayout) contentView.findViewById(R.id.ly_btn);
        int size = items.length;
        int btnHeight = DensityUtil.dip2px(context, 40);
        int btnMarginTop1 = DensityUtil.dip2px(context, 1);
        int btnMarginTop = DensityUtil.dip2px(context, 10);

        for (int i = 0; i < size; i++) {
            final int index = i;
            final int item = items[i];
            TextView btn = new TextView(context);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(context.getResources().getColor(R.color.originality_list_item_time));
            // Horizontal padding is given in raw pixels, not dp.
            btn.setPadding(82, 0, 82, 0);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setBackgroundColor(Color.WHITE);
            // View.setAlpha exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT > 10) {
                btn.setAlpha(0.9f);
            }
            if (textColorIndex >= 0 && textColorIndex == i) {
                //按钮的字体颜色
                btn.setTextColor(context.getResources().getColor(colorId));
            }

            if (textSizeIndex >= 0 && textSizeIndex == i) {
                //按钮的字体大小
                btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            btn.setText(item);
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, btnHeight);
            // The last button gets a 10dp gap, and middle ones get 1dp. With 3 items the top
            // margins are 0, 1dp and 10dp; a single item is also the last, so it gets 10dp.
            if (i == size - 1) {
                lp.topMargin = btnMarginTop;
            } else if (i > 0) {
                lp.topMargin = btnMarginTop1;
            }
            btn.setLayoutParams(lp);

            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The sheet closes before the callback runs. index is the button's position
                    // and item is its string resource id.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClicked(index, item);
                    }
                }
            });
            layoutBtn.addView(btn);
        }

        // 动态设置高度
        int height = items.length * btnHeight + (items.length - 2) * btnMarginTop1 + btnMarginTop;
        // The height computed above counts n buttons of 40dp, n-2 gaps of 1dp and one 10dp gap,
        // matching the loop's margins for two or more buttons. For 3 buttons at density 1 that is
        // 120+1+10 = 131 px; ly_btn's own vertical margins are added next.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBtn.getLayoutParams();
        height += lp.topMargin + lp.bottomMargin;
        // lp is reused for ly_content's params. The panel's padding is added, and the total
        // becomes the panel's fixed height so it wraps the buttons exactly.
        lp = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
        height = height + layoutContent.getPaddingTop() + layoutContent.getPaddingBottom();
        lp.height = height;
        layoutContent.setLayoutParams(lp);

    }

    /**
     * index is the tapped button's position, and itemDesc is the string resource id passed to
     * setItems.
     */
    public interface IListener {
        void onItemClicked(int index, int itemDesc);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the content panel before closing the popup, so the buttons vanish even while the
     * window is closing.
     */
    @Override
    public void dismiss() {
        if (!isDismissed) {
            isDismissed = true;
            layoutContent.setVisibility(View.INVISIBLE);
            superDismiss();
        }
    }

    /**
     * Calls PopupWindow.dismiss directly, bypassing the isDismissed guard and leaving the panel's
     * visibility unchanged.
     */
    public void superDismiss() {
        super.dismiss();
    }
}
