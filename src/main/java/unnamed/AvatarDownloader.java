package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an image from the backend into a file, on the calling thread, sent as the credential's user.
 */
public class AvatarDownloader {

    public static void download(Context context, Credential credential, String url, HashMap<String, Object> params, File file) throws IOException {
        Request request = new Request.Builder()
                .url(RequestUtils.buildUrl(url, false))
                .post(RequestUtils.multipartBuilder(params).build())
                .build();
        try {
            request = RequestUtils.signRequest(request, credential.sub);
            request = RequestUtils.addAuthHeader(request, credential.token);
        } catch (Exception e) {
            throw new IOException(e);
        }
        try (Response response = RequestUtils.getClientFor(url).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                StreamUtils.copy(in, out);
            }
        }
    }
}
