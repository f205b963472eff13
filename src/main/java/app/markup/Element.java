package app.markup;

public class Element {
	public String name;
	public String prefix;
	public int kind;
	// kind: -1 for an opening tag, 0 for a closing tag
	public int nameLength;
	public int prefixLength;
	char[] source;
	/**
	 * For an opening tag, the index just after its '>'; for a closing tag, the index of its '/'.
	 */
	int offset;
	Object namespaces;
	public Element next;
	public Element parent;
	public Element closeNext;
	public Element closeTag;
	public Element openTag;
	/**
	 * -1 when the tag closes itself; next is then its added closer.
	 */
	public int selfClosing;

	public Element() {
	}
}
