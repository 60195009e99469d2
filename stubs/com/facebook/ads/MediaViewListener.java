// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the listener type
// a MediaView hands to its delegate.
package com.facebook.ads;

public interface MediaViewListener {
}
