/*
 * Plain holder of the latest chemistry and chlorinator readings, filled field by field through
 * setters and read back through getters. Every field starts at 0 until its setter runs, and no
 * method converts, checks or clamps a value, so units and ranges are whatever the writers pass in.
 * Each setter overwrites the field, so a field holds the latest value written.
 */
package com.app.pentair.System;

/**
 * The latest chemistry (MSG_POOL_CHEMDATACHANGED) and chlorinator (MSG_POOL_GETSCGCONFIG) values.
 * The two updates write disjoint fields. pH values are in hundredths, the chlorinator salt in units
 * of 50 ppm, as the controller sends them. The set points are also written by the IntelliChem page
 * when the user changes them.
 */
public class ChemUpdateInfo {
    private boolean changed;
    private int m_Alkalinity;
    private int m_Calcium;
    private int m_Corrosive;
    private int m_Cyanuric;
    private int m_ORP;
    private int m_ORPTankLevel;
    /**
     * Hundredths of a pH unit: a reading of 7.40 is stored as 740.
     */
    private int m_PH;
    private int m_PHTankLevel;
    /**
     * Filled by the chemistry update; the chlorinator's own salt reading is kept apart in
     * m_chlSalt, in a different unit.
     */
    private int m_SaltPPM;
    private int m_Saturation;
    private int m_Scaling;
    private int m_Temperature;
    /**
     * Same hundredths as m_PH, and written both by the chemistry update and by the IntelliChem
     * page, so it holds whichever wrote last.
     */
    private int m_PH_SetPoint;
    private int m_ORP_SetPoint;
    /**
     * The fields from here down belong to the chlorinator update; the fields above belong to the
     * chemistry update.
     */
    private int m_chlFlags;
    private int m_chlInstalled;
    private int m_chlLevel1;
    private int m_chlLevel2;
    /**
     * Counts 50 ppm steps: a stored 60 stands for 3000 ppm.
     */
    private int m_chlSalt;
    private int m_chlStatus;
    private int m_chlSuperChlorTimer;

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getM_Alkalinity() {
        return m_Alkalinity;
    }

    public void setM_Alkalinity(int value) {
        this.m_Alkalinity = value;
    }

    public int getM_Calcium() {
        return m_Calcium;
    }

    public void setM_Calcium(int value) {
        this.m_Calcium = value;
    }

    public void setM_Corrosive(int value) {
        this.m_Corrosive = value;
    }

    public int getM_Cyanuric() {
        return m_Cyanuric;
    }

    public void setM_Cyanuric(int value) {
        this.m_Cyanuric = value;
    }

    public int getM_ORP() {
        return m_ORP;
    }

    public void setM_ORP(int value) {
        this.m_ORP = value;
    }

    public int getM_ORPTankLevel() {
        return m_ORPTankLevel;
    }

    public void setM_ORPTankLevel(int value) {
        this.m_ORPTankLevel = value;
    }

    public int getM_PH() {
        return m_PH;
    }

    public void setM_PH(int value) {
        this.m_PH = value;
    }

    public int getM_PHTankLevel() {
        return m_PHTankLevel;
    }

    public void setM_PHTankLevel(int value) {
        this.m_PHTankLevel = value;
    }

    public int getM_SaltPPM() {
        return m_SaltPPM;
    }

    public void setM_SaltPPM(int value) {
        this.m_SaltPPM = value;
    }

    public void setM_Saturation(int value) {
        this.m_Saturation = value;
    }

    public void setM_Scaling(int value) {
        this.m_Scaling = value;
    }

    public void setM_Temperature(int value) {
        this.m_Temperature = value;
    }

    public int getM_PH_SetPoint() {
        return m_PH_SetPoint;
    }

    /**
     * Expects the same hundredths as the reading, so a pH target of 7.5 is passed as 750.
     */
    public void setM_PH_SetPoint(int value) {
        this.m_PH_SetPoint = value;
    }

    public int getM_ORP_SetPoint() {
        return m_ORP_SetPoint;
    }

    public void setM_ORP_SetPoint(int value) {
        this.m_ORP_SetPoint = value;
    }

    public void setM_chlFlags(int value) {
        this.m_chlFlags = value;
    }

    public int getM_chlInstalled() {
        return m_chlInstalled;
    }

    public void setM_chlInstalled(int value) {
        this.m_chlInstalled = value;
    }

    public int getM_chlLevel1() {
        return m_chlLevel1;
    }

    public void setM_chlLevel1(int value) {
        this.m_chlLevel1 = value;
    }

    public int getM_chlLevel2() {
        return m_chlLevel2;
    }

    public void setM_chlLevel2(int value) {
        this.m_chlLevel2 = value;
    }

    public int getM_chlSalt() {
        return m_chlSalt;
    }

    public void setM_chlSalt(int value) {
        this.m_chlSalt = value;
    }

    public void setM_chlStatus(int value) {
        this.m_chlStatus = value;
    }

    public void setM_chlSuperChlorTimer(int value) {
        this.m_chlSuperChlorTimer = value;
    }
}
