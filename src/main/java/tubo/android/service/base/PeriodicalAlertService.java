/*
 * Watches the clipboard, looks up copied text in a dictionary and shows the result in a
 * SearchedResult popup. Each execTask run fills its fields lazily, taking the factory and dicType
 * from Control's static fields. It then compares the text of the first clip item with the last
 * text looked up, and queries the DictionaryDB only when that text has changed; a miss shows a
 * "Not Found" word instead. After the lookup it dismisses Control's progress dialog on the first
 * run, calls makeNextPlan and, while Control is on screen, writes the running state to its views.
 * onDestroy closes the popup and the database.
 */
package tubo.android.service.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import tubo.android.service.dictionary.DictionaryDB;
import tubo.android.service.dictionary.DictionaryFactory;
import tubo.android.service.dictionary.DictionaryWord;
import tubo.android.service.dictionary.SearchedResult;

public class PeriodicalAlertService extends PeriodicalService {
  @Override
  public IBinder onBind(Intent intent) {
    // Returns null, so the service can be started but not bound.
    return null;
  }

  private DictionaryDB sqlHelper;
  private DictionaryFactory dbHelperFactory;
  private String TAG = "DictionaryApp";
  private Context c;
  private DraggablePopup<DictionaryWord> popup;
  private ClipboardManager clipboardManager;
  private SQLiteDatabase db;
  private ClipData.Item lastCopied = null;
  /**
   * True until the first execTask run ends; endingInitProcess clears it.
   */
  private boolean onInit = true;

  @Override
  protected long getIntervalMilliSeconds() {
    // One second, given in milliseconds.
    return 1000; // unit: milliseconds
  }

  @Override
  protected void execTask() {
    if (clipboardManager == null) {
      clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    if (c == null) {
      c = getApplicationContext();
    }

    if (dbHelperFactory == null) {
      // Copied once from Control, which builds the factory in onResume.
      dbHelperFactory = Control.dicFactory;
    }

    // Built once for the dicType in effect at that moment; later changes to Control.dicType are
    // not seen by this instance.
    if (sqlHelper == null && Control.dicType != null) {
      sqlHelper = dbHelperFactory.create(Control.dicType);
      Log.d(TAG, "sqlitehelper is created");
    }

    if (popup == null) {
      popup = new SearchedResult(this);
    }
    final ClipData clipped = clipboardManager.getPrimaryClip();
    ClipData.Item currentCopied = null;
    // A clip with no text, such as a link or an image, is not looked up.
    if (clipped == null || clipped.getItemAt(0).getText() == null) {
      currentCopied = null;
    } else {
      currentCopied = clipped.getItemAt(0);
    }

    // Looks up only new text. For example, copying apple looks it up and copying apple again does
    // nothing. Copying an image in between leaves lastCopied at apple, so apple copied after it is
    // not shown again.
    if ((currentCopied != null && lastCopied == null)
        || (currentCopied != null
            && !currentCopied.getText().toString().equals(lastCopied.getText().toString()))) {
      Log.d(TAG, "clipped: " + clipped.getItemAt(0).getText().toString());
      Log.d(TAG, "sqlHelper: " + sqlHelper + ", currentCp: " + currentCopied);
      DictionaryWord word = null;
      try {
        word = sqlHelper.selectWord(currentCopied.getText().toString());
      } catch (SQLiteDatabaseCorruptException e) {
        Toast.makeText(c, "Error. Please Restart!", Toast.LENGTH_LONG).show();
        throw e;
      }
      if (word != null) {
        Log.d(TAG, "Searched word: " + word.toString());
        popup.showPopup(word);
      } else {
        // A placeholder word with an empty definition and empty info keeps the popup showing on a
        // miss.
        final DictionaryWord w = new DictionaryWord("Not Found");
        w.addDef("");
        w.addInfo("");
        Log.d(TAG, "Not found: " + currentCopied.getText());
        popup.showPopup(w);
      }
      // Recorded after showing, so the same text is not looked up on the next run.
      lastCopied = currentCopied;
    }
    endingInitProcess();
    makeNextPlan();
    updateStatus();
  }

  /**
   * Turn off progress circle
   */
  private void endingInitProcess() {
    // Runs only once: after the first execTask run, the progress dialog is dismissed if it is
    // showing and the flag is cleared.
    if (onInit) {
      if (Control.progressCircle != null) {
        if (Control.progressCircle.isShowing()) {
          Control.progressCircle.dismiss();
        }
      }
      onInit = false;
    }
  }

  private void updateStatus() {
    // Guarded because refreshView writes to Control's views, which should change only while the
    // activity is shown.
    if (Control.isShowing) {
      Log.v("TAG", "updateStatus() called");
      boolean isRunning =
          ServiceWrapper.ServiceUtility.isServiceRunning(getApplicationContext(), getClass());
      Control.refreshView(isRunning);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("life cycle", "onDestroy called");
    // Closes the popup and the database, dismisses any progress dialog left showing, and sets the
    // views to the stopped state.
    if (this.popup != null) {
      this.popup.closePopup();
    }
    if (sqlHelper != null) {
      sqlHelper.close();
    }
    if (Control.progressCircle != null) {
      if (Control.progressCircle.isShowing()) {
        Control.progressCircle.dismiss();
      }
    }
    Control.refreshView(false);
    this.stopSelf();
  }
}
