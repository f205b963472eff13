/*
 * Copies the allowed values of the parent service's "Name" state variable; names stays null when
 * that variable is absent.
 */
package mobi.mivino.vega.api;

import upnp.soap.StateVariable;

class NameRecord
{
    final ServiceActions parent;
    public String[] names;
    
    NameRecord(final ServiceActions sa) {
        this.parent = sa;
        final StateVariable nameValue = this.parent.service.stateTable.get("Name");
        if (nameValue != null) {
            this.names = nameValue.allowedValues();
        }
    }
}
