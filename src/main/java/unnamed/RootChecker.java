package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Root detection: known root-management apps installed (checked at once), then, in the background, the
 * files that root tools leave on the device.
 */
public class RootChecker {

    public static final String[] ROOT_PACKAGES = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.kingroot.kinguser"};
    public static final String[] ROOT_FILES = {"/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk",
            "/system/xbin/busybox", "/system/bin/busybox", "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon"};

    public final Context context;
    public volatile boolean checkComplete = false;
    public volatile boolean rootDetected = false;

    public RootChecker(Context context) {
        this.context = context;
        new Thread(() -> {
            for (String path : ROOT_FILES) {
                if (new File(path).exists()) {
                    rootDetected = true;
                    break;
                }
            }
            checkComplete = true;
        }).start();
    }

    public boolean isRooted() {
        PackageManager manager = context.getPackageManager();
        for (String name : ROOT_PACKAGES) {
            try {
                manager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public boolean isCheckComplete() {
        return checkComplete;
    }

    public boolean hasDetectedRoot() {
        return rootDetected;
    }
}
