/*
 * A WebView subclass that connects a loaded page to the app through an ActionCallback. The first
 * loadUrl or postUrl call installs the page and console clients, turns on JavaScript and file
 * access, and registers JsInterface and a RawValueBridge; later calls skip this step. JSON
 * commands sent from page script arrive through JsInterface, come back into handleCommand on the
 * UI thread, and go on to the callback, which also hears when a page finishes and about console
 * errors logged before the bridge is marked ready. setActionCallback must be called before the
 * first load because the clients call the callback without a null check. The raw value callback
 * accessors work only after the first load, because the bridge is created during installation.
 */
package com.rentavel.dragonce.ui.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppDialog;
import unnamed.Clipboard;
import com.rentavel.dragonce.R;
import unnamed.RawValueBridge;
import unnamed.SettingsItem;
import unnamed.StringDecoder;

public class DragonceWebView extends WebView
        implements JsInterface.CommandHandler
{
    /**
     * Gets commands, page-finished events and early console errors; it is never null-checked
     * before use.
     */
    public ActionCallback actionCallback;
    /**
     * Guards installClients, so that loadUrl and postUrl register the clients and the script
     * interfaces only once per view.
     */
    public boolean         clientsInstalled = false;
    /**
     * Stays null until installClients runs, so getRawValueCallback and setRawValueCallback throw a
     * NullPointerException before the first load.
     */
    public RawValueBridge  rawValueBridge;

    /**
     * Cast to Activity by the async loaders and by JsInterface, so those paths need an Activity
     * context.
     */
    public Context context;
    /**
     * Set from outside; while it is false, console errors reported by the page reach
     * onConsoleError.
     */
    public boolean bridgeInitialized = false;

    /**
     * Defaults to true; the XML constructor replaces it with styleable attribute index 0, itself
     * defaulting to true.
     */
    public boolean openLinksExternally = true;

    public DragonceWebView( Context context ) {
        super( context );
        this.context = context;
    }

    /**
     * JsInterface calls this on the UI thread once for each object in a received JSON array.
     */
    @Override
    public void handleCommand(SettingsItem command) {
        actionCallback.onCommand( command );
    }

    /**
     * Replaces any earlier clients. Calling it a second time would register the interfaces again
     * and create a new RawValueBridge, so the earlier raw value callback would be lost.
     */
    public final void installClients() {
        setWebViewClient( new WebViewClient() {
            @Override // API level 8
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false keeps local file pages inside this WebView instead of handing
                // them to another app.
                if ( url.startsWith( "file://" ))
                    return false;

                // With external opening disabled, every link, whatever its scheme, loads inside
                // this view.
                if (! openLinksExternally)
                    return false;

                // prefix URLs that lack a known scheme
                final String finalUrl =
                        ( url.startsWith( StringDecoder.decode( new byte[]{} )) ||
                                url.startsWith( StringDecoder.decode( new byte[]{} )))
                                ? url
                                : StringDecoder.decode( new byte[]{} ) + url;

                // The ACTION_VIEW intent passes the link to whichever activity handles it;
                // returning true stops this WebView from loading it as well.
                final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( finalUrl ));

                context.startActivity( intent );

                return true;
            }

            @Override
            public void onPageFinished( WebView view, String url ) {
                super.onPageFinished( view, url );

                actionCallback.onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                StringDecoder.decode( new byte[]{} );
                error.toString();

                // A dialog is built for every SSL error.
                final AppDialog.Builder builder = new AppDialog.Builder( context );
                String message = StringDecoder.decode( new byte[]{} );

                // The primary error code chooses the message; codes not listed here keep the
                // default set above, and a common suffix is then appended.
                switch ( error.getPrimaryError() ) {
                    case SslError.SSL_NOTYETVALID :
                        message = StringDecoder.decode( new byte[]{} );
                        break;
                    case SslError.SSL_EXPIRED :
                        message = StringDecoder.decode( new byte[]{} );
                        break;
                    case SslError.SSL_IDMISMATCH :
                        message = StringDecoder.decode( new byte[]{} );
                        break;
                    case SslError.SSL_UNTRUSTED :
                        message = StringDecoder.decode( new byte[]{} );
                        break;
                }
                message += StringDecoder.decode( new byte[]{} );

                builder.setTitle( StringDecoder.decode( new byte[]{} ));
                builder.setMessage( message );
                // Both buttons cancel the handler and proceed is never called, so a page with an
                // SSL error does not finish loading whichever button is chosen.
                builder.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton( "cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });

        setWebChromeClient( new WebChromeClient() {
            @Override
            public boolean onConsoleMessage( ConsoleMessage cmsg ) {
                StringDecoder.decode( new byte[]{} );
                String msg = cmsg.message() + StringDecoder.decode( new byte[]{} ) +
                        cmsg.lineNumber() + StringDecoder.decode( new byte[]{} ) + cmsg.sourceId();

                // Error-level console messages are passed on only until the bridge is marked
                // initialized; after that, and for lower levels at any time, nothing is reported.
                if ( ! isBridgeInitialized()) {
                    if ( cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR ) {
                        actionCallback.onConsoleError();
                    }
                }

                // Returning true tells the WebView the message has been handled.
                return true;
            }
        });

        final WebSettings settings = getSettings();

        // JavaScript must be on for the page to call the interfaces added below.
        settings.setJavaScriptEnabled( true );
        settings.setAllowFileAccess( true );
        settings.setDefaultTextEncodingName( StringDecoder.decode( new byte[]{} ));

        // This view is passed in as the CommandHandler, which is how page commands get back to
        // handleCommand.
        addJavascriptInterface( new JsInterface( context, this), StringDecoder.decode( new byte[]{} ));
        // The assignment inside the call keeps the field pointing at the bridge object that was
        // just registered.
        addJavascriptInterface( rawValueBridge = new RawValueBridge(), StringDecoder.decode( new byte[]{} ));
    }

    public boolean isBridgeInitialized() {
        return bridgeInitialized;
    }

    /**
     * Posting to the UI thread lets other threads ask for a load; runOnUiThread runs the task at
     * once when it is already on that thread. A non-Activity context throws ClassCastException
     * here.
     */
    public void loadUrlAsync( String url ) {
        final Activity activity = (Activity) context;

        activity.runOnUiThread( new LoadUrlTask( url ));
    }

    public void loadEncodedUrlAsync( String url ) {
        final Activity activity = (Activity) context;

        activity.runOnUiThread( new EncodedLoadUrlTask( url ));
    }

    public RawValueBridge.Callback getRawValueCallback() {
        return rawValueBridge.getCallback();
    }

    @Override
    public void loadUrl( String url ) {
        // Lazy installation means constructing the view alone adds no clients or interfaces; the
        // first load does.
        if ( ! clientsInstalled ) {
            installClients();
            clientsInstalled = true;
        }

        super.loadUrl( url );
    }

    @Override
    public void postUrl(String url, byte[] postData ) {
        if ( ! clientsInstalled ) {
            installClients();
            clientsInstalled = true;
        }

        super.postUrl( url, postData );
    }

    public void setActionCallback( ActionCallback callback ) {
        actionCallback = callback;
    }

    public void setBridgeInitialized( boolean bridgeInitialized ) {
        this.bridgeInitialized = bridgeInitialized;
    }

    public void setRawValueCallback( RawValueBridge.Callback callback ) {
        rawValueBridge.setCallback( callback );
    }

    /**
     * Inflation from XML reads the external-links flag from the view's styleable attributes.
     */
    public DragonceWebView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        TypedArray arr = getContext().obtainStyledAttributes( attrs, R.styleable.DragonceWebView );
        openLinksExternally = arr.getBoolean( 0, true );
    }


    /**
     * The body is identical to LoadUrlTask: the url goes between a fixed decoded prefix and
     * suffix, and it is URL-encoded with a replaceAll pass first when Clipboard.needsEncoding()
     * returns true.
     */
    public final class EncodedLoadUrlTask implements Runnable {
        public final String url;

        public EncodedLoadUrlTask( String url ) {
            this.url= url;
        }

        @Override
        public void run() {
            try {
                if ( Clipboard.needsEncoding() ) {
                    DragonceWebView.this.loadUrl(
                            StringDecoder.decode( new byte[]{} ) + URLEncoder.encode( url, StringDecoder.decode( new byte[]{} ))
                                    .replaceAll( StringDecoder.decode( new byte[]{} ), StringDecoder.decode( new byte[]{} ))
                                    + StringDecoder.decode( new byte[]{} )
                    );
                }
                else {
                    DragonceWebView.this.loadUrl( StringDecoder.decode( new byte[]{} ) + url + StringDecoder.decode( new byte[]{} ));
                }
            }
            catch ( UnsupportedEncodingException ex ) {
                ex.printStackTrace();
                // If the encoding name is rejected, the url is loaded again without encoding, so a
                // load is still attempted.
                DragonceWebView.this.loadUrl( StringDecoder.decode( new byte[]{} ) + url + StringDecoder.decode( new byte[]{} ));
            }
        }
    }

    public final class LoadUrlTask implements Runnable {
        public final String url;

        public LoadUrlTask( String url ) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // When needsEncoding() is false, the raw url is put between the same prefix and
                // suffix used by the fallback below.
                if ( Clipboard.needsEncoding() ) {
                    DragonceWebView.this.loadUrl(
                            StringDecoder.decode( new byte[]{} ) + URLEncoder.encode( url, StringDecoder.decode( new byte[]{} ))
                                    .replaceAll( StringDecoder.decode( new byte[]{} ), StringDecoder.decode( new byte[]{} ))
                                    + StringDecoder.decode( new byte[]{} )
                    );
                }
                else {
                    DragonceWebView.this.loadUrl( StringDecoder.decode( new byte[]{} ) + url + StringDecoder.decode( new byte[]{} ));
                }
            }
            catch ( UnsupportedEncodingException ex ) {
                ex.printStackTrace();
                DragonceWebView.this.loadUrl( StringDecoder.decode( new byte[]{} ) + url + StringDecoder.decode( new byte[]{} ));
            }
        }
    }

    /**
     * All three methods run on the UI thread, called from the WebView clients or through
     * JsInterface.
     */
    public interface ActionCallback {
        void onCommand( SettingsItem command);

        void onPageLoaded();
        void onConsoleError();
    }
}
