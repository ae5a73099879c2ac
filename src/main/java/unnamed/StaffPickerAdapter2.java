/*
 * Shows RBStaffPickerItem users and groups in a RecyclerView, plus one progress row after the last
 * item while loading is set. The integer mode picks the controls on each row. In modes 1 and 2,
 * selectable rows get a delete button that removes the item, and no loading row is added. In other
 * modes, selectable rows get a radio button or a check box, depending on multiSelect. Each bind
 * reads the checked state from the PickerFragment's selected users or groups. Every check, removal
 * or click is reported to the SelectionListener, so a single-select row only shows its new state
 * after the picker's selection has changed.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.rentavel.dragonce.data.model.RBStaffPickerItem;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Lists staff picker users and groups, with an optional loading row.
 */
public class StaffPickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<RBStaffPickerItem> items;
    public final PickerFragment picker;
    /**
     * Picks check boxes (true) or radio buttons (false) for selectable rows, and decides how a row
     * tap is handled.
     */
    public boolean multiSelect;
    /**
     * Modes 1 and 2 turn the list into a removable one: a delete button, no selection control, no
     * tap-to-select and no loading row.
     */
    public int mode;
    public boolean selectable;
    public SelectionListener listener;
    /**
     * Adds one progress row at index items.size(). This happens only outside modes 1 and 2, and
     * only when the list is not empty.
     */
    public boolean loading;

    public StaffPickerAdapter2(Context context,
                               PickerFragment picker,
                               boolean multiSelect,
                               int mode,
                               boolean selectable,
                               SelectionListener listener) {
        this.context = context;
        this.picker = picker;
        this.multiSelect = multiSelect;
        this.mode = mode;
        this.selectable = selectable;
        this.listener = listener;

        loading = false;
        items = new ArrayList<>();
    }

    /**
     * Position items.size() is the loading row and has no item, so null is returned. Any position
     * past that throws from ArrayList.
     */
    public RBStaffPickerItem getItem(int position) {
        if (position == items.size()) {
            // loading item
            return null;

        }
        return items.get(position);
    }

    /**
     * Returns the live list, so a caller that changes it must notify the adapter itself.
     */
    public ArrayList<RBStaffPickerItem> getItems() {
        return items;
    }

    /**
     * Every row is rebound because the mode changes each row's controls and whether the loading
     * row exists.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and makes no notify call. The extra row from getItemCount shows up at
     * the next refresh the caller triggers.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items, mode 0 and loading true give 6. In mode 1 or 2, or with an empty list,
        // the count stays at items.size().
        int count = items.size();
        if (items.size() > 0
                && mode != 1
                && mode != 2) {
            if (loading) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The condition matches getItemCount, so index items.size() is typed 2 (progress) exactly
        // when that extra row exists. Every other row is type 0.
        if (items.size() > 0
                && mode != 1
                && mode != 2) {
            if (position == items.size()) {
                // loading item
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder arg0, int position) {
        // Progress rows carry no data, so only item rows are bound.
        if (arg0 instanceof StaffPickerViewHolder) {
            final StaffPickerViewHolder viewHolder = (StaffPickerViewHolder) arg0;
            final RBStaffPickerItem item = getItem(position);
            final boolean isUser = item instanceof RBStaffPickerItem.User;

            if (isUser) {
                RBStaffPickerItem.User user = (RBStaffPickerItem.User) item;

                // Each branch sets both overlays explicitly, because a recycled row may still show
                // the overlay of its previous item.
                if (user.isExternal()) {
                    viewHolder.deletedBorder.setImageResource(R.drawable.ic_user_deleted);
                    viewHolder.deletedBorder.setVisibility(View.VISIBLE);
                    viewHolder.suspendBorder.setVisibility(View.GONE);
                } else if (user.isActive()) {
                    viewHolder.suspendBorder.setVisibility(View.VISIBLE);
                    viewHolder.deletedBorder.setVisibility(View.GONE);
                } else {
                    viewHolder.suspendBorder.setVisibility(View.GONE);
                    viewHolder.deletedBorder.setVisibility(View.GONE);
                }

                viewHolder.title.setText(user.getName());
                viewHolder.description.setText(user.getPhone());

                // The email decides whether a remote avatar is fetched. A null or empty email
                // shows the placeholder. Otherwise a request is built from the current credential,
                // the user id and the email.
                if (user.getEmail() == null || user.getEmail().isEmpty()) {
                    viewHolder.avatar.setImageResource(R.drawable.ic_profile_prlacehoder1_png);
                } else {

                    ProfileImageRequest model = new ProfileImageRequest(App.getInstance().loadCredential(), user.getId(), user.getEmail());
                    ImageLoader.getInstance(context).displayResource(model, viewHolder.avatar, R.drawable.ic_profile_prlacehoder1_png, null, false);
                }
            } else if (item instanceof RBStaffPickerItem.Group) {
                RBStaffPickerItem.Group group = (RBStaffPickerItem.Group) item;

                // A group for which isDefaultCode() is true gets the deleted-group overlay; other
                // groups get none. Every group shows the second placeholder avatar and a fixed
                // description made by StringDecoder.
                if (group.isDefaultCode()) {
                    viewHolder.deletedBorder.setImageResource(R.drawable.ic_group_deleted);
                    viewHolder.deletedBorder.setVisibility(View.VISIBLE);
                    viewHolder.suspendBorder.setVisibility(View.GONE);
                } else {
                    viewHolder.suspendBorder.setVisibility(View.GONE);
                    viewHolder.deletedBorder.setVisibility(View.GONE);
                }

                viewHolder.title.setText(group.getName());
                viewHolder.description.setText(StringDecoder.decode(new byte[]{
                        19, -102, 109, 94, 6, -22, -38, 61,
                        -5, -102, -21, 71, -21, -83, 99, -50
                }));
                viewHolder.avatar
                        .setImageResource(R.drawable.ic_profile_prlacehoder2_png);
            }

            // The radio button and the check box differ only in multiSelect, so at most one of
            // them shows. Both are hidden in modes 1 and 2. Example: selectable, multiSelect false
            // and mode 0 show only the radio button.
            if (selectable && !multiSelect
                    && mode != 1
                    && mode != 2) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.radioButton.setVisibility(View.GONE);
            }

            if (selectable && multiSelect
                    && mode != 1
                    && mode != 2) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            // Shown only when selectable and the mode is 1 or 2. A non-selectable row in those
            // modes keeps the button hidden, even though a remove listener is attached to it
            // below.
            viewHolder.deleteButton.setVisibility((selectable
                    && (mode == 1
                    || mode == 2)) ?
                    View.VISIBLE : View.GONE);

            // The checked state is worked out again on every bind from the picker's current
            // selection. Users or groups are chosen by item type and matched by id.
            if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
                final ArrayList<RBStaffPickerItem> selectedItems = new ArrayList<RBStaffPickerItem>(isUser ?
                        picker.getSelectedUsers() : picker.getSelectedGroups());

                viewHolder.checkBox.setChecked(RBStaffPickerItem.containsId(selectedItems, item.getId()));
            }

            if (viewHolder.radioButton.getVisibility() == View.VISIBLE) {
                final ArrayList<RBStaffPickerItem> selectedItems = new ArrayList<RBStaffPickerItem>(isUser ?
                        picker.getSelectedUsers() : picker.getSelectedGroups());

                viewHolder.radioButton.setChecked(RBStaffPickerItem.containsId(selectedItems, item.getId()));
            }

            // In multi-select, the new state is the inverse of the box; it is reported and then
            // set locally. In single-select, the item is reported as checked. Then the previously
            // selected row and this row are rebound, so their radio buttons follow the picker's
            // selection.
            final View.OnClickListener selectListener = view -> {

                if (multiSelect) {
                    boolean isChecked = !viewHolder.checkBox.isChecked();

                    if (listener != null) {
                        listener.onItemChecked(item, isChecked);
                    }
                    viewHolder.checkBox.setChecked(isChecked);
                } else {
                    ArrayList<RBStaffPickerItem> selectedItems = new ArrayList<RBStaffPickerItem>((item instanceof RBStaffPickerItem.User) ?
                            picker.getSelectedUsers() : picker.getSelectedGroups());

                    // Found before the listener is called, so it reflects the selection as it was
                    // before this tap. The previous choice is the first selected entry, located by
                    // id in items.
                    int oldIndex = -1;
                    if (selectedItems.size() > 0) {
                        oldIndex = RBStaffPickerItem.indexOfId(items, selectedItems.get(0).getId());
                    }

                    if (listener != null) {
                        listener.onItemChecked(item, true);
                    }

                    // The bounds check skips rebinding when the index falls outside the items, for
                    // example -1 when nothing was selected.
                    if (oldIndex >= 0 && oldIndex < items.size()) {
                        notifyItemChanged(oldIndex);
                    }
                    notifyItemChanged(position);
                }
            };

            // The item leaves the list before the listener hears about it. The whole list is
            // refreshed because every later position shifts down by one.
            final View.OnClickListener removeListener = view -> {
                items.remove(item);
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
                if (multiSelect) {

                }

                notifyDataSetChanged();
            };

            // The item is fetched again through getItem(position) when the tap happens, not taken
            // from the binding.
            final View.OnClickListener clickListener = view -> {
                if (listener != null) {
                    listener.onItemClicked(getItem(position));
                }
            };

            // configure events for selecting, removing and clicking on item

            if (!selectable) {
                // Non-selectable rows get the theme's selectable-item background, and a tap on the
                // row is reported as a click.
                final TypedArray ta = context
                        .obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                final Drawable drawableFromTheme = ta.getDrawable(0);

                viewHolder.rootView.setBackground(drawableFromTheme);
                viewHolder.rootView.setOnClickListener(clickListener);

                viewHolder.deleteButton.setOnClickListener((mode != 1
                        && mode != 2) ? null : removeListener);
            } else {
                // Selectable rows have no background. A row tap selects only outside modes 1 and
                // 2. In those modes the row ignores taps and only the delete button acts.
                viewHolder.rootView.setBackground(null);
                viewHolder.rootView.setOnClickListener(mode == 1
                        || mode == 2 ? null : selectListener);
                viewHolder.deleteButton.setOnClickListener((mode != 1
                        && mode != 2) ? null : removeListener);
            }

            // A group for which isDefaultCode() is true gets no avatar clicks, and in
            // non-selectable lists no row clicks either. Every other item reports avatar taps as
            // clicks, even in selectable lists.
            if (item instanceof RBStaffPickerItem.Group && ((RBStaffPickerItem.Group) item).isDefaultCode()) {
                viewHolder.avatar.setOnClickListener(null);

                if (!selectable) {
                    viewHolder.rootView.setOnClickListener(null);
                }
            } else {
                viewHolder.avatar.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                v = inflater
                        .inflate(R.layout.comp_listitem_staff_picker, parent, false);
                return new StaffPickerViewHolder(v);
            case 2:

                v = inflater.inflate(R.layout.comp_listitem_progressbar, parent, false);
                return new ProgressViewHolder(v);
            default:
                return null;
        }
    }

    /**
     * Looks up a row's child views once per inflated row. The favourite status icon is hidden
     * here, and binding never changes it.
     */
    public class StaffPickerViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public RoundedImageView avatar;
        public ImageView suspendBorder;
        public ImageView deletedBorder;
        public ImageView favStatus;
        public TextView title;
        public TextView description;
        public CheckBox checkBox;
        public RadioButton radioButton;
        public ImageView deleteButton;

        public StaffPickerViewHolder(final View itemView) {
            super(itemView);

            rootView = itemView;
            avatar = (RoundedImageView) rootView
                    .findViewById(R.id.picker_item_propic);
            suspendBorder = (ImageView) rootView
                    .findViewById(R.id.picker_item_suspend_border);
            deletedBorder = (ImageView) rootView
                    .findViewById(R.id.picker_item_deleted_border);

            favStatus = (ImageView) rootView
                    .findViewById(R.id.picker_item_fav_status);
            favStatus.setVisibility(View.GONE);

            title = (TextView) rootView
                    .findViewById(R.id.picker_item_title);
            description = (TextView) rootView
                    .findViewById(R.id.picker_item_description);

            checkBox = (CheckBox) rootView
                    .findViewById(R.id.picker_item_checkbox);
            // checkbox is only shown in selectable, multi-select mode
            // and where mode is neither 1 nor 2

            radioButton = (RadioButton) rootView
                    .findViewById(R.id.picker_item_radiobutton);
            // radio button is only shown in selectable, single mode
            // and where mode is neither 1 nor 2

            deleteButton = (ImageView) rootView
                    .findViewById(R.id.picker_item_delete);
            // this button removes the item; it is only shown in selectable mode where mode is 1 or 2
        }
    }

    /**
     * Holds the progress row, which needs no bound data.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * onItemChecked reports selection changes (always true in single-select). onItemRemoved comes
     * after the item has left the list. onItemClicked covers taps on non-selectable rows and on
     * avatars.
     */
    public interface SelectionListener {

        void onItemChecked(RBStaffPickerItem item, boolean checked);

        void onItemRemoved(RBStaffPickerItem item);

        void onItemClicked(RBStaffPickerItem item);
    }
}
