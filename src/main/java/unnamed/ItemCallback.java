/*
 * Callbacks that report an item's lifecycle: creation, start, pause, resume, progress, stop, save,
 * error, cancel and destruction.
 */
package unnamed;

public interface ItemCallback {
	void onItemCreated(Item item);

	void onItemStarted(Item item);

	void onItemResumed(Item item);

	void onItemPaused(Item item);

	void onItemProgress(Item item, int progress);

	void onItemStopped(Item item);

	void onItemDestroyed(Item item);

	void onItemSaved(Item item);

	void onItemError(Item item, int errorCode);

	void onItemCancelled(Item item);
}
