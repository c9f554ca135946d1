/*
 * Feeds MSG_POOL_GETHISTORYDATA messages, built empty by QUERY and filled by hand, to
 * HistoryUpdateInfo.update. The tests check the temperature range taken over the air, pool and spa
 * series, and the pool points and runs it copies as millisecond times. temp builds one (HLTime,
 * value) pair at an offset from T0.
 */
package com.app.pentair.System;

import com.app.pentair.messages.MSG_POOL_GETHISTORYDATA;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class HistoryUpdateInfoTest {
    private static final long T0 = 1_500_000_000_000L;

    private static PentPair<HLTime, Integer> temp(long offset, int value) {
        return new PentPair<>(new HLTime(new Date(T0 + offset)), value);
    }

    @Test
    public void rangeCoversPositiveTemperaturesOfAllSeries() {
        HistoryUpdateInfo info = new HistoryUpdateInfo();
        MSG_POOL_GETHISTORYDATA msg = MSG_POOL_GETHISTORYDATA.QUERY((short) 0);
        msg.getAirTemps().add(temp(0, 55));
        msg.getAirTemps().add(temp(1000, 0));      // a gap, not a temperature
        msg.getPoolTemps().add(temp(2000, 78));
        msg.getSpaTemps().add(temp(3000, 102));
        msg.getPoolRuns().add(new PentPair<>(new HLTime(new Date(T0)), new HLTime(new Date(T0 + 5000))));
        info.update(msg);

        // 0 is skipped, so the minimum is 55; the maximum of 102 comes from the spa series, so all
        // three series count.
        assertEquals(55, info.getTempMin());
        assertEquals(102, info.getTempMax());
        // The pool sample at offset 2000 comes out keyed by its time in milliseconds, T0 + 2000.
        assertEquals(T0 + 2000, (long) info.getPoolPoints().get(0).getKey());
        assertEquals(T0 + 5000, (long) info.getPoolRuns().get(0).getValue());
    }

    @Test
    public void emptyOrFlatDataStillGivesARange() {
        HistoryUpdateInfo info = new HistoryUpdateInfo();
        info.update(MSG_POOL_GETHISTORYDATA.QUERY((short) 0));
        // A message with no samples leaves the class defaults in place.
        assertEquals(HistoryUpdateInfo.DEFAULT_TEMP_MIN, info.getTempMin());
        assertEquals(HistoryUpdateInfo.DEFAULT_TEMP_MAX, info.getTempMax());

        MSG_POOL_GETHISTORYDATA msg = MSG_POOL_GETHISTORYDATA.QUERY((short) 0);
        msg.getPoolTemps().add(temp(0, 80));
        msg.getSpaTemps().add(temp(0, 80));
        info.update(msg);
        assertEquals(80, info.getTempMin());
        // With every sample at 80, the maximum is set one above the minimum, 81, so the range is
        // never zero wide.
        assertEquals(81, info.getTempMax());
    }
}
