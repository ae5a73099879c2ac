package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.rentavel.dragonce.App;

/**
 * The app's view of the network: whether it is connected, read at start-up and again each time the default
 * network comes or goes.
 */
public final class NetworkRecovery {

    public static volatile boolean connected;
    public static ConnectivityManager.NetworkCallback callback;

    private NetworkRecovery() {
    }

    public static void init(App app) {
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                refresh(app);
            }

            @Override
            public void onLost(Network network) {
                refresh(app);
            }
        };
    }

    public static void start(App app) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && callback != null) {
            manager.registerDefaultNetworkCallback(callback);
        }
    }

    public static void refresh(Context context) {
        connected = NetworkUtil.isConnected(context);
    }
}
