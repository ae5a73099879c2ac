/*
 * Lets the user browse readable storage roots and their folders, pick one file, and return its
 * path and details to the caller as the activity result. One ListView is driven by the anonymous
 * adapter, which shows either the root list (internal storage and/or SD card) or the current
 * folder's contents under an "up" row. The click listener changes the shared state currentDir,
 * files, atStorageRoot and selectedPath, then tells the adapter to redraw. onCreate must run
 * before any click, because it sets the availability flags and the dateFormat the adapter reads.
 * The confirm button, enabled by updateSelectionState only once a file is chosen, builds the
 * result Intent.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unnamed.FileSizeFormatter;
import unnamed.FileUtils;
import unnamed.StringDecoder;

public class FilePickerActivity extends BaseActivity {

    public Context context;
    public ListView listView;
    public SimpleDateFormat dateFormat;
    /**
     * True while the list shows storage roots rather than a folder; it starts true, so the first
     * screen is the root list.
     */
    public boolean atStorageRoot = true;
    public boolean internalStorageAvailable;
    public boolean sdCardAvailable;
    /**
     * Both storage paths are read from environment variables when the activity object is built;
     * either may be null, and onCreate treats null or empty as unavailable.
     */
    public String internalStoragePath = System.getenv(StringDecoder.decode(new byte[]{}));
    public String sdCardPath = System.getenv(StringDecoder.decode(new byte[]{}));
    /**
     * Null while at the root list; otherwise the folder whose children are in files.
     */
    public File currentDir;
    /**
     * Absolute path of the chosen file, or null; only a file row sets it, and every move to
     * another folder resets it to null.
     */
    public String selectedPath;
    /**
     * Visible children of currentDir in fileComparator order; adapter position p (p > 0) maps to
     * files.get(p - 1), because position 0 is the up row.
     */
    public ArrayList<File> files = new ArrayList<>();

    public BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One row per available root; with both available the count is 2, with only the SD
            // card it is 1.
            if (atStorageRoot) {
                int count = 0;
                if (internalStorageAvailable)
                    count++;
                if (sdCardAvailable)
                    count++;
                return count;
            } else {
                // The extra row is the up row, so an empty or unreadable folder still shows one
                // row and the user can go back.
                return (files.size() + 1);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is the folder layout (also used for root rows), 1 the file layout and 2 the
            // up row, so recycled views always match the row kind.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (atStorageRoot) {
                return 0;
            } else {
                if (position == 0)
                    return 2;
                else {
                    if (files.get(position - 1).isDirectory())
                        return 0;
                    else
                        return 1;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the list has no recycled view of this type to reuse.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = getLayoutInflater().inflate(R.layout.comp_listitem_file_picker_folder_row, null);
                        break;

                    case 1:
                        convertView = getLayoutInflater().inflate(R.layout.comp_listitem_file_picker_file_row, null);
                        break;

                    case 2:
                        convertView = getLayoutInflater().inflate(R.layout.comp_listitem_file_picker_up_row, null);
                        break;

                }
            }

            if (atStorageRoot) {
                // Position 0 is internal storage only when it is available; any other root row is
                // the SD card, so with only the SD card present its single row at position 0 falls
                // to the else branch.
                if (internalStorageAvailable && ((position == 0))) {
                    ((TextView) convertView.findViewById(R.id.textView)).setText(R.string.internal_storage);
                } else {
                    ((TextView) convertView.findViewById(R.id.textView)).setText(R.string.sd_card);
                }
            } else {
                switch (getItemViewType(position)) {
                    case 0: {
                        ((TextView) convertView.findViewById(R.id.textView)).setText(files.get(position - 1).getName());
                        break;
                    }
                    case 1: {
                        // The second text line joins the formatted size and the modification date,
                        // formatted with the pattern set up in onCreate.
                        int adapterPosition = position - 1;
                        ((TextView) convertView.findViewById(R.id.textView)).setText(files.get(adapterPosition).getName());
                        ((TextView) convertView.findViewById(R.id.textView2)).setText(FileSizeFormatter.format(files.get(adapterPosition).length()) + StringDecoder.decode(new byte[]{}) + dateFormat.format(new Date(files.get(adapterPosition).lastModified())));
                        // The radio button is set both ways because the view may be recycled; only
                        // the row whose absolute path equals selectedPath is checked.
                        if (selectedPath != null && selectedPath.equals(files.get(adapterPosition).getAbsolutePath())) {
                            //Do stuff highlighting this file
                            ((RadioButton) convertView.findViewById(R.id.radioButton)).setChecked(true);
                        } else {
                            //reset view
                            ((RadioButton) convertView.findViewById(R.id.radioButton)).setChecked(false);
                        }
                        break;
                    }
                    case 2: {
                        //Come to parent folder
                        if (sdCardPath != null) {
                            // If the current folder is the root itself, the up row leads back to
                            // the storage list; if its parent is the root, it names that root;
                            // otherwise it names the parent folder. When both paths are non-null,
                            // both blocks run and the internal-storage block's text is the one
                            // left.
                            if (currentDir.getAbsolutePath().compareToIgnoreCase(sdCardPath) == 0)
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, App.getInstance().getResourceString(R.string.storage)));
                            else if (currentDir.getParentFile().getAbsolutePath().compareToIgnoreCase(sdCardPath) == 0)
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, App.getInstance().getResourceString(R.string.sd_card)));
                            else
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, currentDir.getParentFile().getName()));

                        }
                        if (internalStoragePath != null) {

                            if (currentDir.getAbsolutePath().compareToIgnoreCase(internalStoragePath) == 0)
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, App.getInstance().getResourceString(R.string.storage)));
                            else if (currentDir.getParentFile().getAbsolutePath().compareToIgnoreCase(internalStoragePath) == 0)
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, App.getInstance().getResourceString(R.string.internal_storage)));
                            else
                                ((TextView) convertView.findViewById(R.id.textView)).setText(App.getInstance().getFormattedString(R.string.up_to, currentDir.getParentFile().getName()));

                        }
                    }
                }
            }

            return convertView;
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A root click opens internal storage for position 0 when it is available, and the SD
            // card otherwise.
            if (atStorageRoot) {
                if ((position == 0) && internalStorageAvailable) {
                    currentDir = new File(internalStoragePath);
                    ((TextView) findViewById(R.id.textView)).setText(R.string.internal_storage);
                } else {
                    currentDir = new File(sdCardPath);
                    ((TextView) findViewById(R.id.textView)).setText(R.string.sd_card);
                }
                files.clear();
                // Listing goes through visibleFileFilter, so names starting with a dot are left
                // out.
                File[] listed = currentDir.listFiles(visibleFileFilter);
                // an unreadable directory lists as null
                if (listed != null) {
                    for (File file : listed) {
                        files.add(file);
                    }
                }
                Collections.sort(files, fileComparator);
                // atStorageRoot must flip before notifyDataSetChanged, so that the adapter counts
                // files plus the up row instead of roots.
                atStorageRoot = false;
                adapter.notifyDataSetChanged();
                listView.setSelectionAfterHeaderView();
                selectedPath = null;
                // The new folder starts with no selection, so this disables the confirm button and
                // resets its label.
                updateSelectionState();
            } else {
                if (position == 0) {
                    // The up row at a storage root returns to the root list; roots are matched by
                    // comparing absolute paths without regard to case.
                    if (internalStoragePath != null &&
                            (currentDir.getAbsolutePath().compareToIgnoreCase(internalStoragePath) == 0)) {
                        currentDir = null;
                        atStorageRoot = true;
                        selectedPath = null;
                        adapter.notifyDataSetChanged();
                        listView.setSelectionAfterHeaderView();
                        ((TextView) findViewById(R.id.textView)).setText(R.string.storage);
                    } else if (sdCardPath != null &&
                            (currentDir.getAbsolutePath().compareToIgnoreCase(sdCardPath) == 0)) {
                        currentDir = null;
                        atStorageRoot = true;
                        selectedPath = null;
                        adapter.notifyDataSetChanged();
                        listView.setSelectionAfterHeaderView();
                        ((TextView) findViewById(R.id.textView)).setText(R.string.storage);
                    } else {
                        //Move up in hierarchy
                        currentDir = currentDir.getParentFile();
                        // After moving up, the title names the root if the new folder is one, and
                        // otherwise shows the folder's own name.
                        if (sdCardPath != null &&
                                (currentDir.getAbsolutePath().compareToIgnoreCase(sdCardPath) == 0))
                            ((TextView) findViewById(R.id.textView)).setText(R.string.sd_card);
                        else if (internalStoragePath != null &&
                                (currentDir.getAbsolutePath().compareToIgnoreCase(internalStoragePath) == 0))
                            ((TextView) findViewById(R.id.textView)).setText(R.string.internal_storage);
                        else
                            ((TextView) findViewById(R.id.textView)).setText(currentDir.getName());
                        files.clear();
                        File[] listed = currentDir.listFiles(visibleFileFilter);
                        if (listed != null) {
                            for (File file : listed) {
                                files.add(file);
                            }
                        }
                        Collections.sort(files, fileComparator);
                        selectedPath = null;
                        updateSelectionState();
                        adapter.notifyDataSetChanged();
                        listView.setSelectionAfterHeaderView();
                    }
                } else {
                    int adapterPosition = position - 1;
                    // A folder row opens that folder; a file row only selects the file.
                    if (files.get(adapterPosition).isDirectory()) {
                        currentDir = files.get(adapterPosition);
                        files.clear();
                        File[] listed = currentDir.listFiles(visibleFileFilter);
                        if (listed != null) {
                            for (File file : listed) {
                                files.add(file);
                            }
                        }
                        Collections.sort(files, fileComparator);
                        ((TextView) findViewById(R.id.textView)).setText(currentDir.getName());
                        selectedPath = null;
                        adapter.notifyDataSetChanged();
                        listView.setSelectionAfterHeaderView();
                    } else {
                        // Selecting stores the path, refreshes the button and label, and redraws
                        // so the previously checked radio button is cleared.
                        selectedPath = files.get(adapterPosition).getAbsolutePath();
                        updateSelectionState();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public FileFilter visibleFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Rejects any name beginning with a dot, e.g. ".cache", and accepts all other files
            // and folders.
            if (!pathname.getName().startsWith("."))
                return true;
            return false;
        }
    };

    /**
     * Puts folders before files and sorts each group by name without regard to case; e.g. b.txt,
     * Docs, a.txt, music sorts to Docs, music, a.txt, b.txt.
     */
    public Comparator fileComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            File lhsFile = (File) lhs;
            File rhsFile = (File) rhs;

            if (lhsFile.isDirectory() && rhsFile.isDirectory()) {
                return (lhsFile.getName().compareToIgnoreCase(rhsFile.getName()));
            } else if (lhsFile.isDirectory()) {
                return -1;
            } else if (rhsFile.isDirectory()) {
                return 1;
            } else {
                return (lhsFile.getName().compareToIgnoreCase(rhsFile.getName()));
            }
        }
    };

    /**
     * Keeps the confirm button and label in step with selectedPath: when null, the button is
     * disabled and half transparent and the prompt shows; otherwise it is enabled and opaque, and
     * the label shows the part after the last '/', e.g. /x/y/photo.jpg gives photo.jpg.
     */
    public final void updateSelectionState() {
        if (selectedPath == null) {
            ((Button) findViewById(R.id.button2)).setEnabled(false);
            ((Button) findViewById(R.id.button2)).setAlpha(0.5f);
            ((TextView) findViewById(R.id.selectedTV)).setText(R.string.select_item_to_upload_to_rainbow);

        } else {
            ((Button) findViewById(R.id.button2)).setEnabled(true);
            ((Button) findViewById(R.id.button2)).setAlpha(1.0f);
            ((TextView) findViewById(R.id.selectedTV)).setText(App.getInstance().getFormattedString(R.string.this_file_selected, selectedPath.substring(selectedPath.lastIndexOf('/') + 1)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so the click handler below can pass it to the FileUtils lookups.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        listView = (ListView) findViewById(R.id.listView);
        dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Cancel goes through the normal back path, which sets no result here.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when a file is chosen, matching the enabled state that
                // updateSelectionState sets.
                if (selectedPath != null) {
                    // The result carries the raw path, a URI made from a prefix plus the path, and
                    // the display name, size and MIME type that FileUtils looks up for that URI.
                    Intent data = new Intent();
                    data.putExtra(StringDecoder.decode(new byte[]{}), selectedPath);
                    Uri uri = Uri.parse(StringDecoder.decode(new byte[]{}) + selectedPath);
                    // If any lookup throws, the trace is printed and the Intent keeps the extras
                    // added before the failure; the result is still RESULT_OK.
                    try {
                        data.putExtra(StringDecoder.decode(new byte[]{}), uri.toString());
                        data.putExtra(StringDecoder.decode(new byte[]{}), FileUtils.getDisplayName(context, uri));
                        data.putExtra(StringDecoder.decode(new byte[]{}), FileUtils.getFileSize(context, uri));
                        data.putExtra(StringDecoder.decode(new byte[]{}), FileUtils.getMimeType(context, uri));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // Availability is worked out again on each onCreate: a root is listed only if its path is
        // non-null, non-empty, exists and is readable.
        internalStorageAvailable = false;
        sdCardAvailable = false;

        if ((internalStoragePath != null) && !internalStoragePath.isEmpty()) {
            File file = new File(internalStoragePath);
            if (file.exists() && file.canRead()) {
                internalStorageAvailable = true;
            }
        }

        if ((sdCardPath != null) && !sdCardPath.isEmpty()) {
            File file = new File(sdCardPath);
            if (file.exists() && file.canRead()) {
                sdCardAvailable = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
