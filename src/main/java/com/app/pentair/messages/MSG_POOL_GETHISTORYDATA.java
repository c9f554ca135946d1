package com.app.pentair.messages;

import com.app.pentair.System.HLTime;
import com.app.pentair.System.PentPair;

import java.util.ArrayList;
import java.util.Date;

/**
 * History query, id 12534; the controller acknowledges with 12535 and sends the data as 12502,
 * which MSG_POOL_HISTORYDATA parses through this class.
 * <pre>
 * query body: int controllerIndex, HLTime date1 (window start), HLTime date2 (window end)
 * data body (12502):
 *   HLTime date1, HLTime date2 (the asked window),
 *   3 temperature series, in this order: air, pool, spa;
 *       each int count, then count x (HLTime time, int temperature)
 *   5 run series, in this order: pool, spa, solar, heater, light;
 *       each int count, then count x (HLTime on, HLTime off)
 * </pre>
 * The series getters return empty lists for a query.
 */
public class MSG_POOL_GETHISTORYDATA extends HLMessage {

    private static final short QUERY_ID = 12534;

    private int controllerIndex;
    private HLTime date1;
    private HLTime date2;

    private final ArrayList<PentPair<HLTime, Integer>> airTemps;
    private final ArrayList<PentPair<HLTime, Integer>> poolTemps;
    private final ArrayList<PentPair<HLTime, Integer>> spaTemps;
    private final ArrayList<PentPair<HLTime, HLTime>> poolRuns;
    private final ArrayList<PentPair<HLTime, HLTime>> spaRuns;
    private final ArrayList<PentPair<HLTime, HLTime>> solarRuns;
    private final ArrayList<PentPair<HLTime, HLTime>> heaterRuns;
    private final ArrayList<PentPair<HLTime, HLTime>> lightRuns;

    private MSG_POOL_GETHISTORYDATA(short sender) {
        super(sender, QUERY_ID);
        date1 = new HLTime(new Date());
        date2 = date1;
        airTemps = new ArrayList<>();
        poolTemps = new ArrayList<>();
        spaTemps = new ArrayList<>();
        poolRuns = new ArrayList<>();
        spaRuns = new ArrayList<>();
        solarRuns = new ArrayList<>();
        heaterRuns = new ArrayList<>();
        lightRuns = new ArrayList<>();
        writeBody();
    }

    /**
     * Parses the history data (12502).
     */
    protected MSG_POOL_GETHISTORYDATA(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        date1 = r.getTime();
        date2 = r.getTime();
        airTemps = readTemps(r);
        poolTemps = readTemps(r);
        spaTemps = readTemps(r);
        poolRuns = readRuns(r);
        spaRuns = readRuns(r);
        solarRuns = readRuns(r);
        heaterRuns = readRuns(r);
        lightRuns = readRuns(r);
    }

    private static ArrayList<PentPair<HLTime, Integer>> readTemps(Reader r) {
        int count = r.getInt();
        ArrayList<PentPair<HLTime, Integer>> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            HLTime time = r.getTime();
            list.add(new PentPair<>(time, r.getInt()));
        }
        return list;
    }

    private static ArrayList<PentPair<HLTime, HLTime>> readRuns(Reader r) {
        int count = r.getInt();
        ArrayList<PentPair<HLTime, HLTime>> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            HLTime on = r.getTime();
            list.add(new PentPair<>(on, r.getTime()));
        }
        return list;
    }

    public static MSG_POOL_GETHISTORYDATA QUERY(short sender) {
        return new MSG_POOL_GETHISTORYDATA(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
        writeBody();
    }

    public void setDate1(HLTime date1) {
        this.date1 = date1;
        writeBody();
    }

    public void setDate2(HLTime date2) {
        this.date2 = date2;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(controllerIndex).putTime(date1).putTime(date2).toByteArray());
    }

    public ArrayList<PentPair<HLTime, Integer>> getAirTemps() {
        return airTemps;
    }

    public ArrayList<PentPair<HLTime, Integer>> getPoolTemps() {
        return poolTemps;
    }

    public ArrayList<PentPair<HLTime, Integer>> getSpaTemps() {
        return spaTemps;
    }

    public ArrayList<PentPair<HLTime, HLTime>> getPoolRuns() {
        return poolRuns;
    }

    public ArrayList<PentPair<HLTime, HLTime>> getSpaRuns() {
        return spaRuns;
    }

    public ArrayList<PentPair<HLTime, HLTime>> getSolarRuns() {
        return solarRuns;
    }

    public ArrayList<PentPair<HLTime, HLTime>> getHeaterRuns() {
        return heaterRuns;
    }

    public ArrayList<PentPair<HLTime, HLTime>> getLightRuns() {
        return lightRuns;
    }
}
