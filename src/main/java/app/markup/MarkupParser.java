/*
 * Turns markup in char arrays into a singly linked chain of Element nodes in document order.
 * parseTags splits on '<' into opening (kind -1) and closing (kind 0) elements, adding a closing
 * element after each self-closing tag. checkNesting then walks the chain with a stack to link
 * parents and tag pairs. assignNamespaces reads each opening tag's xmlns declarations through
 * parseAttributes, for lookupNamespace to find via parent links, and extractInnerText cuts raw
 * content out using offsets from parseTags.
 */
package app.markup;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;

public class MarkupParser {
	/**
	 * Adds each key of data.headers with the value from data.getHeader. A non-null body is
	 * attached only when the request can carry an entity, and an encoding failure is printed and
	 * leaves the request without one.
	 */
	public static void applyToRequest(RequestData data, HttpRequest request) {
		Enumeration enumeration = data.headers.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			request.addHeader(name, data.getHeader(name));
		}
		if (data.body != null && request instanceof HttpEntityEnclosingRequest) {
			try {
				StringEntity entity = new StringEntity(data.getBodyText());
				((HttpEntityEnclosingRequest) request).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new array of srcStr from srcStart to its end, e.g. index 1 of "</a>" gives "/a>".
	 */
	public static char[] copyFrom(char[] srcStr, int srcStart) {
	    return String.copyValueOf(srcStr, srcStart, srcStr.length - srcStart).toCharArray();
	}

	public static int indexOfWhitespace(char[] srcStr, int nChars) {
		for (int i = 0; i < nChars; i++) {
			if (srcStr[i] == '\r' || srcStr[i] == '\n' || srcStr[i] == '\t' || srcStr[i] == ' ')
				return i;
		}
		return -1;
	}

	public static boolean matchesAt(char[] srcStr, int atIndex, int nChars,
			char[] separator, int nCharsSeparator) {
		if (nCharsSeparator > nChars)
			return false;
		for (int i = 0; i < nCharsSeparator; i++) {
			if (srcStr[atIndex + i] != separator[i])
				return false;
		}
		return true;
	}

	/**
	 * Splits the nChars chars from srcStart at each separator, always yielding one more token than
	 * there are separators, empty ones included: "<a><b>" on '<' gives "", "a>" and "b>". Each
	 * token's text is a copy of just its chars, and offset is its start index in srcStr.
	 */
	public static TokenList splitTokens(char[] srcStr, int srcStart,
			int nChars, char[] separator, int nCharsSeparator) {
		TokenList tokens = new TokenList();
		tokens.first = null;
		tokens.count = 0;
		boolean matches = false;

		int subStart = 0;
		int subLen = 0;
		int offset = srcStart;
		String srcString = new String(srcStr, srcStart, nChars);
		for (int i = srcStart; i < srcStart + nChars; i++) {
			matches = matchesAt(srcStr, i, nChars, separator, nCharsSeparator);

			if (matches) {
				Token token = new Token();
				token.text = new String(srcString.substring(subStart, subStart + subLen)).toCharArray();
				token.length = subLen;
				token.next = null;

				token.source = srcStr;
				token.offset = offset;

				if (tokens.first != null) {
					tokens.last.next = token;
					tokens.last = token;
				} else {
					tokens.first = tokens.last = token;
				}
				tokens.count++;

				subStart += subLen + nCharsSeparator;
				offset += subLen + nCharsSeparator;
				i += nCharsSeparator - 1;
				subLen = 0;
			} else
				subLen++;
		}

		Token token = new Token();
		token.text = new String(srcString.substring(subStart, subStart + subLen)).toCharArray();
		token.length = subLen;
		token.next = null;

		token.source = srcStr;
		token.offset = offset;

		if (tokens.first != null) {
			tokens.last.next = token;
			tokens.last = token;
		} else {
			tokens.first = tokens.last = token;
		}
		tokens.count++;

		return tokens;
	}

	/**
	 * Splits like splitTokens but ignores separators inside a single- or double-quoted run,
	 * keeping the quotes: a='x y' b on ' ' gives a='x y' (length 7) and b.
	 */
	public static TokenList splitTokensQuoted(char[] srcStr, int srcStart,
			int nChars, char[] separator, int nCharsSeparator) {
		boolean matches = false;
		boolean inQuote = false;
		char quoteChar = '\0';
		TokenList tokens = new TokenList();
		tokens.first = null;
		tokens.count = 0;

		// Token text is this running copy, which reaches the end of srcStr rather than the
		// region's end, so only the first length chars of a token's text belong to it.
		char[] subStart = copyFrom(srcStr, srcStart);
		int subLen = 0;
		int offset = srcStart;
		for (int i = srcStart; i < nChars + srcStart; i++) {
			// The quote char that opens a quote fixes quoteChar until it closes; inside, the other
			// quote kind counts as plain text.
			if (quoteChar == 0) {
				if (srcStr[i] == '"') {
					inQuote = true;
					quoteChar = '"';
				} else if (srcStr[i] == '\'') {
					inQuote = true;
					quoteChar = '\'';
				}
			} else {
				if (srcStr[i] == quoteChar) {
					inQuote = false;
					quoteChar = '\0';
				}
			}

			if (!inQuote) {
				matches = matchesAt(srcStr, i, nChars, separator,
						nCharsSeparator);
			} else {
				matches = false;
			}

			if (matches) {
				Token token = new Token();
				token.text = subStart;
				token.length = subLen;
				token.source = srcStr;
				token.offset = offset;
				token.next = null;

				if (tokens.first != null) {
					tokens.last.next = token;
					tokens.last = token;
				} else {
					tokens.first = tokens.last = token;
				}
				tokens.count++;

				i += nCharsSeparator - 1;
				offset += subLen + nCharsSeparator;
				// Drops the finished token and its separator so the next token starts at index 0.
				subStart = copyFrom(subStart, subLen + nCharsSeparator);
				subLen = 0;
			} else
				subLen++;
		}

		Token token = new Token();
		token.text = subStart;
		token.length = subLen;
		token.next = null;
		token.source = srcStr;
		token.offset = offset;

		if (tokens.first != null) {
			tokens.last.next = token;
			tokens.last = token;
		} else {
			tokens.first = tokens.last = token;
		} 
		tokens.count++;

		return tokens;
	}

	/**
	 * Returns the chain's first element, an unnamed Element when there is no '<', or null when no
	 * tag yields a name. "<a><b/></a>" gives a, b marked selfClosing, an added b close, then the a
	 * close.
	 */
	public static Element parseTags(char[] srcStr, int srcStart, int nChars) {
		Element rootElement = null;
		int splitOffset;
		Element lastNode = null;

		while (nChars > 0 && srcStr[srcStart] != '<') {
			srcStart++;
			nChars--;
		}

		if (nChars == 0)
			rootElement = new Element();
		else {
			int commentEnd = 0;
			TokenList tokens = splitTokens(srcStr, srcStart, nChars, "<".toCharArray(), 1);

			Token t = tokens.first;
			while (t != null) {
				// Skips empty tokens (text before the first '<', or "<<"), tokens starting with
				// '?', and tokens starting inside an already skipped comment.
				if (t.length != 0 && compareCharRegion(t.text, "?", 1) != 0 && t.offset > commentEnd) {
					if (t.length >= 3 && compareCharRegion(t.text, "!--", 3) == 0) {
						// Skip everything up to the comment's end, which may lie past a later '<'
						splitOffset = 3;
						// The search runs to the region's end, past later '<' chars: in "<!-- a<b
						// -->" the token starts at 1 and "-->" is 9 chars on, so commentEnd is 13
						// and the "b -->" token at 7 is skipped.
						int closeTagOffset = String.copyValueOf(t.source, t.offset, srcStart + nChars - t.offset).indexOf("-->");
						if (closeTagOffset > 0)
							splitOffset += closeTagOffset;
						commentEnd = t.offset + splitOffset;
						t = t.next;
						continue;
					}
					int selfClosingLen = 0;
					int kind;
					TokenList splitList;
					if (compareCharRegion(t.text, "/", 1) == 0) {
						kind = 0;
						t.text = copyFrom(t.text, 1);
						t.length--;
						t.offset++;
						splitList = splitTokens(t.text, 0, t.length, ">".toCharArray(), ">".length());
					} else {
						kind = -1;
						splitList = splitTokens(t.text, 0, t.length, ">".toCharArray(), ">".length());
						if (splitList.first.length > 0 && splitList.first.text[splitList.first.length - 1] == '/') {
							selfClosingLen = -1;
						}
					}
					
					int endIndex = indexOfWhitespace(splitList.first.text,
							splitList.first.length);
					char[] tempChars = splitList.first.text;
					TokenList splitElement = splitTokens(tempChars, 0,
							(endIndex != -1 ? endIndex : splitList.first.length), ":".toCharArray(),
							":".length());
					
					char[] namePart;
					int nameLen;
					char[] prefixPart;
					int prefixLen;
					if (splitElement.count == 1) {
						prefixPart = null;
						prefixLen = 0;
						namePart = splitElement.first.text;
						nameLen = splitElement.first.length;
					} else {
						prefixPart = splitElement.first.text;
						prefixLen = splitElement.first.length;
						namePart = splitElement.first.next.text;
						nameLen = splitElement.first.next.length;
					}
					releaseTokens(splitElement);
					
					// The name ends at the first space, '/', '>', tab or line break after position
					// 0, and a '/' there marks the tag self-closing; for "< a>" the name part is
					// empty, k stays 0 and no element is made.
					int k = 0;
					while (k < nameLen) {
						if (namePart[k] == ' ' || namePart[k] == '/' || namePart[k] == '>' || namePart[k] == '\t' || namePart[k] == '\r' 
								|| namePart[k] == '\n') {
							if (k != 0) {
								if (namePart[k] == '/') {
									selfClosingLen = -1;
								}
								break;
							}
						}
						k++;
					}
					if (k != 0) {
						Element el = new Element();
						el.name = String.copyValueOf(namePart, 0, k);
						el.nameLength = k;
						el.kind = kind;
						
						if (prefixPart != null) {
							el.prefix = String.copyValueOf(prefixPart, 0,
									prefixLen);
							el.prefixLength = prefixLen;
						}
						if (kind == 0) {
							// A closing tag's offset is the index of its '/': for "</a>" with '<'
							// at 7, t.offset is 9 after the '/' was stripped, and one step back
							// gives 8.
							int offsetDelta = t.offset;
							do {
								offsetDelta--;
							} while (t.source[offsetDelta] == '<');
							el.offset = offsetDelta;
							el.source = t.source;
						} else {
							// An opening tag's offset is just past the last '>' in its token,
							// where content begins: "a>" at t.offset 1 has its trailing empty
							// piece at 2, giving 3.
							el.offset = splitList.last.offset + t.offset;
							el.source = t.source;
						}
						if (rootElement == null)
							rootElement = el;
						else
							lastNode.next = el;
						// The added closing element keeps the default kind 0 and the opening tag's
						// offset, so checkNesting pairs them and extractInnerText finds no
						// content; later elements chain after it.
						if (selfClosingLen != 0) {
							// A self-closing tag gets a matching closing element
							lastNode = new Element();
							lastNode.name = String.copyValueOf(namePart, 0, k);
							lastNode.nameLength = k;
							if (prefixPart != null) {
								lastNode.prefix = String.copyValueOf(prefixPart,
										0, prefixLen);
								lastNode.prefixLength = prefixLen;
							}
							lastNode.offset = el.offset;
							el.selfClosing = -1;
							el.next = lastNode;
						} else {
							lastNode = el;
						}
					}

					releaseTokens(splitList);
				}
				
				t = t.next;
			}
			releaseTokens(tokens);
		}
		return rootElement;
	}

	/**
	 * Returns 0 when tags balance and -1 for a closing tag with nothing open or on reaching an
	 * element with a null name. It returns -2 when a closing name differs from the innermost open
	 * one, as in "<a><b></a>", and -3 when tags stay open. Prefixes are not compared, and names
	 * starting with '!' are neither pushed nor matched.
	 */
	public static int checkNesting(Element el) {
		int result = -1;
		Stack<Element> parents = new Stack<Element>();
		Element current = el;
		while (true) {
			if (current == null) {
				result = 0;
				break;
			}
			if (current.name == null) {
				return result;
			}
			if (compareRegion(current.name, "!", 1) == 0) {
				if ((el = (parents.empty() ? null : parents.peek())) != null)
					el.next = current.next;
				else
					el = current;
			} else {
				if (current.kind == 0) {
					el = parents.empty() ? null : parents.pop();
					if (el == null) {
						result = -1;
						break;
					}
					if (el.nameLength == current.nameLength
							&& compareRegion(el.name, current.name,
									current.nameLength) == 0) {
						if ((current.next != null) && (current.next.kind != 0))
							el.closeNext = current.next;

						el.closeTag = current;
						current.openTag = el;
					} else {
						result = -2;
						break;
					}
				} else {
					if (!parents.empty())
						current.parent = parents.peek();
					else
						current.parent = null;
					parents.push(current);
				}
				el = current;
			}
			current = el.next;
		}
		if (!parents.empty()) {
			result = -3;
			parents.clear();
		}
		return result;
	}

	/**
	 * Rebuilds an opening element's attributes from its raw source, returning them last-in-source
	 * first, each linked to the one before. Handles name=value, name = value, prefix:name=value
	 * and bare names, whose value is the name itself. A value starting with a quote loses its
	 * first and last char.
	 */
	public static Attribute parseAttributes(Element el) {
		int splitOffset;
		int offsetAdjust = el.offset - 1;
		Attribute attrs = null;

		if (el.selfClosing == 0)
			splitOffset = 1;
		else
			splitOffset = 2;
		// el.offset lies just past '>', so stepping back to '<' and one forward lands on the name,
		// and the length passed on drops '>' or '/>': for "<a x='1'>" that is 9 - 1 - 1 = 7 chars,
		// a x='1'.
		while (el.source[offsetAdjust] != '<')
			offsetAdjust--;
		offsetAdjust++;
		
		char[] sourceChars = String.copyValueOf(copyFrom(el.source, offsetAdjust)).replace('\r', ' ').replace('\n', ' ')
				.replace('\t', ' ').toCharArray();
		TokenList tokens = splitTokensQuoted(sourceChars, 0, (el.offset - offsetAdjust)
				- splitOffset, " ".toCharArray(), 1);
		TokenList splitList;
		TokenList pairSplit;

		// The first token is the element name
		Token t = tokens.first;
		if (t != null)
			t = t.next;
		while (t != null) {
			Attribute attr;
			Token tempToken;
			boolean assigned = false;
			if (t.length > 0) {
				if (attrs == null) {
					attr = new Attribute();
					attr.next = null;
				} else {
					attr = new Attribute();
					attr.next = attrs;
				}

				splitList = splitTokensQuoted(t.text, 0, t.length, ":"
						.toCharArray(), ":".length());
				// Without '=' in this token, a lone '=' token after it makes the next non-empty
				// token its value, consumed together with it; otherwise that token is left as the
				// next attribute
				foundKey: {
					if (splitList.count == 1) {
						attr.prefix = null;
						attr.prefixLength = 0;
						pairSplit = splitTokensQuoted(t.text, 0, t.length, "="
								.toCharArray(), "=".length());
						if (pairSplit.count == 1) {
							// For x = '1' the tokens are x, = and '1': the lone '=' sets assigned,
							// then '1' becomes pairSplit.last and tempToken, so the outer loop
							// resumes after it. A bare disabled meets a non-'=' token with
							// assigned false and stays both name and value.
							for (tempToken = t.next; tempToken != null; tempToken = tempToken.next) {
								if (((tempToken.length != 1)
										|| (compareCharRegion(tempToken.text, "=", 1) != 0))
										&& tempToken.length > 0) {
									if (!assigned)
										break;
									pairSplit.last = tempToken;
									releaseTokens(pairSplit);
									break foundKey;
								}
								// Only empty tokens and a lone '=' get here.
								if (tempToken.length == 1)
									assigned = true;
							}
						}
					} else {
						// With a prefix, the name=value split starts after the ':', so xmlns:p='u'
						// gives prefix xmlns, name p and value u.
						attr.prefix = String.copyValueOf(splitList.first.text, 0,
								splitList.first.length);
						attr.prefixLength = splitList.first.length;
						pairSplit = splitTokensQuoted(t.text, attr.prefixLength
								+ ":".length(), t.length - attr.prefixLength
								- ":".length(), "=".toCharArray(), "=".length());
						if (pairSplit.count == 1) {
							for (tempToken = t.next; tempToken != null; tempToken = tempToken.next) {
								if (((tempToken.length != 1)
										|| (compareCharRegion(tempToken.text, "=", 1) != 0))
										&& tempToken.length > 0) {
									if (!assigned)
										break;
									pairSplit.last = tempToken;
									releaseTokens(pairSplit);
									break foundKey;
								}
								// Only empty tokens and a lone '=' get here.
								if (tempToken.length == 1)
									assigned = true;
							}
						}
					}
					tempToken = t;
				}
				releaseTokens(splitList);
				attr.element = el;
				attr.localName = String.copyValueOf(pairSplit.first.text, 0,
						pairSplit.first.length);
				attr.value = String.copyValueOf(pairSplit.last.text, 0,
						pairSplit.last.length);
				attr.localNameLength = attr.localName.length();
				attr.valueLength = attr.value.length();
				if (attr.value.startsWith("\"") || attr.value.startsWith("'")) {
					attr.value = attr.value.substring(1, attr.value.length() - 1);
					attr.valueLength = (attr.valueLength - 2);
				}
				releaseTokens(pairSplit);
			} else {
				tempToken = t;
				attr = attrs;
			}
			t = tempToken.next;
			attrs = attr;
		}

		releaseTokens(tokens);
		return attrs;
	}

	/**
	 * Gives each non-closing element on the next chain a fresh table: xmlns is stored under
	 * "xmlns" and xmlns:p under "p". As parseAttributes returns attributes in reverse, the first
	 * declaration in the source wins on a repeated key.
	 */
	public static void assignNamespaces(Element e) {
		while (e != null) {
			if (e.kind != 0) {
				e.namespaces = new Hashtable<String, String>();
				Attribute attr;
				Attribute rootAttrs = attr = parseAttributes(e);
				Hashtable<String, String> namespaces = (Hashtable<String, String>) e.namespaces;
				while (attr != null) {
					if ((attr.localNameLength == 5)
							&& (compareRegion(attr.localName, "xmlns", 5) == 0))
						namespaces.put("xmlns", attr.value);
					else if ((attr.prefixLength == 5)
							&& (compareRegion(attr.prefix, "xmlns", 5) == 0))
						namespaces.put(attr.localName, attr.value);
					attr = attr.next;
				}
				if (rootAttrs != null)
					releaseAttributes(rootAttrs);
			}

			e = e.next;
		}

	}

	/**
	 * With fullyQualified 0 the default "xmlns" entry is sought and name is ignored; otherwise
	 * name is a prefix key. Climbs parent links, set only by checkNesting, so the nearest
	 * declaring element wins; returns "" when none declares it.
	 */
	public static String lookupNamespace(Element startElement, String name,
			int fullyQualified) {
		boolean found = false;
		String result = "";

		if (fullyQualified == 0)
			name = "xmlns";
		do {
			if ((startElement.namespaces != null)
					&& ((Hashtable<String, String>) startElement.namespaces)
							.containsKey(name)) {
				found = true;
				result = ((Hashtable<String, String>) startElement.namespaces)
						.get(name);
			}
			startElement = startElement.parent;
		} while ((startElement != null) && !found);

		return result;
	}

	/**
	 * Walking forward, pushes opening nodes and pops one per closing node; when the pop returns
	 * elementNode and the names match, the raw source between the tags, nested markup included,
	 * goes into innerContent[0]. For "<a><b/></a>" a's offset is 3 and its close's is 8, giving 8
	 * - 3 - 1 = 4, "<b/>"; a self-closing element clamps -1 to 0. Without a match it returns 0 and
	 * leaves innerContent[0] null.
	 */
	public static int extractInnerText(Element elementNode,
			String[] innerContent) {
		int innerLength = 0;
		Stack<Element> stack = new Stack<Element>();
		innerContent[0] = null;

		Element node = elementNode;
		while (node != null) {
			if (node.kind != 0)
				stack.push(node);
			node = node.next;
			if (node == null) {
				stack.clear();
				return innerLength;
			}
			if ((node.kind != 0) || (stack.pop() != elementNode)
					|| node.nameLength != elementNode.nameLength
					|| compareRegion(node.name, elementNode.name,
							elementNode.nameLength) != 0)
				continue;

			innerLength = node.offset - elementNode.offset - 1;
			if (innerLength < 0)
				innerLength = 0;
			innerContent[0] = new String(elementNode.source, elementNode.offset,
					innerLength);
			return innerLength;
		}

		stack.clear();
		return innerLength;
	}

	public static void releaseAttributes(Attribute attr) {
	}

	/**
	 * Returns 0 when the first length chars of both match, else 1; a string shorter than length never
	 * matches.
	 */
	public static int compareRegion(String left, String right, int length) {
		return (!left.regionMatches(0, right, 0, length)) ? 1 : 0;
	}

	public static int compareCharRegion(char[] chars, String str, int limit) {
		String left = String.copyValueOf(chars);
		return compareRegion(left, str, limit);
	}

	public static void releaseTokens(TokenList tokens) {
	}
}
