/*
 * When a dialog button is clicked, clears the simulation account and resets the path type to its
 * default. It then restarts MainActivity with CLEAR_TOP, which finishes any activities above an
 * existing instance, and passes the int 2 under a decoded key.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

public class RestartOnClickListener implements DialogInterface.OnClickListener {

    public final BaseFragment activityHost;

    public RestartOnClickListener(BaseFragment activityHost) {
        this.activityHost = activityHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        App.getInstance().setSimulationAccount(null);
        PathType.select(activityHost.context, PathType.DEFAULT);
        Intent intent = new Intent(activityHost.context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringDecoder.decode(new byte[]{}), 2);
        activityHost.context.startActivity(intent);
    }
}
