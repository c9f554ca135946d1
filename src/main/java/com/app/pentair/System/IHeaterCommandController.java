package com.app.pentair.System;

/**
 * Sends the heat commands of one body and reports its current heat mode.
 */
public interface IHeaterCommandController
{
    void sendCommand(int commandType);

    int getMode();
}
