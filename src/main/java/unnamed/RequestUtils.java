package unnamed;

import com.rentavel.dragonce.App;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the requests the app sends to its backend: the URL against the selected cloud, the one client they go
 * through, the subscriber signature and the auth header, and the multipart body made from a params map.
 */
public final class RequestUtils {

    private static OkHttpClient client;

    private RequestUtils() {
    }

    /** {@code path} as it is when {@code absolute}, else appended to the URL of the cloud the user chose. */
    public static String buildUrl(String path, boolean absolute) {
        return absolute ? path : App.getInstance().getSelectedCloudUrl() + path;
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static OkHttpClient getClientFor(String url) {
        return getClient();
    }

    /** Adds the subscriber, the time and a SHA-256 digest of both with the URL, so the server can check the request. */
    public static Request signRequest(Request request, String sub) throws NoSuchAlgorithmException {
        String time = String.valueOf(System.currentTimeMillis());
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((sub + time + request.url()).getBytes());
        return request.newBuilder()
                .header("X-Subscriber", sub)
                .header("X-Timestamp", time)
                .header("X-Signature", String.format("%064x", new BigInteger(1, digest)))
                .build();
    }

    public static Request addAuthHeader(Request request, String token) {
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }

    /** One form part a value; a list or set gives one part an item under the same name. Empty values are left out. */
    public static MultipartBody.Builder multipartBuilder(HashMap<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(item));
                }
            } else if (value != null) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return builder;
    }
}
