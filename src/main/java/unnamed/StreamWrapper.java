package unnamed;

import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public abstract class StreamWrapper implements Serializable {
    public static final long serialVersionUID = 1L;

    public abstract OutputStream wrapOutput(final StreamContext context, final OutputStream out);

    public abstract Writer wrapWriter(final StreamContext context, final Writer writer);
}
