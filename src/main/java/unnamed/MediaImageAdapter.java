package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.Credential;

/**
 * The photo tab of the media folder: a grid of the room's image and video messages, with a loading cell at
 * the end while more can be fetched.
 */
public class MediaImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ImageActionListener {
        void onImageClick(View view, CRMessage message);
    }

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_LOADING = 1;

    public final Context context;
    public final Credential credential;
    public final CRMessageList messages;
    public final ImageActionListener listener;
    public boolean hasMore;

    public MediaImageAdapter(Context context, Credential credential, CRMessageList messages, ImageActionListener listener) {
        this.context = context;
        this.credential = credential;
        this.messages = messages;
        this.listener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        return messages.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < messages.size() ? TYPE_IMAGE : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_IMAGE ? R.layout.listitem_media_image : R.layout.comp_listitem_progressbar;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_IMAGE) {
            return;
        }
        final CRMessage message = messages.getByIndex(position);
        ImageView image = holder.itemView.findViewById(R.id.media_image);
        BaseRequest request = message.isTypeEight()
                ? new CachedRequest(credential, message.cid, message.getVideoPreviewFid())
                : message.createThumbRequest(credential);
        ImageLoader.getInstance(context).displayResource(request, image, R.drawable.other_placeholder_image, null, false);
        holder.itemView.findViewById(R.id.media_video_icon).setVisibility(message.isTypeEight() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(view, message);
            }
        });
    }
}
