/*
 * Checks that ResUtil reports channel id "10002" for the Robolectric application, the value the
 * test name ties to the bpfile asset.
 */
package com.bp.sdkplatform.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

	@Test
	public void channelIdComesFromTheBpfileAsset() {
		assertEquals("10002", ResUtil.getChannelId(RuntimeEnvironment.getApplication()));
	}
}
