/*
 * Shows every contact, sorted by display name, in a bare ListView. A tap writes the ringtone uri
 * carried as this intent's data into that contact's CUSTOM_RINGTONE column through the content
 * resolver. The outcome is reported by a toast whose text comes from SET_TYPE.CONTACT, and the
 * screen finishes whether or not the write succeeded.
 */
package com.cytetra.funnyringtones;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.cytetra.funnyringtones.enum_ring.SET_TYPE;

/**
 * Lists the contacts; the one picked gets the ringtone uri that RingtoneDetailActivity sends as
 * this intent's data.
 */
public class ChooseContactActivity extends BaseActivity {

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		ListView listContact = new ListView(this);
		setContentView(listContact);
		// The projection must include _ID, because SimpleCursorAdapter requires that column and
		// its value becomes the id passed to the click listener.
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		listContact.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
		listContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setContactRingtone(id);
			}
		});
	}

	private void setContactRingtone(long contactId) {
		Uri ringUri = getIntent().getData();
		boolean isSet = false;
		if (ringUri != null) {
			try {
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringUri.toString());
				// Success means the update touched at least one row, so a contact id that matches
				// no row leaves isSet false, as does a missing uri or any exception.
				isSet = getContentResolver().update(
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)),
						values, null, null) > 0;
			} catch (Exception e) {
				Utils.LOG(e, "ChooseContactActivity", "Set contact ringtone error");
			}
		}
		Toast.makeText(getApplicationContext(), isSet ? SET_TYPE.CONTACT.getOk() : SET_TYPE.CONTACT.getNok(),
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
