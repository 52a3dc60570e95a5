// Stand-in for the ads SDK's AdError (an ad service is not rebuilt here): nothing but the type.
package com.facebook.ads;

public class AdError {
}
