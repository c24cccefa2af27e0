/*
 * Checks the Strings text helpers against fixed sample inputs. It runs under Robolectric so that
 * build can read the app's string resources.
 */
package com.zalralor.helpers;

import com.zalralor.app_9953.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {

  @Test
  public void formatCountShortensThousandsAndMillions() {
    assertEquals("999", Strings.formatCount("999"));
    // 1040 is 1.04 thousand, which rounds to one decimal as 1.0 and is expected without the
    // trailing .0. In the same way 1960 becomes 2k and 2960000 becomes 3m.
    assertEquals("1k", Strings.formatCount("1040"));
    // Grouping commas are expected to be ignored. Text that is not a number, such as many, comes
    // back unchanged.
    assertEquals("1.5k", Strings.formatCount("1,500"));
    assertEquals("2k", Strings.formatCount("1960"));
    assertEquals("1.3m", Strings.formatCount("1250000"));
    assertEquals("3m", Strings.formatCount("2960000"));
    assertEquals("many", Strings.formatCount("many"));
  }

  @Test
  public void makePlayerTimeShowsHoursOnlyWhenThereAreSome() {
    assertEquals("00:00", Strings.makePlayerTime(0));
    assertEquals("01:05", Strings.makePlayerTime(65));
    // 3725 s is 1 h 2 min 5 s, so the hour field appears. Below one hour only mm:ss is shown.
    assertEquals("01:02:05", Strings.makePlayerTime(3725));
  }

  @Test
  public void textRules() {
    assertEquals("Hello Big World", Strings.capitalize("hello big world"));
    assertEquals("", Strings.capitalize(""));
    // Both the colon and the run of dots are expected to be removed.
    assertEquals("Now playing Song", Strings.stripPresChars("Now playing: ...Song"));
    // The parentheses are stripped and the two values parsed. A delta of 0 demands exact doubles.
    assertArrayEquals(new double[]{12.5, -3.25}, Strings.parseCoords("(12.5,-3.25)"), 0);
    // A null replacement leaves the text as it was.
    assertEquals("a-b", Strings.replaceValues("a-b", "-", null));
    assertEquals("a+b", Strings.replaceValues("a-b", "-", "+"));
    assertEquals("0a0b4cd33b5f203c315b801fc6e06f3b", Strings.md5("secret15", "key"));
  }

  @Test
  public void buildReadsStringResources() {
    assertEquals("Not available offline!", Strings.build(R.string.not_available_offline, "!"));
  }
}
