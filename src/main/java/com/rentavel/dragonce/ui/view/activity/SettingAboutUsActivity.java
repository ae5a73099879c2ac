package com.rentavel.dragonce.ui.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.util.Calendar;

import unnamed.StringDecoder;

public class SettingAboutUsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Labels for the middle rows; row position p shows menuItems[p - 1], so the order here fixes
     * which position onItemClick handles.
     */
    public String[] menuItems;
    public AboutUsAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().getSession().trackScreen(R.string.ga_screen_aboutUs);

        setContentView(R.layout.activity_setting_about_us);
        setupToolbar(R.id.toolbar, 0).setTitle(R.string.title_activity_setting_about_us);
        // Index 0 becomes position 1, the rating row, and index 1 becomes position 2, the
        // open-source libraries row.
        menuItems = new String[]{
                App.getInstance().getResourceString(R.string.setting_about_us_rate),
                App.getInstance().getResourceString(R.string.setting_open_source_lib),
        };

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new AboutUsAdapter();
        listView.setAdapter(adapter);
    }

    public class AboutUsAdapter extends BaseAdapter {

        public int getCount() {
            // Two rows are added around the menu entries: the header at 0 and the footer at
            // getCount() - 1. With two entries the count is 4, so positions are 0 header, 1 and 2
            // menu, 3 footer.
            return menuItems.length + 2;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object; onItemClick resolves a tap from its position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling the header and footer keeps them out of onItemClick; with a count of 4
            // only positions 1 and 2 are enabled.
            return position != 0 && position != getCount() - 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for the header, 2 for the footer and 1 for every middle row; these values
            // must stay below getViewTypeCount so ListView recycles each row only into a row of
            // the same layout.
            if (position == 0) {
                return 0;
            } else if (position + 1 == getCount()) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            // A recycled convertView already has the layout for this type, so inflation happens
            // only when nothing is recycled.
            if (convertView == null) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 0:
                        view = SettingAboutUsActivity.this.getLayoutInflater().
                                inflate(R.layout.comp_listitem_setting_about_us_row_first, null);
                        break;
                    case 1:
                        view = SettingAboutUsActivity.this.getLayoutInflater().
                                inflate(R.layout.comp_listitem_setting_about_us_row_other, null);
                        break;
                    case 2:
                        view = SettingAboutUsActivity.this.getLayoutInflater().
                                inflate(R.layout.comp_listitem_setting_about_us_row_last, null);
                        break;
                    default:
                        // Not reached, because getItemViewType returns only 0, 1 or 2.
                        view = null;
                        break;
                }
            } else {
                view = convertView;
            }
            // Text and listeners are rebound on every call because a recycled view still holds the
            // values of the row it showed before.
            if (position == 0) {
                String version = StringDecoder.decode(new byte[]{});
                // Asks the package manager for this app's own versionName; if the lookup throws,
                // version keeps the value assigned above and the stack trace is printed.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ((TextView) view.findViewById(R.id.textView)).setText(App.getInstance()
                        .getFormattedString(R.string.app_name_and_version, App.getInstance().getResourceString(R.string.app_name), version));
            } else if (position + 1 != getCount()) {
                // menu item
                ((TextView) view.findViewById(R.id.textView)).setText(menuItems[position - 1]);
                // Middle rows use only the first text view, so the second one is hidden.
                TextView right = (TextView) view.findViewById(R.id.textView2);
                right.setVisibility(View.GONE);
            } else {
                // Footer controls get their click listeners here because the footer row itself is
                // disabled and never reaches onItemClick.
                view.findViewById(R.id.about_us_email).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a send intent addressed to the email resource and shows it
                        // through a chooser so the user picks the mail app.
                        Intent emailSendIntent = new Intent(Intent.ACTION_SEND);
                        emailSendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        emailSendIntent.setType(StringDecoder.decode(new byte[]{}));
                        emailSendIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{App.getInstance().getResourceString(R.string.aboutus_email)});
                        emailSendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                StringDecoder.decode(new byte[]{}));
                        emailSendIntent.putExtra(Intent.EXTRA_TEXT, StringDecoder.decode(new byte[]{}));

                        // Without any app that can handle the chooser, a toast is shown instead of
                        // letting the exception end the activity.
                        try {
                            startActivity(Intent.createChooser(emailSendIntent,
                                    StringDecoder.decode(new byte[]{})));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(SettingAboutUsActivity.this, StringDecoder.decode(new byte[]{}),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ((TextView) view.findViewById(R.id.about_us_website)).setText(App.getInstance()
                        .getResourceString(R.string.aboutus_website));
                view.findViewById(R.id.about_us_website).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the same resource string shown as the website label and opens it
                        // as a URI with ACTION_VIEW.
                        String website = App.getInstance().getResourceString(R.string.aboutus_website);
                        Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        browseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        browseIntent.setData(Uri.parse(website));
                        startActivity(browseIntent);
                    }
                });

                view.findViewById(R.id.terms_and_privacy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens WebViewHandlerActivity with no extras, unlike the libraries row,
                        // which passes a URL.
                        Intent intent = new Intent(SettingAboutUsActivity.this, WebViewHandlerActivity.class);
                        startActivity(intent);
                    }
                });

                String currentYearCode = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                ((TextView) view.findViewById(R.id.copyright_wrap)).setText(App.getInstance().getString(R.string.copyright_statement, currentYearCode));
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 1 is menuItems[0], the rating row: the scheme link is tried first, and when no
        // activity handles it the Play Store link is opened instead.
        if (position == 1) {
            final Uri uri = Uri.parse(App.getInstance().getSchemeLink());
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                startActivity(browseIntent);
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getPlayStoreLink())));
            }
        }

        if (position == 2) {
            // Position 2 is menuItems[1]: the open-source libraries URL is passed as an extra to
            // WebViewHandlerActivity.
            Intent browseIntent = new Intent(SettingAboutUsActivity.this, WebViewHandlerActivity.class);
            browseIntent.putExtra(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.open_source_lib_url));
            startActivity(browseIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes the screen; the settings action is consumed without
        // effect, and any other item goes to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
