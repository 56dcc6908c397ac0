// Stand-in for the AdMob SDK's banner sizes, which no registry here serves.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdSize class, these constants carry no width or height.
 */
public enum AdSize {
  BANNER,
  SMART_BANNER
}
