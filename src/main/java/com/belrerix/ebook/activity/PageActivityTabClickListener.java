package com.belrerix.ebook.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the values captured when the tabs were set up and hands them, plus the clicked view, to
 * PageActivity's static handler on every click.
 */
public final class PageActivityTabClickListener implements View.OnClickListener {
    private final PageActivity activity;
    private final Drawable drawable;
    private final LinearLayout layout;
    private final TextView tabFive;
    private final TextView tabFour;
    private final TextView tabOne;
    private final TextView tabSix;
    private final TextView tabThree;
    private final TextView tabTwo;
    private final View view;

    /**
     * Callers must pass the six tabs in order. textView becomes tabOne and textView6 becomes
     * tabSix, and onClick forwards them in that same order.
     */
    public PageActivityTabClickListener(PageActivity pageActivity, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, Drawable drawable, View view, LinearLayout linearLayout) {
        this.activity = pageActivity;
        this.tabOne = textView;
        this.tabTwo = textView2;
        this.tabThree = textView3;
        this.tabFour = textView4;
        this.tabFive = textView5;
        this.tabSix = textView6;
        this.drawable = drawable;
        this.view = view;
        this.layout = linearLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PageActivity._lambda$initData$8(this.activity, this.tabOne, this.tabTwo, this.tabThree, this.tabFour, this.tabFive, this.tabSix, this.drawable, this.view, this.layout, view);
    }
}
