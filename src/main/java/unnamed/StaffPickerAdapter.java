/*
 * A list adapter that shows the staff in a ReadList as two groups, pending then done, each with a
 * header row. getCount, getItemViewType and getItem share one position layout. Position 0 is the
 * first header, then come the pending members, then a second header and the done members; an empty
 * group is left out along with its header. getView uses the view type to inflate either a header
 * with a group title or a member row showing photo, name, last read time and mute, deleted and
 * active state. List sizes are read again on every call, so counts and positions agree only while
 * the ReadList's lists stay unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.APITime;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.ReadList;
import com.makeramen.roundedimageview.RoundedImageView;

public class StaffPickerAdapter extends BaseAdapter{
	public final Context context;
	public final ReadList readList;
	/**
	 * Replaced by getView for each member row, so it refers only to the views of the row built
	 * most recently.
	 */
	public ViewHolder holder;
	public StaffPickerAdapter(Context context,ReadList readList){
		this.context = context;
		this.readList = readList;
	}
	@Override
	public int getCount() {
		int pendingTotal = readList.pendingStaffs.size();
		int doneTotal = readList.doneStaffs.size();
		
		int count = 0;
		// For example, 3 pending and 2 done give 3+2+2 = 7 rows, 3 pending with none done give 4,
		// and both empty give 0.
		if(pendingTotal > 0 && doneTotal > 0){
			// one header for each group
			count = pendingTotal +2 +doneTotal;
		}else if(pendingTotal > 0 && doneTotal == 0){
			count = pendingTotal +1;
		}else if(pendingTotal == 0 && doneTotal > 0){
			count = doneTotal +1;
		}else if(pendingTotal == 0 && doneTotal == 0){
			count = 0;
		}else{
			StringDecoder.decode(new byte[]{});
			StringDecoder.decode(new byte[]{});
		}
		
		return count;
	}

	@Override
	public ChatroomStaff getItem(int position) {
		int countTarget = position;
		int pendingTotal = readList.pendingStaffs.size();
		int doneTotal = readList.doneStaffs.size();
		
		boolean firstIsPending = pendingTotal > 0;
		boolean secondIsPending = doneTotal > 0;
		
		// cat the separator item
		if (getItemViewType(countTarget) == 0)
			return null;
		
		// When only one group exists, its header takes position 0, so row n maps to index n-1 of
		// that group.
		if (firstIsPending && secondIsPending == false)
			return readList.pendingStaffs.get(countTarget -1);
		
		if (firstIsPending == false && secondIsPending)
			return readList.doneStaffs.get(countTarget-1);
		
		if (firstIsPending && secondIsPending) {
			// Positions 1 to pendingTotal are pending members. With 3 pending, position 3 gives
			// pendingStaffs.get(2).
			if (countTarget -1 <= pendingTotal-1) {
				return readList.pendingStaffs.get(countTarget -1);
			}
			
			// After the second header at pendingTotal+1, the done index is
			// position-2-pendingTotal. With 3 pending, position 5 gives doneStaffs.get(0) and
			// position 6 gives doneStaffs.get(1).
			if (countTarget -2 <= pendingTotal-1+doneTotal) {
				return readList.doneStaffs.get(countTarget -2 - pendingTotal);
			}
		}
		
		StringDecoder.decode(new byte[]{});
		StringDecoder.decode(new byte[]{});
		
		// A position that matches neither group returns null, as a header does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The IDs are just positions, so an ID names a different member once the lists change.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The two types are 0 for headers and 1 for members, which are the only values
		// getItemViewType returns.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {

		int pendingTotal = readList.pendingStaffs.size();
		int doneTotal = readList.doneStaffs.size();
				
		// The second test reduces to position == pendingTotal + 1, the header after the pending
		// group. When there are no pending members the test is skipped, so position 0 is the only
		// header.
		if (position == 0
				|| (pendingTotal > 0 && position == 1 +(pendingTotal -1 +1))
				) {
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int viewTypeAction = this.getItemViewType(position);
		
		switch (viewTypeAction) {
		case 0: {
			convertView = inflater.inflate(
					R.layout.comp_listitem_staff_picker_separator, parent, false);
			ImageView star = (ImageView) convertView
					.findViewById(R.id.picker_item_star);
			TextView title = (TextView) convertView
					.findViewById(R.id.picker_item_title);

			int pendingTotal = readList.pendingStaffs.size();
			int doneTotal = readList.doneStaffs.size();
			
			// The star icon is hidden on every header.
			star.setVisibility(View.GONE);
			// Only the first header of a non-empty pending group gets the active-user title, read
			// or unread depending on readFlag. The done group's header gets the quit-user title,
			// including when it is the only header.
			if (position == 0 && pendingTotal > 0) {
				if(readList.readFlag){
					title.setText(App.getInstance().getResourceString(
										R.string.crinner_msginfo_list_header_read_active_user));
				}else{
					title.setText(App.getInstance().getResourceString(
										R.string.crinner_msginfo_list_header_unread_active_user));
				}
			} else {
				title.setText(App.getInstance().getResourceString(
									R.string.crinner_msginfo_list_header_read_quit_user));
			}
		}break;
		case 1: {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.comp_listitem_staff_picker_user, parent, false);
			holder.image = (RoundedImageView) convertView
					.findViewById(R.id.roundedImageView1);
			holder.title = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.radioButton1);
			holder.suspendBorder = (ImageView) convertView
					.findViewById(R.id.suspend_border);

			holder.radioButton.setVisibility(View.GONE);
			
			// The view type is 1 here, so for positions below getCount this returns a member, not
			// the null used for headers.
			ChatroomStaff item = getItem(position);

			// Get read mark
			APITime readTime = readList.readTimes.get(item.uid);

			// A photo is requested only for a non-null, non-empty path. Otherwise the image view
			// keeps what the inflated layout provides.
			if (item.photo != null
					&& item.photo.equals("") == false) {
				ImageLoader
						.getInstance(context)
						.displayResource(
								new ProfileImageRequest(App.getInstance()
										.loadCredential(), item.uid,
										item.photo), holder.image,
								R.drawable.ic_profile_prlacehoder1_png, null, false);
			}

			holder.title.setText(item.name);

			// With no readTimes entry for this uid, the row shows the never-accessed text instead
			// of a time.
			if (readTime == null) {
				holder.subtitle
						.setText(App.getInstance()
								.getResourceString(
										R.string.crinner_msginfo_list_time_never_access));
			} else {
				// The subtitle joins the formatted date, a separator string and the elapsed time,
				// in that order.
				String formatted = DateFormatter.formatDate(readTime.time, false);
				String elapsed = DateFormatter.formatElapsed(context, readTime.time);
				holder.subtitle.setText(formatted + StringDecoder.decode(new byte[]{}) + elapsed);
			}
			
			// Muted members are drawn at half opacity, and everyone else is set back to full
			// opacity.
			if(item.isMuted()) convertView.setAlpha(.5f);
			else convertView.setAlpha(1f);
			
			// The border starts hidden. Deleted members get the deleted-user icon in place of the
			// photo, and because that test comes first, only active members who are not deleted
			// show the border.
			holder.suspendBorder.setVisibility(View.GONE);
			if(item.isDeleted()){
				holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_deleted));
			}else if(item.isActive()){
				holder.suspendBorder.setVisibility(View.VISIBLE);
			}
		}break;
		default:
			break;
		}
		return convertView;
	}

	public class ViewHolder {
        public RoundedImageView image;
        public TextView title;
        public TextView subtitle;
        public RadioButton radioButton;
        public ImageView suspendBorder;
    }

}
