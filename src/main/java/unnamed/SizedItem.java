/*
 * Extends a body writer with readiness, a size that may throw IOException, and a type string.
 */
package unnamed;

import java.io.IOException;

public interface SizedItem extends BodyWriter {

    boolean isReady();

    long size() throws IOException;

    String getType();
}
