package upnp.soap;

/**
 * A state variable from a service's SCPD: its allowed values and allowed range, each null when the
 * SCPD gives none.
 */
public class ad
{

	final String[] allowedValues;
	final String minimum;
	final String maximum;
	final String step;

	ad ( String[] allowedValues, String minimum, String maximum, String step )
	{
		this.allowedValues = allowedValues;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	/** allowedValueList */
	public String[] a ()
	{
		return this.allowedValues;
	}

	/** allowedValueRange minimum */
	public String b ()
	{
		return this.minimum;
	}

	/** allowedValueRange maximum */
	public String c ()
	{
		return this.maximum;
	}

	/** allowedValueRange step */
	public String d ()
	{
		return this.step;
	}

}
