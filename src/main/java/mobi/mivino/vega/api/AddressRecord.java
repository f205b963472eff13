package mobi.mivino.vega.api;

import upnp.soap.ad;

class AddressRecord
{
    public String[] addresses;
    final ServiceActions parent;
    
    AddressRecord(final ServiceActions sa) {
        this.parent = sa;
        final ad addrValue = this.parent.service.d.a("Address");
        if (addrValue != null) {
            this.addresses = addrValue.a();
        }
    }
}
