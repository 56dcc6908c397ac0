/*
 * Opens a read-only SQLite file in the app's databases folder. If that open fails, it copies a
 * same-named asset over the file and opens it again. The SQLiteOpenHelper it is given serves to
 * create the folder and an empty file before the copy, and its connection is closed at once. The
 * db field holds the last connection opened, which openDb hands to the caller to close.
 */
package tubo.android.service.dictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbFileSQLiteHelper {
  private static final String PATH_SUFFIX = "/databases/";

  private SQLiteDatabase db;
  private SQLiteOpenHelper helper;
  private String dbPath;
  private Context context;


  public DbFileSQLiteHelper(SQLiteOpenHelper helper, Context context) {
    this.helper = helper;
    this.context = context;
    // The databases folder sits beside the files folder in the app's data directory. The trailing
    // slash lets a file name be appended directly.
    dbPath = context.getFilesDir().getParentFile().getPath() + PATH_SUFFIX;
    Log.d("DB PATH", dbPath + ":" + helper.getClass());
  
    // Logs each entry of the app's data directory and the entries inside each one. It changes
    // nothing but the log.
    for (File f: context.getFilesDir().getParentFile().listFiles()) {
      Log.d("File List", f.getAbsolutePath() + ":" + f.getName());
    
      for (File f2: f.listFiles()) {
        Log.d("Files", f2.getAbsolutePath() + ":" + f.getName());
      }
    }
  }

  public SQLiteDatabase openDb(String dbName){
    if (! tryOpenDb(dbName)) {
      Log.d("status", "tryOpenDb failed.");
      // Opening through the helper creates the databases folder and file, so the FileOutputStream
      // below has somewhere to write. Its connection is closed before the copy, so that nothing
      // of the empty file is written over the copy, and the copy is opened instead.
      db = helper.getReadableDatabase();
      helper.close();
      copyDb(dbName);
      tryOpenDb(dbName);
    }

    return db;
  }


  /**
   * Copies the asset named dbName to dbPath + dbName, overwriting the target, in chunks of up to
   * 1024 bytes until read stops returning a positive count. Failures are logged and not rethrown,
   * and the finally block closes both streams however the copy ends.
   */
  private void copyDb(String dbName) {
    InputStream input = null;
    String dbFile = dbPath + dbName;
    OutputStream output = null;

    try {
      input = context.getAssets().open(dbName);
      output = new FileOutputStream(dbFile);

      byte[] buffer = new byte[1024];
      int size;

      while ((size = input.read(buffer)) > 0){
        output.write(buffer, 0, size);
      }

      output.flush();
    }catch (FileNotFoundException e) {
      e.printStackTrace();
      Log.e("SQLite", e.toString());
    }catch (IOException e){
      e.printStackTrace();
      Log.e("SQLite", e.toString());
    }catch (Exception e){
      Log.wtf("SQLite", e.toString());
    }finally {
      if(output != null){
        try
        {
          output.close();
        }catch (IOException e) {
          e.printStackTrace();
        }
      }

      if(input != null){
        try
        {
          input.close();
        }catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Opens dbPath + dbName read-only into db. On SQLiteException, for example when the file is not
   * there yet, it returns false and leaves db holding its previous value.
   */
  private boolean tryOpenDb(String dbName) {
    boolean isOpen = true;

    try {
      Log.d("method call", "tryOpenDb :" + dbName);
      db = SQLiteDatabase.openDatabase(dbPath + dbName, null, 
              SQLiteDatabase.OPEN_READONLY);
    }catch (SQLiteException e) {
      Log.i("SQLite", e.toString());
      isOpen = false;
    }
    
    return isOpen;
  }
}
