/*
 * visible is true when the system bars are neither dimmed nor hidden.
 */
package mobi.mivino.vega.util;

public interface UiVisibilityListener
{
    void onVisibilityChanged(boolean visible);
}
