/*
 * Static helpers for window and view state: fullscreen on and off, system UI visibility callbacks,
 * screen size, releasing drawables from a view tree, and hiding the soft keyboard. setFullscreen
 * picks system UI flags by API level and, before KitKat, by whether the device shows a
 * tablet-style navigation bar. isTabletUi works this out once and caches it in a static field.
 * Calls on the API 11 visibility interface go through SystemUiHelper behind SDK checks.
 */
package mobi.mivino.vega.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.lang.reflect.Method;

public final class ViewUtils
{
    /**
     * Cached isTabletUi answer for the whole process: -1 not yet known, 0 phone, 1 tablet. The
     * first call sets it and nothing resets it.
     */
    private static int navBarState = -1;

    /**
     * FLAG_FULLSCREEN is toggled on every version. From API 11, system UI flags follow, and
     * leaving fullscreen clears all of them to 0. KitKat and later use sticky immersive mode
     * hiding status and navigation bars. Jelly Bean hides the navigation bar on phone UI but only
     * dims it on tablet UI.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setFullscreen(Window wnd, boolean fullscreen)
    {
        if (fullscreen)
        {
            wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            wnd.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (!fullscreen)
            {
                SystemUiHelper.setSystemUiFlags(wnd.getDecorView(), 0);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                SystemUiHelper.setSystemUiFlags(wnd.getDecorView(),
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if (isTabletUi(wnd.getContext()))
                {
                    SystemUiHelper.setSystemUiFlags(wnd.getDecorView(), View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                else
                {
                    SystemUiHelper.setSystemUiFlags(wnd.getDecorView(), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !isTabletUi(wnd.getContext()))
            {
                // case: ice_cream
                SystemUiHelper.setSystemUiFlags(wnd.getDecorView(), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else
            {
                // case: honeycomb, or tablet ui before jelly bean
                SystemUiHelper.setSystemUiFlags(wnd.getDecorView(), View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * Does nothing below API 11, so the listener is never called there.
     */
    public static void setUiVisibilityListener(View view, UiVisibilityListener listener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            SystemUiHelper.setVisibilityListener(view, listener);
        }
    }

    /**
     * Physical diagonal in inches from pixel counts over dpi per axis; 1080/400 = 2.7 and 1920/400
     * = 4.8 give about 5.5. Any failure returns the 3.7 default.
     */
    public static double getScreenDiagonal(Context context)
    {
        double result = 3.7;
        try
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float sizeWidth = metrics.widthPixels / metrics.xdpi;
            float sizeHeight = metrics.heightPixels / metrics.ydpi;
            result = Math.sqrt(sizeHeight * sizeHeight + sizeWidth * sizeWidth);
        }
        catch (Exception e)
        {
            // not important
            Log.w("vega", "fail to calc screen size", e);
        }
        return result;
    }

    /**
     * Calls hidden window manager methods by reflection: hasSystemNavBar, or the negation of
     * canStatusBarHide if that call fails. If reflection fails, the screen-size rule applies
     * before Jelly Bean and the answer is false from Jelly Bean on. The answer for the first
     * context passed in is cached.
     */
    private static boolean isTabletUi(Context context)
    {
        boolean result = false;
        if (navBarState >= 0)
        {
            result = navBarState != 0;
        }
        else
        {
            try
            {
                // ask system service
                Method getSrv = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                Class cls = Class.forName("android.view.IWindowManager$Stub");
                Object wndMgr = cls.getMethod("asInterface", IBinder.class).invoke(null, getSrv.invoke(null, "window"));
                cls = Class.forName("android.view.IWindowManager");
                try
                {
                    result = (Boolean) cls.getMethod("hasSystemNavBar").invoke(wndMgr);
                }
                catch (Exception e)
                {
                    result = !(Boolean) cls.getMethod("canStatusBarHide").invoke(wndMgr);
                }
            }
            catch (Throwable e)
            {
                Log.d("vega", "fail to determine tablet ui by api");
                // fallback: screens of 6.5 inches or more are tablets
                result = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && getScreenDiagonal(context) >= 6.5;
            }
            navBarState = result ? 1 : 0;
        }

        return result;
    }

    /**
     * Walks the tree depth-first, children before their parent, clearing each background and
     * ImageView drawable and detaching the callbacks so the drawables no longer point back at the
     * views. Exceptions are caught and ignored.
     */
    public static void releaseViews(View view)
    {
        if (view instanceof ViewGroup)
        {
            try
            {
                final ViewGroup group = (ViewGroup) view;
                final int childCount = group.getChildCount();
                for (int i = 0; i < childCount; ++i)
                {
                    releaseViews(group.getChildAt(i));
                }
            }
            catch (Exception ignore)
            {
                // nothing to do
            }
        }

        try
        {
            Drawable background = view.getBackground();
            if (background != null)
            {
                background.setCallback(null);
                //noinspection deprecation
                view.setBackgroundDrawable(null);
            }

            if (view instanceof ImageView)
            {
                final ImageView imageView = (ImageView) view;
                Drawable drawable = imageView.getDrawable();
                if (drawable != null)
                {
                    drawable.setCallback(null);
                    imageView.setImageDrawable(null);
                }
            }
        }
        catch (Exception ignore)
        {
            // nothing to do
        }
    }

    /**
     * Asks the input method manager to hide the soft keyboard for the window named by the view's
     * window token, with no extra flags.
     */
    public static void hideKeyboard(View view)
    {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
