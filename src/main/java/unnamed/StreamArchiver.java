/*
 * Writes input streams to disk as gzip files, one file per report entry.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class StreamArchiver {

  /**
   * A null stream creates no file. The input is read in 8 KB chunks until read returns -1 and is
   * left open for the caller to close.
   */
  public static void gzipToFile(InputStream inputStream, File file) throws IOException {
    if (inputStream == null) {
      return;
    }
    final byte[] bytes = new byte[8192];
    GZIPOutputStream outputStream = null;
    try {
      outputStream = new GZIPOutputStream(new FileOutputStream(file));
      int read;
      while ((read = inputStream.read(bytes)) > 0) {
        outputStream.write(bytes, 0, read);
      }
      // finish writes the gzip trailer before the stream is closed.
      outputStream.finish();
    } finally {
      StreamUtils.closeQuietly(outputStream);
    }
  }

  /**
   * Each entry goes to a file named by getFileName inside directory. Entries with no stream are
   * skipped, and an IOException on one entry drops only that entry.
   */
  public static void writeEntries(File directory, List<ReportFile> entries) {
    for (ReportFile sourceName : entries) {
      InputStream data = null;
      try {
        data = sourceName.getStream();
        if (data != null) {
          gzipToFile(data, new File(directory, sourceName.getFileName()));
        }
      } catch (IOException e) {
        
      } finally {
        StreamUtils.closeQuietly(data);
      }
    }
  }
}
