/*
 * Drives RingtoneDetailActivity from the main list. openDetail plays a row, waits for its
 * three-dot icon to appear and opens the detail screen from the intent the app started, and toast
 * waits for a given toast text. The tests check the title and the back button. They also check
 * that the phone, SMS and alarm buttons each copy the served file under a kind-specific name, add
 * it to the media store and make it the system default of that kind.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class DetailTest extends AppHost {

    /** The host's media store, as the Android that the app targets keeps it. */
    static HostProvider media() {
        // Registering HostProvider under MediaStore.AUTHORITY sends the app's media inserts into
        // its rows list, which the tests then read directly.
        return Robolectric.setupContentProvider(HostProvider.class, MediaStore.AUTHORITY);
    }

    /** Plays a row and opens the detail screen from its three-dot icon. */
    static RingtoneDetailActivity openDetail(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_ring);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name_ring).performClick();
        // findViewHolderForAdapterPosition can return null while the list updates, so the holder
        // is looked up again on each poll rather than kept.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_3dot).getVisibility() == View.VISIBLE);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_3dot).performClick();
        Intent detail = nextStarted(RingtoneDetailActivity.class);
        return Robolectric.buildActivity(RingtoneDetailActivity.class, detail).setup().get();
    }

    static void toast(String text) {
        // Polls because the toast follows background work; waitFor fails after 30 seconds if the
        // text never becomes the latest toast.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theThreeDotIconOpensTheRingtonesDetailAndItsBackButtonReturns() {
        RingtoneDetailActivity detail = openDetail(AppHost.start(), 0);
        assertEquals("Funny Cat Meow", ((TextView) detail.findViewById(R.id.tv_option_namering)).getText().toString());

        ArrayList<View> back = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void phoneSmsAndAlarmButtonsMakeTheCopiedFileTheDefaultOfItsKind() throws Exception {
        HostProvider media = media();
        RingtoneDetailActivity detail = openDetail(AppHost.start(), 1);
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/storage/ringtones/dog_bark.mp3"));
        Object[][] kinds = {
                { R.id.btnphone, "Set as phone ringtone", RingtoneManager.TYPE_RINGTONE, "ring_dog_bark.mp3" },
                { R.id.btn_sms, "Set as notification sound", RingtoneManager.TYPE_NOTIFICATION, "ntf_dog_bark.mp3" },
                { R.id.btn_alarm, "Set as alarm", RingtoneManager.TYPE_ALARM, "alm_dog_bark.mp3" } };
        for (Object[] kind : kinds) {
            detail.findViewById((Integer) kind[0]).performClick();
            toast((String) kind[1]);
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), (Integer) kind[2]);
            // HostProvider numbers rows from 1 in insertion order, so the id at the end of the
            // default uri minus one indexes rows; a uri ending in /3, for example, reads
            // rows.get(2).
            ContentValues row = media.rows.get((int) ContentUris.parseId(set) - 1);
            File copy = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(kind[3], copy.getName());
            assertArrayEquals(served, Files.readAllBytes(copy.toPath()));
        }
    }
}
