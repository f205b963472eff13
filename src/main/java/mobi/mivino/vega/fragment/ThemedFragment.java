/*
 * Helpers that resolve a theme attribute against the host activity's theme, following references,
 * and return its resource id, its raw data, or that data as a boolean.
 */
package mobi.mivino.vega.fragment;

import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;

public class ThemedFragment extends Fragment {
  /**
   * Needs an attached activity, since getActivity() supplies the theme.
   */
  protected final TypedValue resolveAttr(int attrId) {
    TypedValue value = new TypedValue();
    Resources.Theme theme = getActivity().getTheme();
    theme.resolveAttribute(attrId, value, true);
    return value;
  }

  protected final int getAttrResourceId(int attrId) {
    return resolveAttr(attrId).resourceId;
  }

  protected final int getAttrData(int attrId) {
    return resolveAttr(attrId).data;
  }

  protected final boolean getAttrBoolean(int attrId) {
    // Any nonzero data counts as true.
    return resolveAttr(attrId).data != 0;
  }
}
