/*
 * Circular management screen: sets up the toolbar, puts a CircularListFragment created with
 * argument 1 into the container, and builds a menu with a system-message item. That item shows a
 * badge based on App's errorCount, and tapping it opens RBSystemMessageListActivity.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import unnamed.CircularListFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.StringDecoder;

public class CirManagementActivity extends BaseActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_management);

        // actionbar
        toolbar = setupToolbar(R.id.toolbar, 0);
        toolbar.setTitle(R.string.cir_management_title);

        // fragment for circular management
        CircularListFragment circleListFragment = CircularListFragment.newInstance(1);
        FrameLayout fragContainer = findViewById(R.id.container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Registered under CircularListFragment.TAG, so the fragment can be found again by that
        // tag.
        transaction.replace(R.id.container, circleListFragment, CircularListFragment.TAG);
        transaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_cir_management);

        // System Message
        MenuItem systemMessageItem = menu.findItem(R.id.actionbar_cir_sm);
        TextView countIndicator = systemMessageItem.getActionView().findViewById(R.id.count);
        // A count of zero or less hides the badge. Counts from 1 to 999 show the number, so 5
        // shows "5", and anything above 999, such as 1500, shows a fixed decoded string instead.
        countIndicator.setVisibility(App.getInstance().errorCount > 0 ? View.VISIBLE : View.GONE);
        countIndicator.setText(App.getInstance().errorCount > 999 ? StringDecoder.decode(new byte[]{}) : String.valueOf(App.getInstance().errorCount));
        // The item uses a custom action view, so taps reach that view's own listener rather than
        // onOptionsItemSelected.
        systemMessageItem.getActionView().setOnClickListener((v) -> {

            Intent intent = new Intent(this, RBSystemMessageListActivity.class);
            // The value is passed as the String "1", not as an integer.
            intent.putExtra(StringDecoder.decode(new byte[]{}), "1");
            startActivity(intent);

        });

        return true;
    }

}
