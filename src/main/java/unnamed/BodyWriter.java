/*
 * Contract for types that write their content into a supplied OutputStream.
 */
package unnamed;

import java.io.OutputStream;

public interface BodyWriter {
    public void writeTo(final OutputStream out);
}
