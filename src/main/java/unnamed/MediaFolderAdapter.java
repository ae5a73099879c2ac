package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;

import java.util.HashMap;

/**
 * The file and audio tabs of the media folder: one row per file, audio or voice message with its name,
 * size or length and download state; a loading row at the end while more is fetched.
 */
public class MediaFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, CRMessage message, int position);

        boolean onItemLongClick(View view, CRMessage message, int position);
    }

    public static final int TYPE_FILE = 0;
    public static final int TYPE_LOADING = 1;

    public final Context context;
    public final CRMessageList messages;
    public final HashMap<String, Integer> downloadStates;
    public final ItemClickListener listener;
    public CRMessage playingMessage;
    public boolean hasMore, loadingMore;

    public MediaFolderAdapter(Context context, CRMessageList messages, HashMap<String, Integer> downloadStates, ItemClickListener listener) {
        this.context = context;
        this.messages = messages != null ? messages : new CRMessageList();
        this.downloadStates = downloadStates;
        this.listener = listener;
    }

    public HashMap<String, Integer> getDownloadStateMap() {
        return downloadStates;
    }

    public CRMessageList getMessageList() {
        return messages;
    }

    public void setPlayingMessage(CRMessage message) {
        playingMessage = message;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public CRMessage getItem(int position) {
        return messages.getByIndex(Math.min(position, messages.size() - 1));
    }

    @Override
    public int getItemCount() {
        return messages.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < messages.size() ? TYPE_FILE : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FILE ? R.layout.listitem_media_file : R.layout.comp_listitem_progressbar;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FILE) {
            return;
        }
        final CRMessage message = messages.getByIndex(position);
        boolean playing = playingMessage != null && playingMessage.mid != null && playingMessage.mid.equals(message.mid);
        ImageView icon = holder.itemView.findViewById(R.id.media_file_icon);
        icon.setImageResource(message.isVoiceType() ? R.drawable.selector_ic_crinner_msg_voice
                : message.isTypeFour() ? R.drawable.ic_crinner_msg_audio : R.drawable.ic_crinner_msg_file);
        icon.setSelected(playing);
        ((TextView) holder.itemView.findViewById(R.id.media_file_name)).setText(
                message.isVoiceType() ? DateFormatter.formatVoice(playing ? message.sendFlag : message.voiceLength) : message.attachmentName);
        Integer state = downloadStates.get(message.attachmentFid);
        ((ImageView) holder.itemView.findViewById(R.id.media_file_state)).setImageResource(
                state == null || state == 0 ? R.drawable.ic_photo_download : state == 3 ? R.drawable.ic_widget_file_retry : R.drawable.ic_video_play);
        ((TextView) holder.itemView.findViewById(R.id.media_file_detail)).setText(
                message.isVoiceType() ? message.uname : FileSizeFormatter.format(message.attachmentSize));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, message, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return listener.onItemLongClick(view, message, holder.getAdapterPosition());
            }
        });
    }
}
