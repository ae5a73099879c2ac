/*
 * Backs a RecyclerView of poll options in one of two modes held in the mode field: 100 shows an
 * editable text row per option, and 101 shows each option as a lettered row with a radio button or
 * checkbox, a vote count and, when enabled, an extra trailing row summarising undecided users. The
 * view holders attach their listeners once at creation, then write edits and selections straight
 * into the shared options list and selectedPosition, calling notify methods so rows rebind.
 * Binding goes through onBindViewHolder, which picks bindOption or bindUndecidedUsers by view
 * type, and bindOption ends with updateOptionVisibility to show the controls for the current mode.
 * Mode 100 relies on recyclerView and a PollCreateActivity context, while mode 101 relies on poll
 * and listener, and each of these is set by only one constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Poll;
import com.rentavel.dragonce.data.model.PollOption;
import com.rentavel.dragonce.ui.view.activity.PollCreateActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Vote Adapter for managing displaying of vote options.
 */
public class PollOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row index currently selected, or -1 for none; in mode 100 it is the focused edit row that
     * bindOption refocuses, and in mode 101 it is the row picked by radio button.
     */
    public int selectedPosition = -1;
    public ArrayList<PollOption> options;
    public Context context;
    /**
     * Number of choices the poll allows; above 1 the rows use checkboxes, otherwise radio buttons.
     */
    public int choiceCount;
    /**
     * Running count of ticked checkboxes, moved by one on each checkbox click; it starts at 0
     * regardless of options already marked selected.
     */
    public int checkedCount;
    public int mode;
    public OnChangeListener listener;
    public RecyclerView recyclerView;
    public boolean showUndecided;
    public boolean restricted;
    public Poll poll;

    /**
     * Sets recyclerView, which the mode 100 focus handler scrolls, but leaves poll, listener and
     * choiceCount unset.
     */
    public PollOptionAdapter(ArrayList<PollOption> options, Context context, int mode, RecyclerView recyclerView) {
        this.options = options;
        this.context = context;
        this.mode = mode;
        this.recyclerView = recyclerView;
    }

    /**
     * Takes choiceCount from poll.no_of_choice and leaves recyclerView unset, so it suits mode
     * 101, where poll.cd and listener are read.
     */
    public PollOptionAdapter(ArrayList<PollOption> options, Context context, int mode, OnChangeListener listener, Poll poll,
                             boolean showUndecided, boolean restricted) {
        this.options = options;
        this.context = context;
        this.mode = mode;
        this.choiceCount = poll.no_of_choice;
        this.checkedCount = 0;
        this.showUndecided = showUndecided;
        this.listener = listener;
        this.poll = poll;
        this.restricted = restricted;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public RadioButton indicatorButton;
        public RadioButton radioButton;
        public CheckBox checkBox;
        public EditText optionEdit;
        public TextView optionId;
        public TextView optionText;
        public ImageView deleteButton;
        public LinearLayout countWrap;
        public TextView countText;

        /**
         * Looks up the sub-views of both modes but attaches listeners only for the mode passed in,
         * so a holder's behaviour is fixed when it is created.
         */
        public OptionViewHolder(View itemView, int mode) {
            super(itemView);
            indicatorButton = (RadioButton) itemView.findViewById(R.id.poll_create_indicator);
            radioButton = (RadioButton) itemView.findViewById(R.id.poll_radio_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.poll_checkbox);
            optionEdit = (EditText) itemView.findViewById(R.id.poll_create_option_edit);
            optionId = (TextView) itemView.findViewById(R.id.poll_option_id);
            optionText = (TextView) itemView.findViewById(R.id.poll_option);
            deleteButton = (ImageView) itemView.findViewById(R.id.poll_create_delete);
            countWrap = (LinearLayout) itemView.findViewById(R.id.poll_count_wrap);
            countText = (TextView) itemView.findViewById(R.id.poll_count);

            if (mode == 100) {
                optionEdit.addTextChangedListener(new TextWatcher() {

                    // Text captured before each change and compared in afterTextChanged, so that
                    // only a real change marks the activity dirty.
                    public String previousText;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        previousText = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Rewrites the text when it holds the pattern; setText re-enters this
                        // watcher, so the save below runs again on the rewritten text.
                        if (s.toString().contains(StringDecoder.decode(new byte[]{}))) {
                            getOptionEdit().setText(s.toString().replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
                        }

                        // getAdapterPosition can be -1 while a row is being laid out or removed,
                        // so every handler range-checks it before touching options.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < options.size()) {
                            //Save the data
                            options.get(position).text = s.toString();
                            // implement dirty tracking.
                            if(!s.toString().equals(previousText)) {
                                ((PollCreateActivity)context).setDirty(true);
                            }
                        }
                    }
                });

                optionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        int position = getAdapterPosition();

                        if (position >= 0 && position < options.size()) {
                            // Gaining focus on a new row records it; losing focus, or refocusing
                            // the row already recorded, resets selectedPosition to -1.
                            if (hasFocus && selectedPosition != position) {
                                // Focusing the last row grows the list: with 3 options, focusing
                                // row 2 inserts a blank option at 3 and scrolls to it, up to a cap
                                // of 20 options.
                                if ((position) == (options.size() - 1)) {
                                    if (options.size() < 20) {
                                        options.add(position + 1, new PollOption());
                                        PollOptionAdapter.this.notifyItemInserted(position + 1);
                                        recyclerView.scrollToPosition(position + 1);
                                    }
                                    // Applied even when the cap stopped the insert, so this row
                                    // gets the delete button and normal hint at once without
                                    // waiting for a rebind.
                                    getDeleteButton().setVisibility(View.VISIBLE);
                                    getOptionEdit().setHint(R.string.poll_create_option_hint);
                                }
                                selectedPosition = position;
                            } else {
                                selectedPosition = -1;
                            }
                        }
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < options.size()) {
                            if (position == 0 && options.size() == 1) {
                                // the only remaining option is never deleted
                            } else {
                                // Clears the selection if the removed row held it, so bindOption
                                // does not refocus the row that shifts into that index.
                                if (selectedPosition == position) {
                                    selectedPosition = -1;
                                }
                                options.remove(position);

                                PollOptionAdapter.this.notifyItemRemoved(position);
                                // Rebinds the row before the removed one (or row 0) because it may
                                // now be last: removing row 4 of 5 makes row 3 last, and
                                // updateOptionVisibility then gives it the last-row hint and may
                                // hide its delete button.
                                PollOptionAdapter.this.notifyItemChanged(Math.max(position - 1, 0));
                            }
                        }
                    }
                });
            } else if (mode == 101) {
                optionText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the option text calls the click listener of whichever control is
                        // visible: the checkbox when choiceCount is above 1, the radio button
                        // otherwise.
                        if (getCheckBox().getVisibility() == View.VISIBLE) {
                            getCheckBox().callOnClick();
                        } else if (getRadioButton().getVisibility() == View.VISIBLE) {
                            getRadioButton().callOnClick();
                        }
                    }
                });

                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < options.size()) {
                            // Copies the box's state into the option and moves checkedCount by
                            // one; no limit against choiceCount is applied here, and the listener
                            // is told after every click.
                            options.get(position).selected = getCheckBox().isChecked();
                            if(getCheckBox().isChecked()) {
                                ++checkedCount;
                            } else {
                                --checkedCount;
                            }

                            listener.onChange();
                        }

                    }

                });

                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < options.size()) {
                            // A new row clears every option's selected flag, marks this one and
                            // rebinds all rows so other radio buttons uncheck; tapping the row
                            // already selected does nothing.
                            if (position != selectedPosition) {
                                selectedPosition = position;
                                for(PollOption op : options) {
                                    op.selected = false;
                                }
                                options.get(position).selected = true;

                                PollOptionAdapter.this.notifyItemRangeChanged(0, options.size());
                                listener.onChange();
                            }
                        }

                    }
                });

                // The picker listener exists only when undecided users are shown and the viewer is
                // not a guest on a restricted poll, the same test getItemCount uses for the extra
                // row.
                if (showUndecided && !(App.getInstance().loadCredential().isGuest() && restricted)) {
                    countWrap.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = getAdapterPosition();
                            if (position >= 0 && position < options.size()) {

                                PollOption option = options.get(position);
                                Intent intent = new Intent(context, StaffPickerActivity.class);
                                // The Bundle comes from the shared BundleRegistry map and is
                                // filled in place, so earlier values stay in it; the title is
                                // written before the empty check below, so it is stored even when
                                // no activity starts.
                                Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.staffPickerKey);
                                bundle.putString(StringDecoder.decode(new byte[]{}), App.getInstance().getFormattedString(R.string.poll_result_option_title, indexToLetter(position)));

                                // An option with no parsed choice ids opens nothing.
                                HashSet<String> assignees = option.parseChoiceIds();
                                if(assignees.isEmpty()) {
                                    return;
                                }
                                bundle.putSerializable(StringDecoder.decode(new byte[]{}), assignees);

                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    });

                }
            }

        }

        private TextView getOptionId() {
            return optionId;
        }

        private TextView getOptionText() {
            return optionText;
        }

        private TextView getCountText() {
            return countText;
        }

        private CheckBox getCheckBox() {
            return checkBox;
        }

        private RadioButton getRadioButton() {
            return radioButton;
        }

        private EditText getOptionEdit() {
            return optionEdit;
        }

        private RadioButton getIndicatorButton() {
            return indicatorButton;
        }

        private ImageView getDeleteButton() {
            return deleteButton;
        }

        private LinearLayout getCountWrap() {
            return countWrap;
        }

    }

    /**
     * Holder for the extra last row in mode 101 that reports how many users have not chosen an
     * option.
     */
    public class UndecidedUsersViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView countText;

        public UndecidedUsersViewHolder(View view) {
            super(view);
            rootView = view;

            countText = (TextView)rootView.findViewById(R.id.poll_detail_undecided_users_text);
            // Repeats the test getItemCount uses to decide whether this row exists at all.
            if(showUndecided && !(App.getInstance().loadCredential().isGuest() && restricted)) {
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StaffPickerActivity.class);
                        Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.staffPickerKey);
                        // Here the empty check comes before the bundle is written, so an empty set
                        // leaves the shared bundle untouched.
                        HashSet<String> assignees = poll.parseMmArray();
                        if(assignees.isEmpty()) {
                            return;
                        }
                        bundle.putString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.poll_result_undecided_title));
                        bundle.putSerializable(StringDecoder.decode(new byte[]{}), assignees);

                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
            }
        }

    }

    public interface OnChangeListener {
        public void onChange();
    }

    /**
     * Maps a 0-based index to a capital letter by offset from 'A': 0 gives "A" and 3 gives "D"; 26
     * and above give characters after 'Z'.
     */
    public final String indexToLetter(int index) {
        return String.valueOf((char)(index + 'A'));
    }

    /**
     * Handlers for binding of data to views
     */
    public void bindOption(OptionViewHolder holder, int position) {

        // This local named poll shadows the poll field and holds the option at this position.
        PollOption poll = options.get(position);
        switch (mode) {
            case 100:
                // A null text is replaced with a default string, so the text.length() call in
                // updateOptionVisibility for the last row does not meet null.
                if (poll.text == null) {
                    poll.text = StringDecoder.decode(new byte[]{});
                }
                holder.getOptionEdit().setText(poll.text);

                // Restores focus to the recorded row when it is rebound, such as after the insert
                // in the focus handler.
                if (position == selectedPosition) {
                    holder.getOptionEdit().requestFocus();
                }
                break;
            case 101:
                // Label is the row letter plus a fixed suffix, so row 1 starts with "B".
                holder.getOptionId().setText(indexToLetter(position) + StringDecoder.decode(new byte[]{}));
                holder.getOptionText().setText(poll.text);
                // Counts of 1000 or more show a constant text instead of the digits.
                holder.getCountText().setText((poll.voteCount >= 1000)?(StringDecoder.decode(new byte[]{})):(String.valueOf(poll.voteCount)));

                if (choiceCount > 1) {
                    // The checkbox is only written when its state differs from the option's flag.
                    if (holder.getCheckBox().isChecked() != poll.selected) {
                        holder.getCheckBox().setChecked(poll.selected);
                    }
                } else {
                    holder.getRadioButton().setChecked(poll.selected);
                }
                break;
        }

        // Visibility runs after the data is set, so the hint and delete button reflect the text
        // just bound.
        updateOptionVisibility(holder, mode, position);
    }

    public void bindUndecidedUsers(UndecidedUsersViewHolder holder, int position) {
        // The size of parseMmArray picks the wording: 0 shows the no-users text, 1 the singular,
        // and any other count, say 3, shows "3", a separator and the plural.
        int numberOfUndecidedUsers = poll.parseMmArray().size();
        if(numberOfUndecidedUsers == 0) {
            holder.countText.setText(App.getInstance().getResourceString(R.string.poll_detail_no_undecided_users));
        } else if(numberOfUndecidedUsers == 1) {
            holder.countText.setText(numberOfUndecidedUsers + StringDecoder.decode(new byte[]{}) +
                    App.getInstance().getResourceString(R.string.poll_detail_undecided_user));
        } else {
            holder.countText.setText(numberOfUndecidedUsers + StringDecoder.decode(new byte[]{}) +
                    App.getInstance().getResourceString(R.string.poll_detail_undecided_users));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Shows only the controls for the given mode; bindOption calls it for every option row, so
     * each rebind resets views that a recycled holder carried from another row.
     */
    public void updateOptionVisibility(OptionViewHolder holder, int mode, int position) {
        switch (mode) {
            case 100:
                holder.getIndicatorButton().setVisibility(View.VISIBLE);
                holder.getRadioButton().setVisibility(View.GONE);
                holder.getCheckBox().setVisibility(View.GONE);
                holder.getOptionEdit().setVisibility(View.VISIBLE);
                holder.getOptionId().setVisibility(View.GONE);
                holder.getOptionText().setVisibility(View.GONE);
                holder.getDeleteButton().setVisibility(View.VISIBLE);
                holder.getCountWrap().setVisibility(View.GONE);

                // The last row counts as the trailing slot only while fewer than 20 options exist;
                // with 20 it gets the normal hint and keeps delete. An empty trailing row hides
                // delete with INVISIBLE, which keeps its space in the layout.
                if (((options.size() - 1) == position) && (options.size() < 20)) {
                    PollOption option = options.get(position);
                    if (option.text.length() == 0) {
                        holder.getDeleteButton().setVisibility(View.INVISIBLE);
                    }
                    holder.getOptionEdit().setHint(R.string.poll_create_option_last_hint);
                } else {
                    holder.getOptionEdit().setHint(R.string.poll_create_option_hint);
                }
                break;
            case 101:
                holder.getIndicatorButton().setVisibility(View.GONE);

                // Checkbox for multi-choice polls, radio button for single choice; either one, and
                // the option text, accept taps only while poll.cd is 0.
                if (choiceCount > 1) {
                    holder.getRadioButton().setVisibility(View.GONE);
                    holder.getCheckBox().setVisibility(View.VISIBLE);
                    holder.getCheckBox().setClickable(poll.cd == 0);
                } else {
                    holder.getRadioButton().setVisibility(View.VISIBLE);
                    holder.getCheckBox().setVisibility(View.GONE);
                    holder.getRadioButton().setClickable(poll.cd == 0);
                }

                holder.getOptionEdit().setVisibility(View.GONE);
                holder.getOptionId().setVisibility(View.VISIBLE);
                holder.getOptionText().setVisibility(View.VISIBLE);
                holder.getOptionText().setClickable(poll.cd == 0);
                holder.getDeleteButton().setVisibility(View.GONE);
                // Vote counts are shown only together with undecided users.
                if (showUndecided) {
                    holder.getCountWrap().setVisibility(View.VISIBLE);
                } else {
                    holder.getCountWrap().setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Any mode other than 100 or 101 yields 0 rows.
        int result = 0;
        switch(mode) {
            case 100:
                result = options.size();
                break;
            case 101:
                // Mode 101 adds one trailing undecided row under the same test as the click
                // handlers; with 4 options that gives 5 rows.
                if(showUndecided && !(App.getInstance().loadCredential().isGuest() && restricted)) {
                    result = options.size() + 1;
                } else {
                    result = options.size();
                }
                break;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        switch(mode) {
            case 101:
                // Index options.size(), just past the options, is the undecided row (type 1);
                // other rows get the default type 0, which onBindViewHolder and onCreateViewHolder
                // treat as an option row.
                if(position == options.size()) {
                    viewType = 1;
                } else {
                    viewType = super.getItemViewType(position);
                }
                break;
            default:
                viewType = super.getItemViewType(position);
                break;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on view type; type 1 occurs only in mode 101.
        switch(getItemViewType(position)) {
            case 0:
                bindOption((OptionViewHolder)holder, position);
                break;
            case 1:
                bindUndecidedUsers((UndecidedUsersViewHolder)holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Handlers for creating holder for polling.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch(viewType) {
            case 0:
                view = inflater.inflate(R.layout.comp_listitem_poll_options, parent, false);
                // The holder is built with the current mode, which decides which listeners it
                // gets.
                holder = new OptionViewHolder(view, mode);
                break;
            case 1:
                view = inflater.inflate(R.layout.comp_listitem_poll_undecided_users, parent, false);
                holder = new UndecidedUsersViewHolder(view);
                break;
            default:
                // Unknown view types produce a null holder.
                holder = null;
                break;
        }
        return holder;
    }
}
