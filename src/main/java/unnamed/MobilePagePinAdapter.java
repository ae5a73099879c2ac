package unnamed;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBMobilePagePinList;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The pinned pages; in edit mode each row shows a handle that starts dragging it.
 */
public class MobilePagePinAdapter extends RecyclerView.Adapter<MobilePagePinAdapter.PinViewHolder> {

    public interface PinAdapterListener {
        void startDrag(PinViewHolder viewHolder);

        void onPinClicked(RBMobilePagePin pin);

        void showPinOptions(RBMobilePagePin pin);
    }

    public final PinAdapterListener listener;
    public RBMobilePagePinList pins;
    public final ArrayList<String> pinOrder = new ArrayList<>();
    public boolean editMode = false;

    public MobilePagePinAdapter(RBMobilePagePinList pins, PinAdapterListener listener) {
        this.listener = listener;
        setPins(pins);
    }

    /** Holds the list's pins in the list's order; dragging then reorders only this copy. */
    public void setPins(RBMobilePagePinList pins) {
        this.pins = pins;
        pinOrder.clear();
        if (pins != null && pins.pinSeq != null)
            pinOrder.addAll(pins.pinSeq);
    }

    public ArrayList<String> getPinOrder() {
        return new ArrayList<>(pinOrder);
    }

    public void movePin(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++)
                Collections.swap(pinOrder, i, i + 1);
        } else {
            for (int i = from; i > to; i--)
                Collections.swap(pinOrder, i, i - 1);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public RBMobilePagePin getPin(int position) {
        return pins == null ? null : pins.pinList.get(pinOrder.get(position));
    }

    @Override
    public int getItemCount() {
        return pinOrder.size();
    }

    @Override
    public PinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PinViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comp_listitem_mobile_page_pin, parent, false));
    }

    @Override
    public void onBindViewHolder(PinViewHolder holder, int position) {
        RBMobilePagePin pin = getPin(position);
        holder.alias.setText(pin == null ? null : pin.pageAlias);
        holder.appName.setText(pin == null ? null : pin.appName);
        holder.dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public class PinViewHolder extends RecyclerView.ViewHolder {
        public final TextView alias;
        public final TextView appName;
        public final View dragHandle;

        public PinViewHolder(View itemView) {
            super(itemView);
            alias = itemView.findViewById(R.id.pin_alias);
            appName = itemView.findViewById(R.id.pin_app_name);
            dragHandle = itemView.findViewById(R.id.pin_drag_handle);
            itemView.setOnClickListener(v -> listener.onPinClicked(current()));
            itemView.setOnLongClickListener(v -> {
                listener.showPinOptions(current());
                return true;
            });
            dragHandle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    listener.startDrag(this);
                return false;
            });
        }

        public RBMobilePagePin current() {
            int position = getAdapterPosition();
            return position == RecyclerView.NO_POSITION ? null : getPin(position);
        }
    }
}
