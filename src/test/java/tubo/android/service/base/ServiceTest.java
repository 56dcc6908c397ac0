/*
 * Checks that START turns the service on, updates the labels and lets a copied word open the
 * popup. It also checks that STOP reverses all of that, closes the popup and leaves later copies
 * unanswered.
 */
package tubo.android.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
  @Test
  public void startRunsTheLookupEachSecondAndStopEndsIt() throws Exception {
    AppHost host = new AppHost();
    host.tap(R.id.button_switch);
    assertEquals("on", host.text(R.id.status_value));
    assertEquals("STOP", host.text(R.id.button_switch));
    host.copy("dog");
    assertNotNull(host.popup());

    host.tap(R.id.button_switch);
    assertEquals("off", host.text(R.id.status_value));
    assertEquals("START", host.text(R.id.button_switch));
    assertNull(host.popup());
    host.copy("cat");
    // A null here shows no lookup ran after the stop, even though copy advanced a full second.
    assertNull(host.popup());
  }
}
