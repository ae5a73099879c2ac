/*
 * Lets the user type a name, limited to MAX_NAME_LENGTH characters with a live count of characters
 * left, and returns it to the caller. The launch intent carries a StaffPickerResults object. On
 * the done menu item the name is normalized and checked, written into that object's query field,
 * and the object is sent back with RESULT_OK. An invalid name shows an error dialog and the screen
 * stays open.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.StaffPickerResults;

import unnamed.AppDialog;
import unnamed.StringDecoder;

public class CRCreateNameActivity extends BaseActivity {

    /**
     * Mutable static read by validateName, by the initial counter text and by the renaming
     * subclass.
     */
    public static int MAX_NAME_LENGTH = 50;

    public Toolbar toolbar;

    public TextView countText;

    public EditText nameEdit;

    public StaffPickerResults pickerResults;

    public void returnResult() {
        // The normalized name replaces query, then the whole results object is returned as a
        // Serializable inside a Bundle.
        pickerResults.query = getNormalizedName();
        Intent resultIntent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable(StringDecoder.decode(new byte[]{}), pickerResults);
        resultIntent.putExtras(b);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public boolean validateName() {
        // Fails when the normalized name is empty or the raw text is longer than MAX_NAME_LENGTH;
        // both cases share the dialog title and differ in the message.
        String name = getNormalizedName();
        boolean validated = true;
        if (name.isEmpty()
                || nameEdit.getText().toString().length() > MAX_NAME_LENGTH) {
            validated = false;
            AppDialog.Builder b = new AppDialog.Builder(this);
            b.setTitle(App.getInstance().getResourceString(R.string.error_empty_preset_group_name_alert_title));
            if (name.isEmpty())
                b.setMessage(App.getInstance().getResourceString(R.string.error_empty_preset_group_name_alert_content));
            else if (name.length() >= MAX_NAME_LENGTH)
                b.setMessage(App.getInstance().getResourceString(R.string.error_too_long_preset_group_name));
            b.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            b.show();
        }
        return validated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_info_change_name);
        // The launch intent must carry extras holding the results object, since getExtras() is
        // dereferenced directly.
        pickerResults = (StaffPickerResults) getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
        // The toolbar is assigned before setTitle because the setTitle override writes to it.
        toolbar = setupToolbar(R.id.crname_toolbar, 0);
        setTitle(App.getInstance().getResourceString(R.string.title_activity_cr_create_name));

        countText = (TextView) findViewById(R.id.text_count);
        // The field starts empty, so the counter first shows the full limit.
        countText.setText(Integer.toString(MAX_NAME_LENGTH));
        nameEdit = (EditText) findViewById(R.id.chatroomName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: 12 characters typed shows 38; more than 50 characters gives a negative
                // number.
                countText.setText(Integer.toString(50 - nameEdit.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crname, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_done:
                // A failed check leaves the dialog up and the screen open, and the item is still
                // reported as handled.
                if (validateName())
                    returnResult();
                return true;
            // The up button goes through onBackPressed, which finishes without setting a result,
            // so the caller gets Activity's default RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the toolbar, not the activity; toolbar must already be set when this
        // is called.
        toolbar.setTitle(title);
    }

    public String getNormalizedName() {

        // Normalization is one regex replaceAll on the raw text, with pattern and replacement both
        // taken from StringDecoder.
        return nameEdit.getText().toString().replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

    }
}
