package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP of the app, on the calling thread: files of the backend (sent as the account's user), system-data
 * and Drive files, and form posts with or without a file.
 */
public class AvatarDownloader {

    public static void download(Context context, Credential credential, String url, HashMap<String, Object> params, File file) throws IOException {
        Request request = signed(new Request.Builder()
                .url(RequestUtils.buildUrl(url, false))
                .post(RequestUtils.multipartBuilder(params).build())
                .build(), credential);
        try (Response response = RequestUtils.getClientFor(url).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                StreamUtils.copy(in, out);
            }
        }
    }

    /** The bytes at this address (a system-data file), on the calling thread. */
    public static byte[] fetchBytes(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = RequestUtils.getClientFor(url).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
            return response.body().bytes();
        }
    }

    /** A backend file (the params posted to this path) into the file, as the current account; notifies while it runs. */
    public static void download(Context context, HashMap<String, Object> params, File file, long totalBytes, String mimeType,
                                boolean notify, int notificationId, String url, String fileName) throws IOException {
        if (notify) {
            showProgress(context, notificationId, fileName);
        }
        download(context, App.getInstance().loadCredential(), url, params, file);
    }

    /** A company document into dir/name; returns its path. */
    public static String download(Context context, String rscId, int kind, String dir, String name, int size, String mimeType,
                                  boolean notify, int notificationId) throws IOException {
        HashMap<String, Object> params = RequestParams.buildCredentialOnlyParams(App.getInstance().loadCredential());
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(kind));
        params.put(StringDecoder.decode(new byte[]{}), rscId);
        File file = new File(dir, name);
        download(context, params, file, size, mimeType, notify, notificationId, ApiUrls.FILE_DOWNLOAD_URL, name);
        return file.getPath();
    }

    /** A company document that is a picture, into the file. */
    public static void downloadAvatar(Context context, String rscId, String fileName, String mimeType, File file) throws IOException {
        download(context, rscId, 4, file.getParent(), file.getName(), 0, mimeType, false, 0);
    }

    /** A chat room background picture of this number, into the file. */
    public static void download(Context context, int index, File file) throws IOException {
        HashMap<String, Object> params = RequestParams.buildCredentialOnlyParams(App.getInstance().loadCredential());
        params.put(StringDecoder.decode(new byte[]{}), String.valueOf(index));
        download(context, App.getInstance().loadCredential(), ApiUrls.DOWNLOAD_URL, params, file);
    }

    /** A Google Drive file (its download address) into the file; notifies while it runs. */
    public static void downloadFromDrive(Context context, File file, boolean notify, int notificationId, String url, String fileName) throws IOException {
        if (notify) {
            showProgress(context, notificationId, fileName);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(fetchBytes(url));
        }
    }

    /** Posts the form as the current account; returns the reply's text (a failed post throws unchecked). */
    public static String postForm(Context context, String url, HashMap<String, Object> params) {
        try {
            return send(url, RequestUtils.multipartBuilder(params).build());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts the form with the file as the current account; returns the reply's text. */
    public static String uploadFile(Context context, String url, HashMap<String, Object> params, File file, String fileName, String mimeType) throws IOException {
        return send(url, RequestUtils.multipartBuilder(params)
                .addFormDataPart(StringDecoder.decode(new byte[]{}), fileName, RequestBody.create(MediaType.parse(mimeType), file)).build());
    }

    /** The request signed for the account and carrying its token. */
    static Request signed(Request request, Credential credential) throws IOException {
        try {
            return RequestUtils.addAuthHeader(RequestUtils.signRequest(request, credential.sub), credential.token);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String send(String url, RequestBody body) throws IOException {
        Credential credential = App.getInstance().loadCredential();
        Request request = signed(new Request.Builder().url(RequestUtils.buildUrl(url, false)).post(body).build(), credential);
        try (Response response = RequestUtils.getClientFor(url).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
            return response.body().string();
        }
    }

    /** The "downloading" notification, replaced or cancelled by the caller when the download ends. */
    public static void showProgress(Context context, int notificationId, String fileName) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationPublisher.lowPriorityChannelId)
                .setSmallIcon(R.drawable.ic_noti_center)
                .setContentTitle(App.getInstance().getResourceString(R.string.resource_downloading))
                .setContentText(fileName)
                .setProgress(0, 0, true)
                .setOngoing(true);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
