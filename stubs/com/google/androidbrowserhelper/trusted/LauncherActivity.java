// Stand-in for the Android Browser Helper's LauncherActivity, on androidx.browser.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchTwa();
    }

    protected void launchTwa() {
        String browser = CustomTabsClient.getPackageName(this, null);
        // This stub throws when no browser offers Custom Tabs, whereas the library's
        // LauncherActivity falls back to other ways of opening the URL.
        if (browser == null) {
            throw new RuntimeException("No browser offers Custom Tabs");
        }
        Uri url;
        try {
            url = Uri.parse(getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.support.customtabs.trusted.DEFAULT_URL"));
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException(exception);
        }
        CustomTabsClient.bindCustomTabsService(this, browser, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                new TrustedWebActivityIntentBuilder(url).build(client.newSession(getCustomTabsCallback()))
                    .launchTrustedWebActivity(LauncherActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    protected CustomTabsCallback getCustomTabsCallback() {
        return new CustomTabsCallback();
    }
}
