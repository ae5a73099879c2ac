/*
 * An Apache HTTP request whose verb is whatever string the caller passes, and which can carry a
 * body because it extends the entity-enclosing base.
 */
package unnamed;

import java.net.URI;

import com.google.api.client.util.Preconditions;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public final class CustomMethodRequest extends HttpEntityEnclosingRequestBase {

    public final String method;

    public CustomMethodRequest(String method, String url) {
        super();
        // A null verb is rejected before it is stored.
        Preconditions.checkNotNull(method);
        this.method = method;
        // URI.create throws IllegalArgumentException for a malformed URL.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return this.method;
    }
}
