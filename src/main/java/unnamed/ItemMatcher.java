/*
 * Tests whether an HttpRequest matches, with a flag for searches held in memory.
 */
package unnamed;

import com.google.api.client.http.HttpRequest;

public interface ItemMatcher {

    public boolean matches(HttpRequest request, boolean isMemorySearch);
}
