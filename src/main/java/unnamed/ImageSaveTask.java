package unnamed;

import com.rentavel.dragonce.ui.view.activity.BaseActivity;

/**
 * Copies a request's image into the device's photo gallery under a name, then tells its listener
 * (on the main thread). Runs on the thread that runs it.
 */
public class ImageSaveTask implements Runnable {

    public interface Listener {
        void onFinish();
    }

    private final BaseActivity activity;
    private final BaseRequest request;
    private final String fileName;
    private final Listener listener;

    public ImageSaveTask(BaseActivity activity, BaseRequest request, String fileName, Listener listener) {
        this.activity = activity;
        this.request = request;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        FileUtils.saveImageToGallery(activity, request, fileName);
        if (listener != null) activity.runOnUiThread(listener::onFinish);
    }
}
