package unnamed;

import com.google.firebase.datatransport.TransportRegistrar;

public final class TransportComponentFactory implements ComponentFactory {
  public static final TransportComponentFactory INSTANCE = new TransportComponentFactory();

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    return TransportRegistrar._lambda$getComponents$0(container);
  }
}
