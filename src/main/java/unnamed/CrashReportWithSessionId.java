/*
 * An immutable pairing of a crash report with its session id, exposed through the ResourceKey
 * getters. Both values must be non-null, and equality compares them through those getters.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public final class CrashReportWithSessionId extends ResourceKey {

    @Override
    public CrashlyticsReport getKey() {
        return report;
    }

    @Override
    public String getName() {
        return sessionId;
    }

    public CrashReportWithSessionId(CrashlyticsReport report, String sessionId) {
        // Each argument is checked before it is assigned, so a null report fails before sessionId
        // is looked at.
        if (report == null) {
            throw new NullPointerException("Null report");
        }
        this.report = report;
        if (sessionId == null) {
            throw new NullPointerException("Null sessionId");
        }
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "CrashlyticsReportWithSessionId{"
            + "report=" + report
            + ", sessionId=" + sessionId
            + "}";
    }

    public final CrashlyticsReport report;
    public final String sessionId;


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Any ResourceKey with an equal key and name counts as equal, not only instances of this
        // class.
        if (o instanceof ResourceKey) {
            ResourceKey that = (ResourceKey) o;
            return (report.equals(that.getKey()))
                && (sessionId.equals(that.getName()));
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Computes ((1000003 ^ report hash) * 1000003) ^ sessionId hash, with int overflow
        // wrapping, which stays consistent with equals on these two values.
        int h = 1;
        h *= 1000003;
        h ^= report.hashCode();
        h *= 1000003;
        h ^= sessionId.hashCode();
        return h;
    }
}
