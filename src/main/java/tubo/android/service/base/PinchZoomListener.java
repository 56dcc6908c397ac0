/*
 * Ignores the given context and has no members, so constructing one changes nothing.
 */
package tubo.android.service.base;

import android.content.Context;

/**
 * Pinch zoom for the popup; DraggablePopup only creates it, so it holds nothing yet.
 */
public class PinchZoomListener {
  public PinchZoomListener(Context context) {}
}
