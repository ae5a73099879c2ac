/*
 * Lists simulation accounts in a RecyclerView and highlights the row equal to the app's current
 * simulation account. Clicks and long clicks are forwarded to a SimulationAccountListener with the
 * account at the tapped position. SwipeCallback plugs into ItemTouchHelper to allow left swipes
 * that slide only each row's foreground view. It reports the swiped position to the same listener
 * interface, which decides what to remove; removeAccount and setAccounts then change the adapter's
 * own list.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.SimulationAccount;

import java.util.ArrayList;

public class SimulationAccountAdapter extends RecyclerView.Adapter<SimulationAccountAdapter.SimulationAccountViewHolder> {
    /**
     * The adapter's own list, filled by the constructor and setAccounts; every lookup, bind and
     * click reads it.
     */
    public ArrayList<SimulationAccount> accounts;
    public SimulationAccountListener    listener;
    public Context                      context;

    public SimulationAccountAdapter(Context context, ArrayList<SimulationAccount> list,
                                    SimulationAccountListener l) {
        this.context = context;
        this.listener = l;
        this.accounts = new ArrayList<>();
        // Copies the elements, so later changes to the caller's list do not reach the adapter; a
        // null list fails here.
        this.accounts.addAll(list);
    }

    public SimulationAccount getAccount(int position) {
        // Returns null for any position outside 0..size-1, such as -1 from a holder with no
        // adapter position.
        if (position > -1 && position < accounts.size())
            return accounts.get(position);
        return null;
    }

    public int getPosition(SimulationAccount account) {
        // Matches with SimulationAccount.equals and returns -1 when no element matches.
        return accounts.indexOf(account);
    }


    public interface SimulationAccountListener {
        boolean onAccountLongClick(SimulationAccount account);

        void onAccountClick(SimulationAccount account);

        void onItemSwiped(int pos);
    }

    @Override
    public SimulationAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_simulation_account_item, parent, false);
        return new SimulationAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimulationAccountViewHolder holder, int position) {
        holder.bind(accounts.get(position));
    }

    public class SimulationAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public View           itemView;
        public RadioButton    radioButton;
        public TextView       accountName;
        public LinearLayout   foregroundView;

        public SimulationAccountViewHolder(View view) {
            super(view);

            this.itemView = view;

            foregroundView = view.findViewById(R.id.foreground_view);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_view);
            radioButton = view.findViewById(R.id.radio_button);
            accountName = view.findViewById(R.id.account_name);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bind(SimulationAccount account) {
            // Resets to the normal row color first because holders are recycled; without it, a row
            // that once showed the selected color would keep it.
            foregroundView.setBackgroundColor(ContextCompat.getColor(context, R.color.auth_row_color));
            // The radio is checked and the row highlighted only when the account equals the app's
            // current simulation account; with none set, every row is unchecked.
            if (App.getInstance().getSimulationAccount() == null)
                radioButton.setChecked(false);
            else {
                radioButton.setChecked(App.getInstance().getSimulationAccount().equals(account));
                if (App.getInstance().getSimulationAccount().equals(account)) {
                    foregroundView.setBackgroundColor(ContextCompat.getColor(context, R.color.rb_simulation_account_selected_color));
                }
            }
            accountName.setText(account.username);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is -1 once the row is no longer bound, so get throws; the
            // exception is caught and printed, and the click is dropped.
            try {
                listener.onAccountClick(accounts.get(getAdapterPosition()));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                return listener.onAccountLongClick(accounts.get(getAdapterPosition()));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Returning false leaves the long click unconsumed when the position was invalid.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public void removeAccount(SimulationAccount account) {
        // Removes the first equal element without notifying, so the caller must notify the
        // RecyclerView itself.
        accounts.remove(account);
    }

    public void setAccounts(ArrayList<SimulationAccount> accounts) {
        // A null list is ignored and the current rows stay; otherwise the contents are replaced in
        // place and every row is rebound.
        if (accounts != null) {
            this.accounts.clear();
            this.accounts.addAll(accounts);
            notifyDataSetChanged();
        }
    }

    /**
     * ItemTouchHelper callback that allows only swipes, slides just the foreground view of a
     * SimulationAccountViewHolder and reports the swiped position to the listener.
     */
    public static class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        public Paint paint;
        public float swipeThreshold;
        public RecyclerView recyclerView;
        public SimulationAccountListener listener;

        public SwipeCallback(float threshold, RecyclerView recyclerView, SimulationAccountListener listener) {
            // No drag directions; 4 is ItemTouchHelper.LEFT, so rows can only be swiped left.
            super(0, 4);

            this.swipeThreshold = threshold;
            this.recyclerView = recyclerView;
            this.listener = listener;
            this.paint = new Paint();
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetViewHolder) {
            // Returning false refuses every move, matching the zero drag flags.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Without a listener, the adapter is refreshed, so rows are rebound from the unchanged
            // list.
            if (listener != null)
                listener.onItemSwiped(viewHolder.getAdapterPosition());
            else
                recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final SimulationAccountViewHolder holder = (SimulationAccountViewHolder) viewHolder;
            // Resets only foregroundView, the view that onChildDraw moves, once the swipe ends or
            // is cancelled.
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(holder.foregroundView);
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

            final SimulationAccountViewHolder holder = (SimulationAccountViewHolder) viewHolder;
            // Passes foregroundView instead of the whole item, so dX and dY move that layer while
            // the rest of the item stays put.
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(canvas, recyclerView, holder.foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

        @Override
        public float getSwipeEscapeVelocity(float threshold) {
            // Ignores the default value passed in and returns the constructor's threshold as the
            // fling velocity a swipe must reach.
            return swipeThreshold;
        }
    }
}
