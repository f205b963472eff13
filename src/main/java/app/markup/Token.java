/*
 * One split piece of text, its length, source array, start offset and successor.
 */
package app.markup;

public class Token
{
    public char[] text;
    public int length;
    public Token next;
    public char[] source;
    public int offset;
}
