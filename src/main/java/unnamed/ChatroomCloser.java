package unnamed;

import android.content.Context;
import android.content.Intent;

import com.rentavel.dragonce.ui.view.activity.MainActivity;

/**
 * Leaves the screens of a chat room that was closed for this user (deleted, or the user was removed):
 * back to the home screen, closing what was opened above it.
 */
public class ChatroomCloser {

    public static void close(Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
