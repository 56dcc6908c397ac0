// Stand-in for the nend SDK's banner view, which no registry here serves. There is no ad server
// here, so a load always fails: the listener hears onFailedToReceiveAd once the ad is loaded and
// a listener is set, in either order.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
  private NendAdListener listener;
  private boolean failed;

  /**
   * spotId and apiKey are ignored here, whereas the nend SDK uses them to request the ad.
   */
  public NendAdView(Context context, int spotId, String apiKey) {
    super(context);
  }

  public void setListener(NendAdListener listener) {
    this.listener = listener;
    notifyFailure();
  }

  public void loadAd() {
    failed = true;
    notifyFailure();
  }

  public void resume() {}

  private void notifyFailure() {
    if (failed && listener != null) {
      listener.onFailedToReceiveAd(this);
    }
  }
}
