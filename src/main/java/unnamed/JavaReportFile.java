/*
 * Presents one report file on disk as a Report of type JAVA, together with a map of custom
 * key-value data. The same file backs getFile, the one-element getFiles array and the identifier.
 * The identifier is the file name with everything from the last dot removed. remove logs the path
 * and then deletes the file.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JavaReportFile implements Report {

    public final File reportFile;
    public final File[] reportFiles;
    public final Map<String, String> customData;

    /**
     * With no custom data given, the report starts with an empty map.
     */
    public JavaReportFile(File reportFile) {
        this(reportFile, Collections.emptyMap());
    }

    public JavaReportFile(File reportFile, Map<String, String> customData) {
        this.reportFile = reportFile;
        this.reportFiles = new File[]{reportFile};
        // The map is copied into a new HashMap, so later changes to the caller's map do not appear
        // here, and getCustomData returns only a read-only view.
        this.customData = new HashMap<>(customData);
    }

    @Override
    public Map<String, String> getCustomData() {
        return Collections.unmodifiableMap(customData);
    }

    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // The file name must contain a dot. For "abc.cls" the index is 3 and the identifier is
        // "abc", but with no dot the index is -1 and substring throws.
        int index = fileName.lastIndexOf('.');
        return fileName.substring(0, index);
    }

    @Override
    public File getFile() {
        return reportFile;
    }

    @Override
    public File[] getFiles() {
        return reportFiles;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public Type getType() {
        return Type.JAVA;
    }

    @Override
    public void remove() {
        Logger.getLogger().d("Removing report at " + reportFile.getPath());
        reportFile.delete();
    }
}
