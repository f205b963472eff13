package upnp.soap;

import java.util.HashMap;

/**
 * A service's state variables by name.
 */
public class StateTable
{

	final HashMap<String, StateVariable> variables = new HashMap<String, StateVariable>();

	/** The state variable of that name, or null. */
	public StateVariable get ( String name )
	{
		return this.variables.get( name );
	}

}
