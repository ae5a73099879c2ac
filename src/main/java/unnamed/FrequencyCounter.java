/*
 * Counts how often each int key is seen and reports every key tied for the highest count. countKey
 * stores 1 for a new key and increments otherwise. mostFrequentKeys scans the map once, restarting
 * its list whenever a larger count appears, and returns an empty array when no keys were counted.
 */
package unnamed;

import com.google.zxing.pdf417.PDF417Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class FrequencyCounter {

    public final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

    public int[] mostFrequentKeys() {

        Collection<Integer> result = new ArrayList<Integer> ();

        // Every stored count is at least 1, so the first entry always starts the list.
        int maxCount = -1;

        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {

            if (entry.getValue() > maxCount) {

                maxCount = entry.getValue();

                result.clear();

                result.add(entry.getKey());

            }

            else if (entry.getValue() == maxCount) {

                result.add(entry.getKey());

            }

        }

        return PDF417Common.toIntArray(result);

    }

    public void countKey(int key) {

        Integer count = counts.get(key);

        counts.put(key, count == null ? 0 + 1 : count + 1);

    }

}
