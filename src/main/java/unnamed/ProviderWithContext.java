package unnamed;

import android.content.Context;

public final class ProviderWithContext implements ValueProvider
{
	public final ComponentFactory factory;
	public final Context context;
	
	public ProviderWithContext(ComponentFactory factory, Context context)
	{
		this.factory = factory;
		this.context = context;
	}
	
	public static ValueProvider create(ComponentFactory factory, Context context)
	{
		return new ProviderWithContext(factory, context);
	}
	
	@Override
	public Object get()
	{
		return ComponentFactory.instantiate(factory, context);
	}
}
