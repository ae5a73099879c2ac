/*
 * Runs the cloud choice flow: it starts on the selection screen, swaps in the add screen on
 * request, and finishes once a cloud is picked or created. Both fragments throw in onAttach unless
 * their host implements their listener interface, so this class must keep implementing both. The
 * toolbar title is set by hand to match whichever fragment is in the holder.
 */
package com.rentavel.dragonce.ui.view.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.rentavel.dragonce.App
import com.rentavel.dragonce.R
import unnamed.AppPreferences
import unnamed.CloudAddFragment
import unnamed.CloudSelectFragment

class AuthMultiCloudActivity : BaseActivity(),
    CloudAddFragment.OnCloudCreatedListener, CloudSelectFragment.CloudSelectListener
{
    lateinit var toolbar: Toolbar

    // createdCloud is the JSON built by CloudPresenter; saving it as the access token makes it the
    // account cloud that CloudSelectFragment reads when it next builds its list.
    override fun onCloudCreated(createdCloud: String) {
        AppPreferences.saveAccessToken(this, createdCloud)
        finish()
    }

    override fun onCloudSelected() {
        finish()
    }

    // Only the add screen goes on the back stack, so popping it brings back the selection screen,
    // whose title must be restored here.
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        val current = fragments.first()
        if (current is CloudAddFragment) {
            supportFragmentManager.popBackStack()
            toolbar.title = App.getInstance().getResourceString(R.string.cloud_select_toolbar_title)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_multi_cloud)
        toolbar = setupToolbar(R.id.toolbar, 0)
        toolbar.title = App.getInstance().getResourceString(R.string.cloud_select_toolbar_title)
        val defaultCloudList = intent.getStringExtra("DEFAULT_CLOUD_LIST")
        val fragment = CloudSelectFragment.create(defaultCloudList)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_holder, fragment, CloudSelectFragment::class.java.name)
        transaction.commit()
    }

    // Adding this transaction to the back stack is what lets onBackPressed pop back to the
    // selection screen.
    override fun onAddCloudRequested() {
        val fragment = CloudAddFragment.create()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_holder, fragment, CloudAddFragment::class.java.name)
        transaction.addToBackStack(null)
        transaction.commit()
        toolbar.title = App.getInstance().getResourceString(R.string.cloud_add_toolbar_title)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_top_cancel)
    }
}
