package unnamed;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

/** A framework {@link android.view.Menu} over a support menu, which also hands out support items as framework items. */
public class MenuItemWrapper extends MenuWrapperICS {

    public final Context context;

    public MenuItemWrapper(Context context, SupportMenu menu) {
        super(context, menu);
        this.context = context;
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        return item instanceof SupportMenuItem ? new MenuItemWrapperICS(context, (SupportMenuItem) item) : item;
    }
}
