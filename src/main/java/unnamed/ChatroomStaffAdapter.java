/*
 * Turns a list of ChatroomStaff entries into grid cells, each with an avatar, admin icon, border
 * and name. getView reuses a recycled cell by reading its StaffViewHolder from the view tag under
 * R.id.viewHolder, and inflates a new cell only when none is passed in. Item ids are list
 * positions. The list is kept by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ChatroomStaffAdapter extends BaseAdapter {

    public final Context context;

    public final ArrayList<ChatroomStaff> staff;

    public StaffViewHolder holder;

    public ChatroomStaffAdapter(ChatroomInfoPresenter chatroomScreen, ChatroomInfoActivity chatroomInfoActivity, ArrayList<ChatroomStaff> staff) {
        this.context = chatroomInfoActivity;
        this.staff = staff;
    }

    @Override
    public ChatroomStaff getItem(int i) {
        return staff.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return staff.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ChatroomStaff chatroomStaff = this.getItem(i) ;
        holder = null;


        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.comp_griditem_chatroom_info, null);
            holder = new StaffViewHolder(view);
            // Keeping the holder under a keyed tag lets later calls get it back in the else branch
            // instead of looking the views up again.
            view.setTag(R.id.viewHolder,holder);
        } else {
            holder = (StaffViewHolder) view.getTag(R.id.viewHolder);

        }

        // A null or empty photo shows the placeholder at once. Otherwise the image loader gets a
        // request built from the current credential, uid and photo, and the same placeholder
        // resource is passed to it.
        if (chatroomStaff.photo == null || chatroomStaff.photo.isEmpty()) {
            holder.avatar.setImageResource(R.drawable.ic_profile_prlacehoder1_png);
        } else {
            ProfileImageRequest model = new ProfileImageRequest(App.getInstance().loadCredential(), chatroomStaff.uid, chatroomStaff.photo);
            ImageLoader.getInstance(context).displayResource(model, holder.avatar, R.drawable.ic_profile_prlacehoder1_png, null, false);
        }

        holder.adminIcon.setVisibility(chatroomStaff.flagged ? View.VISIBLE : View.GONE);

        // The border is reset before the checks because cells are recycled. Without the reset, a
        // cell that last showed an active entry would keep its border.
        holder.suspendBorder.setVisibility(View.GONE);
        if (chatroomStaff.isDeleted()) {
            // A deleted entry replaces the avatar set above. Because the branches exclude each
            // other, a deleted entry never gets the border, even when isActive() is true.
            holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_deleted));
        } else if (chatroomStaff.isActive()) {
            holder.suspendBorder.setVisibility(View.VISIBLE);
        }

        holder.name.setText(chatroomStaff.name);

        return view;
    }

    /**
     * Holds the four child views of one cell, looked up once when the cell is inflated.
     */
    public class StaffViewHolder {

        public RoundedImageView avatar;
        public ImageView adminIcon;
        public TextView name;
        public ImageView suspendBorder;

        public StaffViewHolder(View view) {
            avatar = (RoundedImageView) view.findViewById(R.id.crinfo_cell_profile);
            adminIcon = (ImageView) view.findViewById(R.id.crinfo_cell_admin_icon);
            name = (TextView) view.findViewById(R.id.crinfo_cell_name);
            suspendBorder = (ImageView) view.findViewById(R.id.suspend_border);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
