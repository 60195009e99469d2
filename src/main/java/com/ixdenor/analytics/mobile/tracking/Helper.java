/*
 * Declares an empty package-private class with no members.
 */
package com.ixdenor.analytics.mobile.tracking;

class Helper {
}
