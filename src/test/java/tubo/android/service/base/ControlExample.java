/*
 * A manual driver, not a check. It builds an AppHost and prints the status, button and type labels
 * before and after tapping the switch. It then copies each word from the words property and prints
 * the popup for it. Nothing is asserted, so it passes whenever the app does not throw.
 */
package tubo.android.service.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here; not a test, and out of the default test run:
 * mvn -q test -Dtest=ControlExample -Dwords="apple tried cat's"
 * Opens Control as the launcher would, taps START, then copies each word to the clipboard, one a
 * second, and prints the screen's labels and each popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExample {
  @Test
  public void run() throws Exception {
    AppHost host = new AppHost();
    printLabels(host);
    host.tap(R.id.button_switch);
    printLabels(host);
    // With no property the default is empty, and splitting gives an empty word. Doubled spaces
    // give more empty words, and isEmpty skips them all.
    for (String word : System.getProperty("words", "").split(" ")) {
      if (!word.isEmpty()) {
        host.copy(word);
        System.out.println("copied \"" + word + "\":\n" + host.popupText() + "\n");
      }
    }
  }

  private static void printLabels(AppHost host) {
    System.out.println("status: " + host.text(R.id.status_value)
        + ", button: " + host.text(R.id.button_switch)
        + ", type: " + host.text(R.id.selected_type));
  }
}
