/*
 * Builds the main settings list and routes each choice. onCreate reads the user name, session key
 * and email from the launching Intent, builds a list of option keys from a resource array, then
 * removes or appends keys according to resource flags and credential features. SettingsAdapter
 * turns each key into a label, and the click listener matches the same keys to open a sub-screen,
 * show a redemption-code dialog or copy the device ID. redeemCode sends the entered code with two
 * credential values as an asynchronous request and shows the outcome in dialogs. It calls
 * startOrDefer first, and resetState runs on each of its exit paths.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.network.exception.InvalidParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.ApiUrls;
import unnamed.Clipboard;
import unnamed.AppPreferences;
import unnamed.StringDecoder;
import unnamed.HttpRequests;
import unnamed.ApiCallbacks;
import unnamed.RequestParams;

public class SettingActivity extends BaseActivity {

    /**
     * Option keys: the list stores these strings, and both SettingsAdapter.getView and the click
     * listener identify a row by equals() against them, so each key must match the string used for
     * that option in R.array.settings_options.
     */
    public static final String OPTION_NOTIFICATION = StringDecoder.decode(new byte[]{});
    public static final String OPTION_GENERAL = StringDecoder.decode(new byte[]{});
    public static final String OPTION_ABOUT_CLIENT = StringDecoder.decode(new byte[]{});
    public static final String OPTION_ABOUT_US = StringDecoder.decode(new byte[]{});
    public static final String OPTION_REDEEM_CODE = StringDecoder.decode(new byte[]{});
    public static final String OPTION_DEVICE_ID = StringDecoder.decode(new byte[]{});
    /**
     * Values from the launching Intent are forwarded to the notification and general screens; a
     * missing extra stays null and is forwarded as null.
     */
    public String userName, sessionKey, userEmail, deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent i = getIntent();
        userName = i.getStringExtra(StringDecoder.decode(new byte[]{}));
        StringDecoder.decode(new byte[]{});
        String.valueOf(userName == null);
        StringDecoder.decode(new byte[]{});
        sessionKey = i.getStringExtra(StringDecoder.decode(new byte[]{}));
        userEmail = i.getStringExtra(StringDecoder.decode(new byte[]{}));
        setContentView(R.layout.activity_setting_main);
        setupToolbar(R.id.toolbar, 0).setTitle(R.string.title_activity_setting);

        final ListView listView = (ListView) findViewById(R.id.list_settings);
        final App app = App.getInstance();
        listView.setHeaderDividersEnabled(true);
        listView.setDrawSelectorOnTop(true);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // remove and add calls below would throw UnsupportedOperationException on it.
        final ArrayList<String> menuOptions = new ArrayList<String>(Arrays.asList(app.getResourceStringArray(R.array.settings_options)));
        if (!getResources().getBoolean(R.bool.has_about_dragonce)) {
            // remove(Object) drops only the first matching key and does nothing if the key is
            // absent.
            menuOptions.remove(OPTION_ABOUT_US);
        }
        if (getResources().getBoolean(R.bool.has_about_client)) {
            // Appended keys go to the end in this order: about client, redeem code, device ID.
            menuOptions.add(OPTION_ABOUT_CLIENT);
        }
        if (app.loadCredential().isCodeRedemptionEnabled()) {
            menuOptions.add(OPTION_REDEEM_CODE);
        }
        // deviceId keeps this value when device management is off or when the credential lookup
        // below throws.
        deviceId = StringDecoder.decode(new byte[]{});
        if (app.loadCredential().isDeviceManagementEnabled()) {
            menuOptions.add(OPTION_DEVICE_ID);
            try {
                // A failed lookup is only printed; the device ID row has already been added and
                // then shows the value set above.
                final JSONObject credential = AppPreferences.getCredential(this, App.getInstance().getSelectedCloudUrl(), App.getInstance().loadCredential().sub);
                deviceId = credential.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter copies menuOptions, so later changes to that list do not reach the screen.
        final SettingsAdapter adapter = new SettingsAdapter(menuOptions);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getItem returns null past the end of the list, and null matches no key, so such
                // a tap does nothing.
                String selectedItem = adapter.getItem(position);
                Intent i;
                if (OPTION_NOTIFICATION.equals(selectedItem)) {
                    i = new Intent(SettingActivity.this, SettingNotificationActivity.class);
                    i.putExtra(StringDecoder.decode(new byte[]{}), userName);
                    i.putExtra(StringDecoder.decode(new byte[]{}), userEmail);
                    startActivity(i);
                } else if (OPTION_GENERAL.equals(selectedItem)) {
                    i = new Intent(SettingActivity.this, SettingGeneralActivity.class);
                    i.putExtra(StringDecoder.decode(new byte[]{}), userName);
                    i.putExtra(StringDecoder.decode(new byte[]{}), sessionKey);
                    i.putExtra(StringDecoder.decode(new byte[]{}), userEmail);
                    startActivity(i);
                } else if (OPTION_ABOUT_US.equals(selectedItem)) {
                    i = new Intent(SettingActivity.this, SettingAboutUsActivity.class);
                    startActivity(i);
                } else if (OPTION_ABOUT_CLIENT.equals(selectedItem)) {
                    i = new Intent(SettingActivity.this, SettingAboutClientActivity.class);
                    startActivity(i);
                } else if (OPTION_REDEEM_CODE.equals(selectedItem)) {
                    // Passing the content root supplies layout parameters for the dialog view
                    // without attaching it to that root.
                    final View dialogView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_enter_redemption_code, getContentRoot(), false);
                    final AppDialog.Builder builder = new AppDialog.Builder(SettingActivity.this);
                    builder.setTitle(R.string.enter_redemption_code_alert_title);
                    builder.setView(dialogView);
                    builder.setPositiveButton(R.string.enter_redemption_code_alert_redeem_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String code = ((EditText) dialogView.findViewById(R.id.redemption_code)).getText().toString();
                            // An empty code opens an error dialog on top; the entry dialog is not
                            // explicitly dismissed on this path and no request is sent.
                            if (code.isEmpty()){
                                final AppDialog.Builder builder = new AppDialog.Builder(SettingActivity.this);
                                builder.setMessage(R.string.enter_redemption_code_fail_alert_invalid_message);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which2) {
                                        d.dismiss();
                                    }
                                });
                                builder.create().show();
                            } else {
                                redeemCode(code);
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if(OPTION_DEVICE_ID.equals(selectedItem)) {
                    // The toast appears only when the clipboard copy reports success; a failed
                    // copy shows nothing.
                    if(Clipboard.copyToClipboard(SettingActivity.this, deviceId)) {
                        Toast.makeText(SettingActivity.this, R.string.device_id_copy_successful,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Sends a redemption request for code and reports the result in dialogs; it must run on a
     * thread with a Looper, because the callback is delivered on the current looper.
     */
    public final void redeemCode(final String code){
        try{
            // startOrDefer is paired with resetState, which runs in onFailure, in onSuccess and in
            // the catch block below, so each exit path clears the state started here.
            startOrDefer();
            JSONObject credential = AppPreferences.getCredential(this, App.getInstance().getSelectedCloudUrl(), App.getInstance().loadCredential().sub);
            // Two credential fields and the code are packed into the request parameters; a missing
            // field is replaced by the fallback given to optString.
            final HashMap<String, Object> requestMap = RequestParams.tripleParams(this,
                    credential.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})),
                    credential.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})),
                    code);
            HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.REDEEM_CODE, requestMap, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception ex) {
                    resetState();
                    ex.printStackTrace();
                    // Only an InvalidParameterException shows a dialog; other failures are printed
                    // and reset without telling the user.
                    if (ex instanceof InvalidParameterException){
                        final AppDialog.Builder builder = AppDialog.build(SettingActivity.this,
                                null,
                                App.getInstance().getResourceString(R.string.enter_redemption_code_fail_alert_invalid_message),
                                false, null, null);
                        builder.create().show();
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    resetState();
                    // A null result only resets the state and shows no dialog.
                    if (obj != null){
                        JSONObject response = (JSONObject) obj;
                        // The presence of an "error" key marks a failed redemption.
                        // "code_not_exist" maps to the invalid-code message, "code_already_redeem"
                        // to the already-redeemed message, and any other value keeps the
                        // unknown-error message.
                        if (response.has("error")){
                            String error = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                            String errorMessage = App.getInstance().getString(R.string.enter_redemption_code_fail_alert_unknown_error_message);
                            if (error.equals("code_not_exist"))
                                errorMessage = App.getInstance().getString(R.string.enter_redemption_code_fail_alert_invalid_message);
                            else if (error.equals("code_already_redeem"))
                                errorMessage = App.getInstance().getString(R.string.enter_redemption_code_fail_alert_already_redeem_message);
                            AppDialog.Builder builder = new AppDialog.Builder(SettingActivity.this);
                            builder.setMessage(errorMessage);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which2) {
                                    d.dismiss();
                                }
                            });
                            builder.create().show();
                        }else{
                            // A response without an "error" key counts as success.
                            AppDialog.Builder builder = new AppDialog.Builder(SettingActivity.this);
                            builder.setMessage(R.string.enter_redemption_code_success_message);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which2) {
                                    d.dismiss();
                                }
                            });
                            builder.create().show();

                        }
                    }
                }
            });
        }catch (Exception e){
            // A synchronous failure, such as a failed credential lookup or parameter build, resets
            // the state because no callback will run.
            e.printStackTrace();
            resetState();
        }
    }

    public class SettingsAdapter extends BaseAdapter {
        public ArrayList<String> items;

        public SettingsAdapter(ArrayList<String> items) {
            // Takes its own copy of the keys so the caller's list can change without affecting the
            // rows.
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }

        @Override
        public String getItem(int position) {
            // Positions past the last key return null instead of throwing, which the click
            // listener treats as no match.
            if (position > (items.size() - 1)) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row uses the same single-row layout, so any recycled convertView can be reused
            // as it is.
            String item = items.get(position);
            View view;
            if (convertView == null) {
                view = SettingActivity.this.getLayoutInflater().
                        inflate(R.layout.comp_listitem_settings_single_row, null);
            } else {
                view = convertView;
            }
            // A key that matches no option keeps this initial text.
            String text = StringDecoder.decode(new byte[]{});
            if (OPTION_NOTIFICATION.equals(item)) {
                text = App.getInstance().getResourceString(R.string.title_activity_setting_notification);
            } else if (OPTION_GENERAL.equals(item)) {
                text = App.getInstance().getResourceString(R.string.title_activity_setting_general);
            } else if (OPTION_ABOUT_US.equals(item)) {
                text = App.getInstance().getResourceString(R.string.title_activity_setting_about_us);
            } else if (OPTION_ABOUT_CLIENT.equals(item)) {
                // The about-client label is formatted with the app name, and the device ID label
                // with the current deviceId.
                text = App.getInstance().getFormattedString(R.string.setting_about_client, getString(R.string.app_name));
            } else if(OPTION_REDEEM_CODE.equals(item)){
                text = App.getInstance().getResourceString(R.string.title_enter_redemption_code);
            } else if(OPTION_DEVICE_ID.equals(item)){
                text = App.getInstance().getFormattedString(R.string.device_management_id, deviceId);
            }
            // The cast requires the root of comp_listitem_settings_single_row to be a TextView;
            // any other root would throw ClassCastException here.
            final TextView textView = (TextView) view;
            textView.setText(text);
            // The text colour is set on every bind so recycled rows do not keep a colour from
            // elsewhere.
            textView.setTextColor(getResources().getColor(android.R.color.primary_text_light));
            return view;
        }
    }
}
