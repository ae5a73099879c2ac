package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;

/**
 * Opens a pinned page once PageLoader has its data, as the page list does.
 */
public class PinAppCallback implements PageLoader.Listener {
    public final PinListFragment fragment;
    public final RBApp app;
    public final RBMobilePagePin pin;

    public PinAppCallback(PinListFragment fragment, RBApp app, RBMobilePagePin pin) {
        this.fragment = fragment;
        this.app = app;
        this.pin = pin;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFailed(RBMobilePageDisplay display, Exception error) {
        error.printStackTrace();
        fragment.activity.resetState();
    }

    @Override
    public void onLoaded(RBMobilePageDisplay display) {
        fragment.activity.resetState();
        Intent intent = new Intent(fragment.activity, RBControllerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringDecoder.decode(new byte[]{}), app);
        bundle.putString(StringDecoder.decode(new byte[]{}), display.pageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @Override
    public void onCancelled() {
        fragment.activity.resetState();
    }
}
