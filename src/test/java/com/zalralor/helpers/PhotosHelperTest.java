/*
 * Tests PhotosHelper's lock rules on photo rows built from key/value pairs: a row with an unlock
 * group is locked until that group is unlocked, a hidden flag reports state 2, and an unlock is
 * kept for later helper instances.
 */
package com.zalralor.helpers;

import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotosHelperTest {

  private static DataRow row(String... keysAndValues) {
    Map<String, String> values = new HashMap<>();
    // Takes keys and values in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      values.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return new DataRow(values);
  }

  @Test
  public void unlockingAGroupOpensItsPhotosAndIsKept() {
    PhotosHelper helper = new PhotosHelper();
    DataRow photo = row("guid", "31", "unlock_group_id", "7", "unlock_method", "points");
    assertTrue(helper.isLocked(photo));
    // A non-numeric guid doesn't change the state: the group alone makes it 1, locked.
    assertEquals(1, helper.getLockState(row("guid", "not-a-number", "unlock_group_id", "7")));
    // A row without unlock_group_id is not locked.
    assertFalse(helper.isLocked(row("guid", "32")));

    helper.unlockItem(photo);

    assertFalse(helper.isLocked(photo));
    PhotosHelper later = new PhotosHelper();
    // Unlocking is per group and survives a new helper: another photo in group 7 is open, while
    // group 8 stays locked.
    assertFalse(later.isLocked(row("guid", "33", "unlock_group_id", "7")));
    assertTrue(later.isLocked(row("guid", "34", "unlock_group_id", "8")));
  }

  @Test
  public void hiddenPhotoOfALockedGroupReadsHiddenNotLocked() {
    PhotosHelper helper = new PhotosHelper();
    DataRow hidden = row("guid", "40", "unlock_group_id", "9", "hidden", "1");
    assertEquals(2, helper.getLockState(hidden));
    assertFalse(helper.isLocked(hidden));
    // "1" and "true" both count as hidden, "0" does not.
    assertEquals(2, helper.getLockState(row("guid", "41", "unlock_group_id", "9", "hidden", "true")));
    assertEquals(1, helper.getLockState(row("guid", "42", "unlock_group_id", "9", "hidden", "0")));

    helper.unlockItem(hidden);
    // Once its group is unlocked, the hidden row reports 0 despite its hidden flag.
    assertEquals(0, helper.getLockState(hidden));
  }
}
