/*
 * An abstract, serializable hook whose subclasses wrap a byte OutputStream or a character Writer,
 * each given the Jackson IOContext of that stream.
 */
package unnamed;

import com.fasterxml.jackson.core.io.IOContext;

import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public abstract class StreamWrapper implements Serializable {
    public static final long serialVersionUID = 1L;

    public abstract OutputStream wrapOutput(final IOContext context, final OutputStream out);

    public abstract Writer wrapWriter(final IOContext context, final Writer writer);
}
