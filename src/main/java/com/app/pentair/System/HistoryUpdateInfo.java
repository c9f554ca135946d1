/*
 * Turns a history message into millisecond-based series and a temperature range for the graph.
 * update converts each HLTime of the five run lists and three temperature lists through toDate in
 * the default time zone, and only then scans the new temperature lists for the range. Each update
 * assigns fresh lists, so a list taken from a getter earlier keeps the older data. Before the
 * first update all series are empty and the range is the default one.
 */
package com.app.pentair.System;

import com.app.pentair.messages.MSG_POOL_GETHISTORYDATA;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest history answer, converted for TimeLine: temperature points as (time ms,
 * temperature) and runs as (on ms, off ms). Each update replaces every series.
 * getTempMin/getTempMax give the range of the positive temperatures of all three temperature
 * series (lower ones are gaps on the graph). Without any, the range is DEFAULT_TEMP_MIN to
 * DEFAULT_TEMP_MAX. A flat range is widened by one degree, since the graph draws nothing for it.
 */
public class HistoryUpdateInfo {
    public static final int DEFAULT_TEMP_MIN = 40;
    public static final int DEFAULT_TEMP_MAX = 100;

    private ArrayList<PentPair<Long, Integer>> airPoints = new ArrayList<>();
    private ArrayList<PentPair<Long, Integer>> poolPoints = new ArrayList<>();
    private ArrayList<PentPair<Long, Integer>> spaPoints = new ArrayList<>();
    private ArrayList<PentPair<Long, Long>> poolRuns = new ArrayList<>();
    private ArrayList<PentPair<Long, Long>> spaRuns = new ArrayList<>();
    private ArrayList<PentPair<Long, Long>> solarRuns = new ArrayList<>();
    private ArrayList<PentPair<Long, Long>> heaterRuns = new ArrayList<>();
    private ArrayList<PentPair<Long, Long>> lightRuns = new ArrayList<>();
    /**
     * Until update runs, the range is 40 to 100.
     */
    private int tempMin = DEFAULT_TEMP_MIN;
    private int tempMax = DEFAULT_TEMP_MAX;

    public void update(MSG_POOL_GETHISTORYDATA msg) {
        airPoints = toPoints(msg.getAirTemps());
        poolPoints = toPoints(msg.getPoolTemps());
        spaPoints = toPoints(msg.getSpaTemps());
        poolRuns = toRuns(msg.getPoolRuns());
        spaRuns = toRuns(msg.getSpaRuns());
        solarRuns = toRuns(msg.getSolarRuns());
        heaterRuns = toRuns(msg.getHeaterRuns());
        lightRuns = toRuns(msg.getLightRuns());

        // These start inverted so the first positive temperature sets both; if none is found, min
        // stays above max.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // A combined copy lets one loop cover all three series without touching the stored lists.
        ArrayList<PentPair<Long, Integer>> all = new ArrayList<>(airPoints);
        all.addAll(poolPoints);
        all.addAll(spaPoints);
        for (PentPair<Long, Integer> point : all) {
            int t = point.getValue();
            // Zero and below are skipped: temperatures 0, 78 and 82 give a range of 78 to 82.
            if (t > 0) {
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
        }
        // No positive temperature was found here; for example, all-zero series give 40 to 100.
        if (min > max) {
            min = DEFAULT_TEMP_MIN;
            max = DEFAULT_TEMP_MAX;
        } else if (min == max) {
            max = min + 1;
        }
        tempMin = min;
        tempMax = max;
    }

    /**
     * Keeps the input order and each temperature; an empty list gives an empty result.
     */
    private static ArrayList<PentPair<Long, Integer>> toPoints(List<PentPair<HLTime, Integer>> temps) {
        ArrayList<PentPair<Long, Integer>> result = new ArrayList<>();
        for (PentPair<HLTime, Integer> p : temps)
            result.add(new PentPair<>(p.getKey().toDate().getTime(), p.getValue()));
        return result;
    }

    /**
     * Converts both ends of each run to epoch milliseconds, keeping the order of the runs.
     */
    private static ArrayList<PentPair<Long, Long>> toRuns(List<PentPair<HLTime, HLTime>> runs) {
        ArrayList<PentPair<Long, Long>> result = new ArrayList<>();
        for (PentPair<HLTime, HLTime> p : runs)
            result.add(new PentPair<>(p.getKey().toDate().getTime(), p.getValue().toDate().getTime()));
        return result;
    }

    /**
     * Returns the stored list itself, as do the other series getters.
     */
    public ArrayList<PentPair<Long, Integer>> getAirPoints() {
        return airPoints;
    }

    public ArrayList<PentPair<Long, Integer>> getPoolPoints() {
        return poolPoints;
    }

    public ArrayList<PentPair<Long, Integer>> getSpaPoints() {
        return spaPoints;
    }

    public ArrayList<PentPair<Long, Long>> getPoolRuns() {
        return poolRuns;
    }

    public ArrayList<PentPair<Long, Long>> getSpaRuns() {
        return spaRuns;
    }

    public ArrayList<PentPair<Long, Long>> getSolarRuns() {
        return solarRuns;
    }

    public ArrayList<PentPair<Long, Long>> getHeaterRuns() {
        return heaterRuns;
    }

    public ArrayList<PentPair<Long, Long>> getLightRuns() {
        return lightRuns;
    }

    public int getTempMin() {
        return tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }
}
