package com.app.pentair.messages;

/**
 * Chemistry readings: the answer to MSG_POOL_GETCHEMDATA (id 12593) and the push 12505.
 * <pre>
 * body: int changed, int pH (hundredths), int ORP, int pHSetPoint (hundredths), int ORPSetPoint,
 *       int pHTankLevel (0..7), int ORPTankLevel (0..7), int saturation (signed hundredths),
 *       int calcium, int cyanuric, int alkalinity, int saltPPM, int temperature, int corrosive,
 *       int scaling
 * </pre>
 */
public class MSG_POOL_CHEMDATACHANGED extends HLMessage {

    private final boolean changed;
    private final int pH;
    private final int orp;
    private final int pHSetPoint;
    private final int orpSetPoint;
    private final int pHTankLevel;
    private final int orpTankLevel;
    private final int saturation;
    private final int calcium;
    private final int cyanuric;
    private final int alkalinity;
    private final int saltPPM;
    private final int temperature;
    private final int corrosive;
    private final int scaling;

    public MSG_POOL_CHEMDATACHANGED(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        changed = r.getBoolean();
        pH = r.getInt();
        orp = r.getInt();
        pHSetPoint = r.getInt();
        orpSetPoint = r.getInt();
        pHTankLevel = r.getInt();
        orpTankLevel = r.getInt();
        saturation = r.getInt();
        calcium = r.getInt();
        cyanuric = r.getInt();
        alkalinity = r.getInt();
        saltPPM = r.getInt();
        temperature = r.getInt();
        corrosive = r.getInt();
        scaling = r.getInt();
    }

    public boolean isChanged() {
        return changed;
    }

    public int getM_PH() {
        return pH;
    }

    public int getM_ORP() {
        return orp;
    }

    public int get_PH_SetPoint() {
        return pHSetPoint;
    }

    public int get_ORP_SetPoint() {
        return orpSetPoint;
    }

    public int getM_PHTankLevel() {
        return pHTankLevel;
    }

    public int getM_ORPTankLevel() {
        return orpTankLevel;
    }

    public int getM_Saturation() {
        return saturation;
    }

    public int getM_Calcium() {
        return calcium;
    }

    public int getM_Cyanuric() {
        return cyanuric;
    }

    public int getM_Alkalinity() {
        return alkalinity;
    }

    public int getM_SaltPPM() {
        return saltPPM;
    }

    public int getM_Temperature() {
        return temperature;
    }

    public int getM_Corrosive() {
        return corrosive;
    }

    public int getM_Scaling() {
        return scaling;
    }
}
