/*
 * Checks the contact path end to end. The detail screen's contact button starts
 * ChooseContactActivity with ACTION_EDIT and the ringtone uri as data, and the chooser lists the
 * two inserted contacts. Tapping the second writes that uri into only that contact's
 * CUSTOM_RINGTONE, shows the success toast and finishes.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactTest extends AppHost {

    @Test
    public void theContactButtonGivesThePickedContactTheRingtone() {
        DetailTest.media();
        HostProvider contacts = Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        // HostProvider gives the rows _id 1 and 2 in insertion order, and the names are already in
        // sorted order, so list position 1 is Bob, stored as rows.get(1).
        for (String name : new String[] { "Ann", "Bob" }) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        }
        RingtoneDetailActivity detail = DetailTest.openDetail(AppHost.start(), 2);

        detail.findViewById(R.id.btn_contact).performClick();
        Intent choose = nextStarted(ChooseContactActivity.class);
        assertEquals(Intent.ACTION_EDIT, choose.getAction());
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());

        // The item id passed here is the contact's _id, which the activity appends to the contacts
        // uri for its update.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        DetailTest.toast("Set as the contact's ringtone");
        assertEquals(choose.getDataString(), contacts.rows.get(1).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertNull(contacts.rows.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertTrue(chooser.isFinishing());
    }
}
