/*
 * Screen that lists simulation accounts for the current environment and keeps their server session
 * in step. On creation it hosts the account fragment, shows a banner naming any non-production
 * environment and the active simulation account, then checks the login status; if that check
 * fails, the screen closes. The status check and the full login both call the same
 * simulation-account URL and differ only in the device parameters they send; both store the reply
 * through PageLoader. The add menu opens the login screen for a result, and a successful result
 * closes this screen too.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;

import org.json.JSONObject;

import unnamed.PageLoader;
import unnamed.Defaults;
import unnamed.AppDialog;
import unnamed.SimulationAccountDbHelper;
import unnamed.ApiUrls;
import unnamed.Callback;
import unnamed.StringDecoder;
import unnamed.HttpRequests;
import unnamed.ApiCallbacks;
import unnamed.SimulationAccountFragment;
import unnamed.RequestBuilder;

public class SimulationAccountActivity extends BaseActivity {
    /**
     * Banner views are bound in onCreate, and refreshEnvironmentBanner dereferences them, so it
     * must run only after the findViewById calls.
     */
    public RelativeLayout environmentWrap;
    public TextView environmentNameView;
    public RelativeLayout accountWrap;
    public TextView accountNameView;
    /**
     * Both are loaded once in onCreate and used only to query the stored accounts for this user
     * and environment.
     */
    public Credential credential;
    public Environment environment;
    public SimulationAccountFragment accountFragment;

    public SimulationAccountDbHelper accountRepository;

    // Used by the status callback and its dialog listeners to run the full login
    public static void relaunchLogin(SimulationAccountActivity activity, Context context, Callback<Void> successCallback, Callback<Exception> failureCallback) {
        activity.performLogin(context, successCallback, failureCallback);
    }

    /**
     * Full login: sends the extended device parameters and overwrites both stored session values
     * on any JSON reply. Unlike the status check, it never asks about another device.
     */
    public final void performLogin(Context context, Callback<Void> successCallback, Callback<Exception> failureCallback) {
        // Paired with the resetState call at the start of each callback method below.
        startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.SIMULATION_ACCOUNT_URL, RequestBuilder.buildExtendedDeviceParams(context), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                resetState();

                try {
                    JSONObject object = (JSONObject) result;
                    // optString returns an empty string for an absent key, so a reply that lacks
                    // these fields stores empty values rather than failing.
                    PageLoader.saveSession(context, object.optString(StringDecoder.decode(new byte[]{}))
                        , object.optString(StringDecoder.decode(new byte[]{})));
                    successCallback.accept(null);
                }
                catch (Exception e) {
                    // A reply that is not a JSONObject lands here and reaches failureCallback
                    // after resetState has run a second time.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                resetState();

                failureCallback.accept(exception);
            }
        });
    }

    /**
     * Lighter status query that sends only the basic device parameters. AccountStatusCallback
     * interprets the reply and may escalate to performLogin.
     */
    public void checkLoginStatus(Callback<Void> successCallback, Callback<Exception> failureCallback) {
        startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.SIMULATION_ACCOUNT_URL, RequestBuilder.buildDeviceParams(this), new AccountStatusCallback(this, failureCallback, successCallback));
    }

    /**
     * Production hides both rows. Any other environment shows its banner: the developing code gets
     * a localized name and its own colour, every other code keeps its server name with the UAT
     * colour. The account row appears only while a simulation account is set.
     */
    public final void refreshEnvironmentBanner() {
        Environment environment = App.getInstance().getEnvironment();

        if (!(environment.getCode().equalsIgnoreCase(Defaults.ENV_PRODUCTION))) {
            environmentWrap.setVisibility(View.VISIBLE);
            String environmentName;
            environmentName = environment.getName();

            if (environment.getCode().equalsIgnoreCase(Defaults.ENV_DEVELOPING)) {
                environmentName = App.getInstance().getString(R.string.rb_developing_environment_name);
            }

            if (environment.getCode().equalsIgnoreCase(Defaults.ENV_DEVELOPING))
                environmentWrap.setBackgroundResource(R.color.rb_developing_color);
            else environmentWrap.setBackgroundResource(R.color.rb_uat_color);

            environmentNameView.setText(environmentName);

            if(App.getInstance().getSimulationAccount() != null) {
                accountWrap.setVisibility(View.VISIBLE);
                accountNameView.setText(App.getInstance().getSimulationAccount().username);
            }
            else accountWrap.setVisibility(View.GONE);
        }
        else {
            environmentWrap.setVisibility(View.GONE);
            accountWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // 1234 is the request code used when the add menu opens the login screen. A successful
        // login there closes this screen as well; any other result goes to the default handling.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_account);
        setupToolbar(R.id.toolbar, 0);

        // Kept in a field because onOptionsItemSelected asks it for the account count when the add
        // item is tapped.
        accountFragment = SimulationAccountFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, accountFragment);
        transaction.commit();

        environmentWrap = (RelativeLayout) findViewById(R.id.environment_name_wrap);
        environmentNameView = (TextView) findViewById(R.id.current_environment_name);

        accountWrap = (RelativeLayout) findViewById(R.id.simulation_account_wrap);
        accountNameView = (TextView) findViewById(R.id.current_simulation_account_name);

        refreshEnvironmentBanner();

        accountRepository = SimulationAccountDbHelper.getInstance(this);
        credential = App.getInstance().loadCredential();
        environment = App.getInstance().getEnvironment();

        try {
            accountRepository.listAccounts(credential.uid, environment.getCode());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Success needs no action. Any failure, including the user cancelling the take-over
        // dialog, finishes this screen.
        checkLoginStatus(aVoid -> { }, e -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_simulation_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_add:
                // With eight or more accounts already listed, a dialog blocks adding another;
                // below that, the login screen opens for a result.
                if(accountFragment.getAccountCount() >= 8) {
                    AppDialog.Builder builder = new AppDialog.Builder(this)
                            .setTitle(App.getInstance().getResourceString(R.string.rb_simulation_account_add_account_max_account_title))
                            .setMessage(App.getInstance().getResourceString(R.string.rb_simulation_account_add_account_max_account_message))
                            .setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss())
                            .setCancelable(false);
                    builder.show();
                }
                else {
                    startActivityForResult(new Intent(this, SimulationAccountLoginActivity.class), 1234);
                }
                break;
            default:
                // Unhandled items return the superclass's answer; handled ones break out and
                // return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
