package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;

import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.HttpRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppHost {

    /** The app starts again with a stored country and settings older than the server's. */
    private List<String> serverRingtonesFor(String country) {
        settle();
        RingPreferences.getInstance().putValue("setting_country", country);
        // A last update of 0 makes the stored settings older than the server's, so starting again
        // fetches them anew.
        RingPreferences.getInstance().putValue("setting_last_update", 0L);
        // Without this, earlier answers could be served from the cache instead of the settings for
        // the new country.
        HttpRequest.cleanCache();
        // Runs the application's start again in the same process, with the stored country.
        RuntimeEnvironment.getApplication().onCreate();
        settle();
        List<String> names = new ArrayList<>();
        for (Ringtone ring : Utils.loadDefaultOnlineRingtones(RuntimeEnvironment.getApplication())) {
            names.add(ring.name());
        }
        return names;
    }

    @Test
    public void aCountryWithoutItsRowOrItsRingtonesTakesTheOtRows() {
        // no row for BR: the "ot" row
        assertEquals(List.of("Funny Goat Scream", "Funny Chicken Dance"), serverRingtonesFor("BR"));
        // DE has a row without ringtones: they come from the "ot" row
        assertEquals(List.of("Funny Goat Scream", "Funny Chicken Dance"), serverRingtonesFor("DE"));
        // The domain from the fetched settings is kept after both restarts.
        assertEquals("http://api.ringtones.example/rest/", RingPreferences.getInstance().getString("setting_domain", ""));
    }
}
