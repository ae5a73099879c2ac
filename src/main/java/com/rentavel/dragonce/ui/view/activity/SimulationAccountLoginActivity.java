/*
 * Login form that adds a simulation account for the current environment. Tapping login checks that
 * the username is an e-mail address, builds request parameters from the environment, the
 * lower-cased username and an encoded password, and allows only one request at a time. A reply
 * carrying an account id becomes a SimulationAccount, which is saved to the local database and set
 * as the app's active simulation account. The screen then finishes with RESULT_OK so the caller
 * can react. Any other outcome shows the same failure dialog and leaves the form open.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.core.content.ContextCompat;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.SimulationAccount;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.Defaults;
import unnamed.AppDialog;
import unnamed.SimulationAccountDbHelper;
import unnamed.ApiUrls;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.RequestTask;
import unnamed.HttpRequests;
import unnamed.ApiCallbacks;
import unnamed.StreamUtils;
import unnamed.RequestBuilder;

public class SimulationAccountLoginActivity extends BaseActivity {
    public AutoCompleteTextView usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView errorMessageView;
    /**
     * Handle of the latest request; requestLogin checks isDone on it to drop taps while a call is
     * still pending.
     */
    public RequestTask loginCall;

    /**
     * Set once in onCreate from the environment code; it chooses between the developing and UAT
     * colours and background.
     */
    public boolean developing;
    public Environment environment;

    public View.OnClickListener loginClickListener = v -> {
        // The password is encoded with the lower-cased username, which matches the lower-cased
        // username sent in the request parameters below.
        String password = StreamUtils.encodePassword(usernameInput.getText().toString().toLowerCase(), passwordInput.getText().toString());

        // Validation runs on the text as typed; upper-case letters still pass, because
        // lower-casing happens only when the parameters are built.
        if(!isValidEmail(usernameInput.getText().toString())) {
            AppDialog.Builder builder = new AppDialog.Builder(this)
                    .setTitle(R.string.rb_simulation_account_add_account_fail_title)
                    .setMessage(R.string.rb_simulation_account_add_account_fail_message)
                    .setPositiveButton(R.string.general_btn_ok, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
            builder.show();
            return;
        }

        // Any earlier error text is hidden before each new attempt.
        errorMessageView.setVisibility(View.GONE);

        HashMap<String, Object> params = RequestBuilder.environmentParams(this, environment, usernameInput.getText().toString().toLowerCase(), password);
        requestLogin(params);
    };

    public final void requestLogin(final HashMap<String, Object> params) {
        // Abort if there's another outgoing call already
        if (loginCall != null && !loginCall.isDone())
            return;

        // Reached only when no call is pending, and balanced by the resetState at the start of
        // both callback methods.
        startOrDefer();
        loginCall = HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.SIMULATION_ACCOUNT_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(final Object result) {
                resetState();

                // A null result, an empty account id, or any exception while reading the reply all
                // fall through to the generic failure below.
                if(result != null) {
                    try {
                        JSONObject object = (JSONObject) result;
                        String accountId = object.optString(StringDecoder.decode(new byte[]{}));

                        if(accountId != null && !accountId.isEmpty()) {
                            String username = object.optString(StringDecoder.decode(new byte[]{}));
                            String environmentCode = environment.getCode();
                            // The owner uid comes from the stored credential, so the saved account
                            // is tied to the signed-in user as well as to the environment.
                            String uid = App.getInstance().loadCredential().uid;
                            String token = object.optString(StringDecoder.decode(new byte[]{}));
                            // A missing or non-numeric expiry becomes 0.
                            int expiresIn = object.optInt(StringDecoder.decode(new byte[]{}), 0);

                            SimulationAccount simulationAccount = new SimulationAccount(accountId, environmentCode, uid, username, token, expiresIn);

                            SimulationAccountDbHelper repository = SimulationAccountDbHelper.getInstance(SimulationAccountLoginActivity.this);
                            repository.saveAccount(simulationAccount);

                            App.getInstance().setSimulationAccount(simulationAccount);

                            // RESULT_OK is what SimulationAccountActivity's onActivityResult
                            // checks for request code 1234 before closing itself.
                            setResult(RESULT_OK);
                            finish();

                            // Returning here skips the failure path below.
                            return;
                        }
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }

                // A fresh exception with no message; the dialog shows the same text whatever the
                // cause.
                onFailure(new Exception());
            }

            @Override
            public void onFailure(Exception exception) {
                resetState();

                exception.printStackTrace();

                AppDialog.Builder builder = new AppDialog.Builder(SimulationAccountLoginActivity.this)
                        .setTitle(R.string.rb_simulation_account_add_account_fail_title)
                        .setMessage(R.string.rb_simulation_account_add_account_fail_message)
                        .setPositiveButton(R.string.general_btn_ok, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                builder.show();
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_account_login);
        setupToolbar(R.id.toolbar, android.R.color.transparent);
        environment = App.getInstance().getEnvironment();
        developing = environment.getCode().equalsIgnoreCase(Defaults.ENV_DEVELOPING);

        // Status-bar colouring needs API 21, so earlier versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (developing)
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.rb_developing_color_dark));
            else window.setStatusBarColor(ContextCompat.getColor(this, R.color.rb_uat_color_dark));
        }

        usernameInput = (AutoCompleteTextView) findViewById(R.id.username_editText);
        passwordInput = (EditText) findViewById(R.id.password_editText);
        errorMessageView = (TextView) findViewById(R.id.errorMsg);
        loginButton = (Button) findViewById(R.id.loginBtn);
        ImageView backgroundImageView = (ImageView) findViewById(R.id.background_image);

        if (developing) {
            backgroundImageView.setImageResource(R.drawable.im_developing_bg);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.rb_developing_color));
        }
        else {
            backgroundImageView.setImageResource(R.drawable.im_uat_bg);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.rb_uat_color));
        }

        loginButton.setOnClickListener(loginClickListener);

        CredentialDatabase db = CredentialDatabase.getInstance(this);

        try {
            // Names already stored in the credential database feed the username autocomplete.
            // After an SQLException the field simply has no suggestions.
            ArrayAdapter usernames = new ArrayAdapter<>(this, R.layout.comp_listitem_login_dropdown, db.listNames());
            usernameInput.setAdapter(usernames);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(CharSequence emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }
}
