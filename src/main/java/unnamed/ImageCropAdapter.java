/*
 * Shows Google Drive items in a RecyclerView with two row kinds. Items whose id is null appear as
 * separator headers, and all others appear as file or folder rows. The file and folder rows show a
 * name, a date line and an icon, and they forward clicks to an ItemClickListener. For files with a
 * thumbnail link, the optional DriveClient builds an HTTP request that ImageLoader uses to fill
 * the thumbnail view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.http.HttpRequest;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.GoogleDriveItem;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageCropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The adapter owns this list: the constructor and setItems copy the passed elements into it
	 * instead of keeping the caller's list.
	 */
	public ArrayList<GoogleDriveItem> items = new ArrayList<>();
	public ItemClickListener itemClickListener;
	public BaseActivity activity;
	/**
	 * May be null, in which case no thumbnails are fetched and files keep the generic file icon.
	 */
	public DriveClient thumbnailSource;

	public ImageCropAdapter(BaseActivity activity, ArrayList<GoogleDriveItem> items,
			DriveClient thumbnailSource, ItemClickListener clickListener) {
		itemClickListener = clickListener;
		this.activity = activity;
		this.thumbnailSource = thumbnailSource;

		// A null list leaves the adapter empty rather than failing.
		if(items != null){
			this.items.addAll(items);
		}
	}

	/**
	 * A null argument is ignored, so the current items stay and no refresh is sent. Otherwise the
	 * contents are replaced in full and every row is redrawn.
	 */
	public void setItems(ArrayList<GoogleDriveItem> items){
		if(items != null){
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int pos){
		GoogleDriveItem item = items.get(pos);
		// A null id marks a separator (type 1). Any other item is a normal row (type 0), and
		// onCreateViewHolder uses the same split.
		return item.getId() == null ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final GoogleDriveItem item = items.get(position);
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder iHolder = (ItemViewHolder) holder;

			iHolder.titleView.setText(item.getName());

			// The date pattern and the description prefix both come from StringDecoder.decode. The
			// format follows the locale of the activity's current configuration.
			SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}),
					activity.getResources().getConfiguration().locale);
			iHolder.descriptionView.setText(
					StringDecoder.decode(new byte[]{}) + sdf.format(item.getModifiedTime().getValue()));

			ImageView onDriveIcon = iHolder.sharedIcon ;
			if(item.isShared()){
				onDriveIcon.setVisibility(View.GONE);
			} else {
				onDriveIcon.setVisibility(View.GONE);
			}

			if (item.isFolder()) {
				if(item.isShared()){
					iHolder.thumbnailView.setImageResource(R.drawable.ic_gdrive_folder);
				} else {
					iHolder.thumbnailView.setImageResource(R.drawable.ic_gdrive_folder);
				}
			} else {
				// The generic file icon is set first, so a recycled view never shows an older
				// row's thumbnail while the new one loads or if loading fails.
				iHolder.thumbnailView.setImageResource(R.drawable.ic_gdrive_file);
				if (!item.getThumbnailLink().isEmpty()) {
					if (thumbnailSource != null) {
						// Any exception from building the request or starting the load is caught
						// and printed, so one bad thumbnail does not stop the list from binding.
						try {

							HttpRequest request = thumbnailSource.createRequest(item.getThumbnailLink());

							ImageLoader.getInstance(activity).displayFromSource(
									request, iHolder.thumbnailView,
									null,
									new ImageLoader.Callback(){
										@Override
										public void onSuccess() {
										}
										@Override
										public void onError() {
										}
									});

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			}

			// The click listener is set again on every bind, so a recycled view reports the item
			// it shows now, not the one it first held.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(item, view);
				}
			});
		} else if(holder instanceof SeparatorViewHolder){
			((SeparatorViewHolder) holder).separatorTitle.setText(item.getName());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// Type 0 gets the item layout, and every other value gets the separator layout, matching
		// the 0/1 values from getItemViewType.
		if (viewType == 0) {
			View lView = layoutInflater.inflate(
					R.layout.comp_listitem_rb_google_drive_file_picker_item,
					parent, false);
			return new ItemViewHolder(lView);
		} else {
			View lView = layoutInflater.inflate(
					R.layout.comp_listitem_rb_google_drive_file_picker_separator,
					parent, false);
			return new SeparatorViewHolder(lView);
		}
	}


	public interface ItemClickListener {
		void onItemClick(GoogleDriveItem item, View view);
	}


	/**
	 * Looks up its child views once when created, so binding does not search the view tree again.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView, descriptionView;
		public ImageView thumbnailView;
		public ImageView sharedIcon;

		public ItemViewHolder(View view){
			super(view);
			this.titleView = (TextView) view
					.findViewById(R.id.drive_item_title);
			this.descriptionView = (TextView) view
					.findViewById(R.id.drive_item_description);
			this.thumbnailView = (ImageView) view
					.findViewById(R.id.drive_item_thumbnail);
			this.sharedIcon = (ImageView) view
					.findViewById(R.id.drive_item_shared);
		}
	}

	public class SeparatorViewHolder extends RecyclerView.ViewHolder {
		public TextView separatorTitle;

		public SeparatorViewHolder(View view) {
			super(view);
			this.separatorTitle = view.findViewById(R.id.separator_title);
		}
	}
}
