/*
 * Builds a shared list of the fourteen category attribute ids from AttrRes when the class is first
 * initialized.
 */
package unnamed;

import java.util.ArrayList;

public class CategoryIds {
    /**
     * Filled by the static initializer below, so index 0 holds cvCategory1 and index 13 holds
     * cvCategory14.
     */
    public static ArrayList<Integer> categoryIds;

    static {
        categoryIds = new ArrayList<>();
        categoryIds.add(AttrRes.cvCategory1);
        categoryIds.add(AttrRes.cvCategory2);
        categoryIds.add(AttrRes.cvCategory3);
        categoryIds.add(AttrRes.cvCategory4);
        categoryIds.add(AttrRes.cvCategory5);
        categoryIds.add(AttrRes.cvCategory6);
        categoryIds.add(AttrRes.cvCategory7);
        categoryIds.add(AttrRes.cvCategory8);
        categoryIds.add(AttrRes.cvCategory9);
        categoryIds.add(AttrRes.cvCategory10);
        categoryIds.add(AttrRes.cvCategory11);
        categoryIds.add(AttrRes.cvCategory12);
        categoryIds.add(AttrRes.cvCategory13);
        categoryIds.add(AttrRes.cvCategory14);
    }
}
