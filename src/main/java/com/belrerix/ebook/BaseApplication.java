/*
 * Publishes the application instance and its context through statics at process start, then stores
 * the app's version name and the device's ANDROID_ID in SpUtils. Keeps a list of activities that
 * addActivity and removeActivity maintain, so that exitApp can finish them all.
 */
package com.belrerix.ebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.belrerix.ebook.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Set in onCreate; SpUtils and ToastUtil read it, so neither may run before onCreate.
     */
    public static Context appContext;
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        try {
            SpUtils.set("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is stored as an empty string.
        SpUtils.set("did", did == null ? "" : did);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开的Activity
     */
    public void exitApp() {
        // Loops over a copy, so a removeActivity call made while an activity finishes cannot
        // change the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
