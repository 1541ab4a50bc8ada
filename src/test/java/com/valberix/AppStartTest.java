/*
 * Asks the package manager for the app's launch intent and checks that it names MyActivity. It
 * then builds that activity with the same intent and reads its version text.
 */
package com.valberix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import com.valberix.ui.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherStartsThePersonalPageWithItsVersion() {
		// Null here means no MAIN/LAUNCHER activity exists, and the next line would fail with a
		// NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valberix");
		assertEquals(MyActivity.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(MyActivity.class, launch).setup().get();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
	}
}
