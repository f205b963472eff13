package mobi.mivino.vega.fragment;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

class PinInputFilter implements InputFilter {

	final PinDialogFragment fragment;
	
	PinInputFilter(PinDialogFragment fragment) { this.fragment = fragment; }
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		// Keeps only digits, inserts a space before the digits that land at positions 4 and 9, and
		// stops once the field would reach 14 characters.
		CharSequence pin = source.subSequence(start, end);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < pin.length(); i++) {
			char ch = pin.charAt(i);
			if (ch >= '0' && ch <= '9') {
				int index = builder.length() + dstart;
				// dest.length() - dend counts the text after the replaced range, so typing into a
				// full field adds nothing.
				if (index + dest.length() - dend >= 14)
					break;
				if (index == 4 || index == 9)
					builder.append(' ');
				builder.append(ch);
			}
		}
		// Copies the source spans so that keyboard markup on the input is kept. Only an unchanged
		// text takes them, as spans can't follow dropped or inserted characters.
		if (source instanceof Spanned && TextUtils.equals(builder, pin)) {
			Spanned spanned = (Spanned) source;
			SpannableString string = new SpannableString(builder);
			TextUtils.copySpansFrom(spanned, start, end, null, string, 0);
			return string;
		}
		return builder;
	}
}
