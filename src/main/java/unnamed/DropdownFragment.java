/*
 * Shows a picker for one settings widget and reports the choice to the hosting activity. The
 * widget is either a dropdown, whose options come from a JSON argument and are filtered locally,
 * or an autocomplete, whose options are fetched from the server for each query. onCreate parses
 * the arguments into widgetConfig, allOptions and the adapter. onCreateView binds the views and
 * calls setupViews, which makes each edit of the search box run filterOptions; that method either
 * filters allOptions or calls fetchAutoCompleteOptions, whose callback refills the adapter. A row
 * click, an IME action or a single exact match (flagged by pendingSearch) ends in sendSelection,
 * which hands a JSON response to the RequestListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBDropdownOption;
import com.rentavel.dragonce.ui.view.activity.BarcodeScannerActivity;
import com.rentavel.dragonce.ui.view.activity.BarcodeScannerZXingActivity;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropdownFragment extends MobilePageFragment
        implements DropdownAdapter.OnItemClickListener {

    public static final String TAG = DropdownFragment.class.getSimpleName();

    public View rootView;
    public TextView titleView;
    public View dropdownOnlyView;
    public LinearLayout searchBox;
    public EditText searchEdit;
    public ImageView barcodeButton;
    public RecyclerView recyclerView;

    public DropdownAdapter adapter;
    /**
     * Parsed from widget.jsonData in onCreate. Its option fields decide several things: selected
     * chooses remote over local filtering, position sets the adapter mode and the search box,
     * minLength is the fetch threshold, width is the row limit and unit turns on the barcode
     * button. end names the option key that is shown preselected.
     */
    public SettingsItem.Selector widgetConfig;
    public JSONObject rootJson;
    public JSONObject seqJson;
    /**
     * The full static option list for dropdown mode, built once in onCreate. filterOptions copies
     * from it into the adapter's list, so this list itself is never filtered.
     */
    public ArrayList<RBDropdownOption> allOptions;
    public String keyPrefix;
    public String initialValue;
    public String placeholder;
    public DropdownFragment.RequestListener listener;
    /**
     * True when a dropdown has no static options, or an autocomplete has no saved code.
     * onCreateView uses it to decide whether setupViews runs before or after the initial text is
     * set.
     */
    public boolean hasNoOptions;
    /**
     * Set just before a search whose result should auto-select the one exact match, that is after
     * a search action or a barcode scan. It is cleared when a local filter or fetch completes, and
     * also when a fetch is skipped or fails.
     */
    public boolean pendingSearch = false;

    @Override
    public void onItemClick(int position) {
        // A dropdown reports the option's value, an autocomplete reports its label as the value,
        // and any other widget keeps the decoded default. The label is also passed as the
        // description, which sendSelection includes only for dropdowns.
        RBDropdownOption item = adapter.getItems().get(position);
        String value = StringDecoder.decode(new byte[]{});
        if (widget.label.equals("widgetDropdown")) {
            value = item.value;
        } else if (widget.label.equals("widgetAutoComplete")) {
            value = item.label;
        }
        sendSelection(true, value, item.label);
    }

    /**
     * Auto-selects only when exactly one item's label equals the query. A second equal label
     * returns false at once, and no match also returns false. For example, labels [A, B, A] with
     * query A return false, while [A, B] selects index 0. The selection is posted 10 ms later on a
     * Handler, so it runs after the current adapter update.
     */
    public final boolean selectExactMatch(String query, final ArrayList<RBDropdownOption> items) {
        boolean matched = false;
        int matchPosition = -1;

        for (int i = 0; i < items.size(); i++) {
            if (query.equals(items.get(i).label)) {
                if (matched) {
                    return false;
                }

                matched = true;
                matchPosition = i;
            }
        }

        if (matched && matchPosition != -1) {
            final int position = matchPosition;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSelection(true, items.get(position).value, items.get(position).label);
                }
            }, 10);

            return true;
        }

        return false;
    }

    /**
     * Builds the response for the listener. With sendResult it carries the code 0 and the value,
     * plus the description for dropdowns only. Without sendResult it carries the code 2 alone. A
     * JSONException is only logged, and the listener then gets nothing.
     */
    public final void sendSelection(boolean sendResult, String selectionValue, String selectionDesc) {
        try {
            JSONObject responseJson = new JSONObject();
            if (sendResult) {
                responseJson.put(StringDecoder.decode(new byte[]{}), 0);
                responseJson.put(StringDecoder.decode(new byte[]{}), selectionValue);
                if (widget.label.equals("widgetDropdown")) {
                    responseJson.put(StringDecoder.decode(new byte[]{}), selectionDesc);
                }
            } else {
                responseJson.put(StringDecoder.decode(new byte[]{}), 2);
            }

            listener.onPickerResult(new AuthRequest(widget, responseJson, AuthRequest.TYPE_DEFAULT));
        } catch (JSONException e) {
            logError(e);
        }
    }

    /**
     * Remote lookup is used for autocomplete widgets, or when the config's option.selected flag is
     * set. Otherwise the adapter list is rebuilt from allOptions: all of them for an empty query,
     * or else those whose label matches a pattern built from the query.
     */
    public final void filterOptions(String query) {
        if (widgetConfig.option.selected || widget.label.equals("widgetAutoComplete")) {
            fetchAutoCompleteOptions(query);
        } else {
            adapter.setMode(widgetConfig.option.position);
            adapter.getItems().clear();
            if (query.length() == 0) {
                adapter.getItems().addAll(allOptions);
            } else {
                for (RBDropdownOption option : allOptions) {
                    if (option.label.matches("" + query + ").*")) {
                        adapter.getItems().add(option);
                    }
                }
            }

            adapter.notifyDataSetChanged();

            // Once the list is rebuilt, a pending search picks the one exact label match, if there
            // is one.
            if (pendingSearch) {
                selectExactMatch(query, adapter.getItems());
            }

            // Cleared on every pass so that later keystrokes do not auto-select.
            pendingSearch = false;
        }
    }

    @Override
    public void onClose() {
        // Closing the picker sends a response without a value instead of staying silent.
        sendSelection(false, null, null);
    }

    public final void fetchAutoCompleteOptions(final String query) {
        // Queries shorter than option.minLength send no request and drop any pending auto-select.
        // For example, with minLength 3, typing "ab" fetches nothing while "abc" does.
        if (query.length() < widgetConfig.option.minLength) {
            pendingSearch = false;
            return;
        }

        // Fills the adapter with the fetched options and auto-selects a single exact match if requested
        ApiCallbacks.ResultCallback2<JSONObject> updateAutoCompleteOptions =
                new ApiCallbacks.ResultCallback2<org.json.JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // The response is read under keyPrefix plus widget.name. Inside it, a seq
                    // array lists the option keys, and a sibling object holds each option's JSON
                    // string by key.
                    adapter.setMode(widgetConfig.option.position);
                    adapter.getItems().clear();
                    String prefixedKey = keyPrefix + widget.name;
                    byte[] optionBytes = new byte[]{-69, -124, -109, -87, -18, 125, 56, 57, 36, 65, 1, -29, 102, -84, 73, -14};
                    JSONObject dataItem = json.optJSONObject(prefixedKey).optJSONObject(StringDecoder.decode(optionBytes));
                    JSONArray seq = dataItem.optJSONArray(StringDecoder.decode(new byte[]{}));
                    for (int i = 0; i < seq.length(); i++) {
                        // At most option.width entries are taken. For example, width 20 on a
                        // 50-entry seq adds entries 0 to 19.
                        if (i == widgetConfig.option.width) {
                            break;
                        } else {
                            String optionKey = seq.optString(i);
                            JSONObject parentObject = dataItem.optJSONObject(StringDecoder.decode(new byte[]{}));
                            String optionString = parentObject.optString(optionKey);

                            String label =  new JSONObject(optionString).optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{}));
                            // An autocomplete skips labels that are already listed, so a duplicate
                            // label appears once; a dropdown keeps duplicates.
                            if (widget.label.equals("widgetAutoComplete") && containsOption(label, adapter.getItems())) {
                                continue;
                            }

                            RBDropdownOption dropdownOption = new RBDropdownOption(optionKey, optionString);
                            // The entry whose key equals widgetConfig.end is marked selected, the
                            // same rule onCreate applies to static options.
                            if (optionKey.equals(widgetConfig.end)) {
                                dropdownOption.setSelected(true);
                            }

                            adapter.getItems().add(dropdownOption);
                        }
                    }

                    // More options are available when the result holds more entries than the limit
                    adapter.setHasOptions(seq.length() > 0);
                    if (seq.length() > 0) {
                        // The size compared is that of an object inside dataItem, not of seq. For
                        // example, 25 entries with width 20 sets the flag to true.
                        adapter.setHasOptions(dataItem.optJSONObject(StringDecoder.decode(new byte[]{})).length() > widgetConfig.option.width);
                    }

                    adapter.notifyDataSetChanged();
                    if (pendingSearch) {
                        selectExactMatch(query, adapter.getItems());
                    }

                    pendingSearch = false;
                } catch (Exception e) {
                    // Any exception lands here, including the NullPointerException raised when a
                    // missing key makes an optJSONObject call return null. onFailure then clears
                    // pendingSearch and logs the error.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                pendingSearch = false;
                logError(e);
            }

            // Compares the text against the labels of the adapter's current items, one by one.
            private boolean containsOption(String text, ArrayList<RBDropdownOption> items) {
                for (RBDropdownOption option : items) {
                    if (option.label.equals(text)) return true;
                }
                return false;
            }
        };

        // Fetch the options from the server
        if (widget.label.equals("widgetAutoComplete")) {
            // Autocomplete sends the AUTO_COMPLETE action with a page request. A dropdown with
            // remote lookup sends DROPDOWN with nested params. Both carry the query and the widget
            // name, and both share one callback.
            BaseActivity activity = this.activity;
            HttpRequests.getAsyncParsed(
                    activity,
                    ActionCodes.AUTO_COMPLETE,
                    RequestParams.buildPageRequest(activity, app, mobilePage, widgetConfig.extras, query, widget.name),
                    updateAutoCompleteOptions
            );
        } else {
            BaseActivity activity = this.activity;
            HttpRequests.getAsyncParsed(
                    activity,
                    ActionCodes.DROPDOWN,
                    RequestParams.buildNestedParams(activity, app, mobilePage, widgetConfig.extras, query, widget.name),
                    updateAutoCompleteOptions
            );
        }
    }

    /**
     * Must run after onCreateView has bound the views and after onCreate has built widgetConfig
     * and the adapter.
     */
    public final void setupViews() {
        titleView.setText(widgetConfig.option.label);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        RecyclerDecorations.DividerBuilder divider = new RecyclerDecorations.DividerBuilder(activity);
        divider.addType(0);
        divider.addType(1);
        divider.addType(2);
        recyclerView.addItemDecoration(divider.build());
        recyclerView.setAdapter(adapter);

        // Autocomplete hides the dropdown-only area and the barcode button. A dropdown shows the
        // area and leaves the barcode button to the check below. Any other widget hides only the
        // barcode button.
        if (widget.label.equals("widgetAutoComplete")) {
            dropdownOnlyView.setVisibility(View.GONE);
            barcodeButton.setVisibility(View.GONE);
        } else if (widget.label.equals("widgetDropdown")) {
            dropdownOnlyView.setVisibility(View.VISIBLE);
        } else {
            barcodeButton.setVisibility(View.GONE);
        }

        if (widget.label.equals("widgetAutoComplete")) {
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            showKeyboard();

            // Puts the cursor after any prefilled text.
            searchEdit.setSelection(searchEdit.getText().length());
        } else if (widget.label.equals("widgetDropdown")) {
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The scanner is offered only when option.unit is "1". Its result comes back to
            // onActivityResult under request code 274.
            if (widgetConfig.option.unit != null && widgetConfig.option.unit.equals("1")) {
                barcodeButton.setVisibility(View.VISIBLE);
                barcodeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent barcodeIntent = new Intent(activity, BarcodeScannerZXingActivity.class);
                            barcodeIntent.putExtra(BarcodeScannerActivity.EXTRA_WIDGET, widget);
                            activity.startActivityForResult(barcodeIntent, 274);
                        }
                    }
                );
            }
        }

        // Show search view
        if (widget.label.equals("widgetAutoComplete") || widgetConfig.option.position == 1) {
            searchBox.setVisibility(View.VISIBLE);

            // Only Search in a dropdown and Done in an autocomplete do anything. Every editor
            // action returns true, so the keyboard's default handling never runs.
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                            if (widget.label.equals("widgetDropdown")) {
                                handleSearchAction();
                            }

                            break;
                        case EditorInfo.IME_ACTION_DONE:
                            if (widget.label.equals("widgetAutoComplete")) {
                                // Done in an autocomplete sends the trimmed typed text itself as
                                // the value, so text that is not in the list is accepted.
                                sendSelection(
                                        true,
                                        searchEdit.getText().toString().trim(),
                                        null);
                            }

                            break;
                    }

                    return true;
                }
            });

            // Each edit filters again with the trimmed text. With remote lookup, that means one
            // request per change once the text reaches minLength.
            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString().trim();
                    filterOptions(text);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        } else {
            searchBox.setVisibility(View.GONE);
        }
    }

    // A search typed in a dropdown picks the only option that it matches exactly.
    public final void handleSearchAction() {
        // Set before filtering so that filterOptions, or the fetch callback, auto-selects the one
        // exact match.
        pendingSearch = true;
        filterOptions(searchEdit.getText().toString().trim());
    }

    public final void showKeyboard() {
        searchEdit.requestFocus();
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so that the forced soft keyboard types into the search box.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onCreate(Bundle savedInstanced) {
        super.onCreate(savedInstanced);

        // Reads the key prefix, the widget and the options JSON from the fragment arguments.
        Bundle extras = getArguments();
        keyPrefix = extras.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // The host activity must implement RequestListener, or this cast throws.
        listener = (DropdownFragment.RequestListener) getActivity();
        widget = (SettingsItem) extras.getParcelable(StringDecoder.decode(new byte[]{}));

        allOptions = new ArrayList<>();
        adapter = new DropdownAdapter(activity, this);

        try {
            // A JSONException anywhere below is only logged, which can leave widgetConfig or the
            // option list partly built.
            widgetConfig = new SettingsItem.Selector(activity, widget.jsonData);
            if (widgetConfig.extras != null && !widgetConfig.extras.isEmpty()) {
                adapter.setExtras(widgetConfig.extras);
            }
            rootJson = new JSONObject(extras.getString(StringDecoder.decode(new byte[]{})));
            seqJson = rootJson.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (widget.label.equals("widgetDropdown")) {
                // Static options are used only when the config does not ask for remote lookup and
                // seqJson has a non-null seq. For example, a seq of ["a","b"] yields two options
                // whose descriptions are looked up by key in the sibling object.
                if (!widgetConfig.option.selected && seqJson != null && !seqJson.isNull("seq")) {
                    JSONArray seq = seqJson.optJSONArray(StringDecoder.decode(new byte[]{}));
                    // An empty seq also counts as having no options.
                    hasNoOptions = seq.length() == 0;
                    for (int i = 0; i < seq.length(); i++) {
                        // Retrieve options values
                        String optionKey = seq.optString(i);
                        // Retrieve options description
                        String optionDescription = seqJson.optJSONObject(StringDecoder.decode(new byte[]{})).optString(optionKey);

                        RBDropdownOption option = new RBDropdownOption(optionKey, optionDescription);
                        if (optionKey.equals(widgetConfig.end)) {
                            option.setSelected(true);
                        }
                        allOptions.add(option);
                    }
                    // Use static options
                    adapter.getItems().addAll(allOptions);
                } else {
                    hasNoOptions = true;
                }

                placeholder = widgetConfig.option.hint;
            } else if (widget.label.equals("widgetAutoComplete")) {
                // An autocomplete starts from the widget's saved code, if there is one, as its
                // initial search text. Its placeholder comes from the dropdown settings' option
                // label.
                SettingsItem.Dropdown settings = new SettingsItem.Dropdown(activity, widget.jsonData);

                if (settings.code != null) {
                    hasNoOptions = false;
                    initialValue = settings.code;
                } else {
                    hasNoOptions = true;
                }

                placeholder = settings.getOption().getLabel();
            }
        } catch (JSONException e) {
            logError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_dropdown, container, false);
        setupToolbar(rootView, R.id.toolbar, 0);

        titleView = (TextView) rootView.findViewById(R.id.widget_label);
        dropdownOnlyView = rootView.findViewById(R.id.dropdown_only);
        searchBox = (LinearLayout) rootView.findViewById(R.id.search_box);
        searchEdit = (EditText) rootView.findViewById(R.id.search_box_edit);
        barcodeButton = (ImageView) rootView.findViewById(R.id.btn_barcode_scanner);

        if (widget.label.equals("widgetAutoComplete")) {
            searchEdit.setHint(placeholder);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.dropdown_list_recycler_view);

        TextView placeholderView = (TextView) rootView.findViewById(R.id.rb_dropdown_placeholder);
        placeholderView.setText(placeholder);

        // The order matters. Calling setText after setupViews fires the TextWatcher (when the
        // search box is shown) and so runs filterOptions on the initial text. Calling it before
        // sets the text without any filtering.
        if (hasNoOptions) {
            setupViews();
            searchEdit.setText((initialValue == null) ? StringDecoder.decode(new byte[]{}) : initialValue);
        } else {
            searchEdit.setText((initialValue == null) ? StringDecoder.decode(new byte[]{}) : initialValue);
            setupViews();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result for request 274 that carries both a barcode extra and a
        // widget extra.
        if (requestCode == 274 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras().get(BarcodeScannerActivity.EXTRA_BARCODE) != null && data.getExtras().get(BarcodeScannerActivity.EXTRA_WIDGET) != null) {
                String barcodeContent = String.valueOf(data.getExtras().get(BarcodeScannerActivity.EXTRA_BARCODE));
                String query = StringDecoder.decode(new byte[]{}) + barcodeContent;
                // This boolean helps perform auto select after searching has finished
                // e.g. query a barcode and if only one match is found, auto select it
                pendingSearch = true;
                // Setting the text fires the TextWatcher, and that is what runs the filter.
                searchEdit.setText(barcodeContent);
                searchEdit.requestFocus();
                searchEdit.setSelection(searchEdit.getText().length());
            }
        }
    }

    /**
     * Implemented by the host activity, which onCreate casts to this type. It receives each
     * selection response and each response without a value.
     */
    public interface RequestListener {
        void onPickerResult(AuthRequest request);
    }
}
