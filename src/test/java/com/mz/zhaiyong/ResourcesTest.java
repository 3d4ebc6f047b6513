package com.mz.zhaiyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void packagedResourcesKeepTheNumbersOfRJava() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertTrue(res.getString(R.string.aboutus).length() > 0);
		assertEquals("aboutus", res.getResourceEntryName(R.string.aboutus));
		assertTrue(res.getDrawable(R.drawable.icon) != null);
	}
}
