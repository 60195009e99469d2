// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): what supplies an
// AdComponentView's delegate.
package com.facebook.ads.internal.api;

public interface AdComponentViewApiProvider {
    AdComponentViewApi getAdComponentViewApi();
}
