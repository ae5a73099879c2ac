package unnamed;

import android.content.Context;
import android.content.Intent;

import com.rentavel.dragonce.network.service.RBFileDownloadService;

/**
 * Starts the download service again when a download was left half done (its part file is there, the service is not).
 */
public class AppInitializer {

    public static void initialize(Context context) {
        context.startService(new Intent(context.getApplicationContext(), RBFileDownloadService.class));
    }
}
