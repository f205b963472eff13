package upnp.soap;

import java.util.HashMap;

/**
 * A service's state variables by name.
 */
public class StateTable
{

	final HashMap<String, ad> variables = new HashMap<String, ad>();

	/** The state variable of that name, or null. */
	public ad a ( String name )
	{
		return this.variables.get( name );
	}

}
