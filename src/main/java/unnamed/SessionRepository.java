package unnamed;

import com.rentavel.dragonce.App;

/** Makes the app's CloudSettings (App.onCreate). */
public final class SessionRepository {

    private SessionRepository() {
    }

    public static CloudSettings create(App app) {
        return new CloudSettings(app);
    }
}
