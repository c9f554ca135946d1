package com.app.pentair.Pages;

import android.os.Message;
import android.view.View;

/**
 * Contract for a page: supplies its view, orientation and ID, and receives lifecycle calls.
 */
public interface IPentSurface {
    void cleanUp();

    int getClassID();

    int getOrientation();

    View getView();

    void notifyUpdate(Message message);

    void onActivate();

    void onLeave();
}
