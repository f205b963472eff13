/*
 * Keeps View's API 11 system UI visibility calls in one class, which ViewUtils reaches only behind
 * its SDK checks.
 */
package mobi.mivino.vega.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class SystemUiHelper
{
    public static void setVisibilityListener(View view, UiVisibilityListener listener)
    {
        view.setOnSystemUiVisibilityChangeListener(new SystemUiListenerAdapter(listener));
    }

    /**
     * Skips the call when the flags already match the view's current value.
     */
    public static void setSystemUiFlags(View view, int flags)
    {
        if (flags != view.getSystemUiVisibility())
        {
            view.setSystemUiVisibility(flags);
        }
    }
}
