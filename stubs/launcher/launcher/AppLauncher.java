// Starts the app as a phone would, with Robolectric as its host: the API stand-in server on a free
// local port, api.url pointed at it, the manifest's permissions granted (the user's "allow"), then
// the manifest's LAUNCHER activity. It follows each screen that the app brings to the front and
// prints it with its title, up to MainActivity with the home data loaded.
// Run: mvn -q test -Dtest=AppLauncher
package launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        System.out.println("API stand-in at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null && !(screen instanceof MainActivity)) {
            Class<? extends Activity> cls = app.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
            TextView title = screen.findViewById(R.id.tv_title);
            System.out.println("Screen: " + cls.getSimpleName() + (title != null ? " \"" + title.getText() + "\"" : ""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ViewPager guide = screen.findViewById(R.id.vp_guide);
            if (guide != null) {
                // The user swipes to the last guide page and taps the enter button.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                screen.findViewById(R.id.tv_come_in).performClick();
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        RecyclerView articles = screen.findViewById(R.id.rlv_article);
        for (int i = 0; i < 100 && articles.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Home: " + articles.getAdapter().getItemCount() + " hot articles from " + server.url());
        server.stop();
    }
}
