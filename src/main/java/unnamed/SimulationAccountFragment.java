/*
 * Lists the simulation accounts stored for the signed-in user in the current environment. Tapping
 * a row makes that account the app's active simulation account, and tapping the active one clears
 * it. Long-press menus and swipes both delete through deleteAccount, which also clears the active
 * account if it is the one removed. An empty placeholder is shown whenever the adapter has no
 * rows.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.SimulationAccount;

import java.sql.SQLException;
import java.util.ArrayList;

public class SimulationAccountFragment extends Fragment implements SimulationAccountAdapter.SimulationAccountListener {
    public Credential credential;
    public Environment environment;
    public LinearLayout emptyPlaceholder;
    public SimulationAccountDbHelper accountRepository;
    public SimulationAccountAdapter accountAdapter;

    public static SimulationAccountFragment newInstance() {
        SimulationAccountFragment fragment = new SimulationAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simulation_account, container, false);
        this.emptyPlaceholder = rootView.findViewById(R.id.rb_simulation_account_empty_placeholder);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        this.accountAdapter = new SimulationAccountAdapter(getContext(), new ArrayList<SimulationAccount>(), this);
        recyclerView.setAdapter(this.accountAdapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()));
        this.credential = App.getInstance().loadCredential();
        this.environment = App.getInstance().getEnvironment();
        this.accountRepository = SimulationAccountDbHelper.getInstance(getContext());
        // Swiping a row calls onItemSwiped through this callback.
        new ItemTouchHelper(new SimulationAccountAdapter.SwipeCallback(1000.0f, recyclerView, this)).attachToRecyclerView(recyclerView);
        try {
            // Accounts are filtered by user id and environment id. If listing fails, the error is
            // printed, the adapter stays empty and the placeholder keeps its layout visibility.
            ArrayList<SimulationAccount> accounts = this.accountRepository.listAccounts(this.credential.uid, this.environment.getId());
            this.accountAdapter.setAccounts(accounts);
            updateEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public final void updateEmptyView() {
        if (this.accountAdapter.getItemCount() > 0) {
            this.emptyPlaceholder.setVisibility(View.GONE);
        } else {
            this.emptyPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onAccountLongClick(final SimulationAccount account) {
        // The position is taken when the menu opens and passed to deleteAccount; returning true
        // consumes the long click.
        final int position = this.accountAdapter.getPosition(account);
        AppDialog.Builder popupMenu = new AppDialog.Builder(this.getContext());
        popupMenu.setItems(new String[]{App.getInstance().getResourceString(R.string.remove)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // The menu has one item, so index 0 is the remove option.
                if (n == 0) {
                    SimulationAccountFragment.this.deleteAccount(account, position);
                }
            }
        });
        popupMenu.show();
        return true;
    }

    /**
     * Removes the account from the active selection, the database and the adapter, in that order.
     * If the database delete throws, the adapter is left untouched, and the finally block always
     * refreshes the placeholder.
     */
    public final void deleteAccount(final SimulationAccount account, final int n) {
        try {
            if (account != null) {
                if (account.equals(App.getInstance().getSimulationAccount())) {
                    App.getInstance().setSimulationAccount(null);
                }
                this.accountRepository.deleteAccount(account);
                this.accountAdapter.removeAccount(account);
                // Compared after removal: with 3 rows, deleting index 0 leaves 2 rows, and 0 < 2
                // animates the removal; deleting index 2 gives 2 < 2, which is false, so the whole
                // list is refreshed.
                if (n < this.accountAdapter.getItemCount()) {
                    this.accountAdapter.notifyItemRemoved(n);
                }
                else {
                    this.accountAdapter.notifyDataSetChanged();
                }
            }
            else {
                this.accountAdapter.notifyDataSetChanged();
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        finally {
            updateEmptyView();
        }
    }

    @Override
    public void onAccountClick(final SimulationAccount simulationAccount) {
        // Both positions are read before the selection changes, so the previously active row and
        // the tapped row are both redrawn.
        final int position = this.accountAdapter.getPosition(App.getInstance().getSimulationAccount());
        final int position2 = this.accountAdapter.getPosition(simulationAccount);
        // Tapping the account that is already active clears the selection; tapping any other
        // account makes it active.
        if (App.getInstance().getSimulationAccount() != null && App.getInstance().getSimulationAccount().equals(simulationAccount)) {
            App.getInstance().setSimulationAccount(null);
        }
        else {
            App.getInstance().setSimulationAccount(simulationAccount);
        }
        this.accountAdapter.notifyItemChanged(position);
        this.accountAdapter.notifyItemChanged(position2);
        this.updateEmptyView();
    }

    @Override
    public void onItemSwiped(final int n) {
        // The swiped position is resolved to its account, and the same position tells
        // deleteAccount which row to animate.
        this.deleteAccount(this.accountAdapter.getAccount(n), n);
    }

    public int getAccountCount() {
        return this.accountAdapter.getItemCount();
    }
}
