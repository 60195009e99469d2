/*
 * Empty package-private abstract base type with no fields or methods.
 */
package com.ixdenor.analytics.mobile.tracking;

abstract class AbstractTracker
{

}
