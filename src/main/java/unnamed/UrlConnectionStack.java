package unnamed;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.DefaultConnectionFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Performs requests using {@link HttpURLConnection}.
 */
public final class UrlConnectionStack extends HttpTransport {

    /** Opens the connection for a request URL. */
    public final ConnectionFactory urlRewriter;

    /**
     * An optional {@link SSLSocketFactory} to use when performing HTTPS
     * requests. May be null, in which case the system default SocketFactory is
     * used.
     */
    public final SSLSocketFactory sslSocketFactory;

    /**
     * An optional {@link HostnameVerifier} to use when performing HTTPS
     * requests. May be null, in which case the system default HostnameVerifier
     * is used.
     */
    public final HostnameVerifier hostnameVerifier;

    public UrlConnectionStack() {
        this(null, null, null);
    }

    /**
     * @param urlRewriter Opener for request URLs, or null for the default one
     * @param sslSocketFactory SSL factory to use for HTTPS connections
     * @param hostnameVerifier Hostname verifier
     */
    public UrlConnectionStack(ConnectionFactory urlRewriter, SSLSocketFactory sslSocketFactory,
            HostnameVerifier hostnameVerifier) {
        this.urlRewriter = (urlRewriter != null) ? urlRewriter : new DefaultConnectionFactory();
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * The set of supported HTTP verbs as per
     * {@link HttpURLConnection#setRequestMethod(String)}.
     */
    public static final String[] SUPPORTED_METHODS = new String[] {
        "DELETE", "GET", "HEAD", "OPTIONS", "POST", "PUT", "TRACE"
    };

    static {
        Arrays.sort(SUPPORTED_METHODS);
    }

    /**
     * Check if the HTTP method is supported by {@link HttpURLConnection}.
     */
    @Override
    public boolean supportsMethod(String method) {
        return (Arrays.binarySearch(SUPPORTED_METHODS, method) >= 0);
    }

    @Override
    public UrlConnectionRequest buildRequest(String method, String urlStr)
            throws IOException {
        Preconditions.checkArgument(supportsMethod(method),
                                     "HTTP method %s not supported", method);
        URL requestUrl = new URL(urlStr);

        HttpURLConnection connection = urlRewriter.openConnection(requestUrl);

        connection.setRequestMethod(method);

        // SSL configuration.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            if (hostnameVerifier != null) {
                httpsConnection.setHostnameVerifier(hostnameVerifier);
            }
            if (sslSocketFactory != null) {
                httpsConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }

        return new UrlConnectionRequest(connection);
    }
}
