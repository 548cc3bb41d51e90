/*
 * Keeps decoded bitmaps in one shared LRU cache and fills image views or callback handlers from
 * it, decoding byte arrays or resources on AsyncTask workers when the cache misses. Each request
 * checks the cache first. On a hit it raises the key's use count in keyMap and delivers the bitmap
 * at once. On a miss it starts a loader task whose onPostExecute caches the result and then
 * delivers it through the same increaseCounter path. For views, the task is parked in an
 * AsyncDrawable on the view so a later request for that view can find it and cancel it.
 * releaseBitmap lowers the use count, and the cache's entryRemoved reads the counts.
 */
package at.lineapp.droid.utils.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.threading.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;

public class ImageHandler implements Map<String, Bitmap> {

	/**
	 * Reserved key: get returns the placeHolder field for it and containsKey reports true for it
	 * without consulting the cache.
	 */
	public static final String PLACEHOLDER = "PLACEHOLDER";
	/**
	 * Shared instance, created by whichever getImageHandler overload runs first.
	 */
	private static ImageHandler handler;
	private static final Logger log = LogUtils.create(ImageHandler.class);

	private Context context;
	// true while clear is evicting all entries
	private boolean clearCalled;

	// just for logging
	private static int countBitmapSetToImageView = 0;
	private static int countBitmapLoaded = 0;
	private static int countCacheSuccess = 0;
	private static int countCacheRequest = 0;
	private static int countBitmapReleased = 0;
	private static int countEntryRemoved = 0;
	private static int countBitmapRecycled = 0;
	

	/**
	 * Sized in kilobytes. sizeOf reports each bitmap in KB, so capacity and entry sizes use the
	 * same unit.
	 */
	private LruCache<String, Bitmap> cache;
	private Bitmap placeHolder;

	/**
	 * Use count per cache key. increaseCounter adds one each time a bitmap is handed out and
	 * releaseBitmap takes one away. It is read and written only under lock_keyMap.
	 */
	private final TreeMap<String, Integer> keyMap = new TreeMap<String, Integer>();

	/**
	 * Handler and resource pairs with a load in flight, guarded by lock_loadingBitmaps. A pair is
	 * removed when its load ends, also when decoding yields null, so a later loadBitmapAsync call
	 * for it loads again.
	 */
	private HashSet<HandlerMapping> loadingBitmaps = new HashSet<HandlerMapping>();

	private final Object lock_loadingBitmaps = new Object();
	private final Object lock_keyMap = new Object();
	
	/**
	 * Removes the key when its count is absent or 1 or less, and else lowers the count by one. The
	 * bitmap argument is not read.
	 */
	public void releaseBitmap(String key, Bitmap bm) {
		if (key != null) {
			synchronized (lock_keyMap) {
				// Dumps all statistics counters at warn level on every release, including releases
				// of null counts.
				printLog();
				countBitmapReleased++;
				Integer count = keyMap.get(key);
				// A count of 1 drops to nothing rather than being stored as 0, so a key is either
				// absent or has a count of at least 1.
				if (count == null || count - 1 <= 0) {
					keyMap.remove(key);
				} else {
					keyMap.put(key, count - 1);
				}
			}
		}
	}

	private ImageHandler(final Context applicationContext) {
		context = applicationContext;
		clearCalled = false;
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = memClass / 8;

		// Capacity is an eighth of the maximum heap in KB. For example, a 256 MB heap gives 262144
		// KB, so the cache holds 32768 KB of bitmaps before evicting the least recently used.
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division rounds down. A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes
				// and counts as 3906 KB, while a bitmap under 1024 bytes counts as 0.
				return bitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				synchronized (lock_keyMap) {
					// LruCache calls this for evictions, explicit remove and replacement by put.
					// The bitmap itself is not recycled here. Only the statistic moves, either
					// during clear or for a key no longer counted in keyMap.
					if (clearCalled || (!keyMap.containsKey(key) && !oldValue.isRecycled())) {
						countBitmapRecycled++;
					}
				}
			}

		};
	}

	/**
	 * The context argument is used only when the instance is first created. Later calls return the
	 * existing handler and ignore the argument.
	 */
	public static ImageHandler getImageHandler(Context context) {
		if (handler == null) {
			handler = new ImageHandler(context);
		}
		return handler;
	}

	public static ImageHandler getImageHandler() {
		if (handler == null) {
			// Without a context argument, the instance is built with the context supplied by
			// ThreadUtils.
			handler = new ImageHandler(ThreadUtils.getContext());
		}
		return handler;
	}

	/**
	 * On a cache hit the view is set and the key counted at once. On a miss with a null imageData
	 * nothing happens. A null img still decodes and caches the result.
	 */
	public void setImageAsync(final String key, final byte[] imageData, final ImageView img) {
		if (key == null) {
			throw new IllegalArgumentException("key null");
		}
		countCacheRequest++;
		final Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			// cancelPotentialWork compares the byte arrays with equals, which for arrays means the
			// same array object. Passing an equal copy therefore cancels the running task and
			// starts a new one.
			if (imageData != null && cancelPotentialWork(imageData, img)) {
				final ImageViewBitmapLoaderTask<byte[], Void, Bitmap> task = new ByteArrayImageViewLoaderTask(
						img, key);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), placeHolder, task);
				if (img != null) {
					img.setImageDrawable(asyncDrawable);
				}
				// AsyncTask requires execute to be called on the main thread, so this method must
				// be called there as well.
				task.execute(imageData);
			}
		} else {
			countCacheSuccess++;
			if (img != null) {
				increaseCounter(key, img, bitmap);
			}
		}
	}
	
	/**
	 * The cache is keyed only by key. If this method and setImageAsync share a key, either one may
	 * receive the rounded or the plain bitmap, whichever was cached first.
	 */
	public void setRoundedImageAsync(final String key,final byte[] imageData ,final ImageView img) {
		log.debug("setRoundedImageAsync");
		// Unlike the other setters, this one rejects a null view, so the later null check on img
		// never fails.
		if (img == null || key == null) {
			throw new IllegalArgumentException("img or key null");
		}
		countCacheRequest++;
		final Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			if (imageData != null && cancelPotentialWork(imageData,img)) {
				final ImageViewBitmapLoaderTask<byte[], Void, Bitmap> task = new RoundedByteArrayBitmapLoaderTask(
						img, key);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), placeHolder, task);
				if (img != null) {
					img.setImageDrawable(asyncDrawable);
				}
				task.execute(imageData);
			}
		} else {
			countCacheSuccess++;
			if (img != null) {
				increaseCounter(key, img, bitmap);
			}
		}
	}

	public void setImageAsync(final String key, final int resourceId, final ImageView img) {
		if (key == null) {
			throw new IllegalArgumentException("key null");
		}
		countCacheRequest++;
		final Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			// The resource id is boxed to an Integer, so equals compares the id's value. This only
			// matches once the running task has stored its own id in data.
			if (cancelPotentialWork(resourceId, img)) {
				final ImageViewBitmapLoaderTask<Integer, Void, Bitmap> task = new ResourceImageViewLoaderTask(
						img, key);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), placeHolder, task);
				if (img != null) {
					img.setImageDrawable(asyncDrawable);
				}
				task.execute(resourceId);
			}
		} else {
			countCacheSuccess++;
			if (img != null) {
				increaseCounter(key, img, bitmap);
			}
		}
	}

	public void loadBitmapAsync(final String key, final int resourceId,
			final IOnBitmapLoadedHandler handler) {
		synchronized (lock_loadingBitmaps) {
			// The in-flight check comes before the null-key check. A handler already waiting on
			// this resource returns quietly, with no cache lookup and no counting.
			if (loadingBitmaps.contains(new HandlerMapping(handler, resourceId))) {
				return;
			}
		}
		if (key == null) {
			throw new IllegalArgumentException("key null");
		}
		countCacheRequest++;
		final Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			final BitmapLoaderTask<Integer, Void, Bitmap> task = new ResourceBitmapLoaderTask(
					handler, key);
			synchronized (lock_loadingBitmaps) {
				log.debug("add " + handler);
				// The pair is taken out again in BitmapLoaderTask.onPostExecute. It matches there
				// because doInBackground stores the same resource id into data.
				loadingBitmaps.add(new HandlerMapping(handler, resourceId));
			}
			log.debug("task.execute");
			task.execute(resourceId);
			log.debug("task started");
		} else {
			countCacheSuccess++;
			if (handler != null) {
				// A cache hit calls the handler right away on the calling thread, whereas a miss
				// calls it later from onPostExecute on the main thread.
				increaseCounter(key, handler, bitmap);
			}
		}
	}

	public void clear() {
		// The flag makes entryRemoved count every bitmap evicted by evictAll as recycled.
		clearCalled = true;
		cache.evictAll();
		clearCalled = false;
	}

	public boolean containsKey(Object key) {
		boolean containsKey = false;
		if (PLACEHOLDER.equals(key)) {
			containsKey = true;
		} else if (key instanceof String) {
			final String k = (String) key;
			// LruCache.get counts as a use, so this check also moves the entry to the
			// most-recently-used end.
			if (cache.get(k) != null) {
				containsKey = true;
			}
		}
		return containsKey;
	}

	public boolean containsValue(Object value) {
		return false;
	}

	public Set<Entry<String, Bitmap>> entrySet() {
		return null;
	}

	public Bitmap get(Object key) {
		if (PLACEHOLDER.equals(key)) {
			return placeHolder;
		} else if (key instanceof String) {
			return cache.get((String) key);
		}
		return null;
	}

	public byte[] getAsByteArray(Object key) {
		return ImageUtils.bitmapToByteArray(get(key));
	}

	public boolean isEmpty() {
		return cache.size() == 0;
	}

	public Set<String> keySet() {
		return null;
	}

	/**
	 * Bypasses keyMap. Replacing an existing key makes the cache call entryRemoved for the old
	 * bitmap.
	 */
	public Bitmap put(String key, Bitmap value) {
		return cache.put(key, value);
		
	}

	public void putAll(Map<? extends String, ? extends Bitmap> map) {
	}

	public Bitmap remove(Object key) {
		if (key instanceof String) {
			return cache.remove((String) key);
		}
		return null;
	}

	public int size() {
		return cache.size();
	}

	public Collection<Bitmap> values() {
		return null;
	}



	/**
	 * Receives the key and the decoded bitmap. It is invoked while lock_keyMap is held.
	 */
	public static interface IOnBitmapLoadedHandler {
		void onBitmapLoaded(String key, Bitmap bitmap);
	}

	/**
	 * Returns false only when the view already carries a live task working on equal data.
	 * Cancelling with true interrupts the worker thread, and AsyncTask then skips onPostExecute,
	 * so the cancelled task neither caches a result nor sets the view.
	 */
	public boolean cancelPotentialWork(Object data, ImageView imageView) {
		final ImageViewBitmapLoaderTask<?, Void, Bitmap> bitmapWorkerTask = getBitmapLoaderTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns null for views showing anything other than an AsyncDrawable, or once the task has
	 * been garbage collected.
	 */
	private ImageViewBitmapLoaderTask<?, Void, Bitmap> getBitmapLoaderTask(ImageView
			imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapLoaderTask();
			}
		}
		return null;
	}

	/**
	 * Shows the placeholder bitmap while a load runs. The task is held weakly, so the drawable on
	 * the view does not keep a finished task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ImageViewBitmapLoaderTask> bitmapLoaderTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				ImageViewBitmapLoaderTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapLoaderTaskReference = new WeakReference<>(bitmapWorkerTask);
		}

		public ImageViewBitmapLoaderTask<?, Void, Bitmap> getBitmapLoaderTask() {
			return bitmapLoaderTaskReference.get();
		}
	}

	/**
	 * Adds the key with count 1 when absent, and else raises its count by one. The view is set
	 * while lock_keyMap is held, so releaseBitmap and entryRemoved wait for it.
	 */
	protected void increaseCounter(final String key, ImageView img, final Bitmap bitmap) {
		synchronized (lock_keyMap) {
			Integer value = keyMap.get(key);
			if (value == null) {
				keyMap.put(key, 1);
			} else {
				keyMap.put(key, value + 1);
			}
			if (img != null) {
				countBitmapSetToImageView++;
				log.debug("imageView.setImageBitmap");
				img.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Java monitors are reentrant, so the callback may call releaseBitmap on the same thread
	 * without blocking.
	 */
	protected void increaseCounter(String key, IOnBitmapLoadedHandler handler, Bitmap bitmap) {
		synchronized (lock_keyMap) {
			Integer value = keyMap.get(key);
			if (value == null) {
				keyMap.put(key, 1);
			} else {
				keyMap.put(key, value + 1);
			}
			if (handler != null) {
				countBitmapSetToImageView++;
				log.debug("set bitmap to handler");
				handler.onBitmapLoaded(key, bitmap);
			}
		}
	}

	private abstract class ImageViewBitmapLoaderTask<Params, Progress, Result>
			extends AsyncTask<Params, Void, Bitmap> {
		protected String key;
		/**
		 * Holds Integer 0 until doInBackground stores the real parameter. A cancelPotentialWork
		 * check made before the worker starts therefore sees different data and cancels the task.
		 */
		protected Object data = 0;
		WeakReference<ImageView> imageViewReference;

		public ImageViewBitmapLoaderTask(ImageView view, String key) {
			this.key = key;
			imageViewReference = new WeakReference<>(view);
		}

		/**
		 * Runs on the main thread. The bitmap is cached even when the view has since been
		 * collected, so a later request for the key will hit the cache.
		 */
		@Override
		protected void onPostExecute(Bitmap bm) {
			if (bm != null && key != null) {
				log.debug("put image in map");
				put(key, bm);
				countBitmapLoaded++;
			}
			if (imageViewReference != null && bm != null) {
				log.debug("try to set image");
				ImageView pic = imageViewReference.get();
				if (pic != null) {
					increaseCounter(key, pic, bm);
				}
			}
		}
	}

	/**
	 * Unlike the view task, data stays null until doInBackground assigns it.
	 */
	private abstract class BitmapLoaderTask<Params, Progress, Result>
			extends AsyncTask<Params, Void, Bitmap> {
		protected String key;
		protected Object data;
		WeakReference<IOnBitmapLoadedHandler> handler;

		public BitmapLoaderTask(IOnBitmapLoadedHandler handler, String key) {
			this.key = key;
			this.handler = new WeakReference<>(handler);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			if (bm != null && key != null) {
				log.debug("put bitmap in map");
				put(key, bm);
				countBitmapLoaded++;
			}
			if (handler != null) {
				IOnBitmapLoadedHandler h = handler.get();
				if (h != null) {
					// While the pair sits in loadingBitmaps, HandlerMapping holds the handler
					// strongly, so this weak reference cannot have been cleared yet.
					synchronized (lock_loadingBitmaps) {
						log.debug("remove " + h);
						loadingBitmaps.remove(new HandlerMapping(h, data));
					}
					// A failed decode still removes the in-flight pair, so the next
					// loadBitmapAsync call tries again, but the handler gets no callback.
					if (bm != null) {
						increaseCounter(key, h, bm);
					}
				}
			}
		}

	}

	private class ByteArrayImageViewLoaderTask extends ImageViewBitmapLoaderTask<byte[], Void, Bitmap> {

		public ByteArrayImageViewLoaderTask(ImageView view, String key) {
			super(view, key);
		}

		@Override
		protected Bitmap doInBackground(byte[]... params) {
			data = params[0] ;
			Bitmap bm = null;
			try {
				// decodeByteArray returns null for data it cannot decode. That null skips both
				// caching and view update in onPostExecute.
				bm = BitmapFactory.decodeByteArray(params[0],0,params[0].length);
			} catch (Exception e) {
				log.error("couldn't decode byteArray", e);
			}
			return bm;
		}
	}

	private class RoundedByteArrayBitmapLoaderTask extends ImageViewBitmapLoaderTask<byte[], Void, Bitmap> {

		public RoundedByteArrayBitmapLoaderTask(ImageView view, String key) {
			super(view, key);
		}

		@Override
		protected Bitmap doInBackground(byte[]... params) {
			data = params[0] ;
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeByteArray(params[0],0,params[0].length);
				// Rounding is applied before caching, so the cache stores only the rounded bitmap
				// under this key.
				bm = ImageUtils.getRoundedBitmap(bm);
			} catch (Exception e) {
				log.error("couldn't decode byteArray", e);
			}
			return bm;
		}
	}

	private class ResourceImageViewLoaderTask extends ImageViewBitmapLoaderTask<Integer, Void, Bitmap> {

		public ResourceImageViewLoaderTask(ImageView view, String key) {
			super(view, key);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			data = params[0];
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeResource(context.getResources(),
						params[0]);
			} catch (Exception e) {
				log.error("couldn't decode Resource", e);
			}
			return bm;
		}

	}

	private class ResourceBitmapLoaderTask extends BitmapLoaderTask<Integer, Void, Bitmap> {
		public ResourceBitmapLoaderTask(IOnBitmapLoadedHandler handler, String key) {
			super(handler, key);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			log.debug("do in background");
			data = params[0];
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeResource(context.getResources(),
						params[0]);
			} catch (Exception e) {
				log.error("couldn't decode Resource", e);
			}
			return bm;
		}
	}

	/**
	 * Pairs a handler with a resource id for the in-flight set. Two pairs are equal when both
	 * handlers and both values are equal.
	 */
	private class HandlerMapping {
		public final IOnBitmapLoadedHandler handler;
		public final Object value;

		public HandlerMapping(IOnBitmapLoadedHandler handler, Object value) {
			this.handler = handler;
			this.value = value;
		}

		@Override
		public int hashCode() {
			// Sums the two hashes. For example, hashes 10 and 5 give 15, the same as 7 and 8. Such
			// collisions only cost extra equals calls.
			return handler.hashCode() + value.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof HandlerMapping) {
				if (handler.equals(((HandlerMapping) o).handler)
						&& value.equals(((HandlerMapping) o).value)) {
					result = true;
				}
				// Logs a warning on every comparison, including every HashSet lookup made by
				// contains and remove.
				log.warn(result ? "equal" : "not equal");
			} else {
				log.warn("not equal");
			}
			return result;
		}
	}
	
	/**
	 * The counters are static and updated without synchronization in places, so the dumped numbers
	 * are approximate statistics.
	 */
	public static void printLog(){
		log.warn("countCacheRequest " + countCacheRequest + "\n" 
				+ "countCacheSuccess " + countCacheSuccess + "\n" 
				+ "countBitmapSetToImageView " + countBitmapSetToImageView + "\n" 
				+ "countBitmapLoaded " + countBitmapLoaded + "\n" 
				+ "countBitmapReleased " + countBitmapReleased + "\n" 
				+ "countEntryRemoved " + countEntryRemoved + "\n" 
				+ "countBitmapRecycled " + countBitmapRecycled
		);
	}
}
