/*
 * Loads, crops, rotates, masks, compresses and saves Android bitmaps. The loadBitmap overloads
 * decode either through the content resolver or from a file path, then straighten the result by
 * the angle from getRotation, which picks MediaStore or EXIF data with the same branch test.
 * loadBitmapWithSampleSize decodes twice, first for bounds and then with a sample size from
 * calculateInSampleSize. The sized loadBitmap center-crops that result to a square and stretches
 * it to the requested size. getRoundedBitmap recycles the bitmap it is given, so callers must not
 * use that input afterwards. Decode, rotation and save failures are caught and give null, 0 or no
 * file instead of an exception.
 */
package at.lineapp.droid.utils.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import at.lineapp.droid.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

public class ImageUtils {

	private static Logger Log = LogUtils.create(ImageUtils.class);

	
	/**
	 * Builds an oval mask: the opaque oval marks where pixels survive, and SRC_IN then keeps the
	 * source only inside it, so the red paint color itself never shows. A square input gives a
	 * circle and a non-square one an ellipse.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(output);
		int dstColor = Color.RED;

		Paint p = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		p.setAntiAlias(true);
		// Fills the new bitmap with fully transparent pixels so everything outside the oval stays
		// see-through in the result.
		c.drawARGB(0, 0, 0, 0);

		p.setColor(dstColor);
		c.drawOval(rectF, p);

		// Composite Mode
		p.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		// SRC_IN must be set before this draw; with the default mode the source would cover the
		// whole canvas and hide the oval mask.
		c.drawBitmap(bitmap, rect, rect, p);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// The input was recycled above, so only this new bitmap is usable by the caller.
		return output;

	}

	public static Bitmap loadBitmap(Context context, Uri path) {
		return loadBitmap(context, path, null);
	}
	

	/**
	 * When options has inJustDecodeBounds set, the decoders return null and only fill outWidth and
	 * outHeight, so the rotation step below is skipped for that pass. Decode errors are logged and
	 * leave pic null.
	 */
	public static Bitmap loadBitmap(Context context, Uri path, BitmapFactory.Options options) {
		Bitmap pic = null;
		String pathUrl = path.getPath();
		try {
			// This extension test chooses the source: the first branch opens the Uri through the
			// content resolver, the other decodes path.getPath() directly as a file.
			if (MimeTypeMap.getFileExtensionFromUrl(pathUrl) == "") {
				// Uri from gallery
				InputStream is = null;
				try {
					is = context.getContentResolver().openInputStream(path);
					pic = BitmapFactory.decodeStream(is, null, options);
				} catch (Exception e) {
					Log.debug("Loading from Gallery", e);
				} finally {
					if (is != null) {
						// Closing in finally releases the stream even when decoding throws; an
						// exception from close itself reaches the outer catch and is only logged.
						is.close();
					}
				}
			} else {
				try {
					pic = BitmapFactory.decodeFile(pathUrl, options);
				} catch (Exception e) {
					Log.debug("Loading from Path", e);
				}
			}
		} catch (Exception e) {
			Log.debug("loadBitmap error", e);
		}

		// getRotation runs even when decoding failed; the null check keeps a failed or bounds-only
		// decode from being rotated, and any exception leaves pic as decoded. Example: a 4000x3000
		// file tagged with EXIF 90 comes back as 3000x4000.
		try {
			// rotate bitmap, if available
			int rotation = getRotation(context, path);
			if (rotation != 0 && pic != null) {
				Bitmap tmp = rotateBitmap(pic, rotation);
				pic.recycle();
				pic = tmp;
			}
		} catch (Exception e) {
			// do nothing, so we use original pic..
		}

		return pic;

	}

	/**
	 * The first pass only fills resizeOptions.outWidth and outHeight; the second pass reuses the
	 * same options object with inSampleSize set and the bounds flag cleared, so these steps must
	 * run in this order. Example: a 4000x3000 file requested at 500x500 decodes at 1000x750 before
	 * any rotation.
	 */
	public static Bitmap loadBitmapWithSampleSize(Context context, Uri path, int w, int h) {
		BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
		resizeOptions.inJustDecodeBounds = true;
		loadBitmap(context, path, resizeOptions);

		resizeOptions.inSampleSize = ImageUtils.calculateInSampleSize(resizeOptions, w, h);
		resizeOptions.inJustDecodeBounds = false;

		return loadBitmap(context, path, resizeOptions);
	}

	/**
	 * File paths map EXIF orientation to clockwise degrees (0, 90, 180, 270). Any other EXIF
	 * value, including mirrored ones, and any error give 0. Gallery URIs return the MediaStore
	 * orientation column as stored, or 0 when the query does not yield exactly one row.
	 */
	public static int getRotation(Context context, Uri path) throws IOException {
		Log.info("trying to get orientation for file = {}", path.getPath());
		try {

			if (MimeTypeMap.getFileExtensionFromUrl(path.getPath()) == "") {
				// Uri from gallery
				int orientation = getOrientation(context, path);
				Log.info("pic is from gallery, so get orientation from gallery = {}", orientation);
				return orientation;
			}

			Log.info("pic is file, so read exif data");
			ExifInterface exif = new ExifInterface(path.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			Log.info("path = {}, rotation = {}", path, orientation);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			Log.debug("error getting rotation from path = {}", path.getPath(), e);
			// do nothing, so our rotation keeps 0..
		}
		return 0;
	}

	/**
	 * Center-crops the loaded image to its largest square and scales that into a new w x h
	 * ARGB_8888 bitmap, or returns null when loading fails. A w:h ratio other than 1:1 stretches
	 * the square.
	 */
	public static Bitmap loadBitmap(Context context, Uri path, int w, int h) {
		
		Bitmap bmpFromFile = loadBitmapWithSampleSize(context, path, w, h);

		Bitmap scaled = null;

		if (bmpFromFile != null) {
			scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaled);
			Rect src = null;
			if (bmpFromFile.getWidth() > bmpFromFile.getHeight()) {
				// Landscape: the crop keeps the full height and centers horizontally. Example:
				// 1000x750 gives left 125 and right 875, a 750x750 square.
				src = new Rect((bmpFromFile.getWidth() - bmpFromFile.getHeight()) / 2, 0, bmpFromFile.getHeight()
						+ (bmpFromFile.getWidth() - bmpFromFile.getHeight()) / 2, bmpFromFile.getHeight());
			} else {
				// Portrait or square: keeps the full width and centers vertically; for a square
				// input the offset is 0 and the whole image is used.
				src = new Rect(0, (bmpFromFile.getHeight() - bmpFromFile.getWidth()) / 2, bmpFromFile.getWidth(),
						bmpFromFile.getWidth() + (bmpFromFile.getHeight() - bmpFromFile.getWidth()) / 2);
			}
			Rect dest = new Rect(0, 0, w, h);
			canvas.drawBitmap(bmpFromFile, src, dest, null);

			// The intermediate bitmap is owned here and never returned, so it is recycled once
			// drawn into scaled.
			if (!bmpFromFile.isRecycled()) {
				bmpFromFile.recycle();
			}
		}

		return scaled;
	}

	/**
	 * When mirror is set, preScale puts the vertical flip ahead of the rotation in the matrix, so
	 * points are flipped first and then rotated. Filtering is on for smoother edges, and the input
	 * bitmap is not recycled.
	 */
	public static Bitmap rotateAndMirrorBitmap(Bitmap bmp, int rotationAngle, boolean mirror) {
		Matrix mat = new Matrix();
		mat.postRotate(rotationAngle);
		if (mirror) {
			mat.preScale(1.0f, -1.0f);
		}
		Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

		return rotatedBMP;
	}
	
	/**
	 * Same matrix approach without a flip; the caller keeps bmp and decides whether to recycle it.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int rotation) {
		Matrix mat = new Matrix();
		mat.postRotate(rotation);
		Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
		return rotatedBMP;
	}
	
	/**
	 * Encodes as JPEG at quality 30 of 100, trading detail for a small array; returns null if
	 * compression throws.
	 */
	public static byte[] bitmapToByteArray(Bitmap bmp) {
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 30, bos);
			b = bos.toByteArray();
		} catch (Exception ex) {
			Log.debug("error converting bitmap to byte[]", ex);
			b = null;
		}
		return b;
	}
	
	/**
	 * Writes bmp as PNG and replaces any existing file because append is false; the quality value
	 * 0 is ignored by the lossless PNG encoder. The caller gets no signal of failure, since errors
	 * only go to the log.
	 */
	public static void saveBitmapToFile(Bitmap bmp, String path) {
		FileOutputStream fos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();

			fos = new FileOutputStream(new File(path), false);
			fos.write(bitmapdata);
			fos.close();
		} catch (Exception ex) {
			Log.debug("save bitmap to file", ex);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Decodes the bytes, saves them through the PNG overload and recycles the temporary bitmap.
	 * Every exception is swallowed, so if decoding yields null nothing is written and the call
	 * still returns normally.
	 */
	public static void saveBitmapToFile(byte[] image, String path) {
		try {
			Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
			saveBitmapToFile(bmp, path);
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Doubles the sample size while both halved dimensions, divided by it, still exceed the
	 * request. The decoded image therefore stays at least reqWidth x reqHeight. Example: 4000x3000
	 * with a 500x500 request gives 4, which decodes to 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Only when neither dimension exceeds the request does the sample size stay 1 without
		// entering the loop.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the MediaStore orientation column as stored. A null cursor throws here, and
	 * getRotation's catch then turns that into 0.
	 */
	private static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if (cursor.getCount() != 1) {
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		int orientation = cursor.getInt(0);
		cursor.close();
		return orientation;
	}
}
