/*
 * Exposes one local file as a crash-report attachment. getStream opens the file if it exists as a
 * regular file. toPayloadEntry gzips the file's whole content into memory and wraps the bytes,
 * with the file name, in a Crashlytics FilesPayload entry. An IOException while reading or
 * compressing yields a null payload instead of an error.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GzipFileSource implements ReportFile {
    public final String mimeType;
    public final String fileName;
    public final File file;

    public GzipFileSource(String mimeType, String fileName, File file) {
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public InputStream getStream() {
        // Returns null, not an exception, when the file is missing, is a directory or cannot be
        // opened, so callers must handle null.
        if (this.file.exists() && this.file.isFile()) {
            try {
                return new FileInputStream(this.file);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null whenever readAndGzip yields null, so this file is left out of the payload
     * rather than failing the report.
     */
    @Override
    public CrashlyticsReport.FilesPayload.File toPayloadEntry() {
        byte[] gzippedBytes = readAndGzip();
        if (gzippedBytes != null) {
            CrashlyticsReport.FilesPayload.File.Builder asset = CrashlyticsReport.FilesPayload.File.builder();
            asset.setContents(gzippedBytes);
            asset.setFilename(this.fileName);
            return asset.build();
        }
        return null;
    }


    /**
     * Reads in 8 KB chunks into a GZIP stream backed by an in-memory buffer, so the whole
     * compressed file is held in memory. The nested try blocks close the gzip, byte and input
     * streams on every path and rethrow the first error. Only IOException is turned into null.
     */
    public final byte[] readAndGzip() {
        byte[] buffer = new byte[8192];
        byte[] result = null;
        try {
            InputStream inputStream = getStream();
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                    // With no input stream, the gzip stream is closed at once and result stays
                    // null, so the method returns null without any exception.
                    if (inputStream == null) {
                        gzipOutputStream.close();
                    } else {
                        try {
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                gzipOutputStream.write(buffer, 0, read);
                            }
                            // finish() writes the gzip trailer before the bytes are copied out;
                            // without it the copy would be an incomplete gzip stream.
                            gzipOutputStream.finish();
                            result = byteArrayOutputStream.toByteArray();
                        } catch (Throwable e) {
                            try {
                                gzipOutputStream.close();
                            } catch (Throwable ignored) {
                            }
                            throw e;
                        }
                        gzipOutputStream.close();
                    }
                } catch (Throwable th) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Throwable ignored) {
                    }
                    throw th;
                }
                byteArrayOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                return result;
            } catch (Throwable th2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th3) {
                    }
                }
                throw th2;
            }
        } catch (IOException e2) {
            return null;
        }
    }

}
