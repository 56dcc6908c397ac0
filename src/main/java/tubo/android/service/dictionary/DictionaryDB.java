/*
 * Lookup contract for a dictionary: database access, single-word lookup, and closing.
 */
package tubo.android.service.dictionary;

import android.database.sqlite.SQLiteDatabase;

public interface DictionaryDB {
  public SQLiteDatabase getReadableDatabase();
  public DictionaryWord selectWord(String word);
  public void close();
}
