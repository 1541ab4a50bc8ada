/*
 * until polls a condition up to 200 times, 25 ms apart (about 5 seconds). Between polls it drains
 * the main looper so results posted from background threads run, and it fails with "timed out" if
 * the condition never holds. pictureWidth lets tests tell the downloaded picture from the
 * placeholder.
 */
package com.valberix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and reads what its screens show. */
final class Screens {
	/** Lets work on real background threads (AsyncTask, picture downloads) reach the main looper. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The width of the picture shown: the shop's pictures are 64 pixels wide, the placeholder 32. */
	static int pictureWidth(ImageView view) {
		// Anything that isn't a BitmapDrawable, including no drawable at all, reads as 0.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
