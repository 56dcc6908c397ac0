/*
 * Drives the app in Robolectric's sandbox, where posted work runs only when the test advances the
 * main Looper. The constructor clears leftover statics, launches Control and idles until the
 * loading dialog closes. Robolectric only records service start and stop requests, so tap passes
 * them on to a PeriodicalAlertService controller and to the ActivityManager list that
 * ServiceWrapper.isRunning reads. copy sets the clipboard and advances time, and windows and popup
 * read what the shadow WindowManager holds. Each test builds its own AppHost.
 */
package tubo.android.service.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tubo.android.service.dictionary.DictionaryFactory;
import tubo.android.service.dictionary.EngToEngSQLiteHelper;
import tubo.android.service.dictionary.EngToJpnSQLiteHelper;

/**
 * Does Android's part for the app under Robolectric: launches Control as the launcher would, runs
 * the service that it starts and stops, and reads the windows that the popup adds.
 */
public class AppHost {
  final Application app = RuntimeEnvironment.getApplication();
  final ActivityController<Control> controller;
  final Control control;
  private ServiceController<PeriodicalAlertService> service;

  /** Launches Control and waits until its LOADING dialog has closed. */
  AppHost() throws Exception {
    // Runs before setup so that Control's launch never sees a helper or popup offset left over
    // from an earlier test.
    resetStatics();
    Intent launch =
        new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, Control.class);
    // setup() runs create, start, resume and makes the activity visible, so its views exist when
    // this returns.
    controller = Robolectric.buildActivity(Control.class, launch).setup();
    control = controller.get();
    // Polls for up to 30 seconds. Sleeping lets real time pass for any work outside the main
    // thread, and idle then runs what was posted to it, including the dismissal of the dialog.
    long end = System.currentTimeMillis() + 30000;
    while (Control.progressCircle.isShowing()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the dictionaries did not open");
      }
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Clears what the app keeps in statics, which outlive a test in Robolectric's sandbox while
   * the previous test's data folder is gone.
   */
  public static void resetStatics() throws Exception {
    setStatic(EngToEngSQLiteHelper.class, "myInstance", null);
    setStatic(EngToJpnSQLiteHelper.class, "myInstance", null);
    setStatic(DraggablePopup.class, "offsetX", 0);
    setStatic(DraggablePopup.class, "offsetY", 0);
    // The map is cleared in place rather than set to null, so DictionaryFactory still has a map to
    // use.
    Field map = DictionaryFactory.class.getDeclaredField("map");
    map.setAccessible(true);
    ((Map<?, ?>) map.get(null)).clear();
  }

  private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** A user's tap on a view of Control, then what Android does with the services. */
  void tap(int viewId) {
    control.findViewById(viewId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowApplication shadowApp = shadowOf(app);
    Intent started;
    // Drains every recorded start, but a service is built only when none is held, so repeated
    // START taps while running add nothing.
    while ((started = shadowApp.getNextStartedService()) != null) {
      if (service == null) {
        // The running state is reported before the service is created, so a check of isRunning
        // made during create or startCommand already sees it listed.
        reportRunning(true);
        service =
            Robolectric.buildService(PeriodicalAlertService.class, started)
                .create()
                .startCommand(0, 1);
      }
    }
    // Stops are drained the same way. destroy runs onDestroy, which removes the pending task, so
    // no lookup runs after a stop.
    while (shadowApp.getNextStoppedService() != null) {
      if (service != null) {
        reportRunning(false);
        service.destroy();
        service = null;
      }
    }
  }

  private void reportRunning(boolean running) {
    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
    info.service = new ComponentName(app, PeriodicalAlertService.class);
    ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    // setServices replaces the whole list, so passing false empties it. PeriodicalAlertService is
    // the only service this host tracks.
    shadowOf(manager).setServices(running ? List.of(info) : Collections.emptyList());
  }

  /** Copies text to the clipboard, then lets a second pass. */
  void copy(String text) {
    copy(ClipData.newPlainText("copied", text));
  }

  void copy(ClipData clip) {
    ClipboardManager clipboard =
        (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(clip);
    // One second of simulated time lets any periodic run that is due fire after the clip changes,
    // so the popup reflects the new text.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The windows added to the WindowManager, oldest first. */
  List<View> windows() {
    WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    // The shadow keeps each added view until it is removed, which lets PopupTest see the drag
    // window disappear.
    return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
  }

  /** The popup's window, or null when none is shown. */
  View popup() {
    for (View window : windows()) {
      // A window counts as the popup only if it holds popup_word, so the drag window and other
      // windows are skipped, and the first match wins.
      if (window.findViewById(R.id.popup_word) != null) {
        return window;
      }
    }
    return null;
  }

  /** The shown popup's word, info and definitions, one a line. */
  String popupText() {
    View popup = popup();
    // Info and definitions are trimmed but the word is not. An entry with no info leaves an empty
    // middle line, as in "apple\n\nリンゴ".
    return text(popup, R.id.popup_word) + "\n" + text(popup, R.id.popup_info).trim() + "\n"
        + text(popup, R.id.popup_def).trim();
  }

  String text(int viewId) {
    return text(control.getWindow().getDecorView(), viewId);
  }

  private static String text(View root, int viewId) {
    // Throws NullPointerException if the id is absent and ClassCastException if the view is not a
    // TextView.
    return ((TextView) root.findViewById(viewId)).getText().toString();
  }
}
