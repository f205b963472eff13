/*
 * Checks MarkupParser on short inputs. checkNesting, run over the tags that parseTags finds,
 * returns 0 for balanced markup, -2 when a closer names another tag, and -3 when a tag is left
 * open. Tags inside comments are not counted, and parseAttributes keeps every attribute of a tag.
 */
package app.markup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The nesting check that local discovery rests on rejects a description whose tags don't close. */
public class MarkupParserTest {

	@Test
	public void unclosedOrMismatchedTagsAreRejected() {
		String mismatched = "<a></b>";
		assertEquals(-2, MarkupParser.checkNesting(MarkupParser.parseTags(mismatched.toCharArray(), 0, mismatched.length())));
		String open = "<a><b></b>";
		assertEquals(-3, MarkupParser.checkNesting(MarkupParser.parseTags(open.toCharArray(), 0, open.length())));
	}

	@Test
	public void commentedOutMarkupIsSkipped() {
		// Both comment forms appear, with and without spaces inside, and each hides an opener that
		// would otherwise leave the markup unbalanced.
		String commented = "<a><!-- <b> --><!--<c>--></a>";
		assertEquals(0, MarkupParser.checkNesting(MarkupParser.parseTags(commented.toCharArray(), 0, commented.length())));
	}

	@Test
	public void valuelessAndSpacedAttributesKeepTheirNeighbours() {
		// x has no value and comes back with its own name as value; z has spaces on both sides of
		// its equals sign, yet y and z still keep their values.
		String tag = "<a x y=\"1\" z = \"2\">";
		StringBuilder attrs = new StringBuilder();
		// Listed last first.
		for (Attribute at = MarkupParser.parseAttributes(MarkupParser.parseTags(tag.toCharArray(), 0, tag.length()));
				at != null; at = at.next)
			attrs.append(at.localName).append('=').append(at.value).append(' ');
		assertEquals("z=2 y=1 x=x ", attrs.toString());
	}
}
