package com.rentavel.dragonce.ui.view.activity;

import android.os.Bundle;

import com.rentavel.dragonce.R;

import unnamed.AttachmentPresenter;

public class AttachmentViewerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter builds the viewer anew from the intent, so no viewer is restored without its file and callback.
        super.onCreate(null);

        setContentView(R.layout.activity_attachment_viewer);

        new AttachmentPresenter(this);
    }
}
