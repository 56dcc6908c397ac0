// Stand-in for the nend SDK's ad listener, which no registry here serves.
package net.nend.android;

public interface NendAdListener {
  void onReceiveAd(NendAdView view);

  void onFailedToReceiveAd(NendAdView view);

  void onClick(NendAdView view);

  void onDismissScreen(NendAdView view);
}
