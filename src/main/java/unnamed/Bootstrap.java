package unnamed;

import com.rentavel.dragonce.App;

import java.io.File;

/** First step of the start-up migration: the app's root folder, under which the migrated data lies. */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void init() {
        FileIo.ensureDirectory(new File(FileIo.getRootDir(App.getInstance())));
    }
}
