/*
 * Two values naming the tracker's target environment: Sandbox or Production.
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum TrackerEnvironment
{
	Sandbox,
	Production
}
