package unnamed;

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
        return CrashlyticsRegistrar.a(this.registrar, componentContainer);
    }
}
