package com.app.pentair.System;

/**
 * Holds the kinds of user controls that commands are sent from.
 */
public class PentCommandManager
{
    public enum ControlType
    {
        BUTTON, SWITCH, LABEL
    }
}
