package unnamed;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A request of {@link UrlConnectionStack} sent over one {@link HttpURLConnection}; its response reads that connection. */
public final class UrlConnectionRequest extends LowLevelHttpRequest {

    public final HttpURLConnection connection;

    public UrlConnectionRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void addHeader(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public LowLevelHttpResponse execute() throws IOException {
        StreamingContent content = getStreamingContent();
        if (content == null) {
            connection.connect();
            return new Response(connection);
        }
        if (getContentType() != null) {
            addHeader("Content-Type", getContentType());
        }
        if (getContentEncoding() != null) {
            addHeader("Content-Encoding", getContentEncoding());
        }
        connection.setDoOutput(true);
        if (getContentLength() >= 0) {
            connection.setFixedLengthStreamingMode(getContentLength());
        } else {
            connection.setChunkedStreamingMode(0);
        }
        try (OutputStream out = connection.getOutputStream()) {
            content.writeTo(out);
        }
        return new Response(connection);
    }

    /** Status, headers (in the order the connection gives them) and body of the answer. */
    static final class Response extends LowLevelHttpResponse {
        final HttpURLConnection connection;
        final int code;
        final List<String> names = new ArrayList<>();
        final List<String> values = new ArrayList<>();

        Response(HttpURLConnection connection) throws IOException {
            this.connection = connection;
            code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        names.add(header.getKey());
                        values.add(value);
                    }
                }
            }
        }

        /** The body, or the error body for a failure status. */
        @Override public InputStream getContent() throws IOException {
            return code < 400 ? connection.getInputStream() : connection.getErrorStream();
        }
        @Override public String getContentEncoding() { return connection.getContentEncoding(); }
        @Override public long getContentLength() { return connection.getContentLengthLong(); }
        @Override public String getContentType() { return connection.getContentType(); }
        @Override public String getStatusLine() { return connection.getHeaderField(0); }
        @Override public int getStatusCode() { return code; }
        @Override public String getReasonPhrase() throws IOException { return connection.getResponseMessage(); }
        @Override public int getHeaderCount() { return names.size(); }
        @Override public String getHeaderName(int index) { return names.get(index); }
        @Override public String getHeaderValue(int index) { return values.get(index); }
        @Override public void disconnect() { connection.disconnect(); }
    }
}
