/*
 * Shows a launch screen that waits two seconds, then opens the guide on the very first launch and
 * the main screen on every later one.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belrerix.ebook.utils.SpUtils;

/**
 * description：开屏页
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start();
    }

    private void start() {
        boolean isFirstUse = (boolean) SpUtils.get("isFirstUse", true);
        if (isFirstUse) {
            // The flag is cleared before the delay runs, so a launch that is interrupted during
            // the wait still counts as the first use.
            SpUtils.set("isFirstUse", false);
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, GuideActivity.class));
                finish();
            }, 2000);
        } else {
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 2000);
        }
    }
}
