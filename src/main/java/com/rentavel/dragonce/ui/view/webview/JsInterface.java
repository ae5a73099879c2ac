/*
 * Lets page script send commands as a JSON array string; each object is wrapped in a SettingsItem
 * and handed to the CommandHandler on the Activity's UI thread.
 */
package com.rentavel.dragonce.ui.view.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SettingsItem;

public class JsInterface
{
    public interface CommandHandler {
        void handleCommand( SettingsItem command );
    }

    public final CommandHandler commandHandler;
    public Context context;

    public JsInterface(Context context, CommandHandler handler) {
        this.context = context;
        this.commandHandler = handler;
    }

    /**
     * Methods called from script run off the UI thread, so the work is posted; the context must be
     * an Activity.
     */
    @JavascriptInterface
    public void receiveCommandFromJs( final String json ) {
        final Activity activity = (Activity) context;

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                final JSONArray array;
                try {
                    array = new JSONArray( json );

                    // Items are handled in array order; an element that is not an object throws
                    // and ends the loop, and items before it stay handled.
                    for ( int lc = 0; lc< array.length(); lc++ ) {
                        final JSONObject item =  array.getJSONObject( lc );

                        commandHandler.handleCommand( new SettingsItem(item){} );
                    }
                }
                catch ( JSONException ex ) {
                    // Malformed JSON is only printed, and in that case nothing reaches the
                    // handler.
                    ex.printStackTrace();
                }



            }
        });
    }
}
