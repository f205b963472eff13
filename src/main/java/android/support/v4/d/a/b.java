/*
 * Extends MenuItem, restating its action-view methods and adding two overloads of a, taking an
 * expand listener or an ActionProvider, that return b rather than MenuItem.
 */
package android.support.v4.d.a;

import androidx.core.view.MenuItemCompat.OnActionExpandListener;
import androidx.core.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

public interface b extends MenuItem {
    @Override
    boolean collapseActionView();

    @Override
    boolean expandActionView();

    @Override
    View getActionView();

    @Override
    boolean isActionViewExpanded();

    b a(OnActionExpandListener listener);

    b a(ActionProvider provider);

    @Override
    MenuItem setActionView(View view);

    @Override
    MenuItem setActionView(int resId);

    @Override
    void setShowAsAction(int actionEnum);
}
