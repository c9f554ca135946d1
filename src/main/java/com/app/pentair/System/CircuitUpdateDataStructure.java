package com.app.pentair.System;

/**
 * The state of one circuit in a status message. state is 0 when off, above 0 when on (for
 * dimmers the level 0..100).
 */
public class CircuitUpdateDataStructure {

    public final int id;
    public final int state;
    public final byte colorSet;
    public final byte colorPos;
    public final byte colorStagger;
    public final byte delay;

    public CircuitUpdateDataStructure(int id, int state, byte colorSet, byte colorPos,
                                      byte colorStagger, byte delay) {
        this.id = id;
        this.state = state;
        this.colorSet = colorSet;
        this.colorPos = colorPos;
        this.colorStagger = colorStagger;
        this.delay = delay;
    }
}
