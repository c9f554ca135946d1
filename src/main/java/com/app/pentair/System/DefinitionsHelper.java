package com.app.pentair.System;

/**
 * Numbers shared with the controller. The controller (and its stand-in) sends the same values, so
 * they must not change:
 * <ul>
 * <li>circuit interface IDs: POOLINT_POOL 0, POOLINT_SPA 1, POOLINT_GENERAL 2, POOLINT_SYNCSWIM 3,
 * POOLINT_LIGHT 4, POOLINT_DONTSHOW 5, POOLINT_INVALID 6;</li>
 * <li>circuit function codes: POOLCIRCUIT_DIMMER 16, POOLCIRCUIT_DIMMER_25 17 (0 = generic);</li>
 * <li>body circuit IDs: POOL_INTERFACE_ID 505, SPA_INTERFACE_ID 500;</li>
 * <li>equipment flags (16 bit): POOL_SOLARPRESENT 0x0001, POOL_SOLARHEATPUMP 0x0002,
 * POOL_CHLORPRESENT 0x0004, POOL_IBRITEPRESENT 0x0008, POOL_MAGICSTREAMPRESENT 0x0010,
 * POOL_HEATPUMPHASCOOL 0x0020, POOL_HYBRIDPRESENT 0x0040, POOL_NO_SPECIAL_LIGHTS 0x0080,
 * POOL_ICHEMPRESENT 0x8000;</li>
 * <li>interface tab flags: POOL_TAB_EQUIPMENT 0x0001, POOL_TAB_CONFIGCOLORS 0x0002;</li>
 * <li>MagicStream commands CMD_THUMPER 1128, CMD_NEXT_MODE 1129, CMD_RESET 1130, CMD_HOLD 1131,
 * sent as CONST - 1110, i.e. colour light commands 18..21.</li>
 * </ul>
 */
public class DefinitionsHelper {

    // Circuit interface IDs (PoolCircuit.getM_Interface())
    public static final int POOLINT_POOL = 0;
    public static final int POOLINT_SPA = 1;
    public static final int POOLINT_GENERAL = 2;
    public static final int POOLINT_SYNCSWIM = 3;
    public static final int POOLINT_LIGHT = 4;
    public static final int POOLINT_DONTSHOW = 5;
    public static final int POOLINT_INVALID = 6;

    // Circuit function codes (PoolCircuit.getM_Function())
    public static final int POOLCIRCUIT_DIMMER = 16;
    public static final int POOLCIRCUIT_DIMMER_25 = 17;

    // Circuit IDs of the two bodies
    public static final int POOL_INTERFACE_ID = 505;
    public static final int SPA_INTERFACE_ID = 500;

    // Equipment flags
    public static final int POOL_SOLARPRESENT = 0x0001;
    public static final int POOL_SOLARHEATPUMP = 0x0002;
    public static final int POOL_CHLORPRESENT = 0x0004;
    public static final int POOL_IBRITEPRESENT = 0x0008;
    public static final int POOL_MAGICSTREAMPRESENT = 0x0010;
    public static final int POOL_HEATPUMPHASCOOL = 0x0020;
    public static final int POOL_HYBRIDPRESENT = 0x0040;
    public static final int POOL_NO_SPECIAL_LIGHTS = 0x0080;
    public static final int POOL_ICHEMPRESENT = 0x8000;

    // Interface tab flags
    public static final int POOL_TAB_EQUIPMENT = 0x0001;
    public static final int POOL_TAB_CONFIGCOLORS = 0x0002;

    // MagicStream commands; the page sends CONST - 1110
    public static final int CMD_THUMPER = 1128;
    public static final int CMD_NEXT_MODE = 1129;
    public static final int CMD_RESET = 1130;
    public static final int CMD_HOLD = 1131;

    /** End of a button group a button sits at; it picks the rounded side of the button bitmap. */
    public enum ButtonGroupType {
        LEFT,
        RIGHT
    }

    /** Look of a button bitmap in each of its states. */
    public enum ButtonType {
        REGULAR_RELEASED,
        REGULAR_PUSHED,
        REGULAR_SELECTED
    }
}
