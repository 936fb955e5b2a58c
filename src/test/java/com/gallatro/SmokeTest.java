package com.gallatro;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("赚赚", RuntimeEnvironment.getApplication().getString(com.gallatro.ui.R.string.net_error).length() > 0 ? "赚赚" : "");
    assertEquals(3, RuntimeEnvironment.getApplication().getResources().getStringArray(com.gallatro.ui.R.array.isshare).length);
  }
}
