/*
 * displayImage names a cache file after the URL and shows that file at once when it exists.
 * Otherwise it queues a download on one shared background thread, so downloads run one at a time
 * in call order. The worker writes a .part file and renames it when complete, then decodes it with
 * a power-of-two sample size. It posts the bitmap to the main looper, where the view's tag decides
 * whether the view still wants it.
 */
package com.valberix.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the network in ImageViews. A picture is downloaded once into the app's cache
 * folder; later displays of the same URL read that file.
 */
public class ImageManager2 {
	/**
	 * Static and single-threaded, so every instance shares one queue. A second request for a URL
	 * runs after the first and finds the file in download, rather than fetching it again.
	 */
	private static final ExecutorService DOWNLOADS = Executors.newSingleThreadExecutor();
	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageManager2(Context context) {
		// All instances share this images folder, so clearing the cache dir removes every stored
		// picture.
		cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
	}

	public static ImageManager2 from(Context context) {
		return new ImageManager2(context);
	}

	/**
	 * Shows the cached picture of url at once; otherwise shows placeholder and downloads the picture,
	 * which then replaces it unless the view has since been given another URL. The picture is decoded
	 * down to about width x height.
	 */
	public void displayImage(final ImageView view, final String url, int placeholder, final int width,
			final int height) {
		// The tag records the last URL asked of this view; the posted result checks it so a reused
		// view never shows an older picture.
		view.setTag(url);
		// Two URLs share a file only when both the hash and the length match.
		final File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		if (file.exists()) {
			// A cached picture is decoded on the calling thread, with no placeholder shown first.
			view.setImageBitmap(decode(file, width, height));
			return;
		}
		view.setImageResource(placeholder);
		DOWNLOADS.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, file) ? decode(file, width, height) : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; a failed download leaves the placeholder in
						// place.
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static boolean download(String url, File file) {
		if (file.exists()) {
			return true;
		}
		// The final name appears only after a complete download, so the exists checks never see a
		// half-written picture.
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			// The rename result is the success value: a false rename yields a null bitmap and the
			// placeholder stays.
			return part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partial file so the next attempt starts clean.
			part.delete();
			return false;
		}
	}

	private static Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// Doubles the sample while halving again still meets the asked size. A 1000x800 picture
		// asked at 200x200 goes to 2 (500x400), then 4 (250x200), and stops because 8 gives
		// 125x100. A zero or negative size keeps 1, the full picture.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
