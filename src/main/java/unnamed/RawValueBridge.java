package unnamed;

import android.webkit.JavascriptInterface;

/**
 * The second JavaScript interface of DragonceWebView: a page hands a raw value to the callback set
 * on the web view.
 */
public class RawValueBridge {
    public interface Callback {
        void onRawValue(String value);
    }

    public Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void sendRawValue(String value) {
        if (callback != null) {
            callback.onRawValue(value);
        }
    }
}
