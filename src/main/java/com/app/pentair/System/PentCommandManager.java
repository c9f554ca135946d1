package com.app.pentair.System;

/**
 * Holds the type of the user controls that send commands, empty since no control reports one.
 */
public class PentCommandManager
{
    public enum ControlType
    {
    }
}
