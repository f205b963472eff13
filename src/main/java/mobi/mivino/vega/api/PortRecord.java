/*
 * Captures the parent service's "Port" state variable: its allowed values and, when both bounds
 * exist, a numeric range.
 */
package mobi.mivino.vega.api;

import upnp.soap.StateVariable;

class PortRecord
{
    final ServiceActions parent;
    public String[] ports;
    public PortRange range;
    
    PortRecord(final ServiceActions sa) {
        this.parent = sa;
        final StateVariable portValue = this.parent.service.stateTable.get("Port");
        // Without a Port variable, both ports and range stay null.
        if (portValue != null) {
            this.ports = portValue.allowedValues();
            // A range is only built when both bounds are present
            final String minimum = portValue.minimum();
            if (minimum != null) {
                if (portValue.maximum() != null) {
                    this.range = new PortRange(this);
                }
            }
        }
    }
}
