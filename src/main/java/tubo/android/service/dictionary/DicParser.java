/*
 * Reads a plain-text dictionary line by line and stores each entry as a row through the given
 * helper's insert statement, or prints it when the helper is null. Entries are groups separated by
 * blank lines. A headword line is followed by info lines, then by definition groups whose first
 * line starts with a digit or Defn. A word is saved when the next headword begins, and once more
 * after the input ends.
 */
package tubo.android.service.dictionary;

import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DicParser {
  public static String NEW_LINE = System.getProperty("line.separator");
  
  private boolean isBlank(String line) {
    return line.equals("") || line.equals("¥n") || line.equals("¥r¥n") || line.equals(NEW_LINE);
  }

  /**
   * A definition line starts with a digit from 0 to 9 or with Defn. Numbered senses like 2. and
   * Defn: lines both open a definition group.
   */
  private boolean isDefinition(String line) {
    for (int i=0; i<10; i++) {
      if (line.startsWith(Integer.toString(i))) {
        return true;
      }
    }

    return line.startsWith("Defn");
  }

  public void parse(InputStream in, EngToEngSQLiteHelper helper) {
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new InputStreamReader(in));

      String line;
      DictionaryWord word = null;

      while ((line = reader.readLine()) != null) {
        if (isBlank(line)) {
          continue;
        }

        // A definition group attaches to the most recent headword. Its first line loses its first
        // Defn:, and the lines after it are kept whole until a blank line or the end of input.
        if (isDefinition(line)) {
          word.addDef(line.replaceFirst("Defn:", ""));

          while (true) {
            line = reader.readLine();
          
            if (line == null || isBlank(line)) {
              break;
            }

            word.addDef(line);
          }
          continue;
        
        }

        if (word != null) {
          saveWord(word, helper);
        }

        word = new DictionaryWord(line);
        while (true) {
          line = reader.readLine();
          
          if (line == null || isBlank(line)) {
            break;
          }

          word.addInfo(line);
        }
      }
      if (word != null) {
        saveWord(word, helper);
      }
    } catch (FileNotFoundException e){
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Bind positions 1 to 3 follow the WORD, INFO, DEFINITION column order of the helper's insert
   * statement.
   */
  private void saveWord(DictionaryWord word, EngToEngSQLiteHelper helper) {
    if (helper != null) {
      SQLiteStatement stmt = helper.getInsertStatement();

      stmt.bindString(1, word.getWord());
      stmt.bindString(2, word.getInfo());
      stmt.bindString(3, word.getDef());
      stmt.executeInsert();
    }
    else {
      System.out.println(word.getWord() + ", Info: " + word.getInfo() + ", Defn: " + word.getDef());
    }
  }
}
