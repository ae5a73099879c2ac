/*
 * Adapts a CrashlyticsRegistrar into a ComponentFactory by passing each create call to the factory
 * of the first component the registrar lists. createFactory is a static shortcut to the
 * constructor.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

public final class CrashlyticsRegistrarFactory implements ComponentFactory {
    public final CrashlyticsRegistrar registrar;

    public CrashlyticsRegistrarFactory(final CrashlyticsRegistrar registrar) {
        this.registrar = registrar;
    }

    public static ComponentFactory createFactory(final CrashlyticsRegistrar crashlyticsRegistrar) {
        return new CrashlyticsRegistrarFactory(crashlyticsRegistrar);
    }

    @Override
    public Object create(final ComponentContainer componentContainer) {
        // The registrar must list at least one component, or get(0) throws
        // IndexOutOfBoundsException.
        return this.registrar.getComponents().get(0).getFactory().create(componentContainer);
    }
}
