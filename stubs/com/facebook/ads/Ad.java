// Stand-in for the ads SDK's Ad type (an ad service is not rebuilt here): nothing but the type.
package com.facebook.ads;

public interface Ad {
}
