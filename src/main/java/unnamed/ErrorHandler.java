package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.network.exception.AccessDeniedException;
import com.rentavel.dragonce.network.exception.MemoryLimitExceedException;
import com.rentavel.dragonce.network.exception.SystemMaintenanceException;
import com.rentavel.dragonce.network.exception.VersionOutdatedException;
import com.rentavel.dragonce.network.exception.WrongMobileAppException;

/**
 * Tells the user of a failed request about an item that was opened from a message (sourceKey).
 */
public class ErrorHandler {

    /**
     * @return true when the user has been told (by ApiCallbacks already, or here), false when the caller tells its own.
     */
    public static boolean handle(Context context, Exception e, String sourceKey) {
        if (e instanceof SystemMaintenanceException || e instanceof VersionOutdatedException
                || e instanceof MemoryLimitExceedException || e instanceof WrongMobileAppException) {
            return true;
        }
        if (e instanceof AccessDeniedException) {
            Toast.makeText(context, R.string.rb_permission_denied, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
