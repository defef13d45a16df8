package com.belrerix.ebook.activity;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Holds the title and two text views with their icons, and forwards them to PageActivity's static
 * handler when the popup closes.
 */
public final class PageActivityDismissListener implements PopupWindow.OnDismissListener {
    private final PageActivity activity;
    private final TextView firstView;
    private final TextView secondView;
    private final Drawable secondViewIcon;
    private final TextView titleView;
    private final Drawable titleViewIcon;

    /**
     * Parameters map in order: textView and drawable are the title and its icon, then textView2,
     * then textView3 with drawable2. onDismiss forwards them in this same order.
     */
    public PageActivityDismissListener(PageActivity pageActivity, TextView textView, Drawable drawable, TextView textView2, TextView textView3, Drawable drawable2) {
        this.activity = pageActivity;
        this.titleView = textView;
        this.titleViewIcon = drawable;
        this.firstView = textView2;
        this.secondView = textView3;
        this.secondViewIcon = drawable2;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        PageActivity._lambda$initData$6(this.activity, this.titleView, this.titleViewIcon, this.firstView, this.secondView, this.secondViewIcon);
    }
}
