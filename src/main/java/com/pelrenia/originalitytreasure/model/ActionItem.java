/*
 * Resolves a menu entry's title and icon from resource ids once, at construction, so the menu
 * holds only ready values.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a pop-up menu (widget.pop.MenuPopView): a title and an optional icon (null for none).
 */
public class ActionItem {

    private final CharSequence title;
    private final Drawable drawable;

    public ActionItem(Context context, int titleId, Integer drawableId) {
        this.title = context.getText(titleId);
        // drawableId is an Integer rather than an int so callers can pass null for an entry with
        // no icon.
        this.drawable = drawableId == null ? null : context.getResources().getDrawable(drawableId);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
