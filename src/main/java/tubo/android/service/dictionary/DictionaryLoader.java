/*
 * Keeps the Context it is built with and runs loadAsset as the last constructor step.
 */
package tubo.android.service.dictionary;

import android.content.Context;

public class DictionaryLoader {
  private Context context;
  private EngToEngSQLiteHelper sqlite;

  DictionaryLoader(Context context){
    this.context = context;
    loadAsset();
  }

  private void loadAsset() {
    
  }


}
