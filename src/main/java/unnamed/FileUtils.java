/*
 * Static helpers that turn Android content, document and file Uris into local paths, copy their
 * bytes into app-private cache or files directories, and publish files to the shared gallery or
 * downloads collection through MediaStore. getPathFromUri picks a strategy from the Uri's
 * authority and scheme. When it has no readable path, it copies the bytes with
 * copyUriToFilesSubdir or copyUriToCache and returns the copy's path. The save*ToGallery methods
 * fetch a cached file, work out a name and a content type, and pass it to saveToMediaStore. On API
 * 29 and up that writes through a pending MediaStore row; below that it writes the file directly
 * and sends a scan broadcast. Directory getters create their folder on demand and return null when
 * it is not writable, and the delete helpers rename each entry to a timestamp-suffixed name before
 * deleting it.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.helper.file.NativeFileInfo;
import com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity;
import com.karumi.dexter.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Declared abstract so it can't be instantiated; every member is static and reached through the
 * class name.
 */
public abstract class FileUtils {

    /**
     * Name of the subdirectory that getTempDir creates under the cache directory; assigned once in
     * the static initializer.
     */
    public static final String tempDirName;
    /**
     * Appended under the pictures folder by getAlbumDir and, on API 29 and up, added to the
     * MediaStore relative path in saveToMediaStore when useAlbum is true.
     */
    public static final String albumDirName;

    static {
        StringDecoder.decode(new byte[]{});
        tempDirName = StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        albumDirName = StringDecoder.decode(new byte[]{});
    }


    /**
     * Picks the app-specific external Pictures directory on API 29 and up, and the shared public
     * Pictures folder plus the app name below that, then adds the album subfolder; the folder is
     * created if missing.
     */
    static public File getAlbumDir(Context context) {
        String basePath;
        /* If Android version is Android 10 or higher then save to pictures folder */
        if (Build.VERSION.SDK_INT >= 29) {
            basePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            /* If Android version is below Android 10 */
            basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + App.getInstance().getResourceString(R.string.app_name);
        }
        File albumDir = new File(basePath + File.separator + albumDirName + File.separator);
        if (!albumDir.exists()) albumDir.mkdirs();
        // The mkdirs result is not checked; canWrite is false for a directory that doesn't exist,
        // so a failed creation also ends in null, and callers such as saveToMediaStore must handle
        // null.
        if (!albumDir.canWrite()) return null;
        return albumDir;
    }

    /* save to downloads folder */
    static public File getDownloadsDir(Context context) {
        String basePath;
        /* If Android version is Android 10 or higher then save to downloads folder */
        if (Build.VERSION.SDK_INT >= 29) {
            basePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            /* If Android version is below Android 10 */
            basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + App.getInstance().getResourceString(R.string.app_name) + File.separator;
        }
        File albumDir = new File(basePath);
        if (!albumDir.exists()) albumDir.mkdirs();
        if (!albumDir.canWrite()) return null;
        return albumDir;
    }

    /**
     * Like getAlbumDir without the album subfolder; saveToMediaStore uses it below API 29 when
     * useAlbum is false.
     */
    public static File getAppPicturesDir(Context context) {
        String basePath;
        /* If Android version is Android 10 or higher then save to pictures folder */
        if (Build.VERSION.SDK_INT >= 29) {
            basePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            /* If Android version is below Android 10 */
            basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + App.getInstance().getResourceString(R.string.app_name);
        }
        File albumDir = new File(basePath + File.separator);
        if (!albumDir.exists()) albumDir.mkdirs();
        if (!albumDir.canWrite()) return null;
        return albumDir;
    }


    /**
     * Asks the provider for the display name and size, then streams the Uri's bytes into the app
     * cache directory under that name. A file already there with the same name is truncated and
     * overwritten, because FileOutputStream opens it for writing from the start.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        Cursor returnCursor =
                context.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        // fileNameOf keeps only the last name element, so a display name such as "docs/report.pdf"
        // becomes "report.pdf" and the copy lands directly in the cache directory.
        String name = fileNameOf(returnCursor.getString(nameIndex));
        String size = Long.toString(returnCursor.getLong(sizeIndex));
        File file = new File(context.getCacheDir(), name);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            // Clamps the buffer to between 1 KiB and 1 MiB using available() as a hint: available
            // 300 gives 1024, 40,000 gives 40,000, and 5,000,000 gives 1,048,576.
            int maxBufferSize = Math.max(Math.min(inputStream.available(), 1 * 1024 * 1024), 1024);
            byte[] buffers = new byte[maxBufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            // A failed open or copy is only logged; control still reaches the return below.
            Log.e(StringDecoder.decode(new byte[]{}), e.getMessage());
        }
        // The path is returned whether or not the copy succeeded, so the file may be partial or
        // missing.
        return file.getPath();
    }

    /**
     * Get file extension from URL, filter out uri's query part and fragment part.
     */
    public static String getFileExtension(String uri) {
        String strippedFilename;
        if (!TextUtils.isEmpty(uri)) {
            int index_fragment = uri.lastIndexOf('#');
            // The check is "> 0", so a '#' at the very start is not treated as a fragment marker;
            // the '?' check below works the same way.
            if (index_fragment > 0) {
                strippedFilename = uri.substring(0, index_fragment);
            } else {
                strippedFilename = uri;
            }
            int index_query = strippedFilename.lastIndexOf('?');
            if (index_query > 0) {
                strippedFilename = strippedFilename.substring(0, index_query);
            }
            int index_slash = strippedFilename.lastIndexOf('/');
            // The check is ">= 0", so a leading slash is also stripped; "/x.png" becomes "x.png".
            if (index_slash >= 0) {
                strippedFilename = strippedFilename.substring(index_slash + 1);
            }
            if (!strippedFilename.isEmpty()) {
                int index_dot = strippedFilename.lastIndexOf('.');
                if (index_dot >= 0) {
                    strippedFilename = strippedFilename.substring(index_dot + 1);
                    return strippedFilename;
                }
            }
        }
        return StringDecoder.decode(new byte[]{});
    }


    /**
     * Get the mime type from uri.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimetype;
        if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimetype = cr.getType(uri);
        } else {
            String fileExtension = getFileExtension(uri.toString());
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        // Both a null result and the literal text "null" count as unknown and are replaced by the
        // decoded default, so this method never returns null.
        if (mimetype == null || mimetype.equals("null")) {
            mimetype = StringDecoder.decode(new byte[]{});
        }
        return mimetype;
    }


    /**
     * Get display name from URI.
     */
    static public String getDisplayName(Context context, Uri uri) {
        if (uri == null) {
            return StringDecoder.decode(new byte[]{});
        }
        String displayname = StringDecoder.decode(new byte[]{});
        if (uri.toString().startsWith("/")) {
            // A bare path is prefixed and parsed into a Uri so that getLastPathSegment can read
            // the final name; "/sdcard/x/a.png" gives "a.png".
            displayname = Uri.parse(StringDecoder.decode(new byte[]{}) + uri.toString()).getLastPathSegment();
        } else {
            if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                displayname = cursor.getString(nameIndex);
                cursor.close();
            } else if (uri.getScheme().compareTo("file") == 0) {
                displayname = uri.getLastPathSegment();
            }
        }
        return displayname;
    }

    /**
     * Shorthand for copyUriToFilesSubdir with a fixed decoded subdirectory; getPathFromUri uses it
     * for Uris whose authority isLocalProviderUri recognises.
     */
    public static String copyUriToFilesDir(Context context, Uri uri) {
        return copyUriToFilesSubdir(context, uri, StringDecoder.decode(new byte[]{}));
    }


    /**
     * A bare path is tested first, and || short-circuits, so getScheme is not compared for it;
     * Uri.parse of "/a/b" has a null scheme. Missing files and unknown schemes both give 0, so 0
     * doesn't tell an empty file from a missing one.
     */
    static public long getFileSize(Context context, Uri uri) {
        long filesize = 0;
        if (uri.toString().startsWith("/") || uri.getScheme().compareTo("file") == 0) {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                return 0;
            }
            filesize = file.length();
        } else if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            filesize = cursor.getLong(sizeIndex);
            cursor.close();
        }
        return filesize;
    }

    /* Retrieve local temp dir, create it if doesn't exist */
    public static File getTempDir() {
        File dir = new File(getCacheDirectory(App.getInstance()), tempDirName);
        if (!dir.exists()) dir.mkdirs();
        if (!dir.canWrite()) return null;
        return dir;
    }

    static public String getFileDigest(Context context, Uri uri) {
        try {
            String hexSymbols = StringDecoder.decode(new byte[]{-36, 13, -62, 121, -17, 6, 115, -59, 79, -76, 7, 24, 122, 84, 68, -27, 125, 16, 78, 92, -45, -29, -87, 105, -101, -90, 104, -7, 96, 12, 122, 15});
            char[] hexDigits = hexSymbols.toCharArray();
            InputStream fis;
            if (uri.toString().startsWith("file://")) {
                fis = new FileInputStream(new File(uri.getPath()));
            } else {
                fis = context.getContentResolver().openInputStream(uri);
            }

            byte[] buffer = new byte[4096];
            int read;
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}));
            while ((read = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            StringBuilder fingerprint = new StringBuilder(32);
            for (byte b : md5sum) {
                // The mask undoes sign extension of the byte: for 0xA7 (-89), -89 >> 4 is -6, and
                // -6 & 0xf is 10, while -89 & 0xf is 7, so symbols 10 and 7 are appended.
                fingerprint.append(hexDigits[(b >> 4) & 0xf]);
                fingerprint.append(hexDigits[b & 0xf]);
            }
            String hexString = fingerprint.toString();
            fis.close();
            return hexString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[]{});
    }

    /**
     * Subdirectory of getCacheRootDir; openLocalFile copies files here before exposing them
     * through FileProvider, so the configured provider paths must cover it.
     */
    static public File getInternalTempDir(Context context) {
        File dir = new File(FileUtils.getCacheRootDir(context), StringDecoder.decode(new byte[]{}));
        if (!dir.exists()) dir.mkdirs();
        if (!dir.canWrite()) return null;
        return dir;
    }

    /**
     * On API 19 and up, document Uris are checked in turn for downloads, external storage, media
     * and cloud authorities. Otherwise the Uri is checked as a local provider, a generic content
     * Uri or a file Uri. When none matches, the decoded default is returned. On API 29 and up most
     * branches return the path of a private copy rather than a path into shared storage.
     */
    static public String getPathFromUri(Context context, Uri uri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isDownloadsDocument(uri)) {
                String fullDocId = DocumentsContract.getDocumentId(uri);
                // The document id is split on a decoded separator; getStoragePathFromDocId reads
                // both the first and the second part.
                String[] docIdSplit = fullDocId.split(StringDecoder.decode(new byte[]{}));
                String type = docIdSplit[0];
                String path = "";

                path = getStoragePathFromDocId(docIdSplit, context);
                // On API 29 and up the path just computed is not used; the document's bytes are
                // copied under the app's files directory and the copy's path is returned.
                if (Build.VERSION.SDK_INT >= 29) {
                    return copyUriToFilesSubdir(context, uri, StringDecoder.decode(new byte[]{}));
                } else if (path != "") {
                    return path;
                } else {
                    return StringDecoder.decode(new byte[]{});
                }

            }
            if (isExternalStorageDocument(uri)) {
                if (sdkVersion >= 29) {
                    return copyUriToFilesSubdir(context, uri, StringDecoder.decode(new byte[]{}));
                } else if (sdkVersion >= 23) {
                    Cursor cursor = null;
                    final String column = "_display_name";
                    final String[] projection = {column};
                    try {
                        cursor = context.getContentResolver().query(
                                uri, projection, null, null, null
                        );
                        if (cursor != null && cursor.moveToFirst()) {
                            final String file_name = cursor.getString(0);
                            final String path = Environment.getExternalStorageDirectory().toString() + StringDecoder.decode(new byte[]{}) + file_name;
                            StringDecoder.decode(new byte[]{});
                            final String fileUri = StringDecoder.decode(new byte[]{}) + path;
                            if (!TextUtils.isEmpty(path)) {
                                return path;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    // If the display-name query yields nothing, the document id is used. An id
                    // beginning "raw:" carries a path that a decoded replacement turns into the
                    // result. A numeric id is appended to a decoded content Uri and resolved
                    // through getDataColumn.
                    final String id = DocumentsContract.getDocumentId(uri);
                    if (!TextUtils.isEmpty(id)) {
                        if (id.startsWith("raw:")) {
                            return id.replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                        }
                        final String contentUriPrefix = StringDecoder.decode(new byte[]{});
                        try {
                            // Long.valueOf throws NumberFormatException for a non-numeric id,
                            // which sends control to the catch branch that rewrites the Uri's own
                            // path with two decoded replacements.
                            final Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));
                            return getDataColumn(context, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            return uri.getPath().replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                                    .replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                        }

                    }
                } else {
                    // Below API 23 the "raw:" and numeric handling is the same, but a non-numeric
                    // id leaves contentUri null. Control then falls through to the media and cloud
                    // checks below.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    if (docId.startsWith("raw:")) {
                        return docId.replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    }
                    Uri contentUri = null;
                    try {
                        contentUri = ContentUris.withAppendedId(
                                Uri.parse(StringDecoder.decode(new byte[]{})), Long.valueOf(docId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (contentUri != null) {
                        return getDataColumn(context, contentUri, null, null);
                    }
                }
            }
            // The first part of the split id names the media kind and picks the Images, Video or
            // Audio collection. The second part is the only argument of the decoded selection. An
            // unrecognised kind leaves contentUri null when getDataColumn is called.
            if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}));
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = StringDecoder.decode(new byte[]{});
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
            // Cloud documents have no local file, so their bytes are copied into the cache
            // directory and that copy's path is returned.
            if (isCloudDocument(uri)) {
                return copyUriToCache(context, uri);
            }

        } else if (isLocalProviderUri(uri)) {
            // Uris from the authority that isLocalProviderUri recognises are copied into the app's
            // files subdirectory.
            return copyUriToFilesDir(context, uri);

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Returns the Uri's last path segment, not a resolved file path.
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();

            if (isCloudDocument(uri)) {
                return copyUriToCache(context, uri);
            }
            // A generic content Uri is copied on API 29 and up, and read from the provider's data
            // column below that.
            if (Build.VERSION.SDK_INT >= 29) {
                return copyUriToFilesSubdir(context, uri, StringDecoder.decode(new byte[]{}));
            } else {
                return getDataColumn(context, uri, null, null);
            }
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds a filesystem path, so it is returned unchanged.
            return uri.getPath();
        }


        // Reached for unknown schemes and for document Uris whose authority matched none of the
        // checks above.
        return StringDecoder.decode(new byte[]{});
    }

    /**
     * Builds the relative part from a decoded root plus the second id part, then tries each
     * candidate in order. A "primary" volume is tried under the external storage directory, then
     * under the roots named by two decoded environment variables. The last candidate is returned
     * even when no file exists there. If a variable is unset, getenv returns null and the
     * concatenation starts with the text "null".
     */
    static public String getStoragePathFromDocId(String[] docId, Context context) {
        String storageRoot = StringDecoder.decode(new byte[]{});
        String type = docId[0];
        String relPath = storageRoot + docId[1];
        String NO_MOUNTPOINT_PATH = StringDecoder.decode(new byte[]{});

        if ("primary".equalsIgnoreCase(type)) {
            String returnVal = Environment.getExternalStorageDirectory() + relPath;
            if (fileExists(returnVal)) {
                return returnVal;
            }
        }

        String returnVal = System.getenv(StringDecoder.decode(new byte[]{})) + relPath;
        if (fileExists(returnVal)) {
            return returnVal;
        }

        returnVal = System.getenv(StringDecoder.decode(new byte[]{})) + relPath;
        if (fileExists(returnVal)) {
            return returnVal;
        }

        return returnVal;
    }


    /**
     * Prefers the internal cache directory and uses the external one only when the internal one is
     * null; the result can still be null if both are.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = context.getCacheDir();
        if (appCacheDir == null)
            appCacheDir = context.getExternalCacheDir();
        return appCacheDir;
    }
    /**
     * Same fallback as getCacheDirectory, applied to the files directory.
     */
    public static File getFilesDirectory(Context context) {
        File appFilesDir = context.getFilesDir();
        if (appFilesDir == null)
            appFilesDir = context.getExternalFilesDir(null);
        return appFilesDir;
    }

    /**
     * String form of getCacheRootDir, or null when the directory is not writable.
     */
    public static String getCacheRootPath(Context context) {
        File dir = getCacheRootDir(context);
        if (!dir.canWrite()) return null;
        return dir.toString();
    }

    /**
     * A decoded subdirectory of getCacheDirectory, created on demand; getInternalTempDir and
     * saveDocumentToGallery put their files below it.
     */
    public static File getCacheRootDir(Context context) {
        File dir = new File(getCacheDirectory(context), StringDecoder.decode(new byte[]{}) + File.separator);
        if (!dir.exists()) dir.mkdirs();
        if (!dir.canWrite()) return null;
        return dir;
    }


    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Builds the path string with a trailing separator; the directory itself is not created here.
     */
    public static String getFilesSubdirPath(Context context) { return getFilesDirectory(context).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator; }

    /**
     * The path is made of the files directory, a decoded folder, then the credential's sub and uid
     * joined by a decoded piece, ending in a separator. A null credential gives null, and nothing
     * is created on disk.
     */
    public static String getCredentialDirPath(Context context, Credential credential) {
        if(credential == null) return null;
        return getFilesDirectory(context).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator + credential.sub + StringDecoder.decode(new byte[]{}) + credential.uid + File.separator;
    }

    /**
     * Queries a single decoded column and returns its value from the first row. A null cursor, an
     * empty result or any exception yields the decoded default. The finally block closes the
     * cursor on every path, including the early return inside try.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        final String column = StringDecoder.decode(new byte[]{});

        final String[] projection = {
                column
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                String value = cursor.getString(column_index);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return StringDecoder.decode(new byte[]{});
    }


    /**
     * equals is called on the decoded constant, so a Uri with a null authority gives false instead
     * of throwing; the other authority checks below follow the same pattern.
     */
    static public boolean isLocalProviderUri(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }


    /**
     * Returns true only for an existing regular file whose last access lies outside the window.
     * Example: with now at 1,000,000 s and a window of 86,400 s the cutoff is 913,600, so an
     * access time of 900,000 gives true and 950,000 gives false. A directory, a missing file or an
     * access time of -1 gives false.
     */
    static public boolean isFileUnusedSince(File file, long unusedTimeSec) {
        if (file == null) return false;
        if (!file.exists()) return false;
        if (file.isDirectory()) {
            String msg = StringDecoder.decode(new byte[]{}) + file.getAbsolutePath();
            return false;
        }
        // The native access time is compared with currentTimeMillis divided by 1000, so it is
        // handled as epoch seconds.
        long accessTime = NativeFileInfo.getFileLastAccessTime(file.getAbsolutePath());
        long currTimeSec = System.currentTimeMillis() / 1000L;
        if ((accessTime == -1) || (accessTime > currTimeSec - unusedTimeSec)) return false;
        return true;
    }

    /**
     * Codes follow getFileIconRes: 7 video, 6 audio, 1 image, 2 to 5 for application types that
     * contain decoded fragments, and 0 for anything else or null. The application fragments are
     * tried in a fixed order, so a type containing two of them gets the code of the first match.
     */
    static public int getMediaTypeCode(String mimeType) {
        if (mimeType == null) return 0;
        if (mimeType.startsWith("video")) { // Video
            return 7;
        }
        if (mimeType.startsWith("audio")) { // Audio
            return 6;
        }
        if (mimeType.startsWith("image")) { // Image
            return 1;
        }
        if (mimeType.startsWith("application")) { // application/*
            if (mimeType.contains(StringDecoder.decode(new byte[]{}))) {
                return 4;
            }
            if (mimeType.contains(StringDecoder.decode(new byte[]{}))) {
                return 5;
            }
            if (mimeType.contains(StringDecoder.decode(new byte[]{}))) {
                return 3;
            }
            if (mimeType.contains(StringDecoder.decode(new byte[]{}))) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Inverse of getMediaTypeCode; 0 and any code outside 1 to 7 fall to the generic file icon.
     */
    static public int getFileIconRes(int mediaTypeCode) {
        switch (mediaTypeCode) {
            case 1:
                return com.rentavel.dragonce.R.drawable.ic_crinner_input_image;
            case 2:
                return com.rentavel.dragonce.R.drawable.ic_mf_excel;
            case 3:
                return com.rentavel.dragonce.R.drawable.ic_mf_word;
            case 4:
                return com.rentavel.dragonce.R.drawable.ic_mf_ppt;
            case 5:
                return com.rentavel.dragonce.R.drawable.ic_mf_pdf;
            case 6:
                return com.rentavel.dragonce.R.drawable.ic_mf_audio;
            case 7:
                return com.rentavel.dragonce.R.drawable.ic_mf_video;
            default:
                return com.rentavel.dragonce.R.drawable.ic_mf_file;
        }
    }

    /**
     * A null, a directory or a missing file returns the decoded default. Otherwise the type is
     * sniffed from the file's leading bytes. guessContentTypeFromStream returns null for
     * unrecognised content, which is why callers substitute a default.
     */
    static public String guessMimeType(File file) throws IOException {
        if (file == null) return StringDecoder.decode(new byte[]{});
        if (file.isDirectory()) return StringDecoder.decode(new byte[]{});
        if (!file.exists()) return StringDecoder.decode(new byte[]{});
        try {
            FileInputStream fis = new FileInputStream(file);
            // The BufferedInputStream is needed because guessContentTypeFromStream reads ahead
            // with mark and reset, which a plain FileInputStream doesn't support.
            return URLConnection.guessContentTypeFromStream(new BufferedInputStream(fis));
        } catch (IOException e) {
            // sneakyThrow is declared to return RuntimeException so this throw statement compiles,
            // but it rethrows the original IOException itself.
            throw sneakyThrow(e);
        }
    }



    static public String formatFileSize(long size) {
        return FileSizeFormatter.format(size, 2);
    }

    static public boolean isExternalStorageDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }

    static public boolean isCloudDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority()) || StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }

    static public boolean isGooglePhotosUri(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }

    static public boolean isDownloadsDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }

    static public boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}).equals(uri.getAuthority());
    }


    /* Copies the file into the stream and closes the stream; returns false if copying failed */
    public static boolean writeFileToStream(File file, OutputStream outputStream) {
        final String tag = StringDecoder.decode(new byte[]{});
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(tag, StringDecoder.decode(new byte[]{}), e);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(tag, StringDecoder.decode(new byte[]{}), e);
            return false;
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                Log.e(tag, StringDecoder.decode(new byte[]{}), e);
            }
        }
    }


    /**
     * Forwards only the context, path and type to openLocalFile.
     */
    public static boolean openAttachment(Context context, FragmentManager fragmentManager, String filePath, String fileName, String mimeType, int mode) {
        return openLocalFile(context, filePath, mimeType);
    }

    /**
     * Removes the whole directory tree for the credential, with each entry renamed before it is
     * deleted.
     */
    public static void deleteCredentialDir(Context context, Credential credential) {
        deleteRecursively(new File(getCredentialDirPath(context, credential)));
    }


    /** To support both internal and external Uri, we first copy it locally and then create Uri from copied file */
    @SuppressLint("NewApi")
    static public boolean openLocalFile(Context context, String filePath, String mimeType) {
        File origFile = new File(filePath);
        if (!origFile.exists()) return false;

        Uri fileUri = Uri.fromFile(origFile);
        String detectedMimeType = FileUtils.getMimeType(context, fileUri);
        // The type detected from the file's extension replaces the caller's mimeType whenever
        // detection yields a value.
        if (detectedMimeType != null && !detectedMimeType.equals("null")) mimeType = detectedMimeType;

        File copiedFile = null;
        try (FileInputStream srcStream = new FileInputStream(origFile)) {
            // With replace set to true, any earlier copy with the same name is deleted, so the
            // copy keeps the original display name.
            copiedFile = getAvailableFileOrReplace(FileUtils.getInternalTempDir(context), FileUtils.getDisplayName(context, fileUri), true);
            FileOutputStream dstStream = new FileOutputStream(copiedFile);
            StreamUtils.copy(srcStream, dstStream);
            dstStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            copiedFile = null;
        }
        // A failed copy leaves copiedFile null and stops here before any Uri is exposed.
        if (copiedFile == null) return false;
        // FileProvider.getUriForFile throws unless the authority matches a provider declared for
        // this app and the file lies under one of its configured paths.
        fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}), copiedFile);
        if (MimeTypeChecker.isViewable(mimeType)) {
            final Intent galleryIntent = new Intent(context, AttachmentViewerActivity.class);
            galleryIntent.setData(fileUri);
            // The viewer gets the resolved type as an extra, because it is not set on the Intent's
            // data.
            galleryIntent.putExtra(StringDecoder.decode(new byte[]{}), mimeType);
            context.startActivity(galleryIntent);
            return true;
        } else if (App.getInstance().isSharingDisabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(com.rentavel.dragonce.R.string.internal_open_file_format_not_supported_title)
                    .setMessage(com.rentavel.dragonce.R.string.internal_open_file_format_not_supported_message)
                    .setNeutralButton(com.rentavel.dragonce.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else {
            // The chooser is reached only when sharing is enabled, so openWithChooser's early
            // false cannot happen here.
            openWithChooser(context, fileUri, mimeType);
            return true;
        }
    }

    /**
     * Null and empty paths are ignored, and the result of delete is not reported.
     */
    public static void deleteFileIfExists(String filePath) {
        if (filePath != null && !filePath.equals("")) { new File(filePath).delete(); }
    }

    /**
     * APK files on API 24 and up get an install Intent. setFlags there replaces all flags with the
     * read grant alone. Every other type gets ACTION_VIEW with the type set, a new-task flag and
     * the read grant. The chooser is created with no title.
     */
    public static boolean openWithChooser(Context context, Uri fileUri, String mimeType) {
        if (App.getInstance().isSharingDisabled()) return false;
        Intent viewIntent = null;
        if (mimeType.equalsIgnoreCase("application/vnd.android.package-archive")
                && Build.VERSION.SDK_INT >= 24)   {
            viewIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            viewIntent.setData(fileUri);
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(fileUri, mimeType);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(viewIntent,null));
        return true;
    }


    /**
     * mediaType 1 selects Images, 2 selects Video and any other value selects Audio. These numbers
     * differ from getMediaTypeCode's codes, where 1 is image, 7 video and 6 audio.
     */
    public static boolean saveToMediaStore(Context context,
                int mediaType, File  originalFile, String mimeType, String fileName, int orientation, boolean useAlbum) {
        String caption = fileName;
        final String tag = StringDecoder.decode(new byte[]{});
        // The caption is the name cut at the last decoded separator; the cut happens only when the
        // name contains a dot.
        if (fileName.contains(".")) caption = fileName.substring(0, fileName.lastIndexOf(StringDecoder.decode(new byte[]{})));
        ContentValues values = new ContentValues();

        ContentResolver contentResolver = context.getContentResolver();
        Uri collection;

        switch (mediaType) {
            case 1:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;

            case 2:
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;

            default:
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, originalFile.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        /* If Android version is Android 10 */
        if (Build.VERSION.SDK_INT >= 29) {
            String pictureSubdir = Environment.DIRECTORY_PICTURES + File.separator + App.getInstance().getResourceString(R.string.app_name);
            if (useAlbum) pictureSubdir += File.separator + albumDirName;
            values.put(MediaStore.MediaColumns.TITLE, caption);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, caption);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, pictureSubdir);
            // While IS_PENDING is true, other apps don't see the item; the update after a
            // successful write clears it and publishes the entry.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);

            Uri uri = contentResolver.insert(collection, values);
            if (uri != null) {
                try {
                    if (writeFileToStream(originalFile, contentResolver.openOutputStream(uri))) {
                        values.put(MediaStore.MediaColumns.IS_PENDING, false);
                        contentResolver.update(uri, values, null, null);
                        final String msg = StringDecoder.decode(new byte[]{});
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(tag, StringDecoder.decode(new byte[]{}), e);
                    // On an exception during writing, the half-written row is deleted so no broken
                    // entry stays in the collection.
                    contentResolver.delete(uri, null, null);
                }
            }
        } else {
            /* If Android version is below Android 10 */
            try {
                // Below API 29 the file is written directly into the chosen folder. A MediaStore
                // row pointing at it through the DATA column is then inserted, and a media scan is
                // requested.
                File albumDir;
                if (useAlbum) {
                    albumDir = getAlbumDir(context);
                }
                else {
                    albumDir = getAppPicturesDir(context);
                }
                // getAlbumDir and getAppPicturesDir return null for an unwritable directory, which
                // ends the save with false.
                if (albumDir == null) return false;
                String fileExt =  MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                File outputFile = new File(albumDir, caption + StringDecoder.decode(new byte[]{}) + fileExt);
                String newFileCaption = caption;
                // The counter starts at 1 and each candidate is built from the original caption,
                // so suffixes don't pile up: the plain name, then one with 1, then one with 2,
                // until a free name is found.
                for (int i = 1;outputFile.exists(); i++) {
                    newFileCaption = caption + StringDecoder.decode(new byte[]{}) + i + StringDecoder.decode(new byte[]{}) + fileExt;
                    outputFile = new File(albumDir, newFileCaption);
                }

                values.put(MediaStore.MediaColumns.TITLE, newFileCaption);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileCaption);
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                if (writeFileToStream(originalFile, outputStream)) {
                    values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
                    contentResolver.insert(collection, values);
                    final String msg = StringDecoder.decode(new byte[]{}) + outputFile.getPath();

                    Intent mediaScanIntent  = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(outputFile);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent );
                    return true;
                }
            } catch (Exception e) {
                Log.e(tag, StringDecoder.decode(new byte[]{}), e);
            }
        }
        return false;
    }

    /* Generate a new unique file name among existing files in the specified folder */
    public static File getAvailableFile(File basePath, String fileName) {
        return getAvailableFileOrReplace(basePath, fileName, false);
    }

    /**
     * Looks up the cached file for the request and reads its orientation. A missing name gets a
     * decoded prefix plus the current time formatted by a decoded pattern. The type is sniffed
     * from the content, falling back to a decoded default, and the file is saved as an image into
     * the album folder. Any exception gives false.
     */
    public static boolean saveImageToGallery(Context context, BaseRequest request, String fileName) {
        try {
            File origFile = CacheFiles.getFile(request);
            if (origFile == null) return false;

            int orientation = BitmapBlurHelper.getOrientation(context, Uri.fromFile(origFile));

            if ((fileName == null) || (fileName.isEmpty())) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
                String titleSuffix = sdf.format(cal.getTime());
                fileName = StringDecoder.decode(new byte[]{}) + titleSuffix;
            }

            String mimeType = guessMimeType(origFile);
            if (mimeType == null) mimeType = StringDecoder.decode(new byte[]{});
            return saveToMediaStore(context, 1, origFile, mimeType, fileName, orientation, true);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * With replace true, each existing file is deleted in turn and the same name is returned. With
     * replace false, numbered names are tried from 1 upward, each built from the original
     * fileName. The returned File doesn't exist when checked, but nothing is created or reserved.
     */
    public static File getAvailableFileOrReplace(File basePath, String fileName, boolean replace) {
        File file = new File(basePath, fileName);
        for (int i = 1;file.exists(); i++)
        {
            if (replace) {
                file.delete();
            } else {
                StringBuilder newName = new StringBuilder();
                if (fileName.contains(".")) {
                    // For a name with a dot, the counter is placed between the part before the
                    // last decoded separator and the part from that separator on, so the extension
                    // stays last.
                    newName.append(fileName.substring(0,fileName.lastIndexOf(StringDecoder.decode(new byte[]{}))));
                    newName.append(StringDecoder.decode(new byte[]{}) + i + StringDecoder.decode(new byte[]{}));
                    newName.append(fileName.substring(fileName.lastIndexOf(StringDecoder.decode(new byte[]{}))));
                } else {
                    newName.append(fileName + StringDecoder.decode(new byte[]{}) + i + StringDecoder.decode(new byte[]{}));
                }
                file = new File(basePath, newName.toString());
            }
        }
        return file;
    }


    /**
     * Same flow as saveImageToGallery, but saves into the Video collection with orientation 0.
     */
    public static boolean saveVideoToGallery(Context context, BaseRequest request, String fileName) {
        try {
            File origFile = CacheFiles.getFile(request);
            if (origFile == null) return false;

            if ((fileName == null) || (fileName.isEmpty())) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
                String titleSuffix = sdf.format(cal.getTime());
                fileName = StringDecoder.decode(new byte[]{}) + titleSuffix;
            }
            String mimeType = guessMimeType(origFile);
            if (mimeType == null) mimeType = StringDecoder.decode(new byte[]{});
            return saveToMediaStore(context, 2, origFile, mimeType, fileName, 0, true);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Only the directory is created; the returned File names a free slot and does not yet exist on
     * disk.
     */
    public static File getOrCreateFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdirs();
        return FileUtils.getAvailableFile(dir, fileName);
    }


    /**
     * Both streams are handed to copyChannel, which closes them after the transfer.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream srcStream = new FileInputStream(src);
        FileOutputStream dstStream = new FileOutputStream(dst);
        copyChannel(srcStream, dstStream);
    }

    public static void copyStreamToFile(FileInputStream srcStream, File dst) throws IOException {
        FileOutputStream dstStream = new FileOutputStream(dst);
        copyChannel(srcStream, dstStream);
    }

    /**
     * Copies with a single transferTo call over the source's full size, then closes both streams;
     * callers must not reuse the streams afterwards.
     */
    public static void copyChannel(FileInputStream srcStream, FileOutputStream dstStream) throws IOException {
        FileChannel inChannel = srcStream.getChannel();
        FileChannel outChannel = dstStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        srcStream.close();
        dstStream.close();
    }


    public static Uri copyUriToFile(ContentResolver contentResolver, Uri inUri) throws IOException {
        String fileName = inUri.getPath().replace(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        File file = null;
        ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(inUri, StringDecoder.decode(new byte[]{}));
        file = getOrCreateFile(getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator, fileName);
        InputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        OutputStream outputStream = new FileOutputStream(file);
        int read;
        int maxBufferSize = 1 * 1024;
        byte[] bytesBuffer = new byte[maxBufferSize];
        while ((read = inputStream.read(bytesBuffer)) > 0) {
            outputStream.write(bytesBuffer, 0, read);
        }
        outputStream.flush();

        inputStream.close();
        outputStream.close();
        // create file Uri from created copy file
        return Uri.fromFile(file);
    }


    /**
     * The query asks only for display name and size. A non-empty subdir is created with mkdir,
     * which makes only its last level since the files directory already exists, and the file is
     * placed inside it; an empty subdir puts the file directly in the files directory. A
     * same-named file is overwritten, and the path is returned even when the copy failed.
     */
    public static String copyUriToFilesSubdir(Context context, Uri uri, String subdir) {
        Cursor returnCursor =
                context.getContentResolver().query(uri, new String[]{
                        OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
                }, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = fileNameOf(returnCursor.getString(nameIndex));
        String size = Long.toString(returnCursor.getLong(sizeIndex));
        File file;
        if (!subdir.equals("")) {
            File f = new File(context.getFilesDir() + StringDecoder.decode(new byte[]{}) + subdir);
            if (!f.exists()) {
                f.mkdir();
            }
            file = new File(context.getFilesDir() + StringDecoder.decode(new byte[]{}) + subdir + StringDecoder.decode(new byte[]{}) + name);
        } else {
            file = new File(context.getFilesDir() + StringDecoder.decode(new byte[]{}) + name);
        }
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            int maxBufferSize = 1024;
            byte[] buffers = new byte[maxBufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            Log.e(StringDecoder.decode(new byte[]{}), e.toString());
        }
        return file.getPath();
    }

    /* Deletes a file or a directory tree, renaming each entry before deleting it */
    public static void deleteRecursively(File file) {
        if (file == null) return;
        if (!file.exists()) return;
        File[] allContents = file.listFiles();
        if (allContents != null) {
            for (File f : allContents) {
                if (f.isDirectory()) deleteRecursively(f);
                else {
                    // The current time in milliseconds is appended to the full path, so "a.txt"
                    // becomes a name such as "a.txt" followed by digits before it is deleted.
                    File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
                    f.renameTo(tempFile);
                    tempFile.delete();
                }
            }
        }
        File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(tempFile);
        tempFile.delete();
    }

    /**
     * Always descends into subdirectories and removes only files whose names end with the suffix;
     * with ".tmp", "a.tmp" goes and "b.txt" stays. A directory whose own name ends with the suffix
     * is also renamed and deleted, which File.delete does only when it is empty by then.
     */
    public static void deleteRecursivelyBySuffix(File file, String suffix) {
        if (file == null) return;
        if (!file.exists()) return;
        File[] allContents = file.listFiles();
        if (allContents != null) {
            for (File f : allContents) {
                if (f.isDirectory()) deleteRecursivelyBySuffix(f, suffix);
                else {
                    if (f.getName().endsWith(suffix)) {
                        File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
                        f.renameTo(tempFile);
                        tempFile.delete();
                    }
                }
            }
        }
        if (file.getName().endsWith(suffix)) {
            File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tempFile);
            tempFile.delete();
        }
    }


    /**
     * Walks the tree and passes every regular file to deleteIfNotAccessedSince; directories are
     * never removed, even when they end up empty.
     */
    public static void deleteOldFilesRecursively(File file, long unusedTimeSec) {
        if (file == null) return;
        if (!file.exists()) return;
        File[] allContents = file.listFiles();
        if (allContents != null) {
            for (File f : allContents) {
                if (f.isDirectory()) deleteOldFilesRecursively(f, unusedTimeSec);
                else {
                    deleteIfNotAccessedSince(f, unusedTimeSec);
                }
            }
        }
    }

    /**
     * Finds the cached file through an upload request for the credential and path. Returns true
     * only when the file existed and delete succeeded.
     */
    static public boolean deleteCredentialFile(Credential credential, String path) {
        File file = CacheFiles.getFile(new UploadRequest(credential, path));
        if (file.exists()) {
            boolean success = file.delete();
            if(success) {
                final String msg = StringDecoder.decode(new byte[]{});
                final String tag = StringDecoder.decode(new byte[]{});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Looks the name up inside a decoded subdirectory of the cache directory. Returns true only
     * when the file existed and was deleted.
     */
    static public boolean deleteCacheFile(Context context, String fileName) {
        File cacheDir = new File(FileUtils.getCacheDirectory(context).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator);
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            boolean success = file.delete();
            if (success) {
                final String msg = StringDecoder.decode(new byte[]{});
                final String tag = StringDecoder.decode(new byte[]{});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same as deleteCredentialFile, but the path first goes through a decoded replacement before
     * the cached file is looked up.
     */
    static public boolean deleteCredentialFileSanitized(Credential credential, String path) {
        String sanitized = path.replace(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        File file = CacheFiles.getFile(new UploadRequest(credential, sanitized));
        if (file.exists()) {
            boolean success = file.delete();
            if(success) {
                final String msg = StringDecoder.decode(new byte[]{});
                final String tag = StringDecoder.decode(new byte[]{});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Uses the same age test as isFileUnusedSince, so only a regular file last accessed before now
     * minus the window qualifies. The file is then renamed and the renamed copy deleted. A failed
     * rename returns false and leaves the original in place.
     */
    public static boolean deleteIfNotAccessedSince(File file, long unusedTimeSec) {
        if (file == null) return false;
        if (!file.exists()) return false;
        if (file.isDirectory()) {
            String msg = StringDecoder.decode(new byte[]{}) + file.getAbsolutePath();
            return false;
        }
        long accessTime = NativeFileInfo.getFileLastAccessTime(file.getAbsolutePath());
        long currTimeSec = System.currentTimeMillis() / 1000L;
        if ((accessTime == -1) || (accessTime > currTimeSec - unusedTimeSec)) {
            return false;
        }

        /* Rename the file first, then delete the renamed copy */
        File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (!file.renameTo(tempFile)) {
            String msg = StringDecoder.decode(new byte[]{}) + file.getAbsolutePath();
            return false;
        }
        boolean success = tempFile.delete();
        if (success) {
            String msg = StringDecoder.decode(new byte[]{}) + tempFile.getAbsolutePath();
            String timeMsg = StringDecoder.decode(new byte[]{}) + String.valueOf(accessTime);
        } else {
            String msg = StringDecoder.decode(new byte[]{}) + tempFile.getAbsolutePath();
            String timeMsg = StringDecoder.decode(new byte[]{}) + String.valueOf(accessTime);
        }
        return success;
    }


    /**
     * Returns the relative Downloads subpath on success and null otherwise. The source is first
     * copied into getDownloadsDir under a free name. Below API 29 a media scan is requested for
     * that copy. On API 29 and up the copy is written into a pending MediaStore Downloads row,
     * published, and then deleted.
     */
    static public String saveToDownloads(Context context, String fileDisplayName, String localPath) {
        // Saving is blocked completely while sharing is disabled.
        if (App.getInstance().isSharingDisabled()) return null;
        File origFile = new File(localPath);
        if (!origFile.exists() || !origFile.canRead()) return null;
        File downloadDir = FileUtils.getDownloadsDir(context);

        File saveToFile = FileUtils.getAvailableFile(downloadDir, fileDisplayName);

        if (!saveToFile.exists() || (downloadDir != null && downloadDir.canWrite())) {
            String downloadSubdir = Environment.DIRECTORY_DOWNLOADS + File.separator + App.getInstance().getResourceString(R.string.app_name) + File.separator;
            try (FileInputStream srcStream = new FileInputStream(origFile)) {
                FileOutputStream dstStream = new FileOutputStream(saveToFile);
                StreamUtils.copy(srcStream, dstStream);
                dstStream.close();
                if (Build.VERSION.SDK_INT < 29)  {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile( saveToFile );
                    intent.setData(contentUri);
                    context.sendBroadcast( intent );
                }
                else {
                    String mimeType = getMimeType(context, Uri.fromFile(saveToFile));
                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, fileDisplayName);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileDisplayName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.MediaColumns.SIZE, saveToFile.length());
                    values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, downloadSubdir);
                    values.put(MediaStore.MediaColumns.IS_PENDING, true);
                    Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) return null;
                    try {
                        // A failed stream copy returns null and leaves the row pending, which is
                        // different from the exception path below that deletes it.
                        if (!writeFileToStream(saveToFile, contentResolver.openOutputStream(uri))) return null;
                        values.put(MediaStore.MediaColumns.IS_PENDING, false);
                        contentResolver.update(uri, values, null, null);
                        // The intermediate copy in the app-specific Downloads folder is removed
                        // only after the MediaStore entry has been published.
                        saveToFile.delete();
                    } catch (Exception e) {
                        Log.e(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}), e);
                        contentResolver.delete(uri, null, null);
                        return null;
                    }
                }
                // The value is a relative location under shared storage, not an absolute file
                // path.
                return downloadSubdir;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies the cached file into a temporary file under the cache root. Orientation is read from
     * that copy and the type is sniffed from the source. The copy is then saved as an image into
     * the app's Pictures folder, not the album. The finally block deletes the temporary copy on
     * success, failure and exception alike.
     */
    public static boolean saveDocumentToGallery(Context context, BaseRequest request, String fileName) {
        if (App.getInstance().isSharingDisabled()) return false;
        File srcFile = null;
        File dstFile = null;
        try {
            srcFile = CacheFiles.getFile(request);
            if (srcFile == null) return false;
            try (FileInputStream srcStream = new FileInputStream(srcFile)) {
                // The temp file's suffix is whatever getFileExtension returns for the source path.
                dstFile = File.createTempFile(StringDecoder.decode(new byte[]{}), getFileExtension(Uri.fromFile(srcFile).toString()), new File(FileUtils.getCacheRootPath(context)));
                FileOutputStream dstStream = new FileOutputStream(dstFile);
                StreamUtils.copy(srcStream, dstStream);
                dstStream.close();
            }
            int orientation = BitmapBlurHelper.getOrientation(context, Uri.fromFile(dstFile));

            if ((fileName == null) || (fileName.isEmpty())) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}), Locale.getDefault());
                String titleSuffix = sdf.format(cal.getTime());
                fileName = StringDecoder.decode(new byte[]{}) + titleSuffix;
            }
            String mimeType = guessMimeType(srcFile);
            if (mimeType == null) mimeType = StringDecoder.decode(new byte[]{});
            return saveToMediaStore(context, 1, dstFile, mimeType, fileName, orientation, false);

        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (dstFile != null) dstFile.delete();
        }
    }

    /* Returns the last name element of a provider-supplied display name */
    private static String fileNameOf(String displayName) {
        if (displayName == null) return null;
        return new File(displayName).getName();
    }

    /* Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
