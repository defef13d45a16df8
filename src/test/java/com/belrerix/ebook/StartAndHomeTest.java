/*
 * Robolectric tests of startup and home navigation. They cover the splash screen's 2-second delay
 * and first-run choice, the guide pager's enter button, tab switching by hidden fragments, and
 * double-back exit. They also cover home content loading from the server, including after the view
 * is recreated. pages() and scrollToEnd() are package helpers shared with other tests; they check
 * that refresh and load-more page through a list.
 */
package com.belrerix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.andview.refreshview.XRefreshView;
import com.belrerix.ebook.activity.GuideActivity;
import com.belrerix.ebook.activity.HotArticleActivity;
import com.belrerix.ebook.activity.MainActivity;
import com.belrerix.ebook.activity.SplashActivity;
import com.belrerix.ebook.activity.WebViewActivity;
import com.belrerix.ebook.fragment.MainFragment;
import com.belrerix.ebook.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    @Before
    public void setUp() {
        // Forces Server's static setup so the api.url property is in place before activities
        // start.
        Server.API.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    /**
     * Only create() runs, and the looper's fake clock decides the result. At 1999 ms nothing has
     * started; one more millisecond reaches 2000 ms and the splash moves on and finishes.
     */
    private static String splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashGuidesOnFirstUseAndGuideEntersMain() {
        // The first run goes to the guide and the second to main, so the first-run flag outlives
        // one splash.
        assertEquals(GuideActivity.class.getName(), splashOpens());
        assertEquals(MainActivity.class.getName(), splashOpens());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View comeIn = guide.findViewById(R.id.tv_come_in);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The enter button is shown only on the third page, index 2, and hides again when paging
        // back.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, comeIn.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, comeIn.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, comeIn.getVisibility());
        pager.setCurrentItem(2);
        comeIn.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabsSwitchFragmentsAndDoubleBackExits() {
        // A second, unrelated activity shows that the double back closes every activity, not only
        // main.
        GuideActivity other = Robolectric.buildActivity(GuideActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabMain = main.findViewById(R.id.tv_main), tabMine = main.findViewById(R.id.tv_mine);
        tabMine.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, MineFragment.class, MainFragment.class);
        assertTrue(tabMine.isSelected() && !tabMain.isSelected());
        tabMain.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, MainFragment.class, MineFragment.class);
        assertTrue(tabMain.isSelected() && !tabMine.isSelected());

        // The first back only shows the hint toast; the second finishes both activities.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || other.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    /**
     * Fragments are looked up by their class name, which is the tag MainActivity gives them.
     */
    private static void assertShown(MainActivity main, Class<?> shown, Class<?> hidden) {
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(shown.getName()).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(hidden.getName()).isHidden());
    }

    @Test
    public void homeShowsServerContentAndHotArticlesPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView articles = main.findViewById(R.id.rlv_article);
        // The home list is complete at four articles; the banner's inner ViewPager holds two
        // pages.
        Server.until(() -> articles.getAdapter().getItemCount() == 4);
        ViewGroup banner = main.findViewById(R.id.bn_main);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // A view made anew loads the same content again, without doubling it.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(MainFragment.class.getName());
        // Detaching and attaching destroys and rebuilds the fragment's view, which reloads the
        // content.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        ViewGroup banner2 = main.findViewById(R.id.bn_main);
        Server.until(() -> ((ViewPager) banner2.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) banner2.getChildAt(0)).getAdapter().getCount());
        RecyclerView articles2 = main.findViewById(R.id.rlv_article);
        // Still four after the reload, so the new load replaced the list rather than appending to
        // it.
        assertEquals(4, articles2.getAdapter().getItemCount());

        shadowOf(Looper.getMainLooper()).idle();
        // The second row opens the web page of article 2 at the server URL, and the web view loads
        // exactly that URL.
        articles.getChildAt(1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Server.API.url() + "articles/2.html", web.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        main.findViewById(R.id.tv_more_article).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(HotArticleActivity.class.getName(), more.getComponent().getClassName());
        HotArticleActivity hot = Robolectric.buildActivity(HotArticleActivity.class, more).setup().get();
        // The hot articles list has 12 items, paged 10 then 2.
        pages(hot, 10, 12);
    }

    /** Refresh gives page 1, scrolling to the end the rest; a short page stops load-more until a refresh. */
    static void pages(Activity activity, int first, int all) {
        // Each screen passed in must have its list at rlv_list and its refresh view at xrv.
        RecyclerView list = activity.findViewById(R.id.rlv_list);
        Server.until(() -> list.getAdapter().getItemCount() == first);
        scrollToEnd(list);
        Server.until(() -> list.getAdapter().getItemCount() == all);
        // The count of shown dialogs is taken so the second scroll can be shown to open no loading
        // dialog, and therefore send no request, once the short page ended load-more.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd(list);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        ((XRefreshView) activity.findViewById(R.id.xrv)).startRefresh();
        Server.until(() -> list.getAdapter().getItemCount() == first);
        scrollToEnd(list);
        Server.until(() -> list.getAdapter().getItemCount() == all);
    }

    static void scrollToEnd(RecyclerView list) {
        // Starting from the top makes the large scrollBy reach the end whatever the previous
        // position was.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 100000 px is more than any list here; RecyclerView stops at the end. Idling lets layout
        // and the load-more trigger run.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
