/*
 * Feeds DicParser a small plain-text dictionary and checks both outputs. Each entry has a
 * headword, info lines, a blank line and a Defn block. With the English helper, the rows are
 * written and then found with selectWord; with no helper, the entries are printed. resetStatics
 * runs first so the helper opens a fresh database in this test's sandbox.
 */
package tubo.android.service.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tubo.android.service.base.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DicParserTest {
  /**
   * Kite's second sense starts "2." on its own line and stays in the definition. Lamp has two info
   * lines.
   */
  private static final String TEXT =
      "Kite\nn.\n\nDefn: A light frame flown in the wind.\n2. A bird of prey.\n\n"
          + "Lamp\nn.\nPl. lamps\n\nDefn: A vessel that gives light.\n";

  private static InputStream text() {
    return new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void parsedEntriesAreFoundByTheEnglishLookup() throws Exception {
    AppHost.resetStatics();
    EngToEngSQLiteHelper helper = EngToEngSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
    new DicParser().parse(text(), helper);

    // "kites" finds "Kite", so the lookup reduces plurals and ignores case.
    DictionaryWord kite = helper.selectWord("kites");
    assertEquals("Kite", kite.getWord());
    assertEquals("n.", kite.getInfo().trim());
    // The "Defn: " prefix is removed and the following lines stay joined by newlines.
    assertEquals("A light frame flown in the wind.\n2. A bird of prey.", kite.getDef().trim());
    DictionaryWord lamp = helper.selectWord("lamp");
    assertEquals("n.\nPl. lamps", lamp.getInfo().trim());
    assertEquals("A vessel that gives light.", lamp.getDef().trim());
  }

  @Test
  public void withNoHelperEveryEntryIsPrinted() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // stdout is swapped for a buffer and restored in finally, so a failing parse cannot leave
    // later tests printing into it.
    System.setOut(new PrintStream(out, true));
    try {
      new DicParser().parse(text(), null);
    } finally {
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("Kite, Info: n."));
    assertTrue(out.toString().contains("Lamp, Info: n."));
  }
}
