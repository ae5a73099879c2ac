package com.rentavel.dragonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentavel.dragonce.data.model.Staff;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.TimeZoneData;

/** A staff record's time-zone number picks its entry of TimeZoneData; entries end in their offset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaffTimeZoneTest {

    @Test
    public void zoneNumberPicksEntry() throws Exception {
        // The code reads every field under the hidden key "", so one value stands for all of them.
        assertEquals("Africa/Algiers+01:00", new Staff(new JSONObject().put("", "3")).location);
        assertNull(new Staff(new JSONObject().put("", "100000")).location);
        assertNull(new Staff(new JSONObject().put("", "x")).location);
        for (String entry : TimeZoneData.timeZoneEntries) {
            assertTrue(entry, entry.matches(".+[+-]\\d\\d:\\d\\d"));
        }
    }
}
