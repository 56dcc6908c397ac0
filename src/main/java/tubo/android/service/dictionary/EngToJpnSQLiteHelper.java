/*
 * Looks up English words in a SQLite dictionary table and returns the matching entry as a
 * DictionaryWord. One shared instance opens the database file through DbFileSQLiteHelper when it
 * is built. Each selectWord call reopens the database and first tries the word as given. If that
 * fails, it tries the forms DbQueryHelper yields for the word. It closes the database before
 * returning.
 */
package tubo.android.service.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;

public class EngToJpnSQLiteHelper extends SQLiteOpenHelper implements DictionaryDB{
	private static final String DB_NAME = "ejdict.sqlite3";
	private static final String DICTIONARY_TABLE_NAME = "items";
	private static final String KEY_WORD = "word";
	private static EngToJpnSQLiteHelper myInstance;
	private DbQueryHelper queryHelper;
	private DbFileSQLiteHelper fileHelper;
	private static final String SELECT_STATEMENT_TEMPLATE_PRE = "SELECT * FROM " + DICTIONARY_TABLE_NAME + " WHERE " + KEY_WORD + " = '";
	private static final String SELECT_STATEMENT_TEMPLATE_POST = "' COLLATE NOCASE";

	
	/**
	 * onCreate and onUpgrade are empty, so this class defines no schema; the items table must
	 * already exist in the file fileHelper opens.
	 */
	private EngToJpnSQLiteHelper(Context context){
		super(context, DB_NAME, null, 1);
		fileHelper = new DbFileSQLiteHelper(this, context);
		fileHelper.openDb(DB_NAME);
		queryHelper = new DbQueryHelper();
	}
	
	/**
	 * Lazily creates the single instance on first call; later calls ignore their context and
	 * return that instance.
	 */
	public static EngToJpnSQLiteHelper getInstance(Context context){
		if(myInstance == null)
			myInstance = new EngToJpnSQLiteHelper(context);
		return myInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public DictionaryWord selectWord(String word) {
		SQLiteDatabase db = fileHelper.openDb(DB_NAME);
		DictionaryWord dicWord = select(word, db);
		if(dicWord == null){
			// Try the alternative forms of the word until one of them is found
			queryHelper.setWord(word);
			Log.d("", queryHelper.toString());
			Iterator<String> iterator = queryHelper.iterator();
			while(iterator.hasNext()){
				String w = iterator.next();
				dicWord = select(w ,db);
				if(dicWord != null)
					break;
			}
		}
		// Closes only after the first try and every alternative lookup have finished, because all
		// of them share this handle.
		db.close();
		return dicWord;
	}
	
	private DictionaryWord select(String word, SQLiteDatabase db){
		// Doubles single quotes so the word stays inside the quoted SQL literal, e.g. don't
		// becomes don''t.
		word = word.replaceAll("'", "''");
		DictionaryWord dicWord = null;
		Log.d("DB Status", "path:" + db.getPath() + 
                           ", size:" + db.getPageSize() +
						   ", isOpen" + db.isOpen());
		Log.d("Query", "Try to select the word: " + word);
		Cursor cursor = db.rawQuery(SELECT_STATEMENT_TEMPLATE_PRE + word + SELECT_STATEMENT_TEMPLATE_POST, null);
		if(cursor.moveToNext()){
			Log.d("CURSOR", "Count: " + cursor.getCount());
			Log.d("CURSOR", cursor.getColumnName(0));
			Log.d("CURSOR", cursor.getColumnName(1));
			Log.d("CURSOR", cursor.getColumnName(2));
			Log.d("CURSOR", cursor.getColumnName(3));
			// Column 1 is taken as the entry's word and column 2 as a definition; each further
			// matching row adds one more definition.
			dicWord = new DictionaryWord(cursor.getString(1));
			dicWord.addInfo("");
			dicWord.addDef(cursor.getString(2));
			while(cursor.moveToNext()){
				dicWord.addDef(cursor.getString(2));
			}
		}
		cursor.close();
		return dicWord;
	}
}
