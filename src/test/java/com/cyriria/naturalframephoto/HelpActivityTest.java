/*
 * Pages through HelpActivity's three help images with its Previous and Next buttons. Three Next
 * clicks from page 0 show that the pager stops at page 2 and disables Next there. Going back one
 * page enables Next again.
 */
package com.cyriria.naturalframephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  @Test
  public void previousAndNextPageThroughThreeHelpImagesAndStopAtTheEnds() {
    HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
    ViewPager pager = (ViewPager) help.findViewById(R.id.helpViewer);
    assertEquals(3, pager.getAdapter().getCount());

    help.findViewById(R.id.helpPreBtn).performClick();
    assertEquals(0, pager.getCurrentItem());
    // One click more than needed to reach the last page, to show it clamps.
    for (int i = 0; i < 3; i++) {
      help.findViewById(R.id.helpNextBtn).performClick();
    }
    assertEquals(2, pager.getCurrentItem());
    assertFalse(help.findViewById(R.id.helpNextBtn).isEnabled());
    help.findViewById(R.id.helpPreBtn).performClick();
    assertEquals(1, pager.getCurrentItem());
    assertTrue(help.findViewById(R.id.helpNextBtn).isEnabled());
  }
}
