/*
 * Opens the home page as a trusted web activity and, when startup, the trusted launch or the
 * browser's quality check fails, falls back to a Custom Tab in another installed browser. The
 * onCreate and launchTwa overrides wrap the base LauncherActivity calls and send runtime failures
 * to openBrowserFallback. The callback sends the browser's enforcement signal there on the UI
 * thread. If no other browser is found or its launch throws, a dialog offers to copy the link, and
 * either button finishes the activity.
 */
package be.bradavan.youwin;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

public class YouWinLauncher extends LauncherActivity {
    private static final Uri HOME = Uri.parse("https://youwin.example/");

    /**
     * Set before any fallback work and never reset, so a later trigger, such as the quality
     * callback after a caught launch failure, returns early instead of opening a second tab or
     * dialog.
     */
    private boolean fallbackStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException exception) {
            Log.e("YouWin", "Android launcher could not start", exception);
            openBrowserFallback();
        }
    }

    @Override
    protected void launchTwa() {
        try {
            super.launchTwa();
        } catch (RuntimeException exception) {
            Log.e("YouWin", "Trusted browser launch failed", exception);
            openBrowserFallback();
        }
    }

    @Override
    protected CustomTabsCallback getCustomTabsCallback() {
        return new CustomTabsCallback() {
            @Override
            public void extraCallback(String callbackName, Bundle args) {
                if ("quality_enforcement.crash".equals(callbackName)) {
                    Log.w("YouWin", "Browser rejected trusted mode; using a browser tab");
                    // Posted to the UI thread because the fallback queries packages, starts an
                    // activity or shows a dialog.
                    runOnUiThread(YouWinLauncher.this::openBrowserFallback);
                }
            }
        };
    }

    private void openBrowserFallback() {
        if (fallbackStarted || isFinishing()) {
            return;
        }
        fallbackStarted = true;

        // Pick an installed browser other than this app, preferring Chrome.
        String fallbackBrowser = null;
        // A generic https link marked browsable makes the query list the apps that can open web
        // pages.
        Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"));
        probe.addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(probe, 0)) {
            String packageName = info.activityInfo.packageName;
            // Skips this app so the fallback cannot reopen its own launcher.
            if (getPackageName().equals(packageName)) {
                continue;
            }
            // Example: results [other, this app, Chrome] keep "other" first, then Chrome overrides
            // it and ends the loop; without Chrome, the first entry that is not this app stays.
            if (fallbackBrowser == null) {
                fallbackBrowser = packageName;
            }
            if ("com.android.chrome".equals(packageName)) {
                fallbackBrowser = packageName;
                break;
            }
        }

        if (fallbackBrowser != null) {
            try {
                CustomTabsIntent customTabs = new CustomTabsIntent.Builder().build();
                customTabs.intent.setPackage(fallbackBrowser);
                customTabs.launchUrl(this, HOME);
                // Finishing after the tab starts keeps the launcher from staying behind it, and
                // return skips the dialog.
                finish();
                return;
            } catch (RuntimeException exception) {
                Log.e("YouWin", "Browser fallback unavailable", exception);
            }
        }

        // Reached when no browser was found or the Custom Tab launch threw.
        new AlertDialog.Builder(this)
            .setTitle("Ouvrir YouIn")
            .setMessage("Installe ou mets à jour Chrome, puis relance YouIn. Tu peux aussi ouvrir ce lien dans ton navigateur :\n\n" + HOME)
            .setPositiveButton("Copier le lien", (dialog, which) -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("YouIn", HOME.toString()));
                finish();
            })
            .setNegativeButton("Fermer", (dialog, which) -> finish())
            .show();
    }
}
