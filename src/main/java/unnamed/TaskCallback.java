/*
 * Reports success, or failure with its exception, for a PersistedInstallationEntry.
 */
package unnamed;

public interface TaskCallback {
    boolean onSuccess(PersistedInstallationEntry entry);
    boolean onFailure(PersistedInstallationEntry entry, Exception exception);
}
