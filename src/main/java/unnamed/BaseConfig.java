/*
 * Abstract MotionKey subclass with a public defaultValue starting at UNSET and no reported
 * attribute names.
 */
package unnamed;

import androidx.constraintlayout.core.motion.key.MotionKey;

import java.util.HashSet;

public abstract class BaseConfig extends MotionKey
{
    public int defaultValue = UNSET;

    @Override
    public void getAttributeNames(HashSet<String> attributeNames) { }
}
