/*
 * Robolectric tests drive the app's launch activity against fake browsers registered in the shadow
 * package manager. installBrowser adds a browsable activity and can also add a Custom Tabs service
 * whose binder stores the client's callback in session, so a test can send browser callbacks
 * later. launch starts the activity from the package's launch intent. assertOpened drains the main
 * looper and then checks the next started intent. The tests cover a trusted launch followed by a
 * fallback tab, the choice among browsers without Custom Tabs, and a copy-link dialog when no
 * browser exists.
 */
package be.bradavan.youwin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import androidx.browser.customtabs.TrustedWebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class YouWinLauncherTest {
    private static final String HOME = "https://youwin.example/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only when a session is opened against a fake service from installBrowser and null before
     * that, so a test must install a Custom Tabs browser before calling its callbacks.
     */
    private ICustomTabsCallback session;

    private void installBrowser(String packageName, boolean customTabs) {
        ComponentName browser = new ComponentName(packageName, "Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("https");
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        if (customTabs) {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(browser);
            shadowOf(app.getPackageManager()).addIntentFilterForService(browser, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
            // The binder carries the service object itself, so binding resolves it in-process and
            // newSession runs directly in this test.
            Binder binder = new Binder();
            binder.attachInterface(new ICustomTabsService.Default() {
                @Override
                public boolean newSession(ICustomTabsCallback callback) {
                    session = callback;
                    return true;
                }
            }, ICustomTabsService.DESCRIPTOR);
            shadowOf(app).setComponentNameAndServiceForBindService(browser, binder);
        }
    }

    private YouWinLauncher launch() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher entry is the activity under test before building it.
        assertEquals(YouWinLauncher.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(YouWinLauncher.class, start).setup().get();
    }

    private void assertOpened(String browser, boolean trusted, YouWinLauncher launcher) {
        // Launches can be posted to the main looper, so it is drained first or
        // getNextStartedActivity could still be empty.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HOME, intent.getDataString());
        assertEquals(browser, intent.getPackage());
        assertEquals(trusted, intent.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
        // The launcher is expected to stay open after a trusted launch and to be finishing after a
        // plain tab.
        assertEquals(!trusted, launcher.isFinishing());
    }

    @Test
    public void opensHomeTrustedThenOneTabWhenRejected() throws Exception {
        installBrowser("org.browser", true);
        YouWinLauncher launcher = launch();
        assertOpened("org.browser", true, launcher);
        // Two crash quality-enforcement callbacks arrive, and the expected result is a single
        // plain tab in the same browser.
        session.extraCallback("quality_enforcement.crash", null);
        session.extraCallback("quality_enforcement.crash", null);
        assertOpened("org.browser", false, launcher);
        // Confirms the second callback did not open a further tab.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensTabInAnotherBrowserPreferringChrome() {
        // The app's own package also matches the link filter but is expected to be skipped. The
        // plain browser is picked until com.android.chrome is installed, and then Chrome wins.
        installBrowser(app.getPackageName(), false);
        installBrowser("com.android.browser", false);
        assertOpened("com.android.browser", false, launch());
        installBrowser("com.android.chrome", false);
        assertOpened("com.android.chrome", false, launch());
    }

    @Test
    public void offersToCopyTheLinkWithoutBrowser() {
        // No browser is installed, so launching is expected to show a dialog whose positive button
        // copies HOME to the clipboard and finishes the activity.
        YouWinLauncher launcher = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ouvrir " + app.getString(R.string.app_name), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HOME, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(launcher.isFinishing());
    }
}
