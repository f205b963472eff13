/*
 * Row data for ListPopup; an iconRes of 0 shows no icon.
 */
package mobi.mivino.vega.util;

class PopupItem
{
    public int iconRes;
    public CharSequence title;
    public CharSequence description;
    public Object data;
}
