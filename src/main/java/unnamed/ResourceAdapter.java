package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.ExternalResource;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import java.util.ArrayList;

/** Rows of the company documents: name, size or "downloading", and a download or open button. */
public class ResourceAdapter extends ListItemsAdapter<Object> {

    public interface ResourceActionListener {
        void onOpen(Resource resource);

        void onDownloadClick(Resource resource);

        void onMore(Resource resource);
    }

    public BaseActivity activity;
    public ResourceActionListener listener;

    public ResourceAdapter(BaseActivity activity, ArrayList<Object> items, ResourceActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.comp_listitem_resource, parent, false);
        TextView name = view.findViewById(R.id.resource_name);
        TextView info = view.findViewById(R.id.resource_info);
        TextView action = view.findViewById(R.id.resource_action);
        View more = view.findViewById(R.id.resource_more);
        Object item = getItem(position);
        if (item instanceof ExternalResource) {
            ((ImageView) view.findViewById(R.id.resource_icon)).setImageDrawable(null);
            name.setText(((ExternalResource) item).getUrlName());
            info.setText(null);
            action.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            return view;
        }
        final Resource resource = (Resource) item;
        ((ImageView) view.findViewById(R.id.resource_icon))
                .setImageResource(resource.type == 1 ? R.drawable.ic_crlist_image : R.drawable.ic_crlist_doc);
        name.setText(TextUtils.isEmpty(resource.userDefinedName) ? resource.filename : resource.userDefinedName);
        info.setText(resource.downloadState == 1 ? activity.getString(R.string.resource_downloading)
                : FileUtils.formatFileSize(resource.filesize));
        action.setVisibility(resource.downloadState == 1 ? View.GONE : View.VISIBLE);
        action.setText(resource.downloadState == 2 ? R.string.open : R.string.resource_download);
        action.setOnClickListener(v -> {
            if (resource.downloadState == 2) {
                listener.onOpen(resource);
            } else {
                listener.onDownloadClick(resource);
            }
        });
        more.setVisibility(resource.downloadState == 2 ? View.VISIBLE : View.GONE);
        more.setOnClickListener(v -> listener.onMore(resource));
        return view;
    }
}
