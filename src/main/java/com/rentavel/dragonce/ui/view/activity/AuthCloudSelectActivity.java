/*
 * Lets the user choose a cloud from three sources: the current selection kept in
 * AppPreferences.getAccessToken, extra clouds passed as a JSON-array intent extra, and saved
 * clouds kept in AppPreferences.getSessionToken. A pick, or a new cloud returned by
 * AuthCloudCreateActivity, is written back through saveAccessToken, and the activity then finishes
 * with RESULT_OK. Saved clouds can be deleted after a confirmation, which rewrites the stored
 * array and refreshes the adapter. Back is ignored, so the screen closes only after a choice.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.recyclerview.widget.DefaultItemAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.AuthCloudSelectCloudItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.CloudSelectAdapter;
import unnamed.StringDecoder;

public class AuthCloudSelectActivity extends BaseActivity implements CloudSelectAdapter.Listener {

    public static final String EXTRA_CLOUDS_JSON =
            StringDecoder.decode(new byte[]{});

    public RecyclerView recyclerView;
    public AuthCloudSelectCloudItem selectedCloud;
    public JSONArray extraClouds;
    public JSONArray savedClouds;
    public CloudSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_cloud_select);
        setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.cloud_select_toolbar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Stays null when the stored value is empty or fails to parse, and the adapter then gets
        // no current selection.
        selectedCloud = null;

        String selectedCloudJson = AppPreferences.getAccessToken(this);
        if (!selectedCloudJson.isEmpty()) {
            try {
                JSONObject clooudJson = new JSONObject(selectedCloudJson);
                selectedCloud = new AuthCloudSelectCloudItem(clooudJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String extraCloudsJsonString = getIntent().getStringExtra(EXTRA_CLOUDS_JSON);

        // Starts empty so that a missing or malformed extra still yields an empty array, not null.
        extraClouds = new JSONArray();
        if (extraCloudsJsonString != null) {
            try {
                extraClouds = new JSONArray(extraCloudsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String cloudsJsonString = AppPreferences.getSessionToken(this);
        // Same fallback: a stored list that is null or fails to parse leaves savedClouds empty.
        savedClouds = new JSONArray();

        if (cloudsJsonString != null) {
            try {
                savedClouds = new JSONArray(cloudsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        recyclerView = findViewById(R.id.recycler_view);

        // The adapter calls back onCloudSelected and showDeleteDialog through the Listener this
        // activity implements.
        adapter = new CloudSelectAdapter(selectedCloud, extraClouds, savedClouds, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton addCloudButton = findViewById(R.id.cloud_add_button);

        addCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthCloudSelectActivity.this, AuthCloudCreateActivity.class);
                // Request code 1000 is matched in onActivityResult.
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful create result is handled. A cancelled create leaves this screen open.
        if (requestCode == 1000 && resultCode == RESULT_OK) {

            String token = null;
            if (data != null)
                token = data.getStringExtra(StringDecoder.decode(new byte[]{}));

            // The returned cloud JSON becomes the selection and this screen closes as well, so its
            // caller gets RESULT_OK right after a cloud is added.
            if (token != null) {
                AppPreferences.saveAccessToken(this, token);
                setResult(RESULT_OK);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The empty body means back does nothing, so the screen closes only through a pick or an added
     * cloud.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCloudSelected(AuthCloudSelectCloudItem item) {

        StringDecoder.decode(new byte[]{});
        String message = item.getLabel() + StringDecoder.decode(new byte[]{}) + item.getValue();

        // The item's JSON is stored as the selection, the same form onCreate parses back on a
        // later visit.
        AppPreferences.saveAccessToken(this, item.getJson());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean showDeleteDialog(final AuthCloudSelectCloudItem item) {
        AppDialog.Builder appDialog = new AppDialog.Builder(this);
        // A one-entry menu. Choosing entry 0 opens a confirmation instead of deleting at once.
        appDialog.setItems(new String[]{App.getInstance().getResourceString(R.string.rb_dialog_btn_delete)},
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            AppDialog.Builder builder = new AppDialog.Builder(AuthCloudSelectActivity.this);
                            builder.setMessage(R.string.cloud_select_delete_cloud_message);
                            // Delete sits on the negative button and Cancel on the positive one.
                            // Only Delete removes the item.
                            builder.setNegativeButton(R.string.rb_dialog_btn_delete, (dialog1, which1) -> {
                                removeCloudItem(item);
                            });
                            builder.setPositiveButton(R.string.rb_dialog_btn_cancel, (dialog12, which12) -> dialog12.dismiss());
                            builder.show();
                            break;
                        default:
                    }
                });
        appDialog.show();

        // Returning true reports the event as consumed to the adapter.
        return true;
    }

    public final void removeCloudItem(AuthCloudSelectCloudItem item) {
        // The position indexes savedClouds. A negative value means the item has no place there,
        // and nothing is changed.
        int position = item.getPosition();

        if (position > -1) {
            // JSONArray.remove exists from API 19. Older versions rebuild the array without that
            // index, so removing 1 from [a,b,c] gives [a,c].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                savedClouds.remove(position);
            } else {
                JSONArray jsonArrayCopy = new JSONArray();
                for (int i = 0; i < savedClouds.length(); i++) {
                    if (i != position) {
                        jsonArrayCopy.put(savedClouds.opt(i));
                    }
                }
                savedClouds = jsonArrayCopy;
            }

            // The whole array is rewritten to preferences, then handed to the adapter, so the list
            // on screen matches what is stored.
            AppPreferences.saveSessionToken(this, savedClouds.toString());
            adapter.setData(savedClouds);
        }
    }

}
