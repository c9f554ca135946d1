/*
 * Raises or lowers the pool heat set point by one degree per press and sends the new value as a
 * set-point message for controller index 0. Command 0 steps up and command 1 steps down; any other
 * value sends nothing. The starting value comes from getCurrentTemp, which subclasses can override
 * to read another set point.
 */
package com.app.pentair.System;

import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATSP;

public class PoolSetPointCommandController implements IHeaterCommandController {
    protected int getCurrentTemp(){
        return  PentSystem.get().getPoolConfig().getM_PoolSetPoint();
    }

    @Override
    public void sendCommand(int commandType) {
        // Before any status message the set point reads as -1, so an up press sends 0 and a down
        // press sends -2.
        int temp = getCurrentTemp();
        switch (commandType){

            case 0: // temperature up
                temp++;
                MSG_POOL_SETHEATSP msgUp = MSG_POOL_SETHEATSP.QUERY((short) 0);
                msgUp.setControllerIndex(0);
                msgUp.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgUp.setNewTemp(temp);
                CommServer.get().sendMessage(msgUp);
                break;
            case 1: // temperature down
                temp--;
                MSG_POOL_SETHEATSP msgDown = MSG_POOL_SETHEATSP.QUERY((short) 0);
                msgDown.setControllerIndex(0);
                msgDown.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgDown.setNewTemp(temp);
                CommServer.get().sendMessage(msgDown);
                break;

        }
    }

    @Override
    public int getMode() {
        return 0;
    }
}
