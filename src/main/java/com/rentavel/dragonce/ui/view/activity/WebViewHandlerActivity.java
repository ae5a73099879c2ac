/*
 * Shows a web page in a full-screen WebView with JavaScript enabled. By default it loads the terms
 * and privacy URL. When the intent carries any extras, it loads the URL under a decoded key,
 * falling back to the open source library URL, and sets the matching toolbar title. Load errors
 * appear as a short toast with the error description.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import unnamed.StringDecoder;

public class WebViewHandlerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_webview);
        String TnpUrl = App.getInstance().getResourceString(R.string.terms_and_privacy_url);
        WebView wv = ((WebView)findViewById(R.id.wv_general));
        Bundle mParams = getIntent().getExtras();
        // Any extras bundle selects the open-source mode, even one without the URL key, in which
        // case the default open-source URL is loaded.
        if(mParams != null){
           TnpUrl = mParams.getString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.open_source_lib_url));
            setupToolbar(R.id.tnp_toolbar, 0).setTitle(R.string.setting_open_source_lib);
        }else{
            setupToolbar(R.id.tnp_toolbar, 0);
        }

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                Toast.makeText(WebViewHandlerActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // Newer platform versions call this variant, which also reports errors for
            // subresources; it forwards the code, description and URL to the older callback so
            // both paths show the same toast.
            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError err) {
                onReceivedError(view, err.getErrorCode(), err.getDescription().toString(), req.getUrl().toString());
            }
        });
        wv.loadUrl(TnpUrl);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
