package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;

/**
 * Downloads one page of an app of the developing environment (its files and its stored page), the
 * way the app download service does for every page, then calls back on the calling thread.
 */
public class PageDownloadTask {

    public static class PageDownloadResult {
        public final Exception error;

        public PageDownloadResult(Exception error) {
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }
    }

    public final RBApp app;
    public final RBMobilePage page;
    public final Callback<PageDownloadResult> callback;

    public PageDownloadTask(RBApp app, RBMobilePage page, Callback<PageDownloadResult> callback) {
        this.app = app;
        this.page = page;
        this.callback = callback;
    }

    public void execute() {
        App context = App.getInstance();
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.APP_FILES_URL,
                RequestParams.buildSessionParams(context, app.envId, app.appId, page.mpId), new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            ApiClient2.getInstance(context).processPageJson(result.toString(), app, page.mpId, CredentialManager.getInstance(context));
                            callback.accept(new PageDownloadResult(null));
                        } catch (Exception e) {
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        callback.accept(new PageDownloadResult(e));
                    }
                });
    }
}
