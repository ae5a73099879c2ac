/*
 * Listens for a page-load result for one system message item; once loaded, it opens the controller
 * activity for that item's app, record and page, and any other outcome just resets the list
 * activity's state.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.data.model.RBSystemMessage;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBSystemMessageListActivity;

public class SystemMessageOpener implements PageLoader.Listener {
    public final RBSystemMessageListActivity activity;
    public final RBSystemMessage item;
    public SystemMessageOpener(RBSystemMessageListActivity activity, RBSystemMessage item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoaded(RBMobilePageDisplay pageDisplay) {
        try {
            Intent intent = new Intent(activity, RBControllerActivity.class);
            Bundle extras = new Bundle();
            // The app is looked up by the credential's sub and the item's environment and app ids.
            RBApp currentApp = AppRepository.getInstance(activity).findApp(activity.credential.sub, item.envId, item.appId);
            extras.putParcelable(StringDecoder.decode(new byte[]{}), currentApp);
            extras.putString(StringDecoder.decode(new byte[]{}), item.recordId);
            extras.putString(StringDecoder.decode(new byte[]{}), item.mpId);
            extras.putInt(StringDecoder.decode(new byte[]{}), 100);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);
            // Started for result with request code 98; an exception while building the intent
            // resets the activity's state instead of opening anything.
            activity.startActivityForResult(intent, 98);
        } catch (Exception e) {
            e.printStackTrace();
            activity.resetState();
        }
    }

    @Override
    public void onFailed(RBMobilePageDisplay object, Exception error) {
        activity.resetState();
    }

    @Override
    public void onCancelled() {
        activity.resetState();
    }
}
