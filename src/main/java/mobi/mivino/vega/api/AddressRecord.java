/*
 * Copies the allowed values of the parent service's "Address" state variable; addresses stays null
 * when that variable is absent.
 */
package mobi.mivino.vega.api;

import upnp.soap.StateVariable;

class AddressRecord
{
    public String[] addresses;
    final ServiceActions parent;
    
    AddressRecord(final ServiceActions sa) {
        this.parent = sa;
        final StateVariable addrValue = this.parent.service.stateTable.get("Address");
        if (addrValue != null) {
            this.addresses = addrValue.allowedValues();
        }
    }
}
