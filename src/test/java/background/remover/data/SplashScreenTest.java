/*
 * Robolectric tests of SplashScreen against a local AdSettingsServer created for each test, with
 * globle.GET_URL2 pointed at its get_ad.php. Each test registers one package's ad ids, opens the
 * splash, and checks what reaches GloblePref and which screen follows. The network work finishes
 * outside the main looper's control, so the tests poll with waitFor or sleep before idling the
 * looper.
 */
package background.remover.data;

import static background.remover.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import adserver.AdSettingsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private AdSettingsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startAdServer() throws Exception {
        server = new AdSettingsServer(0);
        // The splash is expected to fetch from this static URL, so it is set before any splash is
        // built.
        globle.GET_URL2 = server.baseUrl() + "get_ad.php";
    }

    @After
    public void stopAdServer() {
        server.stop();
    }

    private String banner() {
        return new GloblePref(app).getbanner_ad();
    }

    /** The app's start: the splash stores the ad settings, then hands over to MainActivity. */
    @Test
    public void storesAdSettingsThenOpensMainActivity() throws Exception {
        server.register(app.getPackageName(), "dev", "inter-1", "banner-1", "video-1");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits until the banner id is stored, then sleeps and idles so the remaining writes and
        // any posted work finish before the checks.
        waitFor(() -> !banner().isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("banner-1", banner());
        assertEquals("inter-1", app.getSharedPreferences("GloblePref", Context.MODE_PRIVATE)
                .getString("interstitial_ad", null));
        // The handoff is expected between 2900 and 3100 ms of looper time: nothing has started
        // after 2900 ms, and MainActivity has started 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String screen = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println("Screen shown once the splash has ended: " + screen);
        assertEquals(MainActivity.class.getName(), screen);
    }

    @Test
    public void unknownPackageToastsTheServersMessage() throws Exception {
        // Only another package is registered, so the server's reply is shown as a toast, nothing
        // is stored, and the banner stays empty.
        server.register("some.other.app", "dev", "i", "b", "v");
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unknown package: " + app.getPackageName(), ShadowToast.getTextOfLatestToast());
        assertEquals("", banner());
    }

    @Test
    public void noNetworkToastsAndOpensMainActivityWithoutAdSettings() throws Exception {
        server.register(app.getPackageName(), "dev", "i", "b", "v");
        // A null active network makes NetworkConfige.isNetwork false; the splash then shows the
        // no-network toast at once, stores nothing and still opens MainActivity after three
        // seconds.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", banner());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
