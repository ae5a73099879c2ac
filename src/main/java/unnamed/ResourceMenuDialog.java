package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

/** The menu of a downloaded company document: download it again, or export it. */
public class ResourceMenuDialog {

    public interface ResourceMenuListener {
        void onDownloadAgain(Resource resource);

        void onExport(Resource resource);
    }

    public static void show(BaseActivity activity, final Resource resource, final ResourceMenuListener listener) {
        CharSequence[] items = {App.getInstance().getResourceString(R.string.resource_download_again),
                App.getInstance().getResourceString(R.string.resource_export)};
        new AppDialog.Builder(activity)
                .setTitle(resource.filename)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        listener.onDownloadAgain(resource);
                    } else {
                        listener.onExport(resource);
                    }
                })
                .show();
    }
}
