/*
 * Head, tail and count of a chain of tokens linked by next.
 */
package app.markup;

public class TokenList
{
    public Token first;
    public Token last;
    public int count;
}
