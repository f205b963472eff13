package mobi.mivino.vega.api;

import upnp.soap.ad;

class NameRecord
{
    final ServiceActions parent;
    public String[] names;
    
    NameRecord(final ServiceActions sa) {
        this.parent = sa;
        final ad nameValue = this.parent.service.d.a("Name");
        if (nameValue != null) {
            this.names = nameValue.a();
        }
    }
}
