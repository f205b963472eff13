/*
 * Turns raw system UI visibility flags into one visible flag for a UiVisibilityListener.
 */
package mobi.mivino.vega.util;

import android.view.View;

final class SystemUiListenerAdapter implements View.OnSystemUiVisibilityChangeListener
{
    final UiVisibilityListener listener;

    SystemUiListenerAdapter(UiVisibilityListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // Reports visible only when neither low-profile nor hide-navigation is set;
        // hide-navigation alone reports false.
        listener.onVisibilityChanged((visibility & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0);
    }
}
