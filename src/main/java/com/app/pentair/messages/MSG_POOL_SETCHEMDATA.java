package com.app.pentair.messages;

/**
 * Sets the chemistry controller's values: query id 12594, no answer.
 * <pre>
 * body: int pHSetPoint (hundredths), int ORPSetPoint, int alkalinity, int calcium, int cyanuric,
 *       int saltPPM
 * </pre>
 */
public class MSG_POOL_SETCHEMDATA extends IntQuery {

    private static final short QUERY_ID = 12594;

    private MSG_POOL_SETCHEMDATA(short sender) {
        super(sender, QUERY_ID, 6);
    }

    public static MSG_POOL_SETCHEMDATA QUERY(short sender) {
        return new MSG_POOL_SETCHEMDATA(sender);
    }

    public void setM_iPHSP(int pHSetPoint) {
        set(0, pHSetPoint);
    }

    public void setM_iORPSP(int orpSetPoint) {
        set(1, orpSetPoint);
    }

    public void setM_iAlkalinity(int alkalinity) {
        set(2, alkalinity);
    }

    public void setM_iCalcium(int calcium) {
        set(3, calcium);
    }

    public void setM_iCyanuric(int cyanuric) {
        set(4, cyanuric);
    }

    public void setM_iSaltPPM(int saltPPM) {
        set(5, saltPPM);
    }
}
