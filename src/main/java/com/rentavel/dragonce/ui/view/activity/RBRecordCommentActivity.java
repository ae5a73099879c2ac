/*
 * Hosts a RecordCommentFragment built from the app, page and page-id extras and, when the fragment
 * reports a submitted comment, returns RESULT_OK with RESULT_KEY set to RESULT_VALUE and finishes.
 * onAttachFragment wires the listener for each RecordCommentFragment that attaches. Back presses
 * go first to the attached fragments that implement BackPressHandler.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;

import java.util.List;

import unnamed.CommentSubmittedListener;
import unnamed.RecordCommentFragment;
import unnamed.StringDecoder;

public class RBRecordCommentActivity extends BaseActivity implements CommentSubmittedListener {
    /**
     * Intent extra keys read in onCreate, plus the result key and value set in onCommentSubmitted;
     * callers and result readers must use these constants.
     */
    public static final String EXTRA_APP = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_PAGE = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_PAGE_ID = StringDecoder.decode(new byte[]{});
    public static final String RESULT_KEY = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_SPARE = StringDecoder.decode(new byte[]{});
    public static final String RESULT_VALUE = StringDecoder.decode(new byte[]{});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_record_comment);

        setupToolbar(R.id.toolbar, 0).setTitle(R.string.rb_record_comment_page_title);

        Intent intent = getIntent();

        // Creates the main comment fragment.
        RecordCommentFragment fragment = RecordCommentFragment.newInstance((RBApp) intent.getParcelableExtra(EXTRA_APP), (RBMobilePage) intent.getParcelableExtra(EXTRA_PAGE), getIntent().getStringExtra(EXTRA_PAGE_ID));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onCommentSubmitted() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, RESULT_VALUE);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Setting the listener on attach also covers a fragment the framework restores after
        // recreation, not only the one created in onCreate.
        if (fragment instanceof RecordCommentFragment) {
            RecordCommentFragment commentFragment = (RecordCommentFragment) fragment;
            commentFragment.setListener(this);
        }
    }

    /**
     * Back goes to the first fragment whose handleBackPress returns true; only if none does is the
     * default back handling run.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();

        // Give each fragment a chance to handle the event.
        boolean eventHandled = false;
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof BackPressHandler) {
                BackPressHandler existing = (BackPressHandler) fragment;
                if (existing.handleBackPress()) {
                    eventHandled = true;
                    break;
                }
            }
        }

        // If no current fragments handled the back pressed event, let the activity handle it.
        if (!eventHandled) {
            super.onBackPressed();
        }
    }

    /**
     * Implemented by fragments that want to consume back; returning true stops the search and
     * skips the default handling.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }
}
