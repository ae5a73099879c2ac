/*
 * Screen for entering a cloud name and URL. The OK menu action passes both to
 * CloudPresenter.createCloud. On success the resulting JSON goes back to the caller as the
 * activity result. If the URL is invalid, the presenter calls onInvalidUrl, which shows a warning
 * and keeps the screen open.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import unnamed.AppDialog;
import unnamed.CloudPresenter;
import unnamed.StringDecoder;

import kotlin.Unit;

public class AuthCloudCreateActivity extends BaseActivity implements CloudPresenter.InvalidUrlHandler {

    public CloudPresenter presenter;
    public EditText cloudNameInput;
    public EditText cloudUrlInput;

    @Override
    public void onInvalidUrl() {
        // The dialog has a single OK button that only dismisses it, leaving the entered values in
        // place for correction.
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setMessage(R.string.cloud_add_warning);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_cloud_create);
        setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.cloud_add_toolbar_title));

        // The up arrow is drawn as a cancel icon.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_top_cancel);

        // The activity serves both as the presenter's context and as its InvalidUrlHandler.
        presenter = new CloudPresenter(this, this);

        cloudNameInput = findViewById(R.id.cloud_name_input);
        cloudUrlInput = findViewById(R.id.cloud_url_input);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloud_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_ok) {
            // saved as CloudAddFragment saves it; AuthCloudSelectActivity reads the new cloud from the result
            presenter.createCloud(cloudNameInput.getText().toString(), cloudUrlInput.getText().toString(), json -> {
                // The callback is a Kotlin function type, hence the Unit.INSTANCE return. The
                // caller receives RESULT_OK together with the JSON under the decoded key.
                setResult(RESULT_OK, new Intent().putExtra(StringDecoder.decode(new byte[]{}), json));
                finish();
                return Unit.INSTANCE;
            });
            // Returning true marks the item as handled, so super is not consulted.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
