package unnamed;

import android.content.Context;

import com.rentavel.dragonce.R;

/**
 * The dialog shown when an action needs the network and there is none.
 */
public class PermissionDialogs {

    public static AppDialog create(Context context) {
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(R.string.no_network_title);
        builder.setMessage(R.string.no_network_message);
        builder.setPositiveButton(R.string.general_btn_ok, null);
        return builder.create();
    }
}
