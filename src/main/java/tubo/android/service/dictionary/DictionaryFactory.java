/*
 * Builds both dictionary helpers on a background thread and serves them from a static map keyed by
 * dictionary type. The constructor returns at once, and create returns null for a type until that
 * thread has stored its helper. After both are stored, the shared progress dialog is dismissed if
 * it is still showing.
 */
package tubo.android.service.dictionary;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tubo.android.service.base.Control;

public class DictionaryFactory {
  public static enum DictionaryType {
    ENG_TO_JPN,
    ENG_TO_ENG;

    /**
     * Compares against the constant's name exactly, so eng_to_eng throws IllegalArgumentException.
     */
    public static DictionaryType getType(String type){
      for (DictionaryType dicType: DictionaryType.values()){
        if (dicType.toString().equals(type)){
          return dicType;
        }
      }

      throw new IllegalArgumentException("No DictionaryType found for " + type);
    }
  }

  private static Map<DictionaryType, DictionaryDB> map = new ConcurrentHashMap<DictionaryType, DictionaryDB>(2);


  public DictionaryFactory(final Context context) {

    Thread getter = new Thread(new Runnable(){
    
      @Override
      public void run(){
        map.put(DictionaryType.ENG_TO_JPN, EngToJpnSQLiteHelper.getInstance(context));
        map.put(DictionaryType.ENG_TO_ENG, EngToEngSQLiteHelper.getInstance(context));

        if (Control.progressCircle != null && Control.progressCircle.isShowing()) {
          Control.progressCircle.dismiss();
        }

        Log.d("STATUS", "Helpers are created");
      }
    });

    getter.start();
  }

  public DictionaryDB create(DictionaryType type) {

    if (type == null) {
      throw new NullPointerException("type must not be null");
    }

    return map.get(type);
  }
}
