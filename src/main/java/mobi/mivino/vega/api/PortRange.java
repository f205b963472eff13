/*
 * Holds the numeric bounds and step of the parent service's "Port" state variable; PortRecord
 * builds it only after seeing both bounds.
 */
package mobi.mivino.vega.api;

class PortRange
{
    final PortRecord parent;
    public int minimum;
    public int maximum;
    public int step;
    
    PortRange(final PortRecord pr) {
        this.parent = pr;
        // Integer.valueOf throws NumberFormatException for non-numeric text, and a missing step
        // becomes 0. For example, minimum "1024", maximum "2048" and no step give 1024, 2048 and
        // 0.
        this.minimum = Integer.valueOf(this.parent.parent.service.stateTable.get("Port").minimum());
        this.maximum = Integer.valueOf(this.parent.parent.service.stateTable.get("Port").maximum());
        this.step = ((this.parent.parent.service.stateTable.get("Port").step() == null) ? 0 : Integer.valueOf(this.parent.parent.service.stateTable.get("Port").step()));
    }
}
