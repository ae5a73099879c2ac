/*
 * A concrete Crashlytics organization value holding one mutable clsId. It is equal to any
 * organization implementation with an equal clsId, and hashes consistently with that.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public final class Organization extends CrashlyticsReport.Session.Application.Organization {

    public String clsId;

    public Organization() {
    }

    @Override
    public String getClsId() {
        return clsId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CrashlyticsReport.Session.Application.Organization) {
            CrashlyticsReport.Session.Application.Organization that = (CrashlyticsReport.Session.Application.Organization) o;
            // clsId must be non-null here and in hashCode, since both call methods on it.
            return clsId.equals(that.getClsId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Only clsId feeds the hash, so any two instances equal by clsId also share a hash code,
        // as equals requires.
        h *= 1000003;
        h ^= clsId.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Organization{"
                + "clsId=" + clsId
                + "}";
    }

    @Override
    protected Builder toBuilder() {
        return builder().setClsId(clsId);
    }


}
