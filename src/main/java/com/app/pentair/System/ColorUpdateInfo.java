package com.app.pentair.System;

/**
 * The latest colour light progress pushed by the controller (MSG_POOL_COLORUPDATE): the running
 * mode, how far it got (progress) out of limit steps, and its text.
 */
public class ColorUpdateInfo {
    private int mode;
    private int progress;
    private int limit;
    private String text;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setText(String text) {
        this.text = text;
    }
}
