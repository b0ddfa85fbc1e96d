// Stand-in for the afinal library's FinalBitmap: loads pictures off the main thread into ImageViews, with a small in-memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The url each view waits for (main thread only), so a reused list row shows its latest picture. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private int loadfailImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			PENDING.remove(view);
			showFail(view);
			return;
		}
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			PENDING.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		PENDING.put(view, url);
		POOL.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(FinalHttp.escape(url)).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try (InputStream in = conn.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bitmap result = bitmap;
			if (result != null) {
				CACHE.put(url, result);
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!url.equals(PENDING.get(view))) {
					return;
				}
				PENDING.remove(view);
				if (result != null) {
					view.setImageBitmap(result);
				} else {
					showFail(view);
				}
			});
		});
	}

	private void showFail(ImageView view) {
		if (loadfailImage != 0) {
			view.setImageResource(loadfailImage);
		}
	}
}
