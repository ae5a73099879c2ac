/*
 * A Firebase Provider whose get builds a new DataCollectionConfigStorage on every call from the
 * stored context, the FirebaseApp's persistence key and the app's Publisher.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import com.google.firebase.internal.DataCollectionConfigStorage;

public final class ProviderWithContext implements Provider
{
	public final FirebaseApp factory;
	public final Context context;
	
	public ProviderWithContext(FirebaseApp factory, Context context)
	{
		this.factory = factory;
		this.context = context;
	}
	
	public static Provider create(FirebaseApp factory, Context context)
	{
		return new ProviderWithContext(factory, context);
	}
	
	@Override
	public Object get()
	{
		// Nothing is cached: each call looks up the Publisher again and returns a fresh object.
		return new DataCollectionConfigStorage(context, factory.getPersistenceKey(), factory.get(Publisher.class));
	}
}
