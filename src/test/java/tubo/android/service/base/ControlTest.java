/*
 * Checks Control's screen from launch: the labels and ads it shows, the options menu, and the
 * dictionary-type dialog. The dialog tests confirm that Cancel keeps the previous choice and that
 * the dialog fragment survives the activity being recreated. LookupTest reuses choose, so it also
 * relies on the dialog's title and entry order.
 */
package tubo.android.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
  @Test
  public void opensAsTheLauncherOpensIt() throws Exception {
    AppHost host = new AppHost();
    assertFalse(Control.progressCircle.isShowing());
    assertEquals("off", host.text(R.id.status_value));
    assertEquals("START", host.text(R.id.button_switch));
    assertEquals("ENG_TO_ENG", host.text(R.id.selected_type));
    ViewGroup base = host.control.findViewById(R.id.app_base);
    // The AdMob banner must be the last child of app_base, after the layout's own views.
    assertTrue(base.getChildAt(base.getChildCount() - 1) instanceof AdView);
    // Android shows the options menu only when this returns true.
    assertTrue(host.control.onCreateOptionsMenu(new RoboMenu(host.control)));
  }

  @Test
  @Config(qualifiers = "ja-rJP")
  public void japaneseLocaleTriesNendThenFallsBackToAdMob() throws Exception {
    ViewGroup base = new AppHost().control.findViewById(R.id.app_base);
    int count = base.getChildCount();
    // Under a Japanese locale the nend banner sits second to last and AdMob follows it. The nend
    // stub always fails, so this shows that AdMob is still added once nend reports its failure.
    assertTrue(base.getChildAt(count - 2) instanceof NendAdView);
    assertTrue(base.getChildAt(count - 1) instanceof AdView);
  }

  @Test
  public void dictionaryDialogSetsTheTypeOnOkOnly() throws Exception {
    AppHost host = new AppHost();
    // Entry 1 is ENG_TO_JPN and entry 0 is ENG_TO_ENG, as the asserted labels show.
    choose(host, 1, DialogInterface.BUTTON_POSITIVE);
    assertEquals("ENG_TO_JPN", host.text(R.id.selected_type));
    // Picking entry 0 and then pressing the negative button must leave the type unchanged, both in
    // the label and in the static Control.dicType.
    choose(host, 0, DialogInterface.BUTTON_NEGATIVE);
    assertEquals("ENG_TO_JPN", host.text(R.id.selected_type));
    assertEquals("ENG_TO_JPN", Control.dicType.name());

    // Rotating the screen while the dialog is open shows it again.
    host.tap(R.id.button_select_type);
    // recreate destroys and rebuilds the activity. The fragment manager restores the
    // DialogFragment under its tag "Test", so the new activity shows the dialog again.
    host.controller.recreate();
    DialogFragment again =
        (DialogFragment) host.controller.get().getFragmentManager().findFragmentByTag("Test");
    assertTrue(again.getDialog().isShowing());
  }

  /** Opens the dictionary dialog, picks an entry and presses a button. */
  static void choose(AppHost host, int entry, int button) {
    host.tap(R.id.button_select_type);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("SELECT DICTIONARY TYPE", shadowOf(dialog).getTitle().toString());
    // A null view still reaches the list's item listener with the position, which selects the
    // entry without a real row.
    dialog.getListView().performItemClick(null, entry, entry);
    dialog.getButton(button).performClick();
    // Idle runs what the button posted, so the labels are updated before the caller reads them.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
