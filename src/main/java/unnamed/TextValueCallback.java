/*
 * Single-method callback that hands a Context and a TextValue to its implementer.
 */
package unnamed;

import android.content.Context;

public interface TextValueCallback {
    void deliver(Context context, TextValue values);
}
