package com.meldelix.uawrap.UserAcquisition.classes;

/**
 * A key/value pair sent with a tracked event.
 */
public class Parameter
{
	public String key;
	public String value;

	public Parameter(final String aKey, final String aValue)
	{
		key = aKey;
		value = aValue;
	}
}
