/*
 * Runs lookups end to end. With the service started, text copied to the clipboard appears in the
 * popup. Tests cover case folding, base forms of inflected words, a Not Found entry, and that a
 * repeated or text-free clip keeps the same popup window. They also cover the Japanese dictionary
 * after a restart, and that both databases match their assets byte for byte.
 */
package tubo.android.service.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
  @Test
  public void copiedWordsAreLookedUpInTheEnglishDictionary() throws Exception {
    AppHost host = new AppHost();
    host.tap(R.id.button_switch);
    // The capitalized "Apple" comes back as "apple", so the lookup folds case.
    host.copy("Apple");
    assertEquals("apple\nn.\nA round fruit with red or green skin.\nThe tree that bears this fruit.",
        host.popupText());
    String[][] baseForms = {
      {"apples", "apple"}, {"tried", "try"}, {"playing", "play"}, {"taller", "tall"},
      {"cat's", "cat"}, {"e-mail", "email"}, {"xyzzy", "Not Found"}
    };
    for (String[] form : baseForms) {
      host.copy(form[0]);
      // Only the first line, the headword, is compared, and the input word serves as the failure
      // message.
      assertEquals(form[0], form[1], host.popupText().split("\n")[0]);
    }
    View shown = host.popup();
    host.copy("xyzzy");
    // assertSame checks that it is the very same window object, so copying again neither adds a
    // popup nor replaces it.
    assertSame(shown, host.popup());
    // A copied link or image has no text.
    host.copy(ClipData.newRawUri("link", Uri.parse("content://pictures/1")));
    assertSame(shown, host.popup());
  }

  @Test
  public void afterChoosingJapaneseTheNextStartLooksUpInIt() throws Exception {
    AppHost host = new AppHost();
    host.tap(R.id.button_switch);
    ControlTest.choose(host, 1, DialogInterface.BUTTON_POSITIVE);
    // Choosing a type while running leaves the button on START, so the service has stopped, and
    // the next tap starts it with the new type.
    assertEquals("START", host.text(R.id.button_switch));
    host.tap(R.id.button_switch);
    host.copy("apple");
    assertEquals("apple\n\nリンゴ\nリンゴの木", host.popupText());
    host.copy("tried");
    assertEquals("try\n\n試す", host.popupText());
  }

  @Test
  public void dictionariesAreCopiedFromTheAssetsOnFirstUse() throws Exception {
    AppHost host = new AppHost();
    for (String name : new String[] {"eng_to_eng_db.sqlite3", "ejdict.sqlite3"}) {
      try (InputStream asset = host.app.getAssets().open(name)) {
        // Compares the asset with the copy at getDatabasePath, and a single changed byte fails the
        // test.
        assertArrayEquals(name, asset.readAllBytes(),
            Files.readAllBytes(host.app.getDatabasePath(name).toPath()));
      }
    }
  }
}
