/*
 * Adapts a support-library SupportSubMenu to the platform SubMenu interface by forwarding each
 * call to the wrapped menu. Each setter returns this wrapper rather than the wrapped object, so
 * chained calls stay on the platform type. getItem passes the support item through the inherited
 * wrapMenuItem before returning it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

public class SubMenuWrapper extends MenuItemWrapper implements SubMenu{

	/**
	 * Kept with its SupportSubMenu type so the header and icon calls can be forwarded without
	 * casts.
	 */
	public final SupportSubMenu menu;
	public SubMenuWrapper(Context context, SupportSubMenu menu) {
		super(context, menu);
		this.menu = menu;
	}

	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		menu.setHeaderTitle(titleRes);
		// Returning this, not the wrapped menu, keeps callers holding the platform-facing wrapper.
		return this;
	}

	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		menu.setHeaderTitle(title);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		menu.setHeaderIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		menu.setHeaderIcon(icon);
		return this;
	}

	@Override
	public SubMenu setHeaderView(View view) {
		menu.setHeaderView(view);
		return this;
	}

	@Override
	public void clearHeader() {
		menu.clearHeader();
	}

	@Override
	public SubMenu setIcon(int iconRes) {
		menu.setIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setIcon(Drawable icon) {
		menu.setIcon(icon);
		return this;
	}

	@Override
	public MenuItem getItem() {
		MenuItem result = menu.getItem();
		// The raw support item is wrapped so callers always get a platform MenuItem.
		return wrapMenuItem(result);
	}

}
