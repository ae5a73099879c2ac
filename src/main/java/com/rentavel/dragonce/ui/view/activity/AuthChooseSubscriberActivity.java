/*
 * Lets the user pick one subscriber from a list passed in the launching intent, then sends a login
 * request for that choice. onCreate reads the list, account name and organization, and preselects
 * the first subscriber; when the list has exactly one entry it logs in at once without building
 * the screen. Otherwise a ListView backed by the anonymous adapter shows each subscriber with a
 * radio button, tapping a row changes selectedSubscriberId, and the submit button calls login. The
 * request result goes to LoginResultCallback, which with its dialog listeners reads and changes
 * this activity's fields through the public static accessors.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppPreferences;
import unnamed.CredentialDatabase;
import unnamed.HttpRequests;
import unnamed.RequestParams;

public class AuthChooseSubscriberActivity
        extends BaseActivity
{
    /**
     * Stays null when onCreate logs in directly for a single subscriber, because the layout is
     * never set in that case.
     */
    public ListView listView;
    public CredentialDatabase credentialStore;
    public String organization;
    public String accountName;
    /**
     * Filled from the intent in onCreate; the adapter treats null as an empty list.
     */
    public ArrayList<Subscriber> subscribers = null;
    /**
     * Id of the row whose radio button is checked. onCreate sets it to the first subscriber's id,
     * row clicks replace it, and login sends it.
     */
    public String selectedSubscriberId = unnamed.StringDecoder.decode(new byte[0]);
    public BaseAdapter subscriberAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            // A null list yields zero rows, so the ListView never asks getView for a position it
            // cannot read.
            if (subscribers != null) {
                return subscribers.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            if (subscribers != null) {
                return subscribers.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so row clicks are resolved by position, not by id.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // Reuses a recycled row when the ListView supplies one and inflates only when it has
            // none.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.comp_listitem_choose_subscriber, null);
            } else {
                view = convertView;
            }
            // The radio button is set on every bind, both on and off, because a recycled row may
            // still show the checked state of the subscriber it held before.
            if (((Subscriber)subscribers.get(position)).id.equals(selectedSubscriberId)) {
                ((RadioButton)view.findViewById(R.id.radioButton1)).setChecked(true);
            } else {
                ((RadioButton)view.findViewById(R.id.radioButton1)).setChecked(false);
            }
            ((TextView)view.findViewById(R.id.textView1)).setText(((Subscriber)subscribers.get(position)).name);

            return view;
        }
    };

    /**
     * Guards login against sending a second request while one is pending; LoginResultCallback
     * clears it on failure and on error responses.
     */
    public boolean isRequesting = false;
    public View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Submits with the current selection and no two-factor code; the two-factor dialog
            // later calls login again with the code the user typed.
            login(accountName, organization, selectedSubscriberId, unnamed.StringDecoder.decode(new byte[0]));
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only the stored id changes; notifyDataSetChanged makes each visible row rebind, so
            // every row whose id matches becomes checked and the others clear.
            selectedSubscriberId = ((Subscriber)subscribers.get(position)).id;
            subscriberAdapter.notifyDataSetChanged();
        }
    };

    // Static accessors used by the login callback and its dialog listeners.
    public static String getSelectedSubscriberId(AuthChooseSubscriberActivity activity)
    {
        return activity.selectedSubscriberId;
    }

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression.
     */
    public static String setSelectedSubscriberId(AuthChooseSubscriberActivity activity, String subscriberId)
    {
        activity.selectedSubscriberId = subscriberId;
        return subscriberId;
    }

    public static String getAccountName(AuthChooseSubscriberActivity activity)
    {
        return activity.accountName;
    }

    public static String getOrganization(AuthChooseSubscriberActivity activity)
    {
        return activity.organization;
    }

    public static void startLogin(AuthChooseSubscriberActivity activity, String accountName, String organization, String subscriberId, String twoFactorCode)
    {
        activity.login(accountName, organization, subscriberId, twoFactorCode);
    }

    public static BaseAdapter getSubscriberAdapter(AuthChooseSubscriberActivity activity)
    {
        return activity.subscriberAdapter;
    }

    public static boolean setRequesting(AuthChooseSubscriberActivity activity, boolean requesting)
    {
        activity.isRequesting = requesting;
        return requesting;
    }

    public static CredentialDatabase getCredentialStore(AuthChooseSubscriberActivity activity)
    {
        return activity.credentialStore;
    }

    public static ArrayList getSubscribers(AuthChooseSubscriberActivity activity)
    {
        return activity.subscribers;
    }

    public final void login(String accountName, String organization, String subscriberId, String twoFactorCode)
    {
        // A call while a request is pending does nothing, so repeated taps send one request.
        if (!isRequesting)
        {
            isRequesting = true;
            startOrDefer();
            // The selected cloud endpoint keys both stored-credential lookups and is handed to the
            // callback, which saves device data under the same URL.
            String endPoint = App.getInstance().getSelectedCloudUrl();
            String password = unnamed.StringDecoder.decode(new byte[0]);
            unnamed.StringDecoder.decode(new byte[0]);
            try
            {
                // Reads the stored credential for this subscriber and the endpoint-wide
                // credentials. If the per-subscriber JSON is empty or "{}", the endpoint-wide JSON
                // is sent; if one of its fields holds the text "null", the preset value is used;
                // otherwise the endpoint-wide JSON is sent as well. A JSONException keeps the
                // value set last.
                JSONObject jsonCredential = AppPreferences.getCredential(this, endPoint, subscriberId);
                JSONObject jsonCredentials = AppPreferences.getCredentials(this, endPoint);
                password = jsonCredential.toString();
                if ((password == null) || (password.isEmpty()) || (password.equalsIgnoreCase("{}"))) {
                    password = jsonCredentials.toString();
                } else if (jsonCredential.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0])).equalsIgnoreCase("null")) {
                    password = unnamed.StringDecoder.decode(new byte[0]);
                } else {
                    password = jsonCredentials.toString();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The string chosen above goes into the request parameters together with account,
            // organization, subscriber id and two-factor code.
            HashMap<String, Object> params = RequestParams.buildDedicatedAppParams(
                    this, accountName, organization, subscriberId, twoFactorCode, password);

            // The activity is passed both as owner and as Context, which lets the listeners cast
            // context back to AuthChooseSubscriberActivity to finish it.
            LoginResultCallback resultCallback = new LoginResultCallback(this, this, accountName, organization, endPoint);

            // The request runs asynchronously; login returns at once and isRequesting stays set
            // until the callback clears it.
            HttpRequests.getAsyncRaw(this, ApiUrls.loginUrl, params, resultCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 222: result of AuthConfirmPasswordActivity
        if (requestCode == 222)
        {
            // On success the confirm-password result is passed on to this activity's caller and
            // the cloud settings are applied; any other result code does nothing.
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK, data);
                App.getInstance().getCloudSettings().apply(this);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before the list decision below; a missing list leaves subscribers null and the
        // screen shows no rows.
        subscribers = ((ArrayList)intent.getSerializableExtra(unnamed.StringDecoder.decode(new byte[0])));
        accountName = intent.getStringExtra(unnamed.StringDecoder.decode(new byte[0]));
        organization = intent.getStringExtra(unnamed.StringDecoder.decode(new byte[0]));
        unnamed.StringDecoder.decode(new byte[0]);
        // Opened before any login so LoginResultCallback can save the credential through
        // getCredentialStore.
        this.credentialStore = CredentialDatabase.getInstance(this);
        // With one or more subscribers the first is preselected. With exactly one, the request
        // goes out immediately and the return skips building the layout; the listeners check for
        // this single-subscriber case and finish the activity instead of going back to a list.
        if ((subscribers != null) && (subscribers.size() > 0))
        {
            selectedSubscriberId = ((Subscriber)subscribers.get(0)).id;
            if (subscribers.size() == 1)
            {
                String twoFactorCode = unnamed.StringDecoder.decode(new byte[0]);
                login(accountName, organization, selectedSubscriberId, twoFactorCode);
                return;
            }
        }
        setContentView(R.layout.activity_choose_subscriber);
        setupToolbar(R.id.toolbar, android.R.color.transparent).setTitle(App.getInstance().getResourceString(R.string.choose_subscriber));

        getResources();subscriberAdapter.notifyDataSetChanged();
        this.listView = ((ListView)findViewById(R.id.listView1));
        // -1 as an ARGB int is 0xFFFFFFFF, an opaque white divider.
        this.listView.setDivider(new ColorDrawable(-1));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this converts 1 dp to pixels and truncates; at
        // a density of 3.0 it yields 3 px, at 1.5 it yields 1.
        int dividerHeight = (int)TypedValue.applyDimension(1, 1.0F, getResources().getDisplayMetrics());
        this.listView.setDividerHeight(dividerHeight);
        this.listView.setAdapter(subscriberAdapter);
        this.listView.setOnItemClickListener(this.itemClickListener);

        findViewById(R.id.button1).setOnClickListener(submitClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
