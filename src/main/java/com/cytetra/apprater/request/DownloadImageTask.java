/*
 * Loads one image into a view in the background. doInBackground takes the URL in params[0] and
 * reads a cached copy named after the URL's last path segment from a per-package images directory.
 * If there is no cached copy, it downloads the image when the network is up and the URL starts
 * with http, then writes it to that cache. onPostExecute puts the bitmap on the view from the
 * LoadImageInfo, either as an ImageView drawable or, for other views, as a background or TextView
 * compound drawable chosen by the draw type. With no bitmap it falls back to a cached default
 * file, then to the default Uri.
 */
package com.cytetra.apprater.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetra.apprater.RateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * Class đẩy hình ảnh để loading base on drawable or uri for activity
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private static String TAG = "DownloadImageTask";
	private static final String DIR_IMAGE = "images";
	
	/**
	 * Supplies the target view, context, package name, draw type, alpha and defaults; every step
	 * reads it without null checks.
	 */
	private LoadImageInfo dlImageInfo;
	
	private DownloadImageTask(LoadImageInfo dlImageInfo) {
		super();
		this.dlImageInfo = dlImageInfo;
	}
	
	public static DownloadImageTask newDownloadImageTask(LoadImageInfo dlImageInfo) {
		return new DownloadImageTask(dlImageInfo);
	}

	/**
	 * Returns false when the bitmap is null or the file cannot be opened or written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format,
			String outputLocation) {
		if (bitmap != null) {
			// The stream is closed after the write whether compress succeeded or threw.
			try (FileOutputStream outputStream = new FileOutputStream(outputLocation)) {
				return saveBitmap(bitmap, format, outputStream);
			} catch (IOException e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}
		return false;
	}


	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format,
			FileOutputStream outputStream) {
		if (bitmap != null) {
			// A null format falls back to JPEG, and the bitmap is always compressed at quality
			// 100.
			if (format == null) {
				format = Bitmap.CompressFormat.JPEG;
			}
			try {
				return bitmap.compress(format, 100, outputStream);
			} catch (Exception e) {
				Log.e(TAG, "saveBitmap Error", e);
			}
		}
		return false;
	}

	public static Bitmap getBitmapFromLocalPath(String path) {
		Bitmap mBitmap = null;
		try {
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			// Decodes at full size. decodeFile returns null for a missing or undecodable file, and
			// callers treat that as no image.
			mOptions.inSampleSize = 1;
			mBitmap = BitmapFactory.decodeFile(path, mOptions);
		} catch (Exception ex) {
			Log.e(TAG, "saveBitmap Error", ex);
		}
		return mBitmap;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String urldisplay = params[0];
		Bitmap bitmapImg = null;
		try {
			String fileImage = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
			File fileImg = fileImage(dlImageInfo.getContext(), fileImage);
			// A cache hit skips the network entirely, even when the cached file fails to decode.
			if (fileImg.exists()) {
				bitmapImg = getBitmapFromLocalPath(fileImg.getPath());
			} else if (RateUtils.isNetworkConnected(dlImageInfo.getContext()) 
					&& urldisplay.indexOf("http") == 0) {
				InputStream in = new URL(urldisplay).openStream();
				bitmapImg = BitmapFactory.decodeStream(in);
				in.close();
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				// Any ".png" after the first character selects PNG and marks the bitmap as having
				// alpha; otherwise the copy is saved as JPEG.
				if (urldisplay.indexOf(".png") > 0) {
					format = Bitmap.CompressFormat.PNG;
					bitmapImg.setHasAlpha(true);
				}
				// The cache file is created only for data that decoded, so a failed download is
				// tried again on the next load.
				if (bitmapImg != null) {
					fileImg.createNewFile();
					saveBitmap(bitmapImg, format, fileImg.getPath());
				}
			}
		} catch (Exception e) {
			Log.e("Error 1", e.getMessage(), e);			
		}
		
		// This is null when nothing was cached, fetched or decoded, or when an exception was
		// caught; onPostExecute then applies the defaults.
		return bitmapImg;
	}
	
	private void setByUri() {
		if (dlImageInfo.getDefautlImgUri() != null) {
			// An ImageView takes the Uri directly; other views need a Drawable built from the
			// content resolver's stream.
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView)dlImageInfo.getView()).setImageURI(dlImageInfo.getDefautlImgUri());
			} else {
				try {
					InputStream inputStream = dlImageInfo.getContext()
							.getContentResolver().openInputStream(dlImageInfo.getDefautlImgUri());
					
					Drawable drawable = Drawable.createFromStream(
							inputStream, dlImageInfo.getDefautlImgUri()
									.toString());
					inputStream.close();
					
					setDrawableToView(drawable);
				} catch (Exception e) {
					Log.e("SetDefault Error 1", e.getMessage(), e);			
				}
				
			}
		}
	}

	private void setDrawableToView(Drawable drawable) {
		// BACKGROUD sets the background and applies the alpha (0xFF unless changed) to it. Other
		// types cast to TextView, and DRBOTTOM is the final else. LoadImageInfo lets only TextView
		// targets change the draw type, which keeps that cast valid.
		if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.BACKGROUD) {
			dlImageInfo.getView().setBackground(drawable);
			dlImageInfo.getView().getBackground().setAlpha(dlImageInfo.getAlpha());
		} else {
			TextView view = (TextView) dlImageInfo.getView();					
			if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRLEFT) {
				view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRTOP) {
				view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			} else if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRRIGHT) {
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
			}
		}
	}

	/**
	 * Prefers a cached default file, then the default Uri, which also serves when the file does
	 * not decode.
	 */
	private void setDefault() {
		try {
			// A null, empty or whitespace-only file name goes straight to the Uri.
			if (isEmpty(dlImageInfo.getDefautlFileName())) {
				setByUri();
			} else {
				File fileImg = fileImage(dlImageInfo.getContext(), dlImageInfo.getDefautlFileName());
				Bitmap bitmap = fileImg.exists() ? getBitmapFromLocalPath(fileImg.getPath()) : null;
				if (bitmap != null) {
					// Reuses onPostExecute with a non-null bitmap, so the default file is drawn
					// exactly like a downloaded image and cannot fall back again.
					onPostExecute(bitmap);
				} else {
					setByUri();
				}
			}
		} catch (Exception e) {
			Log.e("SetDefault Error 2", e.getMessage(), e);			
		}
	}
	
	private boolean isEmpty(String defautlFileName) {
		return defautlFileName == null || defautlFileName.trim().isEmpty();
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result applies the defaults.
		if (result == null) {
			setDefault();
		} else {
			BitmapDrawable bitmap = new BitmapDrawable(dlImageInfo.getContext().getResources(), result);
			// An ImageView target ignores the draw type and alpha.
			if (dlImageInfo.getView() instanceof ImageView) {
				((ImageView)dlImageInfo.getView()).setImageDrawable(bitmap);
			} else {
				setDrawableToView(bitmap);
			}
		}
	}

	public File fileImage(Context mContext, String fileImage) {
		// Resolves the name inside the directory RateUtils.dirCache gives for DIR_IMAGE and the
		// info's package name. The download cache and the default-file lookup both use it.
		return new File(RateUtils.dirCache(mContext, DIR_IMAGE, dlImageInfo.getPackageName()), fileImage);
	}
}
