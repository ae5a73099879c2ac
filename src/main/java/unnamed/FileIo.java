package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Files under the app's own storage: its root folder, whole-file reads and writes. */
public final class FileIo {

    private FileIo() {
    }

    public static String getRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static byte[] readFile(String dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    public static void writeFile(String dir, String name, byte[] bytes) throws IOException {
        File file = ensureFile(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Creates the file, and the folders it lies in, when they aren't there. */
    public static File ensureFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        ensureDirectory(file.getParentFile());
        file.createNewFile();
        return file;
    }

    public static void ensureDirectory(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
