package com.app.pentair.baseclasses;

/**
 * Text field of a table row; holds IRowField's alignment type, empty since no code picks one.
 */
public class PentRowTextField
{
    public enum HorizontalAlignment
    {
    }
}
