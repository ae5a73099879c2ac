package unnamed;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public final class CustomMethodRequest extends HttpEntityEnclosingRequestBase {

    public final String method;

    public CustomMethodRequest(String method, String url) {
        super();
        Asserts.requireNonNull(method);
        this.method = method;
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return this.method;
    }
}
