package unnamed;

public final class SupplierFactory implements Supplier {
    public final Provider provider;

    public final DependencyKey qualifier;

    public SupplierFactory(Provider provider, DependencyKey qualifier) {
        this.provider = provider;
        this.qualifier = qualifier;
    }

    public static Supplier create(Provider provider, DependencyKey qualifier) {
        return new SupplierFactory(provider, qualifier);
    }

    @Override
    public Object get() {
        return Provider.provide(provider, qualifier);
    }
}
