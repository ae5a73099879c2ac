package unnamed;

import java.io.File;
import java.util.Map;

/** A crash report kept on disk, as JavaReportFile gives it (Crashlytics 17's report model, which no served version has). */
public interface Report {

    enum Type { JAVA }

    Map<String, String> getCustomData();

    String getIdentifier();

    File getFile();

    File[] getFiles();

    String getFileName();

    Type getType();

    void remove();
}
