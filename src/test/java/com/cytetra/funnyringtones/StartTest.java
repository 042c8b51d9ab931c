package com.cytetra.funnyringtones;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToMainActivityListingTheBundledRingtones() {
        MainActivity activity = AppHost.start();

        List<String> names = AppHost.names((RecyclerView) activity.findViewById(R.id.lv_ring));
        assertTrue(names.toString(), names.containsAll(List.of("Laughing Baby", "Rubber Duck", "Cartoon Boing")));
    }
}
