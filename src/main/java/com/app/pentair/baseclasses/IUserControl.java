/*
 * Describes a control that shows a status flag and text, exposes status and execute handlers, and
 * reports its PentCommandManager control type.
 */
package com.app.pentair.baseclasses;

import android.os.Handler;

import com.app.pentair.System.PentCommandManager;

public interface IUserControl
{
    void updateStatus(boolean status);
    void updateText(String txt);
    Handler getStatusHandler();
    Handler getExecuteHandler();
    PentCommandManager.ControlType getType();
}
