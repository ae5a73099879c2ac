package unnamed;

/**
 * Told when a viewer fragment closes, so that its host can go away too.
 */
public interface DismissCallback {
    void onDismiss();
}
