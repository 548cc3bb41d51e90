/*
 * Turns relative image paths into full URLs under a booking-specific base and hands them to the
 * Universal Image Loader singleton for download, disk caching and display. init reads the booking
 * id through reload and configures the library. display does nothing while the booking id is null
 * or empty. fullUrl is computed only in reload, so reload must run again after the stored booking
 * id changes.
 */
package at.lineapp.droid.utils.images;

import android.content.Context;
import android.widget.ImageView;

import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.qr.QRScan;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.slf4j.Logger;

public class ImageLoader {
	
	private static ImageLoader instance;
	private static Logger Log = LogUtils.create(ImageLoader.class);
	
	private String apiUrl = "https://booking.sample-host.example/static/custom/";
	private String bookingId = "";
	private String postfix = "/img/";
	/**
	 * Stays empty until reload runs.
	 */
	private String fullUrl = "";
	
	public static ImageLoader instance() {
		if (ImageLoader.instance == null) {
			ImageLoader.instance = new ImageLoader();
		}
		return ImageLoader.instance;
	}
	
	/**
	 * Must run before display, because the library refuses displayImage calls before it has been
	 * initialised.
	 */
	public void init(Context context) {
		reload();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.considerExifParams(true)
			.build();
		// The later defaultDisplayImageOptions call is the one kept: disk caching, exact stretched
		// scaling and EXIF orientation. No disk cache is given, so the builder makes one that keeps
		// to the size and file count set here.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		    .diskCacheFileCount(100)
		    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		    .imageDownloader(new BaseImageDownloader(context))
		    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		    .writeDebugLogs()
		    .defaultDisplayImageOptions(options)
		    .build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Only the disk cache is cleared; images already held in memory by the library stay.
	 */
	public void clearCache() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
	}
	
	public void reload() {
		this.bookingId = LineappSettings.preferences.getString("qrcode_bookingid");
		this.bookingId = QRScan.removeDeviceIdFromBookingId(this.bookingId);
		// With booking id B1 the base becomes apiUrl followed by B1/img/.
		fullUrl = apiUrl + bookingId + postfix;
	}
	
	private String buildFullUrl(String url) {
		return this.fullUrl + url;
	}
	
	public void display(String url, ImageView imgView) {
		// If the setting is missing, this check stops the call here, so a URL containing a null
		// booking id is never requested.
		if (bookingId == null || bookingId.isEmpty()) {
			return;
		}
		
		// For example, logo.png is appended directly after the trailing /img/ of fullUrl.
		url = buildFullUrl(url);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imgView);
	}
}
