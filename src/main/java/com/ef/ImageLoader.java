package com.ef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the UI thread and shows R.drawable.no_image until each
 * download ends.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader-->";
	// the url each ImageView wants now; a finished download for another url is dropped
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	// one pool for every ImageLoader: each adapter makes its own loader, and a list reloads often
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, final int requiredWidth) {
		// The url is recorded before the task is submitted, so a reused row view keeps only its
		// latest url.
		imageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.no_image);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, requiredWidth);
				handler.post(new Runnable() {
					public void run() {
						// This runs on the main thread. A view recycled for another url in the
						// meantime keeps the newer picture.
						if (bitmap != null && url.equals(imageViews.get(imageView))) imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	// downloads and decodes the picture, scaled to requiredWidth (keeping its aspect) when that is above 0
	private Bitmap getBitmap(String url, int requiredWidth) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			if (bitmap != null && requiredWidth > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth, Math.max(1, bitmap.getHeight() * requiredWidth / bitmap.getWidth()), true);
			return bitmap;
		} catch (Exception e) {
			Log.d(TAG, "--> load failed: " + url + " " + e);
			return null;
		}
	}
}
