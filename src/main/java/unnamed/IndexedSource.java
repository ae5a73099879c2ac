/*
 * A serializable source that exposes an int array of values and an OptionItem for each index.
 */
package unnamed;

import java.io.Serializable;

public abstract class IndexedSource implements Serializable {

    public static final long serialVersionUID = 1L;

    public abstract int[] getValues();

    public abstract OptionItem getItem(int index);

}
