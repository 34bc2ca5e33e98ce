package com.nordemex.icebreaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: does with the game's activity what Android's launcher does, with Robolectric as host.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		icebreaker activity = Robolectric.buildActivity(icebreaker.class).setup().get();
		System.out.println("getLicenseStatus() = " + activity.getLicenseStatus());
		activity.onBackPressed();
	}
}
