/*
 * Shows the user's pinned pages as a list backed by PagePinViewModel, whose pin list LiveData
 * fills the adapter, switches between list and empty placeholder, and rebuilds the options menu.
 * The view model's loading flag acts as edit mode here: the reorder action sets it true, Done
 * sends the adapter's current order to updatePinOrder, and back press sets it false. In edit mode
 * rows are dragged only from the adapter's startDrag callback, and taps and option dialogs are
 * ignored. Outside edit mode a tap opens the pin's app and page through PageLoader, and the
 * options dialog offers rename or remove, which go to pinPage or unpinPage.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBMobilePagePinList;

import java.util.ArrayList;
import java.util.List;

public class PinListFragment extends BaseFragment implements MobilePagePinAdapter.PinAdapterListener {
    /**
     * Obtained from ViewModelProvider(this) in onCreate, so it is scoped to this fragment and kept
     * across configuration changes.
     */
    public PagePinViewModel viewModel;

    public RecyclerView recyclerView;
    public MobilePagePinAdapter adapter;
    public ViewGroup emptyPlaceholder;
    public RelativeLayout environmentWrap;
    public TextView environmentNameText;
    public RelativeLayout simulationAccountWrap;
    public TextView simulationAccountNameText;

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime() in onPinClicked.
     */
    private static final long CLICK_DEBOUNCE_INTERVAL = 500;
    /**
     * Time of the last accepted tap; it starts at 0, so the first tap always passes once the
     * device has been up longer than the debounce interval.
     */
    public double lastClickTime;
    public ItemTouchHelper itemTouchHelper;

    public static PinListFragment newInstance() {
        return new PinListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        viewModel = new ViewModelProvider(this).get(PagePinViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mobile_page_pin, menu);

        // Toggle reorder and done menu. If there is no items, hide both.
        RBMobilePagePinList pinList = viewModel.getPinList().getValue();
        // Three states: no pins hides both actions; edit mode shows only Done; otherwise only
        // Reorder shows. It reruns whenever an observer calls invalidateOptionsMenu.
        if (pinList == null || pinList.pinSeq == null || pinList.pinSeq.size() == 0) {
            menu.findItem(R.id.action_reorder).setVisible(false);
            menu.findItem(R.id.action_done).setVisible(false);
        } else if (viewModel.getLoading().getValue()) {
            menu.findItem(R.id.action_reorder).setVisible(false);
            menu.findItem(R.id.action_done).setVisible(true);
        } else {
            menu.findItem(R.id.action_reorder).setVisible(true);
            menu.findItem(R.id.action_done).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entering edit mode is done only through the loading flag; the loading observer then
        // switches the adapter to edit mode.
        if (item.getItemId() == R.id.action_reorder) {
            viewModel.setLoading(true);
        }

        // Save latest pins order
        if (item.getItemId() == R.id.action_done) {
            // Sends the order the adapter holds after any drags, as built up by movePin in onMove.
            viewModel.updatePinOrder(adapter.getPinOrder(), false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.fragment_rb_mobile_page_pin_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()));
        // Starts with no pins; the pin list observer supplies them once it fires.
        adapter = new MobilePagePinAdapter(null, this);
        recyclerView.setAdapter(adapter);

        // Drag directions: up | down, no swipe
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(3, 0) {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Drag state
                if (actionState == 2) {
                    // A dragged row is shown half transparent; clearView sets it back to fully
                    // opaque when the drag ends or is cancelled.
                    viewHolder.itemView.setAlpha(0.5f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1f);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Last adapter position
                int from = viewHolder.getAdapterPosition();
                // Adapter position that ViewHolder is being dragged to
                int to = target.getAdapterPosition();
                // movePin updates the adapter's own order so getPinOrder reflects the drag, and
                // notifyItemMoved animates the row. Returning true tells ItemTouchHelper the move
                // was accepted.
                adapter.movePin(from, to);
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Nothing to do.
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Disable swipe.
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // We don't allow LongPress to do the drag.
                // Drag only trigger by its icon.
                return false;
            }
        });
        // With long-press drag disabled, dragging only starts when the adapter calls startDrag
        // below.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyPlaceholder = view.findViewById(R.id.empty_placeholder);
        ImageView emptyIcon = emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        emptyIcon.setImageResource(R.drawable.ic_empty_pin);
        TextView emptyText = emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        emptyText.setText(R.string.mobile_page_list_empty_placeholder);

        environmentWrap = view.findViewById(R.id.environment_name_wrap);
        environmentNameText = view.findViewById(R.id.current_environment_name);
        simulationAccountWrap = view.findViewById(R.id.simulation_account_wrap);
        simulationAccountNameText = view.findViewById(R.id.current_simulation_account_name);
        // Must run after the four banner views above are assigned, since it writes to them.
        updateEnvironmentBanner();

        // Observers use the adapter, list and placeholder, so they are registered only after those
        // exist.
        observeViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipping the reload in edit mode keeps a refresh from replacing a reorder that has not
        // been saved yet.
        if (!viewModel.getLoading().getValue()) {
            viewModel.loadPins();
        }
    }

    public final void updateEnvironmentBanner() {
        Environment env = App.getInstance().getEnvironment();
        // Production hides both banners. The developing environment gets a localized name and its
        // own color. Any other environment keeps its own name on the UAT color. The simulation row
        // can show only outside production, and only when a simulation account is set.
        if (!env.getId().equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
            environmentWrap.setVisibility(View.VISIBLE);
            String envName = env.getName();
            if (env.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                envName = App.getInstance().getString(R.string.rb_developing_environment_name);
            }
            if (env.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                environmentWrap.setBackgroundResource(R.color.rb_developing_color);
            } else {
                environmentWrap.setBackgroundResource(R.color.rb_uat_color);
            }
            environmentNameText.setText(envName);

            // Check simulation
            if (App.getInstance().getSimulationAccount() != null) {
                simulationAccountWrap.setVisibility(View.VISIBLE);
                String username = App.getInstance().getSimulationAccount().username;
                simulationAccountNameText.setText(username);
            } else {
                simulationAccountWrap.setVisibility(View.GONE);
            }
        } else {
            environmentWrap.setVisibility(View.GONE);
            simulationAccountWrap.setVisibility(View.GONE);
        }
    }

    public final void observeViewModel() {
        // Tied to the view lifecycle owner, so updates stop when the view is destroyed and never
        // reach released views.
        viewModel.getPinList().observe(getViewLifecycleOwner(), data -> {
            adapter.setPins(data);
            adapter.notifyDataSetChanged();

            // If pin sequence is missing or empty
            if (data.pinSeq == null || data.pinSeq.size() == 0) {
                // Show empty placeholder view and hide list
                emptyPlaceholder.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyPlaceholder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Rebuilds the menu so onCreateOptionsMenu can hide Reorder and Done when the list has
            // just become empty.
            activity.invalidateOptionsMenu();
        });
        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading) {
                // Enable edit.
                adapter.setEditMode(true);
            } else {
                // Disable edit.
                adapter.setEditMode(false);
                // When edit mode ends, the adapter is reset to the view model's current pin list.
                adapter.setPins(viewModel.getPinList().getValue());
            }

            adapter.notifyDataSetChanged();
            activity.invalidateOptionsMenu();
        });
    }

    @Override
    public void startDrag(MobilePagePinAdapter.PinViewHolder viewHolder) {
        // Called by the adapter from a row's drag handle, which is the only way a drag can begin.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Pin item clicked
     */
    @Override
    public void onPinClicked(RBMobilePagePin pin) {
        // Guards run in order: null pin, edit mode, then debounce. For example, with an accepted
        // tap at 10,000 ms, a tap at 10,300 gives 300 < 500 and is dropped, while one at 10,600 is
        // accepted. Only accepted taps update lastClickTime.
        if (pin == null) {
            return;
        }

        // If edit mode, skip onClick.
        if (adapter.isEditMode()) {
            return;
        }

        // Prevent double clicked
        if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_DEBOUNCE_INTERVAL) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Load related application
        PageLoader.loadApp(activity, pin.appId, App.getInstance().getEnvironment().getId(), (app) -> {
            // A null app means loading failed, so the activity state is reset. Otherwise the
            // activity is started or deferred, and the pin's page in that app is loaded with a
            // PinAppCallback holding this fragment, the app and the pin.
            if (app == null) {
                activity.resetState();
                return;
            }

            activity.startOrDefer();
            PageLoader loader = new PageLoader(activity, app.findPageById(pin.pageMpId), new PinAppCallback(this, app, pin));
            loader.start();
        });
    }

    @Override
    public void showPinOptions(RBMobilePagePin pin) {
        // If pin is null, or in edit mode, skip showPinOptions.
        if (pin == null || adapter.isEditMode()) {
            return;
        }

        // The order of these entries sets the indexes handled below: 0 renames and 1 removes.
        List<String> options = new ArrayList<>();
        options.add(App.getInstance().getResourceString(R.string.rename_pin_action));
        options.add(App.getInstance().getResourceString(R.string.remove_pin_action));

        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setItems(options.toArray(new String[]{}), (dialog, index) -> {
            if (index == 0) {
                renamePin(pin);
            } else if (index == 1) {
                removePin(pin);
            }
        });
        builder.show();
    }

    public final void renamePin(RBMobilePagePin pin) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_mobile_page_pin, null, false);
        ((TextView) dialogView.findViewById(R.id.pin_message)).setText(R.string.rename_mobile_page_pin_message);

        EditText editText = dialogView.findViewById(R.id.pin_name);
        // The field is prefilled with the current alias and uses it as hint too; selectAll on show
        // lets typing replace it at once.
        editText.getText().append(pin.pageAlias);
        editText.setHint(pin.pageAlias);

        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(R.string.rename_mobile_page_pin_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.rename_mobile_page_pin_button, (dialog, which) -> {
            try {
                String pinName = editText.getText().toString();
                // Empty input, or a name equal to the current alias ignoring case (such as "Home"
                // to "HOME"), is not saved. Otherwise the pin is changed in place and then passed
                // to pinPage.
                if (pinName.isEmpty() || pinName.equalsIgnoreCase(pin.pageAlias)) {
                    // Do nothing
                } else {
                    pin.pageAlias = pinName;
                    viewModel.pinPage(pin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // Runs on both buttons and on any other dismissal, so the forced keyboard is always hidden
        // afterwards.
        builder.setOnDismissListener(dialog -> onDialogDismissed());

        final Dialog dialog = builder.create();
        // The keyboard is requested only once the dialog is showing, because the EditText must be
        // on screen to receive it.
        dialog.setOnShowListener(dialog1 -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            editText.selectAll();
        });
        dialog.show();
    }

    /** The rename dialog is gone: the keyboard it opened is closed too. */
    public final void onDialogDismissed() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list's window token identifies the fragment's window for hiding the keyboard.
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
    }

    public final void removePin(RBMobilePagePin pin) {
        if (pin == null) {
            return;
        }

        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(R.string.remove_mobile_page_pin_title);
        builder.setMessage(R.string.remove_mobile_page_pin_message);
        // Any exception from unpinPage is printed, and the dialog is still dismissed.
        builder.setPositiveButton(R.string.remove_mobile_page_pin_button, (dialog, which) -> {
            try {
                viewModel.unpinPage(pin);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    public boolean handleBackPressed() {
        // In edit mode back leaves edit mode without calling updatePinOrder and returns true to
        // consume the press; otherwise false lets the caller handle it.
        if (this.adapter.isEditMode()) {
            viewModel.setLoading(false);
            return true;
        }
        return false;
    }
}
