/*
 * Tests the first launch. After AppHost.start(), the server's settings are stored in
 * RingPreferences and its ringtone list is in the cache file. The test then checks that the
 * runtime permissions are asked for in one request and that the answer gives the matching toast.
 * It ends by checking the order of the names in lv_ring.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetra.funnyringtones.preferences.RingPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StartTest extends AppHost {

    @Test
    public void startsToMainActivityListingTheServersRingtonesThenTheBundledOnes() {
        MainActivity activity = AppHost.start();

        RingPreferences preferences = RingPreferences.getInstance();
        assertEquals("US", preferences.getString("setting_country", ""));
        assertEquals("http://api.ringtones.example/rest/", preferences.getString("setting_domain", ""));
        assertEquals("http://ntf.ringtones.example/rest/", preferences.getString("setting_domain_ntf", ""));
        assertEquals("http://storage.ringtones.example/storage/", preferences.getString("setting_storage", ""));
        assertTrue(preferences.getBoolean("supportNative"));
        assertEquals(30, preferences.getInteger("await_send", 0));
        // The ringtone list read at start is saved to the file named by CACHE_FILE, so it can be
        // read back from there.
        assertTrue(Utils.readTxtFileCache(RuntimeEnvironment.getApplication(), Utils.CACHE_FILE).contains("Funny Cat Meow"));

        // the runtime permissions are asked for in one request, and the answer gets its toast
        assertEquals(MainActivity.REQUEST_PERMISSION_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Four permissions, in this exact order, requested together.
        assertEquals(List.of("android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"), List.of(asked));
        int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_REQ_CODE, asked, granted);
        assertEquals("Permission granted.", ShadowToast.getTextOfLatestToast());
        // A single denial, here of READ_PHONE_STATE, is enough to produce the denied toast.
        granted[3] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_REQ_CODE, asked, granted);
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());

        // Server ringtones come first, followed by the bundled ones.
        assertEquals(List.of("Funny Cat Meow", "Funny Dog Bark", "Funny Duck Quack", "Laughing Baby", "Rubber Duck", "Cartoon Boing"),
                AppHost.names((RecyclerView) activity.findViewById(R.id.lv_ring)));
    }
}
