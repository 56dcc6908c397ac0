/*
 * Serves English-to-English lookups from a bundled SQLite file through one shared instance. Each
 * selectWord opens a read-only connection and tries the word as given. It then tries
 * DbQueryHelper's candidates in order and closes the connection before returning. The insert
 * statement is for imports that write rows into the same table.
 */
package tubo.android.service.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Iterator;

public class EngToEngSQLiteHelper extends SQLiteOpenHelper implements DictionaryDB{

  /**
   * The looked-up word goes between these two pieces inside single quotes. COLLATE NOCASE makes
   * the match ignore ASCII case, so Apple finds apple.
   */
  private final static String SELECT_STATEMENT_TEMPLATE_PRE = "SELECT * FROM eng_to_eng WHERE WORD = '";
  private final static String SELECT_STATEMENT_TEMPLATE_POST = "' COLLATE NOCASE";
 
  private static EngToEngSQLiteHelper myInstance;
  private SQLiteStatement compiledInsertStatement;
  private DbQueryHelper queryHelper;
  private DbFileSQLiteHelper fileHelper;

  
  private static final String KEY_WORD = "WORD";
  private static final String DICTIONARY_TABLE_NAME = "eng_to_eng";

  private static final String DB_NAME = "eng_to_eng_db.sqlite3";
  private static final String INSERT_STATEMENT = "INSERT INTO " + DICTIONARY_TABLE_NAME + " ("
      + KEY_WORD + ", INFO, DEFINITION) VALUES (?, ?, ?)";
  private static final int DATABASE_VERSION = 1;

  //Constructor: opens the bundled database file, copying it from assets if needed
  private EngToEngSQLiteHelper(Context context) {
    super(context, DB_NAME, null, DATABASE_VERSION);
    fileHelper = new DbFileSQLiteHelper(this, context);
    fileHelper.openDb(DB_NAME);
    queryHelper = new DbQueryHelper();
  }

  /**
   * Returns the shared instance and builds it on the first call, using the Context of that first
   * call.
   */
  public static EngToEngSQLiteHelper getInstance(Context context) {
    if (myInstance == null) {
      myInstance = new EngToEngSQLiteHelper(context);
    }

    return myInstance;
  }

  /**
   * Compiled on first use, so that the dictionary is opened for writing only by an import.
   */
  public SQLiteStatement getInsertStatement() {
    if (compiledInsertStatement == null) {
      compiledInsertStatement = getWritableDatabase().compileStatement(INSERT_STATEMENT);
    }
    return compiledInsertStatement;
  }

  /**
   * The table comes with the copied file, so nothing is created or migrated here.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {}

  /**
   * Returns null when neither the word nor any candidate matches. Example: carried misses, then
   * carrie and carri miss, and carry is returned if present.
   */
  @Override
  public DictionaryWord selectWord(String word){
    SQLiteDatabase db = fileHelper.openDb(DB_NAME);
    DictionaryWord dicWord = select(word, db);

    if (dicWord == null) {
      queryHelper.setWord(word);
      Log.d("", queryHelper.toString());
      Iterator<String> iterator = queryHelper.iterator();

      while (iterator.hasNext()) {
        String candidate = iterator.next();
        if ((dicWord = select(candidate, db)) != null) {
          break;
        }
      }
    }

    // The connection was opened for this call alone, so it is closed whether or not a match was
    // found.
    db.close();
    return dicWord;
  }

  /**
   * Doubles each single quote so the word stays inside the SQL literal: o'clock is sent as
   * o''clock.
   */
  private DictionaryWord select(String word, SQLiteDatabase db){
    String s = word.replaceAll("'", "''");
    Log.d("DB Status", "path:" + db.getPath() + ", size:" + db.getPageSize() + ", isOpen" + db.isOpen());
    Log.d("Query", "Try to select the word: " + s);
    Cursor cursor = db.rawQuery(SELECT_STATEMENT_TEMPLATE_PRE + s + SELECT_STATEMENT_TEMPLATE_POST,
                                              null);
    
    DictionaryWord dicWord = null;

    if (cursor.moveToNext()) {
      Log.d("CURSOR", "Count: " + cursor.getCount());
      Log.d("CURSOR", cursor.getColumnName(0));
      Log.d("CURSOR", cursor.getColumnName(1));
      Log.d("CURSOR", cursor.getColumnName(2));

	    // Column 1 holds the word, 2 the info and 3 the definition, and column 0 is not read. Info
	    // comes from the first row only, while every matching row adds its definition with its
	    // first Defn: removed.
	    dicWord = new DictionaryWord(cursor.getString(1));
      dicWord.addInfo(cursor.getString(2));
      dicWord.addDef(cursor.getString(3).replaceFirst("Defn:", ""));

      while (cursor.moveToNext()) {
        dicWord.addDef(cursor.getString(3).replaceFirst("Defn:", ""));
      }
    }
    cursor.close();

    return dicWord;
  }

}
