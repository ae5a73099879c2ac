/*
 * Builds and sends asynchronous OkHttp requests to the app's server and routes each outcome to a
 * ResultCallback2 or an OkHttp Callback. Apart from the GET in getAuthenticated, requests are
 * POSTs whose multipart bodies come from a data map via RequestUtils; most are signed and given an
 * auth header from the stored credential, then enqueued through a RequestTask that is returned to
 * the caller. getAuthenticated and the two download methods capture the calling thread's Looper
 * and post every success or failure back to it. The other methods hand that Looper, or one the
 * caller names, to a callback built by ApiCallbacks. Downloads stream the response body into a
 * file, and uploads turn a content or file Uri into a file part via buildMultipartBody.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.network.exception.MemoryLimitExceedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.ApiCallbacks.ResultCallback2;

public class HttpRequests {

    /**
     * Fetches the default cloud list with a GET to the URL built from the home link, without the
     * signing and auth-header steps the other methods use. The body is read as a string on
     * OkHttp's thread, then decrypted with the default cloud private key on the caller's Looper
     * thread. The decrypted text goes to onSuccess; any decryption or transport error is wrapped
     * in a new Exception and goes to onFailure.
     */
    public static RequestTask getAuthenticated(ResultCallback2 callback) {
        String home = App.getInstance().getDefaultCloudListLink();

        String url = RequestUtils.buildUrl(home, true);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        Request req = builder.build();

        RequestTask call = new RequestTask(RequestUtils.getClientFor(home).newCall(req));
        // The calling thread must have a Looper; every result of this call is posted through this
        // handler onto that thread.
        Handler handler = new Handler(Looper.myLooper());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread so no network I/O runs on the Looper
                // thread; only the decryption is posted.
                String content = response.body().string();
                handler.post(() -> {
                    try {
                        String json = StreamUtils.decrypt(
                                content,
                                App.getInstance().getDefaultCloudPrivateKey(),
                                StringDecoder.decode(new byte[]{})
                        );
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        Exception exception = new Exception(e);
                        callback.onFailure(exception);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Exception exception = new Exception(e);
                handler.post(() -> callback.onFailure(exception));
            }
        });
        return call;
    }

    /**
     * Shared POST path for the getAsync and postUri families: path goes through buildUrl and also
     * picks the client via getClientFor. When a credential is stored, the request is signed with
     * its sub and then given its token as the auth header. If either step throws, the trace is
     * printed and the request is sent as built so far. The callback is enqueued unchanged, so it
     * runs on OkHttp's thread unless it posts elsewhere itself.
     */
    public static RequestTask sendRequest(String path, RequestBody body, Callback callback) {
        String url = RequestUtils.buildUrl(path, false);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Request req = builder.build();

        if (App.getInstance().loadCredential() != null) {
            try {
                req = RequestUtils.signRequest(req, App.getInstance().loadCredential().sub);
                req = RequestUtils.addAuthHeader(req, App.getInstance().loadCredential().token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RequestTask call = new RequestTask(RequestUtils.getClientFor(path).newCall(req));
        call.enqueue(callback);
        return call;
    }

    /**
     * Posts a multipart form of data to url exactly as given, with no buildUrl, using the client
     * from getClient rather than a per-URL one. Signing works as in sendRequest but without the
     * null check. If loadCredential returns null, the dereference throws inside the try, the trace
     * is printed, and the request goes out unsigned. data, tries and the calling Looper go to
     * createRequestCallback.
     */
    public static RequestTask postForm(
            Context context,
            String url,
            HashMap<String, Object> data,
            int tries,
            ResultCallback2 callback
    ) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        RequestBody body = RequestUtils.multipartBuilder(data).build();
        builder.post(body);
        Request req = builder.build();
        try {
            req = RequestUtils.signRequest(req, App.getInstance().loadCredential().sub);
            req = RequestUtils.addAuthHeader(req, App.getInstance().loadCredential().token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestTask call = new RequestTask(RequestUtils.getClient().newCall(req));
        call.enqueue(ApiCallbacks.createRequestCallback(
                context,
                callback,
                data,
                tries,
                Looper.myLooper()
        ));
        return call;
    }

    /**
     * Downloads the response of a signed multipart POST into destFile. url both builds the link
     * and chooses the client, and it is the first cache key. On the calling Looper, destFile is
     * posted on success. Status 531 gives a MemoryLimitExceedException carrying the body text, and
     * other errors give a wrapped exception.
     */
    public static RequestTask downloadFile(
            final Context c,
            final String url,
            final String cacheKey,
            HashMap<String, Object> data,
            final File destFile,
            final ResultCallback2 callback
    ) {
        final Handler handler = new Handler(Looper.myLooper());
        String link = RequestUtils.buildUrl(url, false);
        Request.Builder builder = new Request.Builder();
        builder.url(link);

        RequestBody body = RequestUtils.multipartBuilder(data).build();
        builder.post(body);
        Request req = builder.build();
        try {
            req = RequestUtils.signRequest(req, App.getInstance().loadCredential().sub);
            req = RequestUtils.addAuthHeader(req, App.getInstance().loadCredential().token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestTask call = new RequestTask(RequestUtils.getClientFor(url).newCall(req));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Exception exception = new Exception(e);
                handler.post(() -> callback.onFailure(exception));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 531 is the server's memory-limit status
                if (response.code() == 531) {
                    String json = response.body().string();
                    NoticeDialogs.showMemoryLimitToast(c);
                    MemoryLimitExceedException e = new MemoryLimitExceedException(json);
                    handler.post(() -> callback.onFailure(e));
                } else {
                    try {
                        response.header(StringDecoder.decode(new byte[]{}));
                        // Only when a cache key is supplied is a header value taken from the
                        // response, passed through two replaceFirst calls, URL-decoded and stored
                        // in CacheManager under url and cacheKey. If that header is absent,
                        // replaceFirst throws and the outer catch reports a failure before any
                        // file is written.
                        if (cacheKey != null && !cacheKey.isEmpty()) {
                            String cdChecker = response.header(StringDecoder.decode(new byte[]{}));
                            cdChecker = cdChecker.replaceFirst(StringDecoder.decode(new byte[]{}),
                                    StringDecoder.decode(new byte[]{}));
                            cdChecker = cdChecker.replaceFirst(StringDecoder.decode(new byte[]{}),
                                    StringDecoder.decode(new byte[]{}));
                            try {
                                // StandardCharsets exists only from API 19, so older devices cache
                                // the value undecoded; its toString gives the charset name
                                // ISO-8859-1 that URLDecoder takes. If decoding throws, the trace
                                // is printed and the undecoded value is cached.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    cdChecker = URLDecoder.decode(cdChecker, ""+StandardCharsets.ISO_8859_1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CacheManager.getInstance().put(
                                    url,
                                    cacheKey,
                                    cdChecker
                            );
                        }
                        // Success is posted only after both streams are closed, so the file is
                        // complete when the callback sees it. On a Throwable the output stream is
                        // closed quietly and the Throwable rethrown, and the outer catch turns any
                        // Exception into onFailure.
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(destFile);
                            InputStream input = response.body().byteStream();
                            StreamUtils.copy(input, fileOutputStream);
                            input.close();
                            fileOutputStream.close();
                            handler.post(() -> callback.onSuccess(destFile));
                        } catch (Throwable throwable) {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (Throwable throwable1) {}
                            }
                            throw throwable;
                        }
                    } catch (Exception e) {
                        Exception exception = new Exception(e);
                        handler.post(() -> callback.onFailure(exception));
                    }
                }
            }
        });
        return call;
    }


    /**
     * Works like downloadFile but takes the file name from the response. The name starts as
     * fallbackFileName plus a fixed suffix. When the pattern matches the named header, group 2 of
     * the match replaces it after URL-decoding and a replaceAll pass. The name must resolve inside
     * directory before any file or directory is created and the body streamed to it.
     */
    public static RequestTask downloadToDirectory(
            final Context c,
            final String url,
            HashMap<String, Object> data,
            final String directory,
            final String fallbackFileName,
            final ResultCallback2 callback
    ) {
        final Handler handler = new Handler(Looper.myLooper());
        String link = RequestUtils.buildUrl(url, false);
        Request.Builder builder = new Request.Builder();
        builder.url(link);

        RequestBody body = RequestUtils.multipartBuilder(data).build();
        builder.post(body);
        Request req = builder.build();
        try {
            req = RequestUtils.signRequest(req, App.getInstance().loadCredential().sub);
            req = RequestUtils.addAuthHeader(req, App.getInstance().loadCredential().token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestTask call = new RequestTask(RequestUtils.getClientFor(url).newCall(req));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Exception exception = new Exception(e);
                handler.post(() -> callback.onFailure(exception));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 531 is the server's memory-limit status
                if (response.code() == 531) {
                    String json = response.body().string();
                    NoticeDialogs.showMemoryLimitToast(c);
                    MemoryLimitExceedException e = new MemoryLimitExceedException(json);
                    handler.post(() -> callback.onFailure(e));
                } else {
                    try {
                        String fallBack = fallbackFileName + StringDecoder.decode(new byte[]{});
                        String filename = fallBack;
                        String contentDisposition = response.header(StringDecoder.decode(new byte[]{}));
                        // A missing header fails the download. This callback's own onFailure wraps
                        // the IOException and posts it, and return stops before any file is
                        // touched.
                        if (contentDisposition == null) {
                            onFailure(
                                    call,
                                    new IOException(StringDecoder.decode(new byte[]{}))
                            );
                            return;
                        }
                        // Compiled case-insensitively, so the header value matches whatever letter
                        // case the server uses.
                        Pattern r = Pattern.compile(
                                StringDecoder.decode(new byte[]{}),
                                Pattern.CASE_INSENSITIVE
                        );
                        // With no match, filename keeps the fallback value; an
                        // IllegalStateException here is ignored with the same effect.
                        try {
                            Matcher m = r.matcher(contentDisposition);
                            if (m.find()) {
                                filename = URLDecoder.decode(
                                        m.group(2),
                                        StringDecoder.decode(new byte[]{})
                                ).replaceAll(
                                        StringDecoder.decode(new byte[]{}),
                                        StringDecoder.decode(new byte[]{})
                                );
                            }
                        } catch (IllegalStateException e) {}

                        // fileInside throws for a name that resolves outside directory, for
                        // example a decoded name of ../x, and the outer catch reports it. This
                        // check runs before FileIo creates the file or directory.
                        final File destFile = fileInside(directory, filename);
                        FileIo.ensureFile(directory, filename);
                        File dir = new File(directory);
                        FileIo.ensureDirectory(dir);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(destFile);
                            InputStream input = response.body().byteStream();
                            StreamUtils.copy(input, fileOutputStream);
                            input.close();
                            fileOutputStream.close();
                            handler.post(() -> callback.onSuccess(destFile));
                        } catch (Throwable throwable) {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (Throwable throwable1) {}
                            }
                            throw throwable;
                        }
                    } catch (Exception e) {
                        Exception exception = new Exception(e);
                        handler.post(() -> callback.onFailure(exception));
                    }
                }
            }
        });
        return call;
    }

    /**
     * Signed multipart POST to url whose response goes through createRequestCallback with
     * postData, zero tries and the calling Looper.
     */
    public static RequestTask getAsync(
            Context context,
            String url,
            HashMap<String, Object> postData,
            ResultCallback2 callback
    ) {
        return sendRequest(
                url,
                RequestUtils.multipartBuilder(postData).build(),
                ApiCallbacks.createRequestCallback(
                        context,
                        callback,
                        postData,
                        0,
                        Looper.myLooper()
                )
        );
    }

    /**
     * Same as getAsyncOnLooper, using the calling thread's Looper.
     */
    public static RequestTask getAsyncOnCurrentLooper(
            Context context,
            String url,
            HashMap<String, Object> postData,
            ResultCallback2 callback
    ) {
        Looper l = Looper.myLooper();
        return getAsyncOnLooper(context, url, postData, callback, l);
    }


    /**
     * The caller chooses which Looper createStatusCallback delivers on, so results can land on a
     * thread other than the current one.
     */
    public static RequestTask getAsyncOnLooper(
            Context context,
            String url,
            HashMap<String, Object> postData,
            ResultCallback2 callback,
            Looper looper
    ) {
        return sendRequest(
                url,
                RequestUtils.multipartBuilder(postData).build(),
                ApiCallbacks.createStatusCallback(context, callback, looper)
        );
    }

    /**
     * Same request as getAsync, but the response goes through createPasswordCallback on the
     * calling Looper.
     */
    public static RequestTask getAsyncRaw(
            Context context,
            String url,
            HashMap<String, Object> postData,
            ResultCallback2 callback
    ) {
        return sendRequest(
                url,
                RequestUtils.multipartBuilder(postData).build(),
                ApiCallbacks.createPasswordCallback(
                        context,
                        callback,
                        Looper.myLooper()
                )
        );
    }

    /**
     * Same request as getAsync, but the response goes through createSessionCallback on the calling
     * Looper.
     */
    public static RequestTask getAsyncParsed(
            Context context,
            String url,
            HashMap<String, Object> postData,
            ResultCallback2 callback
    ) {
        return sendRequest(
                url,
                RequestUtils.multipartBuilder(postData).build(),
                ApiCallbacks.createSessionCallback(
                        context,
                        callback,
                        Looper.myLooper()
                )
        );
    }

    /**
     * Uploads the Uri's content with data as extra form fields; the response goes through
     * createStatusCallback on the calling Looper.
     */
    public static RequestTask postUri(
            Context context,
            String url,
            HashMap<String, Object> data,
            Uri uri,
            ResultCallback2 callback
    ) {
        return postUriWithCallback(
                context,
                url,
                data,
                uri,
                callback,
                ApiCallbacks.createStatusCallback(
                        context,
                        callback,
                        Looper.myLooper()
                )
        );
    }

    /**
     * Building the body can throw, because a content Uri is read fully here. Such an error goes to
     * callback.onFailure at once on the calling thread, and null is returned instead of a
     * RequestTask, so callers must allow for null. Once the request is sent, its outcome goes to
     * requestCallback.
     */
    public static RequestTask postUriWithCallback(
            Context context,
            String url,
            HashMap<String, Object> data,
            Uri uri,
            ResultCallback2 callback,
            Callback requestCallback
    ) {
        try {
            return sendRequest(url, buildMultipartBody(context, data, uri).build(), requestCallback);
        } catch (Exception e) {
            callback.onFailure(e);
            return null;
        }
    }

    /**
     * path is parsed as a Uri string. An absolute path such as /sdcard/a.jpg has no scheme, starts
     * with a slash, and so takes the file branch of buildMultipartBody.
     */
    public static RequestTask postPath(
            Context context,
            String url,
            HashMap<String, Object> data,
            String path,
            ResultCallback2 callback
    ) {
        return postPathWithCallback(
                context,
                url,
                data,
                path,
                callback,
                ApiCallbacks.createStatusCallback(
                        context,
                        callback,
                        Looper.myLooper()
                )
        );
    }

    public static RequestTask postPathWithCallback(
            Context context,
            String url,
            HashMap<String, Object> data,
            String path,
            ResultCallback2 callback,
            Callback callback2
    ) {
        // Any body-building error here leads to the same null return as in postUriWithCallback.
        return postUriWithCallback(context, url, data, Uri.parse(path), callback, callback2);
    }

    /**
     * Like postUri, but the response goes through createSessionCallback on the calling Looper.
     */
    public static RequestTask postUriDefault(
            Context context,
            String url,
            HashMap<String, Object> data,
            Uri uri,
            ResultCallback2 callback
    ) {
        return postUriWithCallback(
                context,
                url,
                data,
                uri,
                callback,
                ApiCallbacks.createSessionCallback(
                        context,
                        callback,
                        Looper.myLooper()
                )
        );
    }

    public static MultipartBody.Builder buildMultipartBody(
            Context context,
            HashMap<String, Object> data,
            Uri uri
    ) throws IOException {
        MultipartBody.Builder builder = RequestUtils.multipartBuilder(data);
        String mediaTypeString = FileUtils.getMimeType(context, uri);
        MediaType mt = null;
        if (mediaTypeString == null || mediaTypeString.isEmpty()) {
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            mt = MediaType.parse(StringDecoder.decode(new byte[]{}));
        } else {
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), mediaTypeString);
            mt = MediaType.parse(mediaTypeString);
        }
        // Content Uris are read fully into memory in 16 KiB chunks, so the whole file is held as
        // one byte array before sending. The part carries the URL-encoded file name, while two
        // plain fields carry it unencoded.
        if (uri.toString().indexOf("content://") == 0) {
            String fileName = FileUtils.getDisplayName(context, uri);
            // Without a display name, the name is the current time in milliseconds plus a fixed
            // string, followed by an extension. That is MimeTypeMap's extension when it knows the
            // type (image/png gives png), else a fixed default.
            if (fileName == null || fileName.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                StringBuilder sb = new StringBuilder(calendar.getTimeInMillis() + StringDecoder.decode(new byte[]{}));
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                if (mediaTypeString == null || mediaTypeString.isEmpty() || !mime.hasMimeType(mediaTypeString)) {
                    sb.append(StringDecoder.decode(new byte[]{}));
                } else {
                    sb.append(mime.getExtensionFromMimeType(mediaTypeString));
                }
                fileName = sb.toString();
            }
            String encodedName = URLEncoder.encode(fileName, StringDecoder.decode(new byte[]{}));
            final InputStream inputStream = context.getContentResolver().openInputStream(uri);
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), fileName);
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), fileName);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] fileData = new byte[16384];
            while ((nRead = inputStream.read(fileData, 0, fileData.length)) != -1) { buffer.write(fileData, 0, nRead); }
            buffer.flush();
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), encodedName,
                    RequestBody.create(mt, buffer.toByteArray())
            );
        } else if (uri.toString().indexOf("file://") == 0 || uri.toString().indexOf("/") == 0) {
            // The file is not read here; RequestBody.create(mt, file) reads it when the request is
            // written. The name comes from an entry in data when that entry is present and
            // non-empty, else from the file's own name.
            File file = new File(uri.getPath());
            String fileName = (String) data.get(StringDecoder.decode(new byte[]{}));
            if (fileName == null || fileName.isEmpty()) {
                fileName = file.getName();
            }
            String encodedName = URLEncoder.encode(fileName, StringDecoder.decode(new byte[]{}));
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), fileName);
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), fileName);
            builder.addFormDataPart(StringDecoder.decode(new byte[]{}), encodedName,
                    RequestBody.create(mt, file)
            );
        }
        return builder;
    }

    /**
     * Resolves filename against directory and throws IOException unless the canonical result lies
     * under the canonical directory. Canonicalization resolves ../ segments and symlinks:
     * directory /d/a with name ../b becomes /d/b and is rejected. The added separator stops /d/ab
     * from passing for base /d/a, while a root base of / already ends with one. The File returned
     * is the plain directory/filename, not the canonical one.
     */
    private static File fileInside(String directory, String filename) throws IOException {
        String base = new File(directory, "").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(directory, filename).getCanonicalPath();
        if (!target.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return new File(directory, filename);
    }
}
