package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.rentavel.dragonce.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureHelper {

    static {
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Used as the Context for the FileProvider URI, the permission grants, the gallery saves and
     * the launch itself.
     */
    public Activity activity;
    /**
     * Set when a capture starts, before the camera opens, and handed to onImageCaptured; the video
     * path does not pass it on.
     */
    public Date captureTime = null;
    public final CaptureListener listener;

    public Uri outputUri = null;
    public Uri fileUri = null;
    /**
     * Shared between a capture call and the later result: the result rebuilds the output file from
     * it, so it must not be replaced while a capture is in progress.
     */
    public UploadRequest pendingMedia;
    /**
     * Passed unchanged to onImageCaptured; the shown code never assigns it, so it stays 0 unless a
     * caller sets it.
     */
    public int mediaType = 0;

    /**
     * The constructor overwrites this default, and the same code is used both to launch the camera
     * and to filter results.
     */
    public int requestCode = -1;

    /**
     * Read access is always granted; write access is added only when isPersistable is true. The
     * flags go on the intent, and each package with an activity that resolves the intent under
     * MATCH_DEFAULT_ONLY also gets an explicit grant, so the permission does not depend on the
     * intent flags alone. If nothing resolves, only the intent flags change.
     */
    public static void grantUriPermissions(final Context aContext, final Intent aIntent, final Uri aUri, final boolean isPersistable) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (isPersistable) {
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }

        aIntent.addFlags(flags);

        PackageManager pm = aContext.getPackageManager();

        List<ResolveInfo> resolvedIntentActivities = pm.queryIntentActivities(aIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolvedIntent : resolvedIntentActivities) {
            String packageName = resolvedIntent.activityInfo.packageName;
            aContext.grantUriPermission(packageName, aUri, flags);
        }
    }

    public CaptureHelper(Activity activity, CaptureListener captureListener, int requestCode) {
        this.activity = activity;
        this.listener = captureListener;
        this.requestCode = requestCode;
    }

    /**
     * Results for any other request code are ignored, so the activity can route every result here
     * without checking first.
     */
    public void onActivityResult(final int cameraRequestCode, final int resultCode, final Intent data) {
        if (cameraRequestCode == requestCode) {
            handleActivityResult(cameraRequestCode, resultCode, data);
        }
    }

    /**
     * On RESULT_OK the data intent is not read: the output location comes from pendingMedia, which
     * the camera was told to write to. RESULT_CANCELED and every other code, such as
     * RESULT_FIRST_USER, both end in onCanceled.
     */
    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri returnedUri = null;
            File file = CacheFiles.getFile(pendingMedia);
            returnedUri = Uri.fromFile(file);
            fileUri = returnedUri;

            // A match sends the file down the image path (onImageCaptured); any other name takes
            // the video path (onVideoCaptured), whichever capture method started it.
            if (pendingMedia.getFileName().matches(StringDecoder.decode(new byte[]{}))) {
                // The gallery copy is made only when AppPreferences.isLockEnabled is true, and it
                // comes before the listener call.
                if (AppPreferences.isLockEnabled(activity)) {
                    FileUtils.saveImageToGallery(activity, pendingMedia, pendingMedia.getFileName());
                }

                notifySuccess();
            } else {
                if (AppPreferences.isLockEnabled(activity)) {
                    FileUtils.saveVideoToGallery(activity, pendingMedia, pendingMedia.getFileName());
                }

                notifyFailure();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onCanceled();
            }
        } else {
            if (listener != null) {
                listener.onCanceled();
            }
        }
    }

    public final void notifySuccess() {
        if (listener != null) {
            listener.onImageCaptured(captureTime, fileUri, mediaType);
        }
    }

    public final void notifyNoStorage() {
        if (listener != null) {
            listener.onStorageUnavailable();
        }
    }

    /**
     * Despite the name, this delivers a captured video by passing fileUri to onVideoCaptured,
     * without a timestamp.
     */
    public final void notifyFailure() {
        if (listener != null) {
            listener.onVideoCaptured(fileUri);
        }
    }

    /**
     * Nothing is launched unless external storage is MEDIA_MOUNTED; otherwise the listener gets
     * onStorageUnavailable.
     */
    public void capturePhoto() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
                String type = Build.TYPE.toLowerCase(Locale.ENGLISH);
                String device = Build.DEVICE.toLowerCase(Locale.ENGLISH);
                String id = Build.ID.toLowerCase(Locale.ENGLISH);

                // Device checks; their results are not used
                boolean isSamsung = manufacturer.contains("samsung");
                boolean isSony = !isSamsung && manufacturer.contains("sony");
                boolean mHasGalaxyNexus = manufacturer.contains("samsung");

                if (mHasGalaxyNexus) {
                    mHasGalaxyNexus = model.contains("galaxy nexus");
                }

                boolean jb41n420a = manufacturer.contains("samsung");

                if (jb41n420a) {
                    jb41n420a = model.contains("");
                }

                if (jb41n420a) {
                    jb41n420a = id.contains("");
                }

                boolean jb41n420b = manufacturer.contains("samsung");

                if (jb41n420b) {
                    jb41n420b = model.contains("");
                }

                boolean mHasGalaxyS3 = type.contains("userdebug");

                if (mHasGalaxyS3) {
                    mHasGalaxyS3 = device.contains("ariesve");
                }

                boolean mHasXperiaS = type.contains("userdebug");

                if (mHasXperiaS) {
                    mHasXperiaS = device.contains("crespo");
                }

                boolean mHasNexus7 = type.contains("userdebug");

                if (mHasNexus7) {
                    mHasNexus7 = device.contains("");
                }

                boolean mHasXperiaZ = manufacturer.contains("samsung");

                if (mHasXperiaZ) {
                    mHasXperiaZ = model.contains("");
                }

                boolean isCooper = device.contains("cooper");

                boolean isUserDebugDevice = type.contains("userdebug");
                if (isUserDebugDevice) {
                    isUserDebugDevice = device.contains("");
                }

                isUserDebugDevice = type.contains("userdebug");
                if (isUserDebugDevice) {
                    isUserDebugDevice = device.contains("");
                }

                isUserDebugDevice = type.contains("userdebug");
                if (isUserDebugDevice) {
                    isUserDebugDevice = device.contains("");
                }

                isUserDebugDevice = type.contains("userdebug");
                if (isUserDebugDevice) {
                    isUserDebugDevice = device.contains("");
                }

                isUserDebugDevice = type.contains("userdebug");
                if (isUserDebugDevice) {
                    isUserDebugDevice = device.contains("");
                }

                boolean mHasXperiaU = type.contains("userdebug");
                if (mHasXperiaU) {
                    mHasXperiaU = device.contains("xperia u");
                }


                captureTime = new Date();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The timestamp uses the device's default locale, so the digits in the name can
                // differ between locales.
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
                final String timeStamp = sdf.format(new Date());
                final String outputFileNameNoExt = timeStamp + StringDecoder.decode(new byte[]{});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, outputFileNameNoExt);
                // Assigned before the launch so that handleActivityResult can find the same cache
                // file when the camera returns.
                pendingMedia = new UploadRequest(App.getInstance().loadCredential(), outputFileNameNoExt);
                File file = CacheFiles.getFile(pendingMedia);
                // The authority is the package name plus a suffix and must match a provider
                // declared in the manifest; otherwise FileProvider.getUriForFile throws
                // IllegalArgumentException, which the catch below does not handle.
                outputUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}), file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                // Below API 24 each resolving camera package gets an explicit grant; the intent
                // flags below are set at every API level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    grantUriPermissions(activity, intent, outputUri, true);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // NO_HISTORY keeps the camera screen off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                if (listener != null) {
                    listener.onError(e);
                    listener.onCaptureFailed();
                }
            }
        } else {
            notifyNoStorage();
        }
    }

    /**
     * Same flow as capturePhoto apart from using ACTION_VIDEO_CAPTURE, and without the device
     * checks. The result still passes through the file-name test in handleActivityResult, which
     * decides the listener callback.
     */
    public void captureVideo() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                captureTime = new Date();
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
                final String timeStamp = sdf.format(new Date());
                final String outputFileNameNoExt = timeStamp + StringDecoder.decode(new byte[]{});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, outputFileNameNoExt);
                pendingMedia = new UploadRequest(App.getInstance().loadCredential(), outputFileNameNoExt);
                File file = CacheFiles.getFile(pendingMedia);
                outputUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}), file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    grantUriPermissions(activity, intent, outputUri, true);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                if (listener != null) {
                    listener.onError(e);
                    listener.onCaptureFailed();
                }
            }
        } else {
            notifyNoStorage();
        }
    }
}
