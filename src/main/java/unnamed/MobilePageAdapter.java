/*
 * Lists the visible pages of an RBApp in a RecyclerView, one row per key. Binding and clicks
 * resolve a position the same way: the key at that index of getVisiblePages() is looked up in
 * getMap() to get the display item. Each row shows the item's name and an icon picked from its
 * iconUrl string, and custom pages fall back to a numeric choice by sortOrder. A tap on any row
 * passes the resolved item to the PageClickListener given at construction.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;

public class MobilePageAdapter extends RecyclerView.Adapter<MobilePageAdapter.PageViewHolder> {

    /**
     * Read on every bind, count and click rather than cached, so rows follow whatever lists this
     * object returns at that moment.
     */
    public RBApp app;
    public final PageClickListener listener;

    public interface PageClickListener {
        void onPageClick(RBMobilePageDisplay item);
    }

    public MobilePageAdapter(final Context context, final PageClickListener listener, final RBApp app) {
        this.listener = listener;
        this.app = app;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comp_listitem_mobile_page, parent, false);

        return new PageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // For example, position 2 reads the third visible key and then the map entry stored under
        // it.
        String key = app.getVisiblePages().get(position);
        RBMobilePageDisplay item = app.getMap().get(key);
        // setup data for the mobile card
        holder.nameView.setText(item.displayName);
        // Matching is exact and case-sensitive: "table" and "dtable" share one icon, while
        // "lpage", "default" and any unlisted value get the default icon.
        switch (item.iconUrl){
            case "table":
            case "dtable": holder.icon.setImageResource(R.drawable.ic_page_table); break;
            case "jtable": holder.icon.setImageResource(R.drawable.ic_page_join_table); break;
            case "form": holder.icon.setImageResource(R.drawable.ic_page_form); break;
            case "pchart": holder.icon.setImageResource(R.drawable.ic_page_pie_chat); break;
            case "bchart": holder.icon.setImageResource(R.drawable.ic_page_bar_chat); break;
            case "lchart": holder.icon.setImageResource(R.drawable.ic_page_line_chat); break;
            case "calendar": holder.icon.setImageResource(R.drawable.ic_page_calendar); break;
            case "mchan": holder.icon.setImageResource(R.drawable.ic_page_media_channel); break;
            case "report": holder.icon.setImageResource(R.drawable.ic_page_report); break;
            // For example, iconUrl "cus" with sortOrder 2 shows the table icon.
            case "cus": setCustomIcon(holder, item.sortOrder); break;

            case "lpage":
            case "default":
            default: holder.icon.setImageResource(R.drawable.ic_page_default); break;

        }
    }

    @Override
    public int getItemCount() {
        return app.getVisiblePages().size();
    }

    /**
     * Values 1, 2, 4, 5, 6 and 8 map to fixed icons; 3, 7 and every other value, including 0 and
     * negatives, get the default icon.
     */
    public void setCustomIcon(PageViewHolder holder, int sortOrder) {
        // custom pages pick their icon by a numeric kind
        switch (sortOrder) {
            case 1: holder.icon.setImageResource(R.drawable.ic_page_form); break;
            case 2: holder.icon.setImageResource(R.drawable.ic_page_table); break;
            case 4: holder.icon.setImageResource(R.drawable.ic_page_pie_chat); break;
            case 5: holder.icon.setImageResource(R.drawable.ic_page_bar_chat); break;
            case 6: holder.icon.setImageResource(R.drawable.ic_page_line_chat); break;
            case 8: holder.icon.setImageResource(R.drawable.ic_page_calendar); break;
            default: holder.icon.setImageResource(R.drawable.ic_page_default); break;
        }
    }

    /**
     * Finds the name and icon views once per inflated row and makes the whole row clickable.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageView icon;

        public PageViewHolder(View itemView) {
            super(itemView);

            RelativeLayout layout = (RelativeLayout)itemView.findViewById(R.id.item_container);
            icon = (ImageView)itemView.findViewById(R.id.mobile_page_icon);
            nameView = (TextView)itemView.findViewById(R.id.mobile_page_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read from the holder at click time rather than captured at bind, so
            // it follows rows that have since moved.
            RBMobilePageDisplay item = app.getMap().get(app.getVisiblePages().get(getAdapterPosition()));
            listener.onPageClick(item);
        }
    }
}
