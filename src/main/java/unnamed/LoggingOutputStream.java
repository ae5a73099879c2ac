/*
 * Copies every byte written to the wrapped stream into a LoggingByteArrayOutputStream built from
 * the given logger, level and buffer size, so output can be logged as it is sent.
 */
package unnamed;

import com.google.api.client.util.LoggingByteArrayOutputStream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingOutputStream
        extends FilterOutputStream {

    public final LoggingByteArrayOutputStream logStream;

    public LoggingOutputStream(
            OutputStream outputStream,
            Logger logger,
            Level level,
            int bufferSize) {
        super(outputStream);
        logStream = new LoggingByteArrayOutputStream(
                logger,
                level,
                bufferSize);
    }

    public final LoggingByteArrayOutputStream getLogStream() {
        return logStream;
    }

    @Override
    public void close()
            throws IOException {
        // The log stream is closed first, so it is closed even when closing the wrapped stream
        // throws.
        logStream.close();
        super.close();
    }

    @Override
    public void write(
            int b)
            throws IOException {
        // The wrapped stream is written first; if that write throws, the bytes are not copied to
        // the log.
        out.write(b);
        logStream.write(b);
    }

    /**
     * Overridden so the whole range goes to the wrapped stream in one call, instead of
     * FilterOutputStream's default of one write per byte.
     */
    @Override
    public void write(
            byte[] buffer,
            int offset,
            int length)
            throws IOException {
        out.write(buffer, offset, length);
        logStream.write(buffer, offset, length);
    }
}
