/*
 * Receives the chosen item's data together with the popup that showed it.
 */
package mobi.mivino.vega.util;

public interface PopupSelectListener
{
    void onItemSelected(ListPopup popup, Object data);
}
