/*
 * Shows a chatroom's media in three swipeable tabs (photos, files and audio), each one a fragment
 * built by an inner pager adapter from the Chatroom read from the launch intent. onCreate sets up
 * the pager, gives each tab a custom icon view, and creates a connectivity receiver that shows or
 * hides a no-network banner. The receiver is registered in onResume and unregistered in onDestroy.
 * Back presses first close an open photo viewer fragment, and leaving the audio tab asks its
 * fragment to open a pending file.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.google.android.material.tabs.TabLayout;

import unnamed.BaseTabPagerAdapter;
import unnamed.ChatroomImageFragment;
import androidx.fragment.app.FragmentManager;
import unnamed.MediaFolderFileFragment;
import unnamed.NetworkUtil;
import unnamed.PhotoViewerFragment;
import unnamed.StringDecoder;

public class MediaFolderActivity extends BaseActivity {

	public TabLayout tabLayout;
	public ViewPager viewPager;
	public FolderPagerAdapter pagerAdapter;
	public Chatroom chatroom;
	/**
	 * These three fields are assigned by FolderPagerAdapter.getItem each time the adapter creates
	 * the matching page.
	 */
	public ChatroomImageFragment photoFragment;
	public MediaFolderFileFragment fileFragment;
	public MediaFolderFileFragment audioFragment;
	public BroadcastReceiver connectivityReceiver;

	/**
	 * Called by the connectivity receiver; the banner is visible exactly while NetworkUtil reports
	 * no connection.
	 */
	public final void updateNetworkBanner() {
		if (NetworkUtil.isConnected(this)) {
			this.findViewById(R.id.no_net_banner).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.no_net_banner).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragmentManager.findFragmentByTag(
				PhotoViewerFragment.LOOKUP_KEY);
		// An open photo viewer is closed instead of leaving the activity; the toolbar home button
		// also ends up here through onOptionsItemSelected.
		if (photoViewerFragment != null) {
			photoViewerFragment.onClose();
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().getSession().trackScreen(R.string.ga_screen_mediaFolder);
		setContentView(R.layout.activity_media_folder);

		// The chatroom must be present, because getItem reads its cid when building the file and
		// audio pages.
		chatroom = (Chatroom) getIntent().getSerializableExtra(
				StringDecoder.decode(new byte[]{}));

		setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.media_folder));

		pagerAdapter = new FolderPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page instantiated, so the fragments are not
		// recreated when switching tabs.
		viewPager.setOffscreenPageLimit(3);

		tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int currentPage = tab.getPosition();
				viewPager.setCurrentItem(currentPage);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Position 2 is the audio page, and instantiateItem fetches that page's fragment
				// from the adapter so its pending file can be opened when the user leaves the tab.
				if (tab.getPosition() == 2) {
					((MediaFolderFileFragment) pagerAdapter.instantiateItem(viewPager, 2)).openPendingFile();
				}
			}
		});

		// Tab 0's icon starts selected because the pager is placed on page 0 below; each icon is
		// also handed to the adapter.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			ImageView tabIcon = new ImageView(this);
			switch (i) {
				case 0: {
					tabIcon.setImageResource(R.drawable.selector_ic_tab_photo);
					tabIcon.setSelected(true);
					break;
				}
				case 1: {
					tabIcon.setImageResource(R.drawable.selector_ic_tab_file);
					break;
				}
				case 2: {
					tabIcon.setImageResource(R.drawable.selector_ic_tab_audio);
					break;
				}
			}
			pagerAdapter.addTabIcon(tabIcon);
			tabLayout.getTabAt(i).setCustomView(tabIcon);
		}

		// Passing false jumps to the first page without the smooth-scroll animation.
		viewPager.setCurrentItem(0, false);

		// Only created here; the banner does not react to changes until onResume registers the
		// receiver for connectivity broadcasts.
		connectivityReceiver =  new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateNetworkBanner();
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_media_folder, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(connectivityReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Has a fixed count of three pages mapped to photo, file and audio; any other position gets a
	 * null fragment and a default title.
	 */
	public class FolderPagerAdapter extends BaseTabPagerAdapter {

		public FolderPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0: {
					photoFragment = ChatroomImageFragment.newInstance(
							App.getInstance().loadCredential(), chatroom);
					return photoFragment;
				}
				case 1: {
					// The file and audio pages share one fragment class and differ only in the
					// type constant passed with the chatroom id.
					fileFragment = MediaFolderFileFragment.newInstance(chatroom.cid, MediaFolderFileFragment.FILE_TYPE);
					return fileFragment;
				}
				case 2: {
					audioFragment = MediaFolderFileFragment.newInstance(chatroom.cid, MediaFolderFileFragment.AUDIO_TYPE);
					return audioFragment;
				}
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return App.getInstance().getResourceString(R.string.photo);
				case 1:
					return App.getInstance().getResourceString(R.string.file);
				case 2:
					return App.getInstance().getResourceString(R.string.audio);
				default:
					return StringDecoder.decode(new byte[]{});
			}
		}
	}
}
