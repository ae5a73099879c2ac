/*
 * Exposes one shared ComponentFactory whose create call delegates to the factory of the first
 * component TransportRegistrar returns.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;

public final class TransportComponentFactory implements ComponentFactory {
  public static final TransportComponentFactory INSTANCE = new TransportComponentFactory();

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    // A new registrar is built on each call, and only index 0 of its component list is used.
    return new TransportRegistrar().getComponents().get(0).getFactory().create(container);
  }
}
