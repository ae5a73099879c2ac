package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.nereo.multi_image_selector.view.SquaredImageView;

/**
 * Stand-in for the multi-image selector screen (library not served on Maven Central): a grid of the
 * device's photos (MediaStore), tap to select up to "max_select_count" ("select_count_mode" 0 picks one),
 * "default_list" preselected; the button returns the chosen paths under "select_result".
 */
public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private int max;
    private boolean single;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("max_select_count", 9);
        single = getIntent().getIntExtra("select_count_mode", 1) == 0;
        ArrayList<String> preset = getIntent().getStringArrayListExtra("default_list");
        if (preset != null) selected = new ArrayList<>(preset);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(v -> finishWith(selected));
        root.addView(done);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return paths.size(); }
            public Object getItem(int position) { return paths.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                SquaredImageView view = new SquaredImageView(MultiImageSelectorActivity.this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                view.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                view.setPadding(6, 6, 6, 6);
                view.setBackgroundColor(selected.contains(paths.get(position)) ? Color.rgb(0x15, 0x65, 0xC0) : Color.TRANSPARENT);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (single) {
                ArrayList<String> one = new ArrayList<>();
                one.add(path);
                finishWith(one);
                return;
            }
            if (!selected.remove(path) && selected.size() < max) selected.add(path);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            updateDone();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void updateDone() {
        done.setText("Done (" + selected.size() + "/" + max + ")");
        done.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
