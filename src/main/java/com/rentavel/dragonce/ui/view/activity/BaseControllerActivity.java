package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;

import unnamed.BaseFragment;
import unnamed.DrawableUtils;
import unnamed.ce;
import unnamed.td;

public class BaseControllerActivity extends BaseActivity {

    public ViewGroup container;

    public Context context;

    public td fragmentManager;

    public int nextFragmentId() {
        return getSupportFragmentManager().e0() + 1;
    }

    public void popFragment() {
        if (fragmentManager.e0() == 1) {
            finish();
        } else {
            View current = findViewById(fragmentManager.e0());
            container.removeView(current);
            fragmentManager.J0();
        }
    }

    public void pushFragment(BaseFragment fragment) {
        FrameLayout fragmentContainer = new FrameLayout(context);
        fragmentContainer.setClickable(true);
        fragmentContainer.setId(nextFragmentId());
        fragmentContainer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
        fragmentContainer.setBackgroundColor(DrawableUtils.d(context, R.color.chatroom_white));
        container.addView(fragmentContainer);
        ce ft = getSupportFragmentManager().j();
        ft.r(fragmentContainer.getId(), fragment, String.valueOf(fragmentContainer.getId()));
        ft.g(null);
        ft.j();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_base_controller);
        container = (ViewGroup) findViewById(R.id.rb_container);
        fragmentManager = getSupportFragmentManager();
    }

    public BaseFragment getCurrentFragment()
    {
        if (fragmentManager.j0() != null)
        {
            for (Fragment fragment : fragmentManager.j0())
            {
                if (fragment != null && fragment.getId() == fragmentManager.e0())
                    return (BaseFragment) fragment;
            }
        }
        return null;
    }

    public BaseFragment getFragmentAt(int backIndex)
    {
        if ((fragmentManager.e0() - backIndex) <= 0) return null;
        for (Fragment fragment : fragmentManager.j0())
        {
            if (fragment != null && fragment.getId() == fragmentManager.e0() - backIndex)
                return (BaseFragment) fragment;
        }
        return null;
    }
}
