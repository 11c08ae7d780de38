package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.elmelor.dyy.doctor.http.request.HttpConnectPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the BitmapUtils of the xUtils 2 library (not served by any registry reachable
 * here). display(view, uri) shows the configured loading image, loads the image off the main
 * thread from a file path or from the URL (through HttpConnectPost.serverUrl), and then shows it
 * on the view (an ImageView's image, else its background), or the configured failed image. Loaded
 * images are kept in memory, and on disk in the cache folder when the disk cache is enabled.
 */
public class BitmapUtils {
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
	/** The uri each view was last asked to show, so that a late answer for a reused view is dropped. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	private final Context context;
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int connectTimeout = 15000;
	private boolean diskCacheEnabled;

	public BitmapUtils(Context context) {
		this(context, new File(context.getCacheDir(), "xBitmapCache").getPath(), 0.25f, 0);
	}

	/**
	 * diskCachePath: folder of the disk cache; memoryCachePercent: share of the heap for images;
	 * diskCacheSize is not enforced here.
	 */
	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
		this.context = context;
		this.diskCacheDir = new File(diskCachePath);
		int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 * memoryCachePercent);
		this.memoryCache = new LruCache<String, Bitmap>(Math.max(kb, 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		synchronized (WANTED) {
			WANTED.put(container, uri);
		}
		if (uri == null || uri.length() == 0) {
			showResource(container, loadFailedImage);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			showBitmap(container, cached);
			return;
		}
		showResource(container, loadingImage);
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(load(uri));
				} catch (Exception e) {
					System.out.println("BitmapUtils: " + uri + " " + e);
				}
				if (bitmap != null) memoryCache.put(uri, bitmap);
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (WANTED) {
							if (!uri.equals(WANTED.get(container))) return;
						}
						if (result != null) showBitmap(container, result);
						else showResource(container, loadFailedImage);
					}
				});
			}
		});
	}

	private byte[] load(String uri) throws Exception {
		if (uri.startsWith("/") || uri.startsWith("file://")) {
			return read(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		File cacheFile = new File(diskCacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
		if (diskCacheEnabled && cacheFile.isFile()) return read(new FileInputStream(cacheFile));
		// xUtils requests the uri as given; this stub first passes it through
		// HttpConnectPost.serverUrl.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpConnectPost.serverUrl(uri)).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(connectTimeout);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			byte[] data = read(conn.getInputStream());
			if (diskCacheEnabled && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
				FileOutputStream out = new FileOutputStream(cacheFile);
				out.write(data);
				out.close();
			}
			return data;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Decodes with the configured Bitmap.Config, sampled down to about the screen's size. */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = bitmapConfig;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private void showBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
		else view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}

	private void showResource(View view, int resId) {
		if (resId == 0) return;
		if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
		else view.setBackgroundResource(resId);
	}
}
