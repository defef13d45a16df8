package com.belrerix.ebook.activity;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Holds the reading tabs with their icons, and forwards them to PageActivity's static handler
 * when the popup closes.
 */
public final class PageActivityDismissListener implements PopupWindow.OnDismissListener {
    private final PageActivity activity;
    private final TextView tvRight;
    private final TextView tvContinuityRead;
    private final Drawable drawableContinuity;
    private final TextView tvRepeatRead;
    private final Drawable drawableRepeat;

    /**
     * Parameters are PageActivity's views and icons of the same names. onDismiss forwards them in
     * this same order.
     */
    public PageActivityDismissListener(PageActivity pageActivity, TextView tvRepeatRead, Drawable drawableRepeat, TextView tvRight, TextView tvContinuityRead, Drawable drawableContinuity) {
        this.activity = pageActivity;
        this.tvRepeatRead = tvRepeatRead;
        this.drawableRepeat = drawableRepeat;
        this.tvRight = tvRight;
        this.tvContinuityRead = tvContinuityRead;
        this.drawableContinuity = drawableContinuity;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        PageActivity.onReadWindowDismiss(this.activity, this.tvRepeatRead, this.drawableRepeat, this.tvRight, this.tvContinuityRead, this.drawableContinuity);
    }
}
