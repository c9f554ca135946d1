/*
 * Turns heat button presses into set-heat-mode messages for the pool body of controller index 0.
 * Only the off and heater buttons send anything; any other command value is ignored. The current
 * mode is read back from the shared pool configuration and is -1 until a status message has
 * arrived.
 */
package com.app.pentair.System;

import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATMODE;

public class PoolHeaterCommandController implements IHeaterCommandController {

    @Override
    public void sendCommand(int commandType) {
        switch (commandType){

            case PoolConfig2.HEAT_BUTTON_MODE_OFF:
                MSG_POOL_SETHEATMODE msg = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msg.setControllerIndex(0);
                msg.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msg.setMode(PoolConfig2.HEAT_MODE_OFF);
                CommServer.get().sendMessage(msg);
                break;
            case PoolConfig2.HEAT_BUTTON_MODE_HEATER:
                MSG_POOL_SETHEATMODE msgHeater = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msgHeater.setControllerIndex(0);
                msgHeater.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgHeater.setMode(PoolConfig2.HEAT_MODE_HEATER);
                CommServer.get().sendMessage(msgHeater);
                break;
        }
    }

    @Override
    public int getMode() {
       return PentSystem.get().getPoolConfig().getM_PoolHeatMode();
    }
}
