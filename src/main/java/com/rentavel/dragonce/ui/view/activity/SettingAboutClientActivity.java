/*
 * Shows the About screen: a title built from the app name, a version line from the installed
 * package's versionName, a row opening the open-source library list in WebViewHandlerActivity, and
 * a transparent DragonceWebView loading the about URL. The web view's action callbacks are set to
 * this activity, but all three are empty.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import unnamed.SettingsItem;
import unnamed.StringDecoder;

public class SettingAboutClientActivity extends BaseActivity implements DragonceWebView.ActionCallback {
    public DragonceWebView aboutWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about_client);

        setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getFormattedString(R.string.setting_about_client, App.getInstance().getResourceString(R.string.app_name)));

        loadAppVersion();
    }

    public final void loadAppVersion() {
        // Fallback version text, shown only if the package lookup below fails.
        String versionName = StringDecoder.decode(new byte[]{});
        PackageManager packageManager = getPackageManager();

        try {
            // Flags 0 asks only for basic package info, which includes versionName.
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionText = findViewById(R.id.app_version_text_view);
        versionText.setText(App.getInstance().getFormattedString(R.string.app_name_and_version, App.getInstance().getResourceString(R.string.app_name), versionName));

        findViewById(R.id.open_library_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingAboutClientActivity.this, WebViewHandlerActivity.class);
                // The library URL is passed to WebViewHandlerActivity under a decoded extra key.
                intent.putExtra(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.open_source_lib_url));
                startActivity(intent);
            }
        });

        // ACTIONS: setup web view
        aboutWebView = (DragonceWebView) findViewById(R.id.about_client_html_webview);
        // A transparent background lets the layout behind show through the HTML page.
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        // The callback is set before loadUrl so events from the first load reach this activity.
        aboutWebView.setActionCallback(this);
        aboutWebView.loadUrl(App.getInstance().getResourceString(R.string.about_client_url));
    }

    /**
     * Commands from the page are accepted but ignored, as are page-loaded and console-error
     * events.
     */
    @Override
    public void onCommand(SettingsItem message) {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onConsoleError() {

    }
}
