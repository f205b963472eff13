package mobi.mivino.vega.api;

import upnp.soap.ad;

class PortRecord
{
    final ServiceActions parent;
    public String[] ports;
    public PortRange range;
    
    PortRecord(final ServiceActions sa) {
        this.parent = sa;
        final ad portValue = this.parent.service.d.a("Port");
        if (portValue != null) {
            this.ports = portValue.a();
            // A range is only built when both bounds are present
            final String s = portValue.b();
            if (s != null) {
                if (portValue.c() != null) {
                    this.range = new PortRange(this);
                }
            }
        }
    }
}
