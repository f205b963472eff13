package mobi.mivino.vega.util;

import java.util.Arrays;

/**
 * Fast base64 encoder/decoder class.
 */
public final class Base64Coder {
	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char[] alphabet;

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final int[] decodeTable;

	static {
		// mapping
		String map = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "+/";
		alphabet = map.toCharArray();

		// lookup
		decodeTable = new int[256];
		Arrays.fill(decodeTable, -1);
		for (int i = 0, length = alphabet.length; i < length; i++)
			decodeTable[alphabet[i]] = i;
		// '=' decodes to 0, so padding counts toward the group size and adds zero bits.
		decodeTable['='] = 0;
	}

	/**
	 * Translates the specified byte array into Base64 encoded bytes.
	 * 
	 * @param buf
	 *            the byte array (may be null)
	 * @return the Base64 encoded bytes (not null)
	 */
	public static final byte[] encodeBytes(byte[] buf, boolean lines) {
		int size = buf != null ? buf.length : 0;
		if (size == 0)
			return new byte[0];

		int length = (size / 3) * 3;
		// Output is 4 chars per started 3-byte group, plus CR LF per 76 chars when lines is set.
		// For example, 100 bytes give 136 chars plus 2, so 138.
		int len = ((size - 1) / 3 + 1) << 2;
		len += lines ? ((len - 1) / 76) << 1 : 0;

		byte[] out = new byte[len];
		int index = 0, outIndex = 0, lineCount = 0;
		while (index < length) {
			int v = ((buf[index++] & 0xff) << 16) | ((buf[index++] & 0xff) << 8) | (buf[index++] & 0xff);

			// Append the characters to result
			out[outIndex++] = (byte) alphabet[(v >>> 18) & 0x3f];
			out[outIndex++] = (byte) alphabet[(v >>> 12) & 0x3f];
			out[outIndex++] = (byte) alphabet[(v >>> 6) & 0x3f];
			out[outIndex++] = (byte) alphabet[v & 0x3f];

			// 19 groups of 4 make a 76-char line, and no break follows the last line.
			if (lines && ++lineCount == 19 && outIndex < len - 2) {
				out[outIndex++] = 13;
				out[outIndex++] = 10;
				lineCount = 0;
			}
		}

		// add tail for leftovers
		int left = size - length;
		if (left > 0) {
			// One leftover byte gives 2 chars and ==; two give 3 chars and =.
			int v = ((buf[length++] & 0xff) << 10) | (left == 2 ? ((buf[size - 1] & 0xff) << 2) : 0);
			out[len - 4] = (byte) alphabet[v >> 12];
			out[len - 3] = (byte) alphabet[(v >>> 6) & 0x3f];
			out[len - 2] = left == 2 ? (byte) alphabet[v & 0x3f] : (byte) '=';
			out[len - 1] = '=';
		}

		return out;
	}

	/**
	 * Decodes a byte array from Base64 format.
	 * 
	 * @param buf
	 *            The Base64 encoded data.
	 * @return The decoded data.
	 */
	public static final byte[] decodeBytes(byte buf[]) {

		// calculate size
		int size = buf.length;
		int isize = 0;
		// Bytes outside the alphabet, such as line breaks, are ignored. The rest must form whole
		// groups of 4, else null is returned.
		for (int index = 0; index < size; index++)
			if (decodeTable[buf[index] & 0xff] < 0)
				isize++;

		// delete invalid bytes - assume a perfectly encoded string
		size -= isize;
		if (size % 4 != 0)
			return null; // invalid

		// count the padding characters at the end
		int tail = 0;
		// Counts trailing = signs, stopping at the first character with a nonzero value.
		for (int index = buf.length; index > 1;) {
			if (decodeTable[buf[--index] & 0xff] > 0)
				break;
			if (buf[index] == '=')
				tail++;
		}

		// we have to strip % 8 == 0
		int length = (size * 6 >> 3) - tail;
		// Each 4 chars carry 3 bytes, minus padding, so TWE= gives 4 * 6 / 8 - 1 = 2 bytes.
		byte result[] = new byte[length];

		// and output
		int index = 0, offset = 0;
		while (offset < length) {
			int v = 0;
			for (int i = 0; i < 4; i++) {
				// Ignored bytes do not advance i, so each group still collects four valid
				// characters.
				int lookup = decodeTable[buf[index++] & 0xff];
				if (lookup >= 0)
					v |= lookup << (18 - i * 6);
				else
					i--; // retry
			}

			// Add the bytes
			result[offset++] = (byte) (v >> 16);
			// The last group writes only the bytes that remain.
			if (offset < length) {
				result[offset++] = (byte) (v >> 8);
				if (offset < length) {
					result[offset++] = (byte) v;
				}
			}
		}
		return result;
	}

	/**
	 * Decodes a string from Base64 format.
	 * 
	 * @param s
	 *            a Base64 String to be decoded.
	 * @return A byte array containing the decoded data.
	 */
	public static final byte[] decodeString(String s) {
		byte[] bytes;
		try {
			// ISO-8859-1 maps each char to one byte; the default charset is only a fallback.
			bytes = decodeBytes(s.getBytes("ISO-8859-1"));
		} catch (Exception e) {
			bytes = decodeBytes(s.getBytes());
		}
		return bytes;
	}
}
