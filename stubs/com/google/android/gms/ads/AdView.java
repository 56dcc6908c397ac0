// Stand-in for the AdMob SDK's banner view, which no registry here serves: a plain view that
// holds its unit id and size; there is no ad server here, so it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public void loadAd(AdRequest request) {}

  public void resume() {}

  public void pause() {}

  public void destroy() {}
}
