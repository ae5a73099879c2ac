/*
 * Shows Staff or Group entries in a picker list with header rows, favourites and an optional
 * trailing progress row. The layout depends on mode: mode 0 puts a header before the favourites
 * and another before the items, mode 3 puts one header before the items, and other modes list only
 * the items. getItemCount, getItemViewType and getItem each compute this layout on their own, so a
 * change to it must be made in all three. bindItemClicks reports taps, checks and removals to the
 * PickerListener.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Group;
import com.rentavel.dragonce.data.model.Staff;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class StaffPickerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each callback receives the Staff or Group object that getItem returns for the tapped row.
     */
    public interface PickerListener {
        void onItemTapped(Object source);
        void onItemChecked(Object source, boolean isChecked);
        void onItemRemoved(Object source);
    }

    /**
     * getItem reads favourites only in mode 0; both lists grow through addFavourites and addItems.
     */
    public ArrayList<Object> favourites = new ArrayList<>();
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Adapter position of the single-select choice; -1, the value of RecyclerView.NO_POSITION,
     * means nothing is chosen.
     */
    public int selectedPosition = -1;
    public boolean multiSelect;
    public String listType;
    public int mode;
    public boolean showActions;
    /**
     * totalCount is shown in the favourites header and selectedCount in the items header; the
     * adapter only stores them through the setters and resets them in initDefaults.
     */
    public int totalCount;
    public int selectedCount;
    /**
     * When true, one extra progress row follows the last list row.
     */
    public boolean hasFooter;

    public final Credential credential;
    public PickerListener listener;
    public SystemMessageFragment fragment;

    /**
     * Reads its options from the arguments Bundle, falling back to single selection, the staff
     * list type, mode 0 and visible actions. A missing credential leaves the field null, since
     * getSerializable returns null for an absent key; it is passed into every profile photo
     * request.
     */
    public StaffPickerAdapter3(SystemMessageFragment fragment, Bundle arguments, PickerListener listener){
        this.fragment = fragment;
        this.multiSelect = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        this.listType = arguments.getString(StringDecoder.decode(new byte[]{}), SystemMessageFragment.TYPE_STAFF);
        this.mode = arguments.getInt(StringDecoder.decode(new byte[]{}), 0);
        this.showActions = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        this.credential = (Credential) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        this.listener = listener;
        initDefaults();
    }
    /**
     * Resets the footer flag and counters but leaves the lists and selectedPosition untouched; the
     * constructor calls it after reading the arguments.
     */
    public final void initDefaults() {
        hasFooter = false;
        totalCount = 0;
        selectedCount = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a picker row, 1 a header and 2 the progress footer. Because && binds tighter
        // than ||, the condition reads (mode 0, some list non-empty, position is a header slot) or
        // (mode 3, items non-empty, position 0). Example, mode 0 with 2 favourites and 3 items:
        // headers at 0 and 3, favourites at 1 and 2, items at 4 to 6.
        int viewType = 0;
        if (mode == 0 && (items.size() > 0 || favourites.size() > 0)
                && (position == 0 || (items.size() > 0 && favourites.size() > 0 && position == favourites.size() + 1))
                || (mode == 3 && items.size() > 0 && position == 0))
        {
            viewType = 1;
        }

        // The footer check runs after the header check, so it wins when both match. In the
        // example, 3 + 2 entries plus one for each header put the footer at position 7.
        if (hasFooter) {
            int footerPosition = items.size() + favourites.size();
            if (items.size() > 0 && (mode == 0 || mode == 3)) footerPosition++;
            if (favourites.size() > 0 && mode == 0) footerPosition++;
            if (position == footerPosition) {
                viewType = 2;
            }
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Counts rows with the same layout: mode 0 with 2 favourites, 3 items and a footer gives 2
        // + 3 + 1 + 1 + 1 = 8, positions 0 to 7. For a non-staff list type, mode 0 counts only the
        // items and their header; modes other than 0 and 3 add no header.
        int size = 0;
        if (mode == 0) {
            if (listType.equals(SystemMessageFragment.TYPE_STAFF)) {
                size += favourites.size();
                size += items.size();
                if (favourites.size() > 0) size++; // separator
                if (items.size() > 0) size++; // separator
            }
            else {
                if (items.size() > 0) size = items.size() + 1; // separator
            }
        }
        else if (mode != 3) {
            size = items.size();
        }
        else {
            if (items.size() > 0) size = items.size() + 1; // separator
        }

        if (this.hasFooter) size++;

        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PickerViewHolder) {
            PickerViewHolder pickerViewHolder = (PickerViewHolder) viewHolder;

            // Rows get the theme's selectable pressed-state background only while the filter bar
            // is shown; otherwise the background is cleared, which also removes one set during an
            // earlier bind of this recycled holder.
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = fragment.getContext().obtainStyledAttributes(attrs);
            pickerViewHolder.itemView.setBackground(fragment.isShowFilterBar() ? typedArray.getDrawable(0) : null);

            // Type 0 rows are exactly the favourite and item positions, so getItem maps this
            // position to one of those entries.
            Object source = getItem(position);
            if (source instanceof Staff) {
                // setup the userProPic holder
                Staff staff = (Staff) source;
                pickerViewHolder.titleView.setText(staff.name);
                pickerViewHolder.descriptionView.setText(staff.department);
                pickerViewHolder.favStatus.setVisibility((staff.verified && mode == 3) ? View.VISIBLE : View.GONE);
                pickerViewHolder.suspendBorder.setVisibility(staff.isActive() ? View.VISIBLE : View.GONE);

                // Staff with a non-empty photo path get a ProfileImageRequest built from the
                // credential, uid and photo; the others pass a null request with the same
                // placeholder drawable.
                if (staff.photo != null && !staff.photo.isEmpty()) {
                    ProfileImageRequest request = new ProfileImageRequest(
                        credential,
                        staff.uid,
                        staff.photo);
                    ImageLoader.getInstance(fragment.getContext()).displayResource(request, pickerViewHolder.propicView,
                        R.drawable.ic_profile_prlacehoder1_png, null, false);
                }
                else {
                    ImageLoader.getInstance(fragment.getContext()).displayResource(null, pickerViewHolder.propicView,
                        R.drawable.ic_profile_prlacehoder1_png, null, false);
                }
            }
            else if (source instanceof Group) {
                Group group = (Group) source;
                pickerViewHolder.titleView.setText(group.name);
                pickerViewHolder.descriptionView.setText(StringDecoder.decode(new byte[]{}));
                pickerViewHolder.favStatus.setVisibility(View.GONE);
                pickerViewHolder.suspendBorder.setVisibility(View.GONE);

                ImageLoader.getInstance(fragment.getContext()).displayResource(null, pickerViewHolder.propicView,
                    R.drawable.ic_profile_prlacehoder2_png, null, false);
            }

            // setup the actions
            if (!showActions) {
                pickerViewHolder.radioButton.setVisibility(View.GONE);
                pickerViewHolder.checkBox.setVisibility(View.GONE);
                pickerViewHolder.deleteIcon.setVisibility(View.GONE);
            }
            else if (mode == 1) {
                // Mode 1 is the removal mode: rows show only the delete icon, which bindItemClicks
                // wires to remove the entry.
                pickerViewHolder.radioButton.setVisibility(View.GONE);
                pickerViewHolder.checkBox.setVisibility(View.GONE);
                pickerViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            }
            else {
                pickerViewHolder.deleteIcon.setVisibility(View.GONE);

                // The multi-select check state is looked up in the fragment's selected ids, using
                // uid for staff lists and id for group lists, so a check mark follows the entry
                // across rebinding and recycling.
                if (multiSelect) {
                    pickerViewHolder.radioButton.setVisibility(View.GONE);
                    pickerViewHolder.checkBox.setVisibility(View.VISIBLE);

                    if (this.fragment instanceof SystemMessageFragment) {
                        String id = StringDecoder.decode(new byte[]{});
                        if (SystemMessageFragment.TYPE_STAFF.equals(listType)) {
                            id = ((Staff) getItem(position)).uid;
                        }
                        else if (SystemMessageFragment.TYPE_GROUP.equals(listType)) {
                            id = ((Group) getItem(position)).id;
                        }
                        pickerViewHolder.checkBox.setChecked(((SystemMessageFragment) this.fragment).getSelectedIds().contains(id));
                    }
                }
                else {
                    pickerViewHolder.radioButton.setVisibility(View.VISIBLE);
                    pickerViewHolder.checkBox.setVisibility(View.GONE);

                    // Both branches set the radio button explicitly because holders are recycled;
                    // without this a row could keep the checked state of the row it showed before.
                    if (selectedPosition != position) {
                        pickerViewHolder.radioButton.setChecked(false);
                    }
                    else {
                        pickerViewHolder.radioButton.setChecked(true);
                    }
                }
            }

            // bind listeners
            bindItemClicks(pickerViewHolder, position);
        }
        else if (viewHolder instanceof SeparatorViewHolder) {
            SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) viewHolder;

            // set the texts
            if (favourites.size() > 0 && position == 0) {
                separatorViewHolder.starIcon.setVisibility(View.VISIBLE);
                separatorViewHolder.titleText.setText(App.getInstance().getResourceString(R.string.favourites) +
                                              StringDecoder.decode(new byte[]{}) + totalCount +
                                              StringDecoder.decode(new byte[]{}));
            }
            else {
                separatorViewHolder.starIcon.setVisibility(View.GONE);
                separatorViewHolder.titleText.setText(
                    (listType.equals(SystemMessageFragment.TYPE_STAFF) ? App.getInstance().getResourceString(R.string.users) : App.getInstance().getResourceString(R.string.groups)) +
                    (items.size() > 0 ? (StringDecoder.decode(new byte[]{}) + selectedCount + StringDecoder.decode(new byte[]{})) : StringDecoder.decode(new byte[]{}))
                );
            }
        }
        else if (viewHolder instanceof ProgressViewHolder) {
            // nothing to bind for the progress row
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The cases must match the values getItemViewType returns; the progress case is last, so
        // it needs no break.
        switch (viewType) {
            case 0: // staff holder
                View viewStaff = layoutInflater.inflate(R.layout.comp_listitem_staff_picker, parent, false);
                viewHolder = new PickerViewHolder(viewStaff);
                break;
            case 1: // separator holder
                View viewSeparator = layoutInflater.inflate(R.layout.comp_listitem_staff_picker_separator, parent, false);
                viewHolder = new SeparatorViewHolder(viewSeparator);
                break;
            case 2: // progress holder
                View viewProgress = layoutInflater.inflate(R.layout.comp_listitem_progressbar, parent, false);
                viewHolder = new ProgressViewHolder(viewProgress);
        }
        return viewHolder;
    }

    /**
     * Appends without notifying the RecyclerView; the caller is responsible for telling the
     * adapter that rows changed.
     */
    public void addFavourites(ArrayList<Object> list) {
        favourites.addAll(list);
    }

    public void addItems(ArrayList<Object> list) {
        items.addAll(list);
    }

    /**
     * Empties both lists but keeps selectedPosition, the counters and the footer flag.
     */
    public void clearAll() {
        favourites.clear();
        items.clear();
    }

    /**
     * Maps an adapter position back to its entry by undoing the header offsets. In mode 0 with 2
     * favourites, positions 1 and 2 give favourites 0 and 1, and position 4 gives items[4 - 2 - 2]
     * = items[0]; header and footer positions return null. Without favourites, modes 0 and 3
     * subtract one for the single header, so position 0 must not be passed there: index -1 would
     * throw.
     */
    public Object getItem(int position) {
        if (mode == 0) {
            if (favourites.size() > 0) {
                if (position >= 1 && position < favourites.size() + 1) {
                    return favourites.get(position - 1);
                }
                else if (position - favourites.size() - 2 >= 0 && position - favourites.size() - 2 < items.size()) {
                    return items.get(position - favourites.size() - 2);
                }
                return null;
            }
            return items.get(position - 1);
        }
        else if (mode == 3) {
            return items.get(position - 1);
        }
        return items.get(position);
    }

    public void setMode(int mode) { this.mode = mode; }
    public void setHasFooter(boolean hasFooter) { this.hasFooter = hasFooter; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public void setSelectedCount(int selectedCount) { this.selectedCount = selectedCount; }
    public int getTotalCount() { return this.totalCount; }
    public int getSelectedCount() { return this.selectedCount; }

    /**
     * Each listener captures the position from bind time and calls getItem on click, so it reports
     * whatever entry sits at that position when the tap happens. Every branch sets or clears all
     * three listeners, so a recycled holder never keeps a handler from an earlier bind.
     */
    public final void bindItemClicks(PickerViewHolder viewHolder, int position) {
        // With the filter bar shown, row and photo taps only report onItemTapped and change no
        // selection.
        if (fragment.isShowFilterBar()) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object source = getItem(position);
                    if (listener != null) listener.onItemTapped(source);
                }
            });
            viewHolder.deleteIcon.setOnClickListener(null);
            viewHolder.propicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object source = getItem(position);
                    if (listener != null) listener.onItemTapped(source);
                }
            });
        }
        else {
            if (mode != 1) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object source = getItem(position);
                        // Multi-select flips the checkbox first, then reports its new state.
                        if (multiSelect) {
                            if (viewHolder.checkBox.isChecked()) viewHolder.checkBox.setChecked(false);
                            else viewHolder.checkBox.setChecked(true);

                            if (listener != null) listener.onItemChecked(source, viewHolder.checkBox.isChecked());
                        }
                        else {
                            // use selectedPosition to filter this click event if an item is already selected
                            boolean isChecked = selectedPosition != position;
                            // Tapping the row that is already selected does nothing; a new choice
                            // only updates selectedPosition, and the radio buttons show it the
                            // next time rows are bound.
                            if (isChecked) {
                                selectedPosition = position;
                                if (listener != null) listener.onItemChecked(source, isChecked);
                            }
                        }
                    }
                });
                viewHolder.deleteIcon.setOnClickListener(null);
            }
            else {
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object source = getItem(position);
                        // items.remove(Object) drops the first entry equal to this one; in mode 1
                        // getItem indexes items directly, so it is the tapped row's entry.
                        items.remove(getItem(position));
                        if (!multiSelect) selectedPosition = RecyclerView.NO_POSITION;
                        if (listener != null) listener.onItemRemoved(source);

                        // A full rebind refreshes every row, so the positions captured by the
                        // listeners match the shortened list.
                        notifyDataSetChanged();
                    }
                });
            }

            viewHolder.propicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener for clicking the profile propic
                    Object source = getItem(position);
                    if (listener != null) listener.onItemTapped(source);
                }
            });
        }
    }

    public class PickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView, kept in a field of its own.
         */
        public View itemView;
        public RoundedImageView propicView;
        public ImageView suspendBorder;
        public ImageView favStatus;
        public TextView titleView;
        public TextView descriptionView;
        public CheckBox checkBox;
        public RadioButton radioButton;
        public ImageView deleteIcon;

        public PickerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.propicView = (RoundedImageView) this.itemView.findViewById(R.id.picker_item_propic);
            this.suspendBorder = (ImageView) this.itemView.findViewById(R.id.picker_item_suspend_border);
            this.favStatus = (ImageView) this.itemView.findViewById(R.id.picker_item_fav_status);
            this.titleView = (TextView) this.itemView.findViewById(R.id.picker_item_title);
            this.descriptionView = (TextView) this.itemView.findViewById(R.id.picker_item_description);
            this.checkBox = (CheckBox) this.itemView.findViewById(R.id.picker_item_checkbox);
            this.radioButton = (RadioButton) this.itemView.findViewById(R.id.picker_item_radiobutton);
            this.deleteIcon = (ImageView) this.itemView.findViewById(R.id.picker_item_delete);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView starIcon;
        public TextView titleText;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Header rows are made neither clickable nor focusable, so they ignore taps and do not
            // take focus.
            itemView.setClickable(false);
            this.itemView.setFocusable(false);
            this.starIcon = (ImageView) this.itemView.findViewById(R.id.picker_item_star);
            this.titleText = (TextView) this.itemView.findViewById(R.id.picker_item_title);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * The progress row has nothing to bind; onBindViewHolder leaves it as inflated.
         */
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
