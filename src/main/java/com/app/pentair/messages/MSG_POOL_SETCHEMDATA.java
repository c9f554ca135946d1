package com.app.pentair.messages;

/**
 * Sets the chemistry controller's values: query id 12594, no answer.
 * <pre>
 * body: int pHSetPoint (hundredths), int ORPSetPoint, int alkalinity, int calcium, int cyanuric,
 *       int saltPPM
 * </pre>
 */
public class MSG_POOL_SETCHEMDATA extends HLMessage {

    private static final short QUERY_ID = 12594;

    private int pHSetPoint;
    private int orpSetPoint;
    private int alkalinity;
    private int calcium;
    private int cyanuric;
    private int saltPPM;

    private MSG_POOL_SETCHEMDATA(short sender) {
        super(sender, QUERY_ID);
        writeBody();
    }

    public static MSG_POOL_SETCHEMDATA QUERY(short sender) {
        return new MSG_POOL_SETCHEMDATA(sender);
    }

    public void setM_iPHSP(int pHSetPoint) {
        this.pHSetPoint = pHSetPoint;
        writeBody();
    }

    public void setM_iORPSP(int orpSetPoint) {
        this.orpSetPoint = orpSetPoint;
        writeBody();
    }

    public void setM_iAlkalinity(int alkalinity) {
        this.alkalinity = alkalinity;
        writeBody();
    }

    public void setM_iCalcium(int calcium) {
        this.calcium = calcium;
        writeBody();
    }

    public void setM_iCyanuric(int cyanuric) {
        this.cyanuric = cyanuric;
        writeBody();
    }

    public void setM_iSaltPPM(int saltPPM) {
        this.saltPPM = saltPPM;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(pHSetPoint).putInt(orpSetPoint).putInt(alkalinity)
                .putInt(calcium).putInt(cyanuric).putInt(saltPPM).toByteArray());
    }
}
