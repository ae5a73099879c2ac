package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Defines a class capable of parsing an InputStream into objects.
 */
public interface StreamParser {
    /**
     * Parses the provided stream of bytes, encoded by the given charset, into the given
     * class.
     *
     * @param stream The input data stream to parse.
     * @param charset The character set used while encoding the data.
     * @param objectClass The class to cast the data into.
     * @param <T> The type of the class.
     * @return An object of type T with the parsed data.
     * @throws IOException Thrown on read/parse failure.
     */
    <T> T parse(InputStream stream, Charset charset, Class<T> objectClass)
            throws IOException;
}
