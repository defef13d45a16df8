/*
 * Rewrites density, scaledDensity and densityDpi on the application's DisplayMetrics and then on
 * the activity's.
 */
package com.belrerix.ebook.utils;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：屏幕宽度按360dp的设计宽度缩放density
 */
public class ScreenFitUtil {
    private static final float DESIGN_WIDTH = 360;

    public static void setCustomDensity(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // 保留用户设置的字体缩放
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        // On a screen 1080 pixels wide, density becomes 3.0 and densityDpi 480, so 360 dp fill the
        // width exactly.
        float density = appMetrics.widthPixels / DESIGN_WIDTH;
        float scaledDensity = density * fontScale;
        int densityDpi = (int) (160 * density);

        appMetrics.density = density;
        appMetrics.scaledDensity = scaledDensity;
        appMetrics.densityDpi = densityDpi;

        // The activity has its own metrics object, so it is patched too; this must run before the
        // activity inflates views, because dp values are converted at inflation.
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = density;
        activityMetrics.scaledDensity = scaledDensity;
        activityMetrics.densityDpi = densityDpi;
    }
}
