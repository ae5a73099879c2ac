package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

/** The fingerprint dialog of a {@link BiometricSession} below API 28. */
public interface FallbackController {

    void setClickListener(DialogInterface.OnClickListener listener);

    Handler getHandle();
}
