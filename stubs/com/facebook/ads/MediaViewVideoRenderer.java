// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the video renderer type
// a MediaView hands to its delegate.
package com.facebook.ads;

public interface MediaViewVideoRenderer {
}
