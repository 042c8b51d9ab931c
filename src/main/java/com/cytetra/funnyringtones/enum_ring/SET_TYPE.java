/*
 * Lists the targets a ringtone can be applied to. Each entry bundles a type key, a numeric media
 * type, a folder name, the success and failure messages from TOAST_SMS, a short code, and drawable
 * and view ids for its option button.
 */
package com.cytetra.funnyringtones.enum_ring;

import com.cytetra.funnyringtones.R;

public enum SET_TYPE {
	RINGTONE("is_ringtone", 1, "Ringtones", TOAST_SMS.RINGTONE, "ring", R.drawable.phone_pre, R.id.tvphone), NOTIFICATION(
			"is_notification", 2, "notifications", TOAST_SMS.NOTIFICATION, "ntf", R.drawable.sms_pre, R.id.tv_sms), ALARM(
			"is_alarm", 4, "alarms", TOAST_SMS.ALARM, "alm", R.drawable.alarm_pre, R.id.tv_alarm), CONTACT(
			"is_ringtone", 10000, "Ringtones", TOAST_SMS.CONTACT, "cont", R.drawable.contact_pre, R.id.tv_contact), DOWNLOAD(
			"is_ringtone", 10000, "Download", TOAST_SMS.DOWNLOAD, "down", R.drawable.download_pre, R.id.tv_download);

	private String type;
	private String shortName;
	private String folder;
	/**
	 * The initial 0 is always overwritten by the constructor.
	 */
	private int media_type = 0;
	private TOAST_SMS toast_sms;
	private int tvTitleOption;

	private int bg_pre;

	SET_TYPE(String type, int media_type, String folder, TOAST_SMS toast, String shortName, int bg_resid,
			int tvtitle_resid) {
		this.type = type;
		this.media_type = media_type;
		this.toast_sms = toast;
		this.folder = folder;
		this.shortName = shortName;
		this.bg_pre = bg_resid;
		this.tvTitleOption = tvtitle_resid;
	}

	public String getType() {
		return type;
	}

	public String getValueType() {
		// Strips the is_ prefix; for example, is_alarm gives alarm, and CONTACT and DOWNLOAD both
		// give ringtone.
		return type.replace("is_", "");
	}

	public int getMediaType() {
		return media_type;
	}

	/**
	 * Delegates to the paired TOAST_SMS entry for its failure message resource.
	 */
	public int getNok() {
		return toast_sms.getNok();
	}

	public int getOk() {
		return toast_sms.getOk();
	}

	public String getFolder() {
		return folder;
	}

	public String shortName() {
		return shortName;
	}

	public int getResIdBackgroundPress() {
		return bg_pre;
	}

	public int getTvTitleOption() {
		return tvTitleOption;
	}
}
