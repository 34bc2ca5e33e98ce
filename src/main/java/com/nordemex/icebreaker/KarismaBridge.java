package com.nordemex.icebreaker;

import android.content.res.Configuration;

// The Java side of the native engine.
public class KarismaBridge {
	// The native engine reads this through JNI.
	public static boolean sKeyboardVisible;

	private static icebreaker sActivity;

	public static void init(icebreaker activity) {
		sActivity = activity;
	}

	// True when the hardware keyboard slider is open.
	public static boolean GetSliderState() {
		return sActivity.getResources().getConfiguration().hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	public static void setKeyboardVisible(boolean visible) {
		sKeyboardVisible = visible;
	}
}
