/*
 * Holds an enabled flag with a plain getter and setter, plus a set of callback methods with empty
 * bodies. Callers can invoke any of these callbacks, and none of them has any effect or changes
 * the flag.
 */
package unnamed;

public final class EmptyCallbacks {
    public boolean enabled;
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return enabled;
    }

    public void onNameSet(String name) {}

    public void onCountSet(int count) {}

    public void onTitleSet(String title) {}

    public void onMessageSet(String message) {}

    public void onTimeSet(long seconds) {}

    @Deprecated
    public void onIdsSet(int[] ids) {}

    public void onIndexSet(int index) {}

    public void onStatusSet(int status) {}

    public void onLabelSet(String label) {}

    public void onDurationSet(long seconds) {}
}
