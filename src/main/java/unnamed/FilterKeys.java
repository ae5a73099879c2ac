package unnamed;

/**
 * The filter of circular statistics and answers: which replies they count.
 */
public class FilterKeys {
    public static final String FILTER_TYPE = "filterType";
    public static final String FILTER_ALL = "all";
    public static final String FILTER_OVERDUE = "overdue";
    public static final String FILTER_PUNCTUAL = "punctual";
}
