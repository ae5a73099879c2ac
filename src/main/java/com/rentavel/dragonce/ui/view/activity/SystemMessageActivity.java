/*
 * Shows a single system message. onCreate binds the content and date text views, then creates a
 * MessageLoader on this activity and starts it, and setContentText and setDateText fill those
 * views. bindViews must run before either setter, because the setters write through the fields it
 * assigns.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rentavel.dragonce.R;

import unnamed.MessageLoader;

public class SystemMessageActivity extends BaseActivity {

    public MessageLoader messageLoader;

    public TextView contentView;
    public TextView dateView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_maintenance);

        setupToolbar(R.id.toolbar, 0).setTitle(R.string.system_maintenance_actionbar_title);

        bindViews();

        this.messageLoader = new MessageLoader(this);
        this.messageLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_system_maintenance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Up navigation reports RESULT_OK to the caller before finishing. The settings item is
        // consumed without doing anything, while home still falls through to the superclass.
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void bindViews() {
        this.contentView = (TextView) findViewById(R.id.system_message_post_content);
        this.dateView = (TextView) findViewById(R.id.system_message_post_date);
    }

    public void setContentText(final String text) {
        this.contentView.setText(text);
    }

    public void setDateText(final String text) {
        this.dateView.setText(text);
    }
}
