/*
 * Tests SystemHelper on Robolectric's application context. The last connection type and last
 * remote name must round-trip through the app's shared settings, including a value written
 * straight to the settings file. Date windows from getStartAndEndDate must be centred on the given
 * date and span exactly the requested milliseconds, including spans past int range and spans of
 * odd length.
 */
package com.app.pentair.System;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemHelperTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastConnectionIsStoredInTheSharedSettings() {
        SystemHelper helper = SystemHelper.get();
        // Before any write, the type is neither 5 nor 6, so the later reads can only pass if those
        // values were stored.
        int none = helper.getLastConnectionType(context);
        assertNotEquals(5, none);
        assertNotEquals(6, none);
        assertEquals("", helper.getLastRemoteConnection(context));

        helper.setLastConnectionType(context, 6);
        helper.setLastRemoteConnection(context, "Pentair: AA-BB-CC");
        assertEquals(6, helper.getLastConnectionType(context));
        assertEquals("Pentair: AA-BB-CC", helper.getLastRemoteConnection(context));

        // CommServer writes the same key on connect
        context.getSharedPreferences("slconnect_settings", 0).edit().putInt("connection_type", 5).commit();
        assertEquals(5, helper.getLastConnectionType(context));
    }

    @Test
    public void windowIsCentredAndSpansExactly() {
        Date center = new Date(1_500_000_000_000L);

        Date[] day = SystemHelper.getStartAndEndDate(center, DAY, 1.0F);
        // With factor 1.0, each end lies DAY / 2 = 43,200,000 ms from the centre.
        assertEquals(center.getTime() - DAY / 2, day[0].getTime());
        assertEquals(center.getTime() + DAY / 2, day[1].getTime());
        assertEquals(DAY, SystemHelper.getDateDifferenceMilliseconds(day[0], day[1]));

        // 30 days is beyond int range; an odd span keeps its length
        Date[] month = SystemHelper.getStartAndEndDate(center, 30 * DAY, 1.0F);
        assertEquals(30 * DAY, SystemHelper.getDateDifferenceMilliseconds(month[0], month[1]));
        // 1001 cannot split into two equal halves, yet the window keeps its full length; with the
        // dates reversed the difference comes out negative, so it is signed.
        Date[] odd = SystemHelper.getStartAndEndDate(center, 1001, 1.0F);
        assertEquals(1001, SystemHelper.getDateDifferenceMilliseconds(odd[0], odd[1]));
        assertEquals(-1001, SystemHelper.getDateDifferenceMilliseconds(odd[1], odd[0]));
    }
}
