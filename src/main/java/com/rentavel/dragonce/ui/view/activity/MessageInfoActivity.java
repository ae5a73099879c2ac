/*
 * Shows who has and who has not read one chatroom message, in two tabs backed by
 * ReadListFragments. onCreate reads the chatroom and message from the intent extras, builds a read
 * and an unread ReadList, hands them to the fragments and starts loading from the server. Loading
 * is two chained asynchronous requests: fetchReadList updates the chatroom, and on success
 * fetchMessage reloads the message, rebuilds both lists, retitles the tabs with their counts and
 * redistributes the lists. A failure in either request goes to ErrorHandler with the current
 * message id.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.ReadList;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ErrorHandler;
import unnamed.HttpRequests;
import unnamed.ReadListFragment;
import unnamed.ReadStatusPagerAdapter;
import unnamed.RequestParams;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;

public class MessageInfoActivity extends BaseActivity {

    public static final String EXTRA_MESSAGE = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_CHATROOM = StringDecoder.decode(new byte[]{});
    public Chatroom chatroom;
    public CRMessage message;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ReadStatusPagerAdapter pagerAdapter;
    public Credential credential;
    /**
     * Set at the start of onCreate so the anonymous request callbacks can refer to the activity;
     * it must be set before any request is sent.
     */
    public MessageInfoActivity thisActivity;

    // Refreshes the chatroom, then reloads the message and its read status
    public void fetchReadList() {
        // The request parameters carry only the chatroom id, and the current user's uid and uname
        // from the stored credential are applied when the response updates the chatroom.
        HttpRequests.getAsyncOnCurrentLooper(thisActivity, ApiUrls.MESSAGE_URL,
                RequestParams.buildParamsWithString(thisActivity, chatroom.cid), new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception exception) {
                        ErrorHandler.handle(thisActivity, exception, message.mid);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject msgJson = (JSONObject) result;
                        chatroom.updateFromJson(msgJson, credential.uid, credential.uname);

                        // The chatroom is updated first because the ReadLists that fetchMessage
                        // builds are derived from it.
                        fetchMessage(thisActivity, chatroom.cid, message.mid);
                    }
                });
    }

    /**
     * Only starts the request chain; the lists are applied later by the callbacks, and the return
     * value is always null.
     */
    public ReadList loadReadStatus() {
        fetchReadList();
        return null;
    }

    /**
     * The read tab gets readList and the other ReadListFragments get noneReadList; only fragments
     * the fragment manager currently holds are updated, while the adapter receives the initial
     * pair at construction.
     */
    public void distributeReadLists(ReadList readList, ReadList noneReadList) {

        // Fetch all the tabs
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Pass the matching read list to each tab
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ReadListFragment) {
                    ReadListFragment f = (ReadListFragment) fragment;
                    if (f.isReadTab())
                        f.setReadList(readList);
                    else
                        f.setReadList(noneReadList);
                }
            }
        }
    }

    /**
     * Tab 0 is the read tab and tab 1 the unread tab; for example, counts of 3 and 5 are formatted
     * into the read and unread title strings.
     */
    public final void updateTabTitles(int readCount, int noneReadCount) {
        tabLayout.getTabAt(0).setText(
                App.getInstance().getFormattedString(R.string.crinner_msginfo_list_read, readCount));
        tabLayout.getTabAt(1).setText(
                App.getInstance().getFormattedString(R.string.crinner_msginfo_list_unread, noneReadCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;

        setContentView(R.layout.activity_message_info);
        findViewById(R.id.container);

        setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.chatroom_msginfo_actionbar_title));

        // setup ViewPager, tabs and pager adapter
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required, since the chatroom id and the message are used right away to
        // build the lists and the adapter.
        chatroom = (Chatroom) bundle.getSerializable(EXTRA_CHATROOM);
        message = (CRMessage) bundle.getSerializable(EXTRA_MESSAGE);
        credential = App.getInstance().loadCredential();

        // Construct new ReadList
        ReadList readList = new ReadList(true, chatroom, message);
        // The boolean chooses the list: true for staff who have read the message, false for those
        // who have not.
        ReadList noneReadList = new ReadList(false, chatroom, message);

        pagerAdapter = new ReadStatusPagerAdapter(getSupportFragmentManager(), this, chatroom.cid, readList, noneReadList);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both tab fragments alive, so either one can receive updated lists.
        viewPager.setOffscreenPageLimit(2);

        // Connect tab layout with the view pager
        tabLayout.setupWithViewPager(viewPager);

        // Distribute ReadList to corresponding fragments
        distributeReadLists(readList, noneReadList);

        // Load data from server
        loadReadStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // Returns RESULT_OK to the caller when leaving through the toolbar home button.
            setResult(RESULT_OK);
            finish();

        } else if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void fetchMessage(Context context, String cid, String mid) {

        String url = ApiUrls.MESSAGE_URL;

        // Parameters carry both the chatroom id and the message id; a failure is reported with the
        // message id held before this response.
        HttpRequests.getAsyncOnCurrentLooper(context, url, RequestParams.buildParamsWithGAndStrings(context, cid, mid), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception exception) {
                ErrorHandler.handle(thisActivity, exception, message.mid);
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                // A missing or JSON-null "msg" leaves the current message, lists and tab titles
                // unchanged.
                if (json.isNull("msg"))
                    return;

                // parse message from Json
                message = new CRMessage(json.optJSONObject(StringDecoder.decode(new byte[]{})), credential, chatroom.cid);

                // Construct new ReadList
                ReadList readList = new ReadList(true, chatroom, message);
                ReadList noneReadList = new ReadList(false, chatroom, message);

                // Update Tab titles
                updateTabTitles(readList.pendingStaffs.size(), noneReadList.pendingStaffs.size());

                // Distribute read status to fragments of different status
                distributeReadLists(readList, noneReadList);

            }

        });
    }

}
