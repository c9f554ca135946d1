/*
 * Immutable holder of three DefinitionsHelper.ButtonType values, fixed at construction in the
 * argument order released, pushed, selected.
 */
package com.app.pentair.System;

/**
 * The looks of a button when released, pushed and selected.
 */
public class ButtonTypeTriplet
{
    private final DefinitionsHelper.ButtonType released;
    private final DefinitionsHelper.ButtonType pushed;
    private final DefinitionsHelper.ButtonType selected;

    /**
     * Arguments are stored as given, without checks, so a null type passes through unchanged.
     */
    public ButtonTypeTriplet(DefinitionsHelper.ButtonType released, DefinitionsHelper.ButtonType pushed,
                             DefinitionsHelper.ButtonType selected)
    {
        this.released = released;
        this.pushed = pushed;
        this.selected = selected;
    }

    public DefinitionsHelper.ButtonType getReleased()
    {
        return released;
    }
}
