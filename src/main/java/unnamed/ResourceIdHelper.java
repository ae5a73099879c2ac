package unnamed;

import android.content.Context;
import android.os.Build;

/** Resource ids found by name at run time, and platform feature checks. */
public class ResourceIdHelper {

    /** The id named like the given one with the index appended: cvWeekDay and 3 give cvWeekDay3. */
    public static int getIndexedId(Context context, int baseId, int index) {
        String name = context.getResources().getResourceEntryName(baseId) + index;
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static boolean isTransitionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Whether the system document picker (ACTION_GET_CONTENT with openable documents) is there. */
    public static boolean isDocumentPickerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
