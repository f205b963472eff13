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
}
