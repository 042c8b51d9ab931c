/*
 * Follows a download. The detail screen's download button stores the ringtone in the media store,
 * the server counts one more download, and the main list puts the downloaded ringtone first. A
 * second press reports it as downloaded already, and the row then plays from the saved file. Once
 * that file is deleted, setting it as the phone ringtone fails.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import ringserver.RingServer;

import java.io.File;
import java.util.List;

public class DownloadTest extends AppHost {

    @Test
    public void theDownloadButtonSavesTheRingtoneWhichMainActivityThenListsFirst() {
        HostProvider media = DetailTest.media();
        MainActivity main = AppHost.start();
        // The count is read before the click, so the later assertion expects exactly one more
        // download.
        int counted = RingServer.count("download", "102");
        RingtoneDetailActivity detail = DetailTest.openDetail(main, 1);

        detail.findViewById(R.id.btn_download).performClick();
        DetailTest.toast("Ringtone downloaded");
        settle();
        assertEquals(counted + 1, RingServer.count("download", "102"));
        // The media store starts empty in this test, so the download is its first row and its
        // _data column holds the saved file's path.
        File saved = new File(media.rows.get(0).getAsString("_data"));
        assertTrue(saved.isFile());
        assertEquals(List.of("Funny Dog Bark", "Funny Cat Meow", "Funny Duck Quack", "Laughing Baby", "Rubber Duck", "Cartoon Boing"),
                AppHost.names((RecyclerView) main.findViewById(R.id.lv_ring)));

        detail.findViewById(R.id.btn_download).performClick();
        DetailTest.toast("This ringtone is downloaded already");

        // the downloaded row plays from its file
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_ring);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_ring).performClick();
        waitFor(() -> ((ProgressBar) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progressBarTimeRingDetail)).getProgress() > 0);
        assertEquals(DataSource.toDataSource(saved.getPath()), lastSource);

        // the downloaded file is gone: it cannot be copied
        assertTrue(saved.delete());
        detail.findViewById(R.id.btnphone).performClick();
        DetailTest.toast("Could not set the phone ringtone");
    }
}
