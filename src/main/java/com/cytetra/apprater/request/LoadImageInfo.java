/*
 * Describes one image load for DownloadImageTask: the target view and context given to the
 * factory, plus an optional default Uri, default file name, alpha, draw type and package name.
 * Each setter returns the same instance so calls chain. Alpha starts at 0xFF and the draw type at
 * BACKGROUD.
 */
package com.cytetra.apprater.request;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class LoadImageInfo {
	private int alpha;
	private View view;
	private DRAWTYPE drawType;
	private Context context;
	private String packageName;
	private Uri defautlImgUri;
	private String defautlFileName;
	
	
	/**
	 * BACKGROUD sets the view background; each DR value places a compound drawable on one side of
	 * a TextView.
	 */
	public static enum DRAWTYPE {
		BACKGROUD,
		DRTOP, DRLEFT, DRRIGHT, DRBOTTOM
	}

	private LoadImageInfo(Context context, View view) {
		super();
		alpha = 0xFF;
		drawType = DRAWTYPE.BACKGROUD;
		this.context = context;
		this.view = view;
	}

	public static LoadImageInfo newLoadImageInfo(Context context, View view) {
		return new LoadImageInfo(context, view);
	}

	/**
	 * with() is overloaded on argument type: a Uri sets the default image Uri, a String sets the
	 * default cache file name, and an int sets the alpha.
	 */
	public LoadImageInfo with(Uri defautlImgUri) {
		this.defautlImgUri = defautlImgUri;
		return this;
	}

	public LoadImageInfo with(String defautlFileName) {
		this.defautlFileName = defautlFileName;
		return this;
	}

	public LoadImageInfo with(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public LoadImageInfo with(DRAWTYPE drawType) {
		// Only TextView targets may change the draw type, which keeps DownloadImageTask's TextView
		// cast valid. Other views throw, and a null view throws NullPointerException from
		// getClass.
		if (!(view instanceof TextView)){
			throw new UnsupportedOperationException("Can not support for " + view.getClass().getName());
		}
		this.drawType = drawType;
		return this;
	}

	public View getView() {
		return view;
	}

	public Uri getDefautlImgUri() {
		return defautlImgUri;
	}

	public String getDefautlFileName() {
		return defautlFileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public LoadImageInfo packageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public int getAlpha() {
		return alpha;
	}

	public DRAWTYPE getDrawType() {
		return drawType;
	}

}
