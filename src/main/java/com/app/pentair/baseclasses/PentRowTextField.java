package com.app.pentair.baseclasses;

/**
 * Text field of a table row; holds the alignments an IRowField can take.
 */
public class PentRowTextField
{
    public enum HorizontalAlignment
    {
        LEFT, CENTER, RIGHT
    }
}
