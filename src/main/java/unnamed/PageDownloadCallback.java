package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBDeepLinkActivity;

/**
 * Opens the page of a deep link once PageLoader has its data, then closes the deep-link screen.
 */
public class PageDownloadCallback implements PageLoader.Listener {
    public final RBDeepLinkActivity activity;
    public final String pageParams;
    public final RBApp app;
    public final String pageKey;
    public final String formId;
    public final Credential credential;
    public final String environment;
    public final String appName;

    public PageDownloadCallback(RBDeepLinkActivity activity, String pageParams, RBApp app, String pageKey,
                                String formId, Credential credential, String environment, String appName) {
        this.activity = activity;
        this.pageParams = pageParams;
        this.app = app;
        this.pageKey = pageKey;
        this.formId = formId;
        this.credential = credential;
        this.environment = environment;
        this.appName = appName;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFailed(RBMobilePageDisplay display, Exception error) {
        error.printStackTrace();
        activity.resetState();
        Toast.makeText(activity, R.string.deep_link_invalid_access_message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onLoaded(RBMobilePageDisplay display) {
        activity.resetState();
        Intent intent = new Intent(activity, RBControllerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(StringDecoder.decode(new byte[]{}), 100);
        bundle.putParcelable(StringDecoder.decode(new byte[]{}), app);
        bundle.putString(StringDecoder.decode(new byte[]{}), display.pageId);
        bundle.putString(StringDecoder.decode(new byte[]{}), formId);
        bundle.putString(StringDecoder.decode(new byte[]{}), pageParams);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onCancelled() {
        activity.resetState();
        activity.finish();
    }
}
