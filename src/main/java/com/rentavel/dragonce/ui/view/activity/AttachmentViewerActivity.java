package com.rentavel.dragonce.ui.view.activity;

import android.os.Bundle;

import com.rentavel.dragonce.R;

import unnamed.AttachmentPresenter;

public class AttachmentViewerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attachment_viewer);

        new AttachmentPresenter(this);
    }
}
