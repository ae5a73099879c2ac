package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.PollOption;

import java.util.ArrayList;

import unnamed.AppDialog;
import unnamed.PollOptionAdapter;

/**
 * The option editor of a new poll: one row an option, a new empty row as the last one is filled, at most 20.
 */
public class PollCreateActivity extends BaseActivity {

    public ArrayList<PollOption> options;
    public PollOptionAdapter adapter;
    public boolean dirty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_create);
        setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.activity_poll_create));

        options = new ArrayList<>();
        options.add(new PollOption());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PollOptionAdapter(options, this, 100, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void onBackPressed() {
        if (!dirty) {
            super.onBackPressed();
            return;
        }
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle(R.string.dt_discard_title);
        builder.setMessage(R.string.dt_discard_content);
        builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dirty = false;
                onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.general_btn_cancel, null);
        builder.show();
    }
}
