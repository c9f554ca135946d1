package com.app.pentair.System;

/**
 * One entry of the controller's colour list: its name and its RGB value.
 */
public class PentLightColor {

    public final String name;
    public final int rgb;

    public PentLightColor(String name, int rgb) {
        this.name = name;
        this.rgb = rgb;
    }
}
