/*
 * Turns a location fix into a longitude/latitude pair, or null when the fix is missing, has no
 * provider or has a zero time, and passes it with the owner's stored caption to
 * FileUploadFragment.applyPageValues. When no usable fix arrives and the owner's host activity is
 * on top, it first shows a non-cancelable alert. When running on a looper thread other than the
 * main one, it quits that looper at the end, or from the alert's dismiss listener if the alert was
 * shown.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import org.json.JSONException;

public class GpsLocationListener implements LocationHelper.LocationConsumer {

    public final FileUploadFragment owner;
    public final SettingsItem callback;

    public GpsLocationListener(FileUploadFragment owner, SettingsItem callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onLocation(Location location) {
        // stays false only while the alert dialog is shown; its dismiss listener quits the looper then
        boolean closeLoop = true;

        // Longitude comes first in the pair; p stays null when the fix is unusable, and null is
        // still passed on below.
        Double[] p = null;
        if(location != null && location.getProvider() != null &&
                location.getTime() != 0) {
            p = new Double[] {location.getLongitude(), location.getLatitude()};
        }
        else {
            Activity currentActivity =
                    App.getInstance().activityStack.getTopActivity();
            // False only when the alert is about to be shown, so the looper outlives this method
            // until the user dismisses it.
            closeLoop = currentActivity != this.owner.hostActivity;
            if (currentActivity == this.owner.hostActivity) {
                AppDialog.Builder builder =
                        new AppDialog.Builder(currentActivity);
                builder.setTitle(R.string.rb_location_gps_not_found_alert_title);
                builder.setMessage(R.string.rb_location_gps_not_found_alert_context);
                builder.setPositiveButton(R.string.general_btn_ok, (d, w) -> {
                    d.dismiss();
                });
                // With cancel disabled, the OK button is the only way to close the alert, and
                // closing it runs the dismiss listener that quits the looper.
                builder.setCancelable(false);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The main looper must never be quit, so only a background looper thread
                        // is stopped here.
                        if(Looper.myLooper() != null &&
                                Looper.getMainLooper() != Looper.myLooper())
                            Looper.myLooper().quit();
                    }
                });
                builder.show();
            }
        }
        try {
            FileUploadFragment.applyPageValues(this.owner, callback, p, FileUploadFragment.getCaption(this.owner));
            // Runs only after applyPageValues succeeds; on a JSONException the caption is kept.
            FileUploadFragment.setCaption(this.owner, null);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.owner.hostActivity,
                    App.getInstance().getResourceString(R.string.rb_init_failed),
                    Toast.LENGTH_SHORT).show();
            // Reports the save as failed so the owner's listener is not left waiting.
            FileUploadFragment.getListener(this.owner).
                    onFormSaved(this.owner, false);
        }
        if(Looper.myLooper() != null &&
                closeLoop &&
                Looper.getMainLooper() != Looper.myLooper())
            Looper.myLooper().quit();
    }
}
