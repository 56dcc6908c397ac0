/*
 * Hosts the screen that starts and stops the clipboard dictionary service and picks the dictionary
 * type, with an ad banner at the bottom. Its static fields are state shared with
 * PeriodicalAlertService. dicFactory and dicType tell the service which DictionaryDB to build. The
 * service dismisses progressCircle after its first run, and uses isShowing with refreshView to
 * update the status label and switch button. onResume must run before refreshView or
 * updateClassLabel, because it binds the static views they write to. ControlEventHandler routes
 * both buttons, and ServiceSelectDialogFragment writes the chosen dicType.
 */
package tubo.android.service.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import tubo.android.service.dictionary.DictionaryFactory;
import tubo.android.service.dictionary.DictionaryFactory.DictionaryType;

public class Control extends Activity {
  /**
   * Built anew on every onResume; PeriodicalAlertService copies it only while its own factory
   * field is still null.
   */
  static DictionaryFactory dicFactory;
  public static final String MY_AD_UNIT_ID =
      "YOUR_ADMOB_AD_UNIT_ID";
  /** Used to see the mService. */
  ServiceWrapper<PeriodicalAlertService> mService;
  /**
   * The dictionary the service opens; onCreate sets it to ENG_TO_ENG, and the OK button of
   * ServiceSelectDialogFragment replaces it.
   */
  public static DictionaryType dicType;
  static TextView selectedDicType;
  private static final String TAG = "Control";
  static Button switchButton;
  static TextView statusText;
  /**
   * Public so the service can dismiss it when its first run ends; the switch button replaces it
   * only when no factory exists yet.
   */
  public static ProgressDialog progressCircle;
  /**
   * True between onResume and onPause; the service pushes status into the views only while it is
   * set.
   */
  static boolean isShowing;
  private AdView adView;
  private NendAdView nendAdView;

  /**
   * Leaves the label unchanged while dicType is null; selectedDicType must already be bound by
   * onResume.
   */
  public static void updateClassLabel() {
    if (dicType != null) {
      selectedDicType.setText(dicType.toString());
    }
  }

  public Control() {
    // Ties the service class to this activity; every start, stop and isRunning call goes through
    // this wrapper.
    mService = new ServiceWrapper<>(this, PeriodicalAlertService.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_control);
    // Shown before setup starts; PeriodicalAlertService.endingInitProcess dismisses it on the
    // service's first run.
    progressCircle =
        ProgressDialog.show(this, "LOADING", "Try to Initialize. Please wait...", true);

    // Dictionary Type
    dicType = DictionaryType.ENG_TO_ENG;
    // Ads
    final LinearLayout layout = (LinearLayout) findViewById(R.id.app_base);
    // Locale.equals compares language, country and variant, so only an exact ja_JP default locale
    // gets the NendAdView; every other locale, including Japanese with no country, gets the AdMob
    // banner.
    if (Locale.JAPAN.equals(Locale.getDefault())) {
      Log.d("ad", "try to use nend");
      nendAdView = new NendAdView(this, 138042, "YOUR_NEND_API_KEY");
      // Fixed layout size of 350 by 50 pixels for the banner.
      layout.addView(nendAdView, new LinearLayout.LayoutParams(350, 50));
      nendAdView.loadAd();
      // リスナーを登録します
      nendAdView.setListener(
          new NendAdListener() {
            // 広告受信失敗時に通知されます
            @Override
            public void onFailedToReceiveAd(NendAdView view) {
              // When no ad arrives, falls back to an AdMob banner in the same layout.
              setAdView(layout);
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

            // 全画面広告が閉じられた時に通知されます
            @Override
            public void onDismissScreen(NendAdView view) {
              Log.d("nend", "onClick");
            }
          });

    } else {
      setAdView(layout);
    }
  }

  /**
   * Appends an AdMob BANNER to the end of the layout and requests an ad; used directly outside
   * ja_JP, and as the fallback when the NendAdView fails.
   */
  private void setAdView(LinearLayout layout) {
    adView = new AdView(this);
    adView.setAdUnitId(MY_AD_UNIT_ID);
    adView.setAdSize(AdSize.BANNER);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // adView stays null while only the NendAdView is in use, hence the checks.
    if (adView != null) {
      adView.resume();
    }
    if (nendAdView != null) {
      nendAdView.resume();
    }
    // Views are bound here rather than in onCreate, and one handler serves both buttons by
    // switching on the view id.
    View.OnClickListener clickListener = new ControlEventHandler();
    // Button bind: SWITCH
    switchButton = (Button) findViewById(R.id.button_switch);
    switchButton.setOnClickListener(clickListener);
    // Button bind: CHOOSE DICTIONARY TYPE
    Button serviceSelectButton = (Button) findViewById(R.id.button_select_type);
    serviceSelectButton.setOnClickListener(clickListener);

    // Status bind
    statusText = (TextView) findViewById(R.id.status_value);
    // Shows whether the service is already running when the screen comes back.
    refreshView(mService != null && mService.isRunning());

    // Language bind
    selectedDicType = (TextView) findViewById(R.id.selected_type);
    updateClassLabel();

    // A fresh factory on each resume, with this activity as its context.
    dicFactory = new DictionaryFactory(this);
    isShowing = true;
  }

  @Override
  public void onPause() {
    // Cleared first, so the service stops writing to views that are leaving the screen.
    isShowing = false;
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Stops the service through the wrapper when the activity is destroyed.
    mService.stops();
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Reads isRunning again after a start or stop and writes the result to the views; with no
   * wrapper, the views show the stopped state.
   */
  private void checkStatus() {
    if (mService == null) {
      refreshView(false);
      return;
    }
    final boolean status = mService.isRunning();
    Log.d(getClass().getName(), "isRunning(): " + status);
    refreshView(status);
  }

  /**
   * Static so the service can call it; it writes to the views bound by the latest onResume, so it
   * must not run before the first onResume.
   */
  public static void refreshView(boolean isRunning) {
    if (isRunning) {
      switchButton.setText(R.string.stop);
      statusText.setText(R.string.status_value_on);
    } else {
      switchButton.setText(R.string.start);
      statusText.setText(R.string.status_value_off);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is
    // present.
    getMenuInflater().inflate(R.menu.control, menu);
    // Returning true lets the inflated menu be shown.
    return true;
  }

  /**
   * Event Handler for Control Activity
   *
   */
  protected class ControlEventHandler implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Dispatches on the id of the clicked view; ids other than the two buttons are ignored.
      switch (v.getId()) {
        case R.id.button_select_type:
          // The service is stopped before the choice is made, because a running service keeps the
          // DictionaryDB it created first: execTask builds one only while sqlHelper is null.
          if (mService != null) {
            mService.stops();
          }
          // popup UI to select the dictionary type
          DialogFragment dialog = new ServiceSelectDialogFragment();
          dialog.show(getFragmentManager(), "Test");
          break;
        case R.id.button_switch:
          if (mService != null) {
            // Toggles the service: starts it when it is not running, otherwise stops it.
            if (!mService.isRunning()) {
              Log.d(getClass().getName(), "start clicked");
              // The progress dialog appears only when no factory exists yet, that is, before the
              // first onResume has run.
              if (dicFactory == null) {
                progressCircle =
                    ProgressDialog.show(
                        Control.this, "PROGRESS", "Try to start. Please wait...", true);
              }
              // start selected service
              mService.starts();
            } else {
              Log.d(getClass().getName(), "stop clicked");
              mService.stops();
            }
            Log.d(TAG, "progressCircle must be shown in a moment");
            Log.d(TAG, "isShowing:" + progressCircle.isShowing());
          }
          // Refreshes the views right after the start or stop request, whatever its outcome.
          checkStatus();
          break;
      }
    }
  }

  /**
   * Single-choice dialog that sets dicType from the service_list array entry. Public and static,
   * so that Android can create it again when the activity is recreated.
   */
  public static class ServiceSelectDialogFragment extends DialogFragment {
    /**
     * Starts at 0, matching the item checked when the dialog opens, so pressing OK without a tap
     * picks the first entry.
     */
    private int checkedServiceIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder
          .setTitle("SELECT DICTIONARY TYPE")
          .setSingleChoiceItems(
              R.array.service_list,
              0,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Only records the tap; dicType changes only when OK is pressed.
                  checkedServiceIndex = which;
                }
              })
          // ok
          .setPositiveButton(
              R.string.ok,
              new DialogInterface.OnClickListener() {
                // Fetched when the listener is created inside onCreateDialog, while the fragment
                // is attached.
                Resources res = getResources();

                @Override
                public void onClick(DialogInterface dialog, int id) {
                  try {
                    // Maps the label at the chosen index back to a DictionaryType; if the array
                    // resource is missing, the error is printed and dicType stays unchanged.
                    dicType =
                        DictionaryType.getType(res.getStringArray(R.array.service_list)[checkedServiceIndex]);
                    updateClassLabel();
                  } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                  }
                }
              })
          // cancel
          .setNegativeButton(
              R.string.cancel,
              new DialogInterface.OnClickListener() {
                // Cancel keeps the current dicType, and the service stays stopped after the
                // earlier stops call.
                @Override
                public void onClick(DialogInterface dialog, int id) {}
              });

      return builder.create();
    }
  }
}
