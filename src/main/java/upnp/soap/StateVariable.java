package upnp.soap;

/**
 * A state variable from a service's SCPD: its allowed values and allowed range, each null when the
 * SCPD gives none.
 */
public class StateVariable
{

	final String[] allowedValues;
	final String minimum;
	final String maximum;
	final String step;

	StateVariable ( String[] allowedValues, String minimum, String maximum, String step )
	{
		this.allowedValues = allowedValues;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	/** allowedValueList */
	public String[] allowedValues ()
	{
		return this.allowedValues;
	}

	/** allowedValueRange minimum */
	public String minimum ()
	{
		return this.minimum;
	}

	/** allowedValueRange maximum */
	public String maximum ()
	{
		return this.maximum;
	}

	/** allowedValueRange step */
	public String step ()
	{
		return this.step;
	}

}
