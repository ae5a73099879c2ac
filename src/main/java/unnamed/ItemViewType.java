package unnamed;

/**
 * The row kinds of ChatroomMessageAdapter (getViewTypeCount() is 5).
 */
public final class ItemViewType {
    public static final int ITEM_TYPE_SENT_MESSAGE = 0;
    public static final int ITEM_TYPE_RECEIVED_MESSAGE = 1;
    public static final int ITEM_TYPE_SYSTEM_MESSAGE = 2;
    public static final int ITEM_TYPE_SEENBY_MESSAGE = 3;
    public static final int ITEM_TYPE_PROGRESSBAR = 4;
}
