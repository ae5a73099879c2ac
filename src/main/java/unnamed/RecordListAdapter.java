/*
 * Binds a record list to RecyclerView rows, choosing among a standard row with up to three text
 * fields, a configurable multi-row "mode five" row and a trailing loading footer. getItemCount and
 * getItemViewType pick the row type from footerVisible[0] and the layout's runtime class,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it with sanitized
 * column values, alternating backgrounds, a deleted style and popup menu visibility for each row.
 * Both holders pass taps and menu choices to a RecordActionListener, along with the record at the
 * holder's current adapter position. At bind time, the adapter-wide menu flags set by setMenuFlags
 * are combined with the state of each record.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBTableMeta;

import java.util.ArrayList;

/**
 * purpose: 用於顯示筆記本記錄List
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final RBMobilePage page;
    public final RBTableMeta.RBTableLayout layout;
    public final Context context;
    public final RBBaseTableRecordList records;
    /**
     * Only index 0 is read; a value of 2 hides menu item 0 for every row.
     */
    public final int[] viewModes;
    /**
     * Mutable; a value of 1 turns on the new-record indicator check in both bind paths, and any
     * other value hides the indicator.
     */
    public int highlightMode;
    public final RecordActionListener listener;
    /**
     * Held as an array, so the caller can flip footerVisible[0] on the shared array and
     * getItemCount and getItemViewType see it without a setter; rows still need a notify call to
     * redraw.
     */
    public boolean[] footerVisible;
    /**
     * Adapter-wide menu gates, all true by default; during binding each is ANDed with the record's
     * own state.
     */
    public boolean canEdit;
    public boolean canRestore;
    public boolean canShare;
    public boolean canMore;

    /**
     * Keeps the references passed in; all four menu flags start enabled until setMenuFlags is
     * called.
     */
    public RecordListAdapter(Context context, RBMobilePage page, RBTableMeta.RBTableLayout layout, int[] viewModes, RBBaseTableRecordList records, boolean[] footerVisible, RecordActionListener listener, int highlightMode) {
        this.context = context;
        this.listener = listener;
        this.page = page;
        this.layout = layout;
        this.footerVisible = footerVisible;
        this.viewModes = viewModes;
        this.records = records;
        this.highlightMode = highlightMode;
        this.canEdit = true;
        this.canRestore = true;
        this.canShare = true;
        this.canMore = true;
    }

    /**
     * Only holders bound after this call pick up the new flags, so rows already on screen keep
     * their menu state until they are rebound.
     */
    public void setMenuFlags(boolean canEdit, boolean canRestore, boolean canShare, boolean canMore) {
        this.canEdit = canEdit;
        this.canRestore = canRestore;
        this.canShare = canShare;
        this.canMore = canMore;
    }

    /**
     * Runs three chained regex replacements whose patterns and replacements come from
     * StringDecoder; a null input returns a decoded constant instead of throwing, so bind code can
     * pass record.get results straight in.
     */
    public final String sanitize(String s) {
        if (s == null) {
            return StringDecoder.decode(new byte[]{});
        }
        return s.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }

    @Override
    public int getItemCount() {
        // Example: 10 records with the footer on gives 11 items, and position 10 is the footer.
        int count = records.size();
        if (footerVisible[0]) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is only the slot just past the last record; it is reported as type 0, which
        // onCreateViewHolder maps to the loading row.
        if (footerVisible[0] && position == records.size()) {
            return 0;
        }
        // The type depends only on the layout's runtime class, so all record rows in one adapter
        // share one type.
        if (layout instanceof RBTableMeta.RBTableLayoutModeFive) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading footers match neither holder check and are left unbound.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            RBBaseTableRecordList.Record record = records.getRecordAt(position);
            // Only the first three configured columns are read; any further columns are ignored.
            ArrayList<String> displayKeys = layout.getColumnOrder();
            String key0 = StringDecoder.decode(new byte[]{}), key1 = StringDecoder.decode(new byte[]{}), key2 = StringDecoder.decode(new byte[]{});
            // With no configured columns, the title shows a not-set message and the other two
            // fields get the decoded default.
            if (displayKeys.size() == 0) {
                key0 = App.getInstance().getString(R.string.rb_table_layout_not_set);
                key1 = key2 = StringDecoder.decode(new byte[]{});
            } else {
                key0 = (record.get(displayKeys.get(0)) == null) ? StringDecoder.decode(new byte[]{}) : sanitize(record.get(displayKeys.get(0)));
                // key1 and key2 need both enough columns and a non-null value, otherwise they fall
                // back to the decoded default, so a one-column layout still binds.
                key1 = (displayKeys.size() > 1 && record.get(displayKeys.get(1)) != null) ? sanitize(record.get(displayKeys.get(1))) : StringDecoder.decode(new byte[]{});
                key2 = (displayKeys.size() > 2 && record.get(displayKeys.get(2)) != null) ? sanitize(record.get(displayKeys.get(2))) : StringDecoder.decode(new byte[]{});
            }
            //style by layout
            if (layout.hasBackground() && position % 2 == 0)
                vh.root.setBackgroundColor(Color.parseColor(layout.getBackground()));
            else
                vh.root.setBackgroundColor(Color.parseColor(App.getInstance().getResourceString(R.color.chatroom_white)));
            // The layout type picks which description views show: 2 shows descText1 only, 3 shows
            // descText2a with the divider, 4 shows descText2b without it, and any other value
            // shows the title alone. Cases 3 and 4 don't change descText1's visibility.
            switch (layout.getLayoutType()) {
                case 2:
                    vh.descText1.setVisibility(View.VISIBLE);
                    vh.descText2a.setVisibility(View.GONE);
                    vh.descText2b.setVisibility(View.GONE);
                    vh.divider.setVisibility(View.GONE);
                    vh.titleText.setText(key0);
                    vh.descText1.setText(key1);
                    break;
                case 3:
                    vh.descText2a.setVisibility(View.VISIBLE);
                    vh.descText2b.setVisibility(View.GONE);
                    vh.divider.setVisibility(View.VISIBLE);
                    vh.titleText.setText(key0);
                    vh.descText1.setText(key1);
                    vh.descText2a.setText(key2);
                    break;
                case 4:
                    vh.descText2a.setVisibility(View.GONE);
                    vh.descText2b.setVisibility(View.VISIBLE);
                    vh.divider.setVisibility(View.GONE);
                    vh.titleText.setText(key0);
                    vh.descText1.setText(key1);
                    vh.descText2b.setText(key2);
                    break;
                default:
                    vh.descText1.setVisibility(View.GONE);
                    vh.descText2a.setVisibility(View.GONE);
                    vh.descText2b.setVisibility(View.GONE);
                    vh.divider.setVisibility(View.GONE);
                    vh.titleText.setText(key0);
                    break;
            }
            // The indicator shows only when highlightMode is 1, the record's key equals a field of
            // its original record, and the record isn't deleted.
            if (highlightMode == 1) {
                // The original record is looked up by the record's key, not by its position.
                String last_read_serial = records.getOriginalRecord(record.getKey()).get(StringDecoder.decode(new byte[]{}));
                if (last_read_serial != null && record.getKey().equals(last_read_serial) && record.isDeleted() == false)
                    vh.newIndicator.setVisibility(View.VISIBLE);
                else
                    vh.newIndicator.setVisibility(View.GONE);
            } else {
                vh.newIndicator.setVisibility(View.GONE);
            }

            // Both branches set every style attribute, because RecyclerView reuses holders and a
            // strike-through or grey text from a deleted row would otherwise carry over to a live
            // one.
            if (record.isDeleted()) {
                vh.container.setBackgroundColor(ContextCompat.getColor(context, R.color.rb_table_mark_delete_grey));
                // OR adds the strike-through bit and keeps the other paint flags; the AND with its
                // complement in the other branch clears only that bit.
                vh.titleText.setPaintFlags(vh.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText1.setPaintFlags(vh.descText1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText2a.setPaintFlags(vh.descText2a.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText2b.setPaintFlags(vh.descText2b.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.titleText.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_grey));
                vh.descText1.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_sub_grey));
                vh.descText2a.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_sub_grey));
                vh.descText2b.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_sub_grey));
            } else {
                // Restores the theme's selectableItemBackground touch feedback; the drawable is
                // fetched before recycle, since a TypedArray must not be read after it is
                // recycled.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = context.obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                vh.container.setBackground(backgroundDrawable);
                vh.titleText.setPaintFlags(vh.titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText1.setPaintFlags(vh.descText1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText2a.setPaintFlags(vh.descText2a.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                vh.descText2b.setPaintFlags(vh.descText2b.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                vh.titleText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                vh.descText1.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                vh.descText2a.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                vh.descText2b.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }

            // This local gate works per record: it is false when viewModes[0] is 2 or the record
            // is deleted, and it is ANDed with the adapter-wide field. Example: viewModes[0] of 1
            // and a live record leave item 0 visible if this.canEdit is true.
            boolean canEdit = (viewModes[0] != 2);
            canEdit = canEdit && !record.isDeleted();
            // Menu items are addressed by index, so this relies on the item order in
            // menu_rb_table_item. Item 1 shows only for deleted records, and item 2 is always
            // hidden in this path.
            vh.popup.getMenu().getItem(0).setVisible(this.canEdit && canEdit);
            vh.popup.getMenu().getItem(1).setVisible(this.canRestore && record.isDeleted());
            vh.popup.getMenu().getItem(2).setVisible(false);
            vh.popup.getMenu().getItem(3).setVisible(this.canMore);
            // The more button disappears entirely when no menu item would be shown.
            if (vh.popup.getMenu().hasVisibleItems())
                vh.moreButton.setVisibility(View.VISIBLE);
            else
                vh.moreButton.setVisibility(View.GONE);
        } else if (holder instanceof ModeFiveViewHolder) {
            // A mode-five holder is only created when the layout is mode five; this check guards
            // the cast below.
            if (layout instanceof RBTableMeta.RBTableLayoutModeFive) {
                ModeFiveViewHolder vh = (ModeFiveViewHolder) holder;
                RBBaseTableRecordList.Record record = records.getRecordAt(position);
                // This local shadows the field with its mode-five type. The striping below uses
                // this.layout: even positions (0, 2, 4) get the layout background when one is set,
                // and odd positions get chatroom white.
                RBTableMeta.RBTableLayoutModeFive layout = (RBTableMeta.RBTableLayoutModeFive) this.layout;
                //style by layout
                if (this.layout.hasBackground() && position % 2 == 0)
                    vh.setRowBackground(Color.parseColor(this.layout.getBackground()));
                else
                    vh.setRowBackground(Color.parseColor(App.getInstance().getResourceString(R.color.chatroom_white)));
                // The header value is set only under isFlagOne, the same condition under which the
                // holder built its header row, so headerValue exists here.
                if (layout.isFlagOne()) {
                    vh.setHeaderValue(sanitize(record.get(layout.getTitle())));
                }

                // Values are gathered in getDetails order, which matches the order in which the
                // holder built valueViews; sanitize turns missing fields into its null result.
                ArrayList<String> detailValues = new ArrayList<>();
                for (int i = 0; i < layout.getDetails().size(); i++) {
                    detailValues.add(sanitize(record.get(((RBTableMeta.RBTableLayoutModeFive.TableDetailObject) layout.getDetails().get(i)).getKey())));
                }
                vh.setDetailValues(detailValues);

                // Same highlight rule as the standard row, without the explicit null check;
                // String.equals returns false for a null argument.
                if (highlightMode == 1) {
                    String last_read_serial = records.getOriginalRecord(record.getKey()).get(StringDecoder.decode(new byte[]{}));
                    if (record.getKey().equals(last_read_serial) && record.isDeleted() == false)
                        vh.showIndicator();
                    else
                        vh.hideIndicator();
                } else {
                    vh.hideIndicator();
                }

                if (record.isDeleted()) {
                    vh.applyDeletedStyle();
                } else {
                    vh.resetStyle();
                }

                // Builds the same per-record edit gate as the standard row; applyMenuFlags always
                // receives false for item 2.
                boolean canEdit = (viewModes[0] != 2);
                canEdit = canEdit && !record.isDeleted();
                vh.applyMenuFlags(this.canEdit && canEdit, this.canRestore && record.isDeleted(), false, this.canMore);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 is the standard row, 2 is mode five, and
        // anything else, including 0, is the loading footer.
        switch (viewType) {
            case 1: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.comp_listitem_rb_table, parent, false);
                return new ItemViewHolder(v);
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.comp_listitem_rb_table_mode_five_root, parent, false);
                // The mode-five holder needs the parent and inflater because its constructor
                // inflates its own header and detail rows.
                return new ModeFiveViewHolder(v, parent, inflater);
            }
            default: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.comp_listitem_rb_table_loading, parent, false);
                return new LoadingViewHolder(v);
            }
        }
    }

    /**
     * Holds the standard row's views and its own popup menu, which is created once per holder and
     * reused across bindings.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public final View root, container, newIndicator;
        public final TextView titleText, descText1, descText2a, descText2b;
        public final ImageView moreButton;
        public final View divider;
        public final PopupMenu popup;

        public ItemViewHolder(View root) {
            super(root);
            this.root = root;
            container = root.findViewById(R.id.container);
            newIndicator = root.findViewById(R.id.indicator_new_record);
            titleText = root.findViewById(R.id.text_title);
            descText1 = root.findViewById(R.id.text_desc_1);
            descText2a = root.findViewById(R.id.text_desc_2a);
            descText2b = root.findViewById(R.id.text_desc_2b);
            moreButton = root.findViewById(R.id.btn_more);
            divider = root.findViewById(R.id.table_desc_divider);
            // The popup is anchored to the more button and built with the adapter's context.
            popup = new PopupMenu(context, moreButton);
            popup.getMenuInflater().inflate(R.menu.menu_rb_table_item, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            // The row and the more button share onClick, which tells them apart by the view passed
            // in.
            root.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so moves and insertions
            // made after binding resolve to the current record.
            RBBaseTableRecordList.Record record = records.getRecordAt(getAdapterPosition());
            if (v == itemView)
                listener.onItemClick(record, getAdapterPosition());
            else if (v == moreButton && popup.getMenu().hasVisibleItems())
                popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each menu ID passes the record and current position to the matching listener method;
            // unmatched IDs do nothing, and true is always returned to mark the click as handled.
            switch (item.getItemId()) {
                case R.id.menu_cancel_delete:
                    listener.onCancelDelete(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_delete:
                    listener.onDelete(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_more:
                    listener.onMore(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_share_to_chatroom:
                    listener.onShareToChatroom(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
            }
            return true;
        }
    }

    /**
     * Builds a variable set of rows in its constructor from the mode-five layout: an optional
     * header row plus one detail row per layout detail, with label and value views kept in
     * parallel lists for binding.
     */
    public class ModeFiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public View root;
        public View container, headerRow, newIndicator;
        public ImageView moreButton;
        public LinearLayout detailContainer;
        public TextView headerLabel, headerValue;
        public PopupMenu popup;
        public ArrayList<View> detailRows;
        public ArrayList<TextView> labelViews;
        public ArrayList<TextView> valueViews;

        public ModeFiveViewHolder(View root, ViewGroup parent, LayoutInflater inflater) {
            super(root);
            this.root = root;
            container = root.findViewById(R.id.container);
            detailContainer = root.findViewById(R.id.record_detail_container);
            moreButton = root.findViewById(R.id.btn_more);
            popup = new PopupMenu(context, moreButton);
            popup.getMenuInflater().inflate(R.menu.menu_rb_table_item, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            root.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            detailRows = new ArrayList<>();
            labelViews = new ArrayList<>();
            valueViews = new ArrayList<>();

            // Rows are built only once here, so binding only updates text, visibility and styles.
            if (layout instanceof RBTableMeta.RBTableLayoutModeFive) {
                RBTableMeta.RBTableLayoutModeFive layout = (RBTableMeta.RBTableLayoutModeFive) RecordListAdapter.this.layout;
                if (layout.isFlagOne()) {
                    // The header row is inflated without being attached, then added to
                    // detailContainer first, so it sits above the detail rows.
                    headerRow = inflater.inflate(R.layout.comp_listitem_rb_table_mode_five_header_row, parent, false);
                    newIndicator = headerRow.findViewById(R.id.indicator_new_record);
                    headerLabel = headerRow.findViewById(R.id.header_label);
                    headerValue = headerRow.findViewById(R.id.header_value);
                    View spaceView = headerRow.findViewById(R.id.header_middle_space);

                    // Without the invert flag, the label and spacer are hidden and the value gets
                    // a weight of 100 as the only weighted child shown.
                    if (layout.isInvertFlag() == false) {
                        headerLabel.setVisibility(View.GONE);
                        spaceView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerValue.getLayoutParams();
                        lp.weight = 100;
                        headerValue.setLayoutParams(lp);
                    } else {
                        headerLabel.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.VISIBLE);

                        if (layout.isFlagThree()) {
                            headerLabel.setTypeface(headerLabel.getTypeface(), Typeface.BOLD);
                        }
                        LinearLayout.LayoutParams lpLabel = (LinearLayout.LayoutParams) headerLabel.getLayoutParams();
                        // Weights are getPercent and getRemaining minus one each; for example, 30
                        // and 70 give the label 29 and the value 69.
                        lpLabel.weight = layout.getPercent() - 1;
                        headerLabel.setLayoutParams(lpLabel);

                        LinearLayout.LayoutParams lpValue = (LinearLayout.LayoutParams) headerValue.getLayoutParams();
                        lpValue.weight = layout.getRemaining() - 1;
                        headerValue.setLayoutParams(lpValue);
                    }
                    headerLabel.setText(layout.getSubtitle());

                    // The header's line limit comes from getSortOrder and applies to both label
                    // and value.
                    int iLine = layout.getSortOrder();
                    headerLabel.setMaxLines(iLine);
                    headerValue.setMaxLines(iLine);
                    detailContainer.addView(headerRow);
                }

                // One detail row per detail object; the three parallel lists are appended in the
                // same order, so index i refers to the same row in each.
                for (int i = 0; i < layout.getDetails().size(); i++) {
                    RBTableMeta.RBTableLayoutModeFive.TableDetailObject detailObject = (RBTableMeta.RBTableLayoutModeFive.TableDetailObject) layout.getDetails().get(i);
                    View detailRow = inflater.inflate(R.layout.comp_listitem_rb_table_mode_five_detail_row, parent, false);
                    TextView detailLabel = detailRow.findViewById(R.id.detail_label);
                    TextView detailValue = detailRow.findViewById(R.id.detail_value);
                    View spaceView = detailRow.findViewById(R.id.detail_middle_space);

                    detailRows.add(detailRow);
                    labelViews.add(detailLabel);
                    valueViews.add(detailValue);

                    // isFlagTwo controls the detail labels the same way the invert flag controls
                    // the header label.
                    if (layout.isFlagTwo() == false) {
                        detailLabel.setVisibility(View.GONE);
                        spaceView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) detailValue.getLayoutParams();
                        lp.weight = 100;
                        detailValue.setLayoutParams(lp);
                    } else {
                        detailLabel.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.VISIBLE);

                        if (layout.isFlagThree()) {
                            detailLabel.setTypeface(detailLabel.getTypeface(), Typeface.BOLD);
                        }
                        LinearLayout.LayoutParams lpLabel = (LinearLayout.LayoutParams) detailLabel.getLayoutParams();
                        lpLabel.weight = layout.getPercent() - 1;
                        detailLabel.setLayoutParams(lpLabel);

                        LinearLayout.LayoutParams lpValue = (LinearLayout.LayoutParams) detailValue.getLayoutParams();
                        lpValue.weight = layout.getRemaining() - 1;
                        detailValue.setLayoutParams(lpValue);
                    }
                    detailLabel.setText(detailObject.getLabel());

                    // The detail line limit is taken from the detail object's getWeight and
                    // applies to both label and value.
                    int iLine = detailObject.getWeight();
                    detailLabel.setMaxLines(iLine);
                    detailValue.setMaxLines(iLine);
                    detailContainer.addView(detailRow);
                }

                // Without a header row, the indicator view comes from the first detail row and is
                // made visible here; binding then shows or hides it.
                if (newIndicator == null) {
                    if (detailRows.size() > 0) {
                        newIndicator = detailRows.get(0).findViewById(R.id.indicator_new_record);
                        newIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public void setRowBackground(int color) {
            root.setBackgroundColor(color);
        }

        public void setHeaderValue(String value) {
            headerValue.setText(value);
        }

        public void setDetailValues(ArrayList<String> values) {
            // A count mismatch leaves all value views untouched rather than writing a partial set.
            if (values.size() != valueViews.size()) {
                return;
            }
            for (int i = 0; i < valueViews.size(); i++) {
                valueViews.get(i).setText(values.get(i));
            }
        }

        /**
         * Same index-based visibility as the standard row's bind path, with the more button hidden
         * when no item is visible.
         */
        public void applyMenuFlags(boolean canEdit, boolean canRestore, boolean canShare, boolean canMore) {
            popup.getMenu().getItem(0).setVisible(canEdit);
            popup.getMenu().getItem(1).setVisible(canRestore);
            popup.getMenu().getItem(2).setVisible(canShare);
            popup.getMenu().getItem(3).setVisible(canMore);
            if (popup.getMenu().hasVisibleItems())
                moreButton.setVisibility(View.VISIBLE);
            else
                moreButton.setVisibility(View.GONE);
        }

        public void showIndicator() {
            newIndicator.setVisibility(View.VISIBLE);
        }

        public void hideIndicator() {
            newIndicator.setVisibility(View.GONE);
        }

        /**
         * Greys out and strikes through every header and detail view; headerRow is null when
         * isFlagOne was false, and then the header is skipped.
         */
        public void applyDeletedStyle() {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.rb_table_mark_delete_grey));
            if (headerRow != null) {
                headerLabel.setPaintFlags(headerLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                headerLabel.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_grey));
                headerValue.setPaintFlags(headerValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                headerValue.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_grey));
            }
            for (int i = 0; i < labelViews.size(); i++) {
                TextView view = labelViews.get(i);
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_grey));
            }
            for (int i = 0; i < valueViews.size(); i++) {
                TextView view = valueViews.get(i);
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTextColor(ContextCompat.getColor(context, R.color.disabled_text_grey));
            }
        }

        /**
         * Undoes applyDeletedStyle for reused holders: the header value goes back to
         * default_theme_color, while the header label and all detail views go back to black.
         */
        public void resetStyle() {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = context.obtainStyledAttributes(attrs);
            Drawable backgroundDrawable = typedArray.getDrawable(0);
            typedArray.recycle();

            container.setBackground(backgroundDrawable);
            if (headerRow != null) {
                headerLabel.setPaintFlags(headerLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                headerLabel.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                headerValue.setPaintFlags(headerValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                headerValue.setTextColor(ContextCompat.getColor(context, R.color.default_theme_color));
            }
            for (int i = 0; i < labelViews.size(); i++) {
                TextView view = labelViews.get(i);
                view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }
            for (int i = 0; i < valueViews.size(); i++) {
                TextView view = valueViews.get(i);
                view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }
        }

        @Override
        public void onClick(View v) {
            // Same dispatch as the standard row: a row tap goes to the listener, and the more
            // button opens the popup only if it has visible items.
            RBBaseTableRecordList.Record record = records.getRecordAt(getAdapterPosition());
            if (v == itemView) {
                listener.onItemClick(record, getAdapterPosition());
            } else if (v == moreButton && popup.getMenu().hasVisibleItems()) {
                popup.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Same mapping from menu ID to listener as the standard row, always consuming the
            // click.
            switch (item.getItemId()) {
                case R.id.menu_cancel_delete:
                    listener.onCancelDelete(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_delete:
                    listener.onDelete(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_more:
                    listener.onMore(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.menu_share_to_chatroom:
                    listener.onShareToChatroom(records.getRecordAt(getAdapterPosition()), getAdapterPosition());
                    break;
            }
            return true;
        }
    }

    /**
     * Each callback receives the record and its adapter position at the moment of the tap.
     */
    public interface RecordActionListener {
        void onItemClick(RBBaseTableRecordList.Record record, int position);

        void onDelete(RBBaseTableRecordList.Record record, int position);

        void onCancelDelete(RBBaseTableRecordList.Record record, int position);

        void onShareToChatroom(RBBaseTableRecordList.Record record, int position);

        void onMore(RBBaseTableRecordList.Record record, int position);
    }
}
