/*
 * Shows an object of type T in a movable window drawn over other apps with TYPE_SYSTEM_ALERT,
 * sized from the display and given an ad area; subclasses fill the inflated layout through
 * setContent. Each instance tracks one window: showPopup first closes the last one, then inflates,
 * sizes and adds a new one at the shared offsetX and offsetY. Moving works in three steps. A touch
 * on the grip adds a full-screen transparent listener window and starts a system drag with the
 * popup as its shadow. onDrag then receives DROP or DRAG_ENDED, and drop adds the popup again at
 * its new place and removes the listener window.
 */
package tubo.android.service.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * POP UP UI for Dictionary Service
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class DraggablePopup<T> implements View.OnTouchListener, View.OnDragListener, View.OnClickListener,
        View.OnLongClickListener {
    protected static final String TAG = "PopupWindow";
    protected Context caller;
    private WindowManager windowManager;
    private View grip;
    /**
     * Defaults only; showPopup recomputes both from the display size before using them.
     */
    private int width = 320, height = 250;
    /**
     * layoutId is inflated for each popup; gripViewId names the view inside it that starts a drag,
     * and onTouch uses it to tell grip touches apart.
     */
    private int layoutId, gripViewId;
    /**
     * A full-screen window that exists only during a drag, from createDragListenerView to
     * deleteDragListnerView.
     */
    private LinearLayout dragListenerView;
    // Last instance of Target view for closing.
    private View lastShownPopup;
    /**
     * Null until the first showPopup; closePopup reads it so a view is not removed twice.
     */
    private Status status;
    private T content;
    private PinchZoomListener pinchZoom;
    private enum Status {
        /**
         * Popup on display
         */
        VISIBLE,
        /**
         * Popup hidden
         */
        INVISIBLE;
    }

    /**
     * Static, so every instance opens its popup where the last drop of any instance left it; both
     * start at the top left corner.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;
    /**
     * Set once a drop has been handled, so a later DRAG_ENDED does not place the popup again;
     * cleared when a drag starts.
     */
    boolean isDropped = false;
    /**
     * @param context
     * @param layoutId
     * @param gripViewId
     */
    public DraggablePopup(Context context, int layoutId, int gripViewId) {
        // Keeps the context for system services and the inflater; both ids are used on every
        // showPopup.
        caller = context;
        windowManager = (WindowManager) caller.getSystemService(Context.WINDOW_SERVICE);
        this.layoutId = layoutId;
        this.gripViewId = gripViewId;
        pinchZoom = new PinchZoomListener(context);
    }

    /**
     * Display.getSize exists only from HONEYCOMB_MR2, so the call sits in its own annotated
     * method, which showPopup reaches only after checking SDK_INT.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void getDispSize(Display disp, Point dispSize) {
        disp.getSize(dispSize);
    }

    /**
     * Show Popup with view argument
     * <p>This method call {@link #setContent(Object, View)} method.</p>
     * @param content displayed Object
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPopup(T content) {
        Log.d("method call", "showPopup is called");
        // In the case popup is already visible, close popup
        this.closePopup();
        if (windowManager == null) {
            windowManager = (WindowManager) caller.getSystemService(Context.WINDOW_SERVICE);
        }
        Display disp = windowManager.getDefaultDisplay();
        Point dispSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            getDispSize(disp, dispSize);
        } else {
            dispSize.x = disp.getWidth();
            dispSize.y = disp.getHeight();
        }

        int longSideLength;
        if (dispSize.x > dispSize.y) {
            longSideLength = dispSize.x;
        } else {
            longSideLength = dispSize.y;
        }
        // Sizing goes by the long side. Above 900 pixels the popup takes half of each side, e.g.
        // 1080x1920 gives 540x960. From 501 to 900 only the long side is halved, e.g. 800x480
        // gives 400x480. At 500 or less the popup takes two thirds of the long side, e.g. 320x480
        // gives 320 by 480/3*2 = 320.
        if (longSideLength > 900) {
            width = dispSize.x/2;
            height = dispSize.y/2;
        } else if (longSideLength > 500) {
            if (dispSize.x > dispSize.y) {
                width = dispSize.x/2;
                height = dispSize.y;
            } else {
                width = dispSize.x;
                height = dispSize.y/2;
            }
        } else {
            if (dispSize.x > dispSize.y) {
                width = dispSize.x/3*2;
                height = dispSize.y;
            } else {
                width = dispSize.x;
                height = dispSize.y/3*2;
            }
        }
        // If too big problem on display process.
        // Make some margin
        if (width > dispSize.x) {
            width = dispSize.x;
        }
        // Keeps 50 pixels of height free; in the 800x480 case, the height of 480 becomes 430.
        if (height > dispSize.y - 50) {
            height = dispSize.y - 50;
        }
        // Stored before the views are built; setContent receives it below.
        this.content = content;
        Log.i(TAG, "caller is: " + caller);
        LayoutInflater layoutInflater = (LayoutInflater) caller
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the window manager becomes its parent when the view is added.
        ViewGroup popupLayout = (ViewGroup) layoutInflater.inflate(layoutId, null);
        grip = popupLayout.findViewById(gripViewId);

        // The grip both starts drags through onTouch and receives drag events through onDrag.
        grip.setOnTouchListener(this);
        grip.setOnDragListener(this);

        // The layout must contain adSpace and close views and the given grip id, since
        // findViewById returns null for an id that is not present.
        final LinearLayout adSpace = (LinearLayout) popupLayout.findViewById(R.id.adSpace);
        // Same locale rule as Control: only an exact ja_JP default gets the NendAdView, placed
        // here at wrap-content size at the bottom centre.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            final NendAdView nendAdView =
                    new NendAdView(caller, 170799, "YOUR_NEND_POPUP_API_KEY");
            adSpace.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            adSpace.addView(nendAdView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            // If the Nend load fails, the AdMob banner from setAdView is added to the same ad
            // space.
            nendAdView.setListener(
                    new NendAdListener() {
                        // 広告受信失敗時に通知されます
                        @Override
                        public void onFailedToReceiveAd(NendAdView view) {
                            setAdView(adSpace);
                            Log.d("nend", "onFailedToReceiveAd");
                        }

                        // 広告受信成功時に通知されます
                        @Override
                        public void onReceiveAd(NendAdView view) {
                            Log.d("nend", "onReceiveAd");
                        }

                        // ユーザーによるクリック時に通知されます
                        @Override
                        public void onClick(NendAdView view) {
                            Log.d("nend", "onClick");
                        }

                        // フルスクリーン広告が閉じられた時に通知されます
                        @Override
                        public void onDismissScreen(NendAdView view) {
                            Log.d("nend", "onClick");
                        }
                    });
            nendAdView.loadAd();

        } else {
            // Outside ja_JP, a SMART_BANNER AdMob view is used, which sizes itself to the screen
            // width.
            final AdView mAdView = new AdView(caller);
            mAdView.setAdUnitId(Control.MY_AD_UNIT_ID);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adSpace.addView(mAdView);
            mAdView.loadAd(adRequest);
            mAdView.resume();
        }

        // The same width and height go to the root view here and to the window below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        popupLayout.setLayoutParams(lp);
        // Touches on the body reach onTouch, which lets them through because the id is not the
        // grip's.
        popupLayout.setOnTouchListener(this);
        popupLayout.setOnDragListener(this);

        // Setting Proper listener to the components
        popupLayout.findViewById(R.id.close).setOnClickListener(this);

        // The subclass fills the views before the window is added, so the popup appears with its
        // content.
        setContent(content, popupLayout);

        // FLAG_NOT_TOUCH_MODAL sends touches outside the popup to the windows beneath it, so the
        // app underneath stays usable.
        WindowManager.LayoutParams mParams =
                new WindowManager.LayoutParams(
                        width,
                        height,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSPARENT);
        // Margins are fractions of the screen's size: 10 pixels each.
        mParams.horizontalMargin = 10f / dispSize.x;
        mParams.verticalMargin = 10f / dispSize.y;
        // Opens where the last popup was dropped; drop() places it from the top left too.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Offsets left by the last drop of any instance; 0,0 before any drop.
        mParams.x = offsetX;
        mParams.y = offsetY;
        Log.i(TAG, "add View");
        windowManager.addView(popupLayout, mParams);

        // Remembered for closePopup and for the drag, which moves this exact view.
        lastShownPopup = popupLayout;
        status = Status.VISIBLE;
    }

    /**
     * Close other app's WindowManager popup view
     */
    public void closePopup() {
        // status is null before the first showPopup, so only the log needs this guard.
        if (status != null) {
            Log.d(TAG, "closePopup " + lastShownPopup + ", isVisible" + status.equals(Status.VISIBLE));
        }
        // showPopup sets lastShownPopup just before status, so a non-null view means status is set
        // too; marking INVISIBLE makes a second call do nothing.
        if (lastShownPopup != null && status.equals(Status.VISIBLE)) {
            windowManager.removeView(lastShownPopup);
            status = Status.INVISIBLE;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createDragListenerView() {
        // Covers the whole screen with a transparent, non-focusable window whose drag listener is
        // this object, so a drop anywhere on the screen reaches onDrag. Each call adds a new
        // window, which must be matched by one deleteDragListnerView.
        Log.i(TAG, "createDragListenerView is called");
        if (windowManager == null) {
            windowManager = (WindowManager) caller.getSystemService(Context.WINDOW_SERVICE);
        }
        Log.i(TAG, "caller is: " + caller);
        LayoutInflater layoutInflater = (LayoutInflater) caller
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dragListenerView = (LinearLayout) layoutInflater.inflate(R.layout.drag_listenter, null);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dragListenerView.setLayoutParams(lp);
        // Listener
        dragListenerView.setOnDragListener(this);

        WindowManager.LayoutParams mParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        Log.i(TAG, "dragListenerView: " + dragListenerView);
        windowManager.addView(dragListenerView, mParams);
    }

    /**
     * The banner used when the NendAdView in the popup fails to load.
     */
    private void setAdView(LinearLayout layout) {
        final AdView adView = new AdView(caller);
        adView.setAdUnitId(Control.MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Removes the window added by the latest createDragListenerView; drop calls it as its last
     * step.
     */
    private void deleteDragListnerView() {
        if (windowManager == null) {
            windowManager = (WindowManager) caller.getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.removeView(dragListenerView);
    }

    @Override
    public void onClick(View v) {
        // Only the close button acts, and it removes the popup.
        switch (v.getId()) {
            case R.id.close:
                Log.w(TAG, "CLOSE Button is clicked");
                this.closePopup();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        // Returns false, so long clicks are never consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean consumed = true;
        Log.d(TAG, " v id:" + v.getId() + ", gripViewId:" + gripViewId);
        // Only touches on the grip start a drag and are consumed; other views get false, so their
        // own handling continues.
        if (v.getId() == gripViewId) {
            // A new drag begins, so the next DROP or DRAG_ENDED must place the popup.
            this.isDropped = false;
            switch (action) {
                // Both a press and a release on the grip start a drag.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // The listener window is added before startDrag, so it is present for the
                    // whole drag.
                    createDragListenerView();
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(lastShownPopup);
                    // The popup serves as its own shadow and local state; no clip data is passed.
                    lastShownPopup.startDrag(null, shadowBuilder, lastShownPopup, 0);
                    // Hidden so that only the shadow appears to move; drop makes it visible again.
                    lastShownPopup.setVisibility(View.INVISIBLE);
                    break;
                default:
                    Log.w(TAG, event.toString());
                    break;
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.w("ACTION_POINTER_DOWN", event.toString());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.w("ACTION_POINTER_UP", event.toString());
                    break;
                default:
                    break;
            }
            consumed = false;
        }

        return consumed;
    }

    @Override
    public boolean onDrag(final View v, final DragEvent event) {
        // Should call drop method in here because onTouch method cannot detect
        // where the item is dropped
        boolean consumed = true;
        Log.d(TAG, "drag event invoked");
        // The grip, the popup body and the listener window all have this listener, so several of
        // them may report the same drag.
        switch (event.getAction()) {
            // Answering true here is what makes Android deliver the DROP and DRAG_ENDED below.
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DROP:
                Log.i(TAG, "drag event DROP invoked");
                // DROP carries the drop point, so drop can move the popup there.
                drop(event);
                this.isDropped = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "drag event DRAG_ENDED invoked. isDropped: " + this.isDropped);
                if (!this.isDropped) {
                    drop(event);
                    // Each view that took the drag gets DRAG_ENDED; only the first places it.
                    this.isDropped = true;
                    consumed = false;
                }
                break;
            default:
                Log.i(TAG, "drag event invoked" + event.getAction());
                // Other actions, such as ENTERED, LOCATION and EXITED, are logged and answered
                // with false.
                consumed = false;
                break;
        }
        return consumed;
    }

    /**
     * Centres the popup on the drop point, or keeps its place when the drag ended with no drop.
     * For example, a drop at (500,800) with a 400x300 popup gives offset (300,650). The view is
     * removed and added again so the new params take effect.
     */
    private void drop(DragEvent event) {
        // New params with the current laid-out size and FLAG_NOT_FOCUSABLE, so after a move the
        // popup does not take key focus.
        WindowManager.LayoutParams mParams =
                new WindowManager.LayoutParams(
                        lastShownPopup.getWidth(),
                        lastShownPopup.getHeight(),
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        // DRAG_ENDED carries no valid point, so a drag with no drop keeps the last offsets.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // Halves use integer division, and the offsets go negative near the top or left edge:
            // a drop at x=100 with width 400 gives offsetX -100.
            offsetX = Math.round(event.getX()) - lastShownPopup.getWidth() / 2;
            offsetY = Math.round(event.getY()) - lastShownPopup.getHeight() / 2;
        }
        mParams.x = offsetX;
        mParams.y = offsetY;
        Log.i(TAG, "Event OFFSET: (x, y) = (" + event.getX() + "," + event.getY());
        Log.i(TAG, "TARGET OFFSET: (x, y) = (" + mParams.x + ", " + mParams.y + ")");
        Log.i(TAG, Boolean.toString(event.getResult()));
        // removeViewImmediate detaches the view at once, since adding a view that is still
        // attached to the window manager throws.
        windowManager.removeViewImmediate(lastShownPopup);
        lastShownPopup.setVisibility(View.VISIBLE);
        windowManager.addView(lastShownPopup, mParams);
        // The listener window is removed only after the popup is back in place.
        deleteDragListnerView();
    }

    protected abstract void setContent(T w, View view);
}
