/*
 * Loads image files into ImageViews, or into child 1 of a ViewFlipper, as downsampled bitmaps kept
 * in an in-memory cache keyed by file path. load records the wanted path for the view in viewUrls,
 * then shows either a cached bitmap at once or the placeholder. On a cache miss it queues
 * decodeFile on a four-thread pool. The decoded bitmap travels back in a Message to a
 * LoadResultHandler, which applies it only if viewUrls still maps that view to the same path.
 * viewUrls, bitmapCache and executor are shared by every load call on one instance.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapLoader {

	/**
	 * Maps a View (key) to a url (value) This is how we know which image should really be loaded in a view
	 */
	public Map<Object, String> viewUrls = Collections
			.synchronizedMap(new ConcurrentHashMap<Object, String>());
	Context context = null;
	/**
	 * Target longest side in pixels; decodeFile divides the larger image dimension by this to
	 * choose the sample size.
	 */
	int maxSize = 150;	
	public final ConcurrentMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
	public final ExecutorService executor = Executors.newFixedThreadPool(4);

	// When load is called, the referenced ImageView is set to this resource
	public int placeholderRes;

	public BitmapLoader(int maxsize) {
		try {
			maxSize = maxsize;
		} catch (Exception e) {
		}
	}

    /**
     * Returns null both when the path has not been decoded yet and when the lookup throws, so
     * callers treat either case as a cache miss.
     */
    private Bitmap getCached(String url) {
        try {
            if (bitmapCache.containsKey(url)) return bitmapCache.get(url);
        } catch (final Exception ignored) {
        }
        return null;
    }

	public final void load(Context context_, final String url, Object view) {
		try {
			context = context_;
			
			// Recorded before any other work, so a later load of a different path for the same
			// view replaces this entry and makes the pending result from this call stale.
			viewUrls.put(view, url);
			Bitmap bitmap = this.getCached(url);
			if (bitmap != null) {
				if(view instanceof ViewFlipper) {
					((ImageView) ((ViewFlipper) view).getChildAt(1)).setImageBitmap(bitmap);
					((ImageView) ((ViewFlipper) view).getChildAt(1)).setBackgroundResource(R.drawable.imageview_border);
					// Flips to child 1 only when it is not already the displayed child.
					if(((ViewFlipper) view).getDisplayedChild()!=1) ((ViewFlipper) view).setDisplayedChild(1);
				} else if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
			} else {	
				if(view instanceof ViewFlipper) {
					((ImageView) ((ViewFlipper) view).getChildAt(1)).setImageResource(placeholderRes);
					((ImageView) ((ViewFlipper) view).getChildAt(1)).setBackgroundResource(0);
				} else if (view instanceof ImageView) ((ImageView) view).setImageResource(placeholderRes);

				// The handler binds to the Looper of the thread that calls load, so handleMessage
				// runs there; calling load from the main thread keeps view updates on the UI
				// thread.
				final Handler handler = new LoadResultHandler(
						viewUrls, placeholderRes, url, view);
				executor.submit(new Runnable() {
					public void run() {
						try {
							Bitmap bmp = decodeFile(url);
							Message message = Message.obtain();
							message.obj = bmp;
							// A null bmp is still sent, so the handler can restore the placeholder
							// after a failed decode.
							handler.sendMessage(message);
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

    final Bitmap decodeFile(String fname) {
        Bitmap bitmap = null;

        try {
            File f = new File(fname);
            FileInputStream fs = null;
            int maxsize = maxSize;
            try {
                fs = new FileInputStream(f);
                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into outWidth and outHeight,
                // without allocating pixels.
                o.inJustDecodeBounds = true;
                o.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(fs, null, o);

                // Example with maxSize 150: a 1200x800 image gives inSampleSize 1200/150 = 8, a
                // 100x300 image gives 300/150 = 2, and a 100x100 image keeps 1.
                if (o.outWidth>=o.outHeight && o.outWidth > maxsize) {
                    o.inSampleSize = o.outWidth/maxsize;
                } else if (o.outWidth<o.outHeight && o.outHeight > maxsize) {
                    o.inSampleSize = o.outHeight/maxsize;
                }
                // Keeps the sample size at least 1, for example when a negative maxSize makes the
                // quotient negative.
                if(o.inSampleSize <=0) o.inSampleSize = 1;

                o.inJustDecodeBounds = false;
                fs.close();
                // The bounds pass has consumed the stream, so the file is reopened for the full
                // decode.
                fs = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fs, null, o);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // a null bitmap makes put throw, so failed loads are not cached
            bitmapCache.put(fname, bitmap);
        } catch (final Exception ignored) {
        }

        return bitmap;
    }

	static final class LoadResultHandler extends Handler {

		Map<Object, String> viewUrls;
		int placeholderRes;
		final String url;
		final Object target;

		public LoadResultHandler(Map<Object, String> map, int placeholder,
				String url, Object target) {
			this.viewUrls = map;
			this.placeholderRes = placeholder;
			this.url = url;
			this.target = target;
		}

		@Override
		public final void handleMessage(Message message) {
			try {
				String tag = viewUrls.get(target);
				// Drops results for views that have since been asked to show another path, so a
				// reused view never shows an outdated image.
				if ((tag != null) && tag.equals(url)) {

					if (message.obj != null) {
						if(target instanceof ViewFlipper) {
							((ImageView) ((ViewFlipper) target).getChildAt(1)).setImageBitmap((Bitmap) message.obj);
							((ImageView) ((ViewFlipper) target).getChildAt(1)).setBackgroundResource(R.drawable.imageview_border);
							((ViewFlipper) target).setDisplayedChild(1);
						} else if (target instanceof ImageView) {
							((ImageView) target).setImageBitmap((Bitmap) message.obj);
						}
					} else {
						// A failed decode leaves the placeholder showing and removes the border.
						if(target instanceof ViewFlipper) {
							((ImageView) ((ViewFlipper) target).getChildAt(1)).setImageResource(placeholderRes);
							((ImageView) ((ViewFlipper) target).getChildAt(1)).setBackgroundResource(0);
						} else if (target instanceof ImageView) {
							((ImageView) target).setImageResource(placeholderRes);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
