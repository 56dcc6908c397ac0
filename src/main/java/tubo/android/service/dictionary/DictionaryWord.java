/*
 * Collects one dictionary entry: a headword plus info and definition text built up line by line.
 */
package tubo.android.service.dictionary;

public class DictionaryWord {
  private String word;
  private String definition = "";
  private String info = "";

  public DictionaryWord(String word) {
    this.word = word;
  }

  /**
   * Each added piece is followed by NEW_LINE, so adding a then b gives a, separator, b, separator.
   */
  public void addDef(String def) {
    definition += def + DicParser.NEW_LINE;
  }

  public void setWord(String word) {
    this.word = word;
  }

  public void addInfo(String info) {
    this.info += info + DicParser.NEW_LINE;
  }

  public String getWord() {
    return word;
  }

  public String getInfo() {
    return info;
  }

  public String getDef() {
    return definition;
  }

  @Override
  public String toString(){
    return "word: " + word + "," + DicParser.NEW_LINE + "info: :" + info + "," + DicParser.NEW_LINE + "def: " + definition + DicParser.NEW_LINE;
  }
}
