/*
 * Pairs each ringtone action with one string resource for success and one for failure; SET_TYPE
 * reads them through getOk and getNok.
 */
package com.cytetra.funnyringtones.enum_ring;

import com.cytetra.funnyringtones.R;

public enum TOAST_SMS {
	RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error), NOTIFICATION(
			R.string.default_notification_success, R.string.default_notification_error), ALARM(
			R.string.default_alarm_success, R.string.default_alarm_error), CONTACT(
			R.string.default_contact_success, R.string.default_contact_error), DOWNLOAD(
			R.string.download_success, R.string.download_error);
	private int ok;

	public int getNok() {
		return nok;
	}

	public int getOk() {
		return ok;
	}

	private int nok;

	/**
	 * Takes success first, then failure; each entry above follows that order.
	 */
	TOAST_SMS(int OK, int NOK) {
		ok = OK;
		nok = NOK;
	}

}
