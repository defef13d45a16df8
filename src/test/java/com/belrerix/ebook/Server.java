/*
 * Shared test backend for every Robolectric test. ApiServer is started once per JVM on a free
 * port, and its URL is published through the api.url system property when the class is first
 * loaded. until() pumps the main looper while background answers arrive. signIn() registers and
 * signs in a fresh user through the app's own Api.
 */
package com.belrerix.ebook;

import android.os.Looper;

import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.MD5Tools;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The API stand-in shared by the tests, and waiting for its answers on the main looper. */
public final class Server {
    /**
     * Port 0 lets the system pick a free port.
     */
    public static final ApiServer API = ApiServer.start(0);
    /**
     * Counts users made by signIn, so every call gets a distinct mobile number within one JVM.
     */
    private static int users;

    static {
        // Runs once on class load, so any test that touches Server.API first has the URL set.
        System.setProperty("api.url", API.url());
    }

    /** Runs the main looper until the condition holds (answers arrive from Schedulers.io()). */
    public static void until(BooleanSupplier done) {
        // Gives up after 500 rounds of about 10 ms, roughly 5 s. Each round first runs whatever
        // callbacks have been posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more, so a condition that turned true on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Registers a new user with the given password through the app's Api and signs it in. */
    public static String signIn(String password) {
        // The counter is incremented before use, so the first call yields 13900000001.
        String mobile = String.valueOf(13900000000L + ++users);
        // A register code must be requested first. API.code then reads the code the server issued
        // for that number and event.
        Api.getDefaultService().sendCode(mobile, "register").blockingFirst();
        LoginBean login = Api.getDefaultService().register(mobile, MD5Tools.getMD5(password), mobile,
                API.code(mobile, "register")).blockingFirst().getData();
        CacheData.setInfoBean(login.getUserinfo());
        return mobile;
    }
}
