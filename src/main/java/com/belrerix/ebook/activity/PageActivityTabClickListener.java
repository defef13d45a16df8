/*
 * Bundles the ten views and the icon that PageActivity passes in, and turns a click into one call
 * to PageActivity's static onRepeatReadClick. The clicked view is appended as the last argument,
 * after the stored values. No work is done in the listener itself, so any change to that handler's
 * parameter list must be matched here.
 */
package com.belrerix.ebook.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PageActivityTabClickListener implements View.OnClickListener {
    private final PageActivity activity;
    private final Drawable drawableRepeatS;
    private final LinearLayout llTopBar;
    private final TextView tvReadExit;
    private final TextView tvReadTip2;
    private final TextView tvRight;
    private final TextView tvRepeatRead;
    private final TextView tvReadTip1;
    private final TextView tvContinuityRead;
    private final View bottomView;

    /**
     * Parameters are PageActivity's views and icon of the same names. onClick forwards them in
     * this same order.
     */
    public PageActivityTabClickListener(PageActivity pageActivity, TextView tvRight, TextView tvContinuityRead, TextView tvReadTip1, TextView tvReadTip2, TextView tvReadExit, TextView tvRepeatRead, Drawable drawableRepeatS, View bottomView, LinearLayout llTopBar) {
        this.activity = pageActivity;
        this.tvRight = tvRight;
        this.tvContinuityRead = tvContinuityRead;
        this.tvReadTip1 = tvReadTip1;
        this.tvReadTip2 = tvReadTip2;
        this.tvReadExit = tvReadExit;
        this.tvRepeatRead = tvRepeatRead;
        this.drawableRepeatS = drawableRepeatS;
        this.bottomView = bottomView;
        this.llTopBar = llTopBar;
    }

    /**
     * The fields are final and set only in the constructor, so each click forwards the same views
     * that existed when the listener was built.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Argument order must match onRepeatReadClick's signature exactly, because several
        // neighbouring parameters share the TextView type and a swap would still compile.
        PageActivity.onRepeatReadClick(this.activity, this.tvRight, this.tvContinuityRead, this.tvReadTip1, this.tvReadTip2, this.tvReadExit, this.tvRepeatRead, this.drawableRepeatS, this.bottomView, this.llTopBar, view);
    }
}
