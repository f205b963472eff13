/*
 * Filters text typed into the server dialog's host field; ServerDialogFragment appends it after
 * the field's existing filters, so every edit's inserted text passes through a character-class
 * replacement before reaching the field.
 */
package mobi.mivino.vega.fragment;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

class HostPortFilter implements InputFilter {
  final ServerDialogFragment fragment;

  HostPortFilter(ServerDialogFragment fragment) {
    this.fragment = fragment;
  }

  // Strips characters that do not belong in a host name or port.
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
      int dstart, int dend) {
    // Only the inserted range start..end is examined, and the non-null return always replaces that
    // range, even when nothing was removed.
    String inserted = source.subSequence(start, end).toString();
    String replaced = inserted.replaceAll("[^" + "[0-9][A-Z][a-z][\\-\\._:]]", "");
    if (source instanceof Spanned) {
      SpannableString sp = new SpannableString(replaced);
      TextUtils.copySpansFrom((Spanned) source, start, start + replaced.length(), null, sp, 0);
      return sp;
    } else {
      return replaced;
    }
  }
}
