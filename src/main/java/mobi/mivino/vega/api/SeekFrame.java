/*
 * A single preview frame image together with its time position.
 */
package mobi.mivino.vega.api;

public class SeekFrame {
    public byte[] image;
    public double time;
}
