package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.InputStream;

/** A native-session file: its name in the reports folder, its data, and its gzipped payload entry (Crashlytics' own is package-private). */
public interface ReportFile {

    String getFileName();

    InputStream getStream();

    CrashlyticsReport.FilesPayload.File toPayloadEntry();
}
