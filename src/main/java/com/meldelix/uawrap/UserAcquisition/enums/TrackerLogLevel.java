/*
 * Six tracker log levels, declared from Verbose up to Assert.
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum TrackerLogLevel
{
	Verbose,
	Debug,
	Info,
	Warning,
	Error,
	Assert
}
