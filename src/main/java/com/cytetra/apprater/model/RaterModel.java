/*
 * Carries the settings for a rating setup as a fluent builder. Each one-argument method stores one
 * value and returns the same instance, so calls chain after newRaterModel(). Each same-named
 * no-argument method reads that value back. It holds a background drawable, three colors, the
 * preferences store, the activity and three strings, with no validation.
 */
package com.cytetra.apprater.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

public class RaterModel {
	
	/**
	 * The three color fields start at this value until a setter replaces it. It is public and not
	 * final, so reassigning it changes the start value of instances built afterwards.
	 */
	public static int NO_COLOR = -10000;

	private Drawable backgroundDrawable = null;
	private int backgroundColor = NO_COLOR;
	private int headerColor = NO_COLOR;
	private int titleColor = NO_COLOR;
	private SharedPreferences sharedPreferences;
	private Activity activity;
	private String storeData;
	private String moreAppUrl;
	private String requestAppUrl;

	/**
	 * Private, so newRaterModel() is the only way to get an instance; fields start as null or
	 * NO_COLOR.
	 */
	private RaterModel() {
		super();
	}
	
	public static RaterModel newRaterModel() {
		return new RaterModel();
	}
	
	public int backgroundColor() {
		return backgroundColor;
	}

	public Drawable backgroundDrawable() {
		return backgroundDrawable;
	}
	
	public RaterModel backgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		return this;
	}
	
	public RaterModel backgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public int headerColor() {
		return headerColor;
	}
	
	public RaterModel headerColor(int headerColor) {
		this.headerColor = headerColor;
		return this;
	}

	public int titleColor() {
		return titleColor;
	}
	
	public RaterModel titleColor(int titleColor) {
		this.titleColor = titleColor;
		return this;
	}

	public SharedPreferences sharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * Calls edit() on the stored preferences, so sharedPreferences(...) must have been set first
	 * or this throws NullPointerException.
	 */
	public SharedPreferences.Editor sharedEditor() {
		return sharedPreferences.edit();
	}

	public RaterModel sharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		return this;
	}
	
	/**
	 * context() and activity() return the same stored Activity; context(Activity) is its only
	 * setter.
	 */
	public Context context() {
		return activity;
	}
	
	public Activity activity() {
		return activity;
	}
	
	public RaterModel context(Activity activity) {
		this.activity = activity;
		return this;
	}

	public String storeData() {
		return storeData;
	}
	
	public RaterModel storeData(String storeData) {
		this.storeData = storeData;
		return this;
	}

	public String moreAppUrl() {
		return moreAppUrl;
	}
	
	public RaterModel moreAppUrl(String moreAppUrl) {
		this.moreAppUrl = moreAppUrl;
		return this;
	}
	
	public String requestAppUrl() {
		return requestAppUrl;
	}
	
	public RaterModel requestAppUrl(String requestAppUrl) {
		this.requestAppUrl = requestAppUrl;
		return this;
	}
	
	
	
}
