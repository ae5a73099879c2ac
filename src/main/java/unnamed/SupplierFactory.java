/*
 * Firebase Provider that defers creation: each get call runs the component's factory against the
 * stored runtime. No result is kept here, so repeated calls invoke the factory again.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class SupplierFactory implements Provider {
    public final ComponentRuntime provider;

    public final Component qualifier;

    public SupplierFactory(ComponentRuntime provider, Component qualifier) {
        this.provider = provider;
        this.qualifier = qualifier;
    }

    public static Provider create(ComponentRuntime provider, Component qualifier) {
        return new SupplierFactory(provider, qualifier);
    }

    @Override
    public Object get() {
        return qualifier.getFactory().create(provider);
    }
}
