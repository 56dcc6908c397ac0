/*
 * Walks through the popup's window handling. It checks the ad in adSpace and that the grip starts
 * a drag, hiding the popup behind a drag-listener window. A drop centres the popup on the drop
 * point, and the next lookup keeps that place. A drag that ends with no drop leaves the place
 * unchanged, and close removes the window.
 */
package tubo.android.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
  @Test
  public void gripDragMovesThePopupAndCloseClosesIt() throws Exception {
    AppHost host = new AppHost();
    host.tap(R.id.button_switch);
    host.copy("dog");
    View popup = host.popup();
    assertTrue(((ViewGroup) popup.findViewById(R.id.adSpace)).getChildAt(0) instanceof AdView);
    // A positive width shows layout has run, which the centring arithmetic below depends on.
    assertTrue(popup.getWidth() > 0);

    long now = SystemClock.uptimeMillis();
    popup.findViewById(R.id.popup_grip)
        .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.INVISIBLE, popup.getVisibility());
    List<View> windows = host.windows();
    // The drag listener is the newest window, added when the drag began.
    View dragListener = windows.get(windows.size() - 1);
    // Android sends the rest of a drag only to views that answered true to DRAG_STARTED.
    assertTrue(dragListener.dispatchDragEvent(
        DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build()));
    dragListener.dispatchDragEvent(DragEventBuilder.newBuilder()
        .setAction(DragEvent.ACTION_DROP).setX(200).setY(300).build());

    assertEquals(View.VISIBLE, popup.getVisibility());
    assertFalse(host.windows().contains(dragListener));
    // For example, a drop at (200, 300) on a 100 by 40 popup puts its top left at (150, 280).
    int x = 200 - popup.getWidth() / 2;
    int y = 300 - popup.getHeight() / 2;
    assertPlaced(popup, x, y);
    // The next lookup must reuse the stored offset, so the new popup appears in the same place.
    host.copy("cat");
    popup = host.popup();
    assertPlaced(popup, x, y);

    // A drag that ends with no drop leaves the popup where it was. Android sends DRAG_STARTED and
    // DRAG_ENDED to each window.
    popup.findViewById(R.id.popup_grip)
        .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // The windows are captured while the drag window still exists, so the check below can confirm
    // it was removed.
    windows = host.windows();
    for (int event : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED}) {
      for (View window : windows) {
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(event).build());
      }
    }
    assertEquals(View.VISIBLE, popup.getVisibility());
    assertFalse(host.windows().contains(windows.get(windows.size() - 1)));
    assertPlaced(popup, x, y);

    // Close must remove the window from the WindowManager rather than hide it, for popup() to
    // return null.
    host.popup().findViewById(R.id.close).performClick();
    assertNull(host.popup());
  }

  private static void assertPlaced(View popup, int x, int y) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
    // Top-left gravity makes x and y absolute offsets from the screen's top left corner.
    assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
    assertEquals(x, params.x);
    assertEquals(y, params.y);
  }
}
