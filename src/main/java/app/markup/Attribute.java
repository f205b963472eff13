/*
 * Holds one parsed attribute: name, value, optional prefix, owning element and the next attribute.
 */
package app.markup;

public class Attribute {
	public String localName;
	public String value;
	public String prefix;
	public Element element;
	public Attribute next;
	public int prefixLength;
	public int localNameLength;
	public int valueLength;

	public Attribute() {
	}
}
