/*
 * Lists the saved credentials from CredentialDatabase and switches to the one the user taps. When
 * a row is tapped, the activity marks that credential current, starts MainActivity and closes
 * itself. The list is loaded once in onCreate into the credentials field, and the anonymous
 * adapter reads that field directly for its count, items and row text.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.CredentialDatabase;

public class SwitchAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Starts as an empty list so the adapter still works if listAll throws; a successful load
     * replaces this list rather than filling it.
     */
    public ArrayList<Credential> credentials = new ArrayList<Credential>();
    public BaseAdapter accountAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return SwitchAccountActivity.this.credentials.size();
        }

        @Override
        public Object getItem(int position) {
            return SwitchAccountActivity.this.credentials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Credential item = (Credential)this.getItem(position);

            // Reuses the recycled row when the list supplies one and inflates a new row only
            // otherwise; each row shows the credential's uname, subName and email.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comp_listitem_account, parent, false);
            }

            ((TextView)convertView.findViewById(R.id.username)).setText(item.uname);
            ((TextView)convertView.findViewById(R.id.subscriber)).setText(item.subName);
            ((TextView)convertView.findViewById(R.id.email)).setText(item.email);

            return convertView;
        }
    };
    public CredentialDatabase credentialStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);

        setupToolbar(R.id.toolbar, 0).setTitle(R.string.activity_switch_account);

        this.credentialStore = CredentialDatabase.getInstance(this);
        try {
            this.credentials = this.credentialStore.listAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ((ListView)this.findViewById(R.id.switch_account)).setAdapter(this.accountAdapter);
        ((ListView)this.findViewById(R.id.switch_account)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes credentials directly, matching getItemId. If markCurrent
        // throws SQLException, the error is only logged and the screen stays open without
        // switching accounts.
        try {
            Credential cred = this.credentials.get(position);
            this.credentialStore.markCurrent(cred);
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
