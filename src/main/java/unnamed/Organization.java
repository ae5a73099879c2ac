package unnamed;

public final class Organization extends Report.Session.App.OrganizationData {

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
        if (o instanceof Report.Session.App.OrganizationData) {
            Report.Session.App.OrganizationData that = (Report.Session.App.OrganizationData) o;
            return clsId.equals(that.getClsId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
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


}
