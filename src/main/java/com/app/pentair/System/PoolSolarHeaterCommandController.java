/*
 * Maps heat button presses to pool heat modes for a system with solar heating and sends each as a
 * set-heat-mode message for controller index 0. Heater sends HEAT_MODE_HEATER (3), solar preferred
 * sends HEAT_MODE_SOLAR (2), solar only sends HEAT_MODE_SOLARONLY (1) and off sends HEAT_MODE_OFF
 * (0); any other command value is ignored. The current mode is read back from the shared pool
 * configuration.
 */
package com.app.pentair.System;

import com.app.pentair.communication.CommServer;
import com.app.pentair.messages.MSG_POOL_SETHEATMODE;

public class PoolSolarHeaterCommandController implements IHeaterCommandController {
    @Override
    public void sendCommand(int commandType) {
        switch (commandType){
            case PoolConfig2.HEAT_BUTTON_MODE_HEATER:
                MSG_POOL_SETHEATMODE msgHeater = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msgHeater.setControllerIndex(0);
                msgHeater.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgHeater.setMode(PoolConfig2.HEAT_MODE_HEATER);
                CommServer.get().sendMessage(msgHeater);
                break;

            // Button value 3 is shared with HEAT_BUTTON_MODE_HPUMP, so a heat-pump press would
            // also land here.
            case PoolConfig2.HEAT_BUTTON_MODE_SOLAR_PREF:
                MSG_POOL_SETHEATMODE msgSolarPref = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msgSolarPref.setControllerIndex(0);
                msgSolarPref.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgSolarPref.setMode(PoolConfig2.HEAT_MODE_SOLAR);
                CommServer.get().sendMessage(msgSolarPref);
                break;

            // Button value 2 is shared with HEAT_BUTTON_MODE_HPUMP_PREF, so that press also lands
            // here.
            case PoolConfig2.HEAT_BUTTON_MODE_SOLAR_ONLY:
                MSG_POOL_SETHEATMODE msgSolar = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msgSolar.setControllerIndex(0);
                msgSolar.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msgSolar.setMode(PoolConfig2.HEAT_MODE_SOLARONLY);
                CommServer.get().sendMessage(msgSolar);
                break;

            case PoolConfig2.HEAT_BUTTON_MODE_OFF:
                MSG_POOL_SETHEATMODE msg = MSG_POOL_SETHEATMODE.QUERY((short) 0);
                msg.setControllerIndex(0);
                msg.setBodyType(PoolConfig2.BODYTYPE_POOL);
                msg.setMode(PoolConfig2.HEAT_MODE_OFF);
                CommServer.get().sendMessage(msg);
                break;
        }
    }

    @Override
    public int getMode() {
        return PentSystem.get().getPoolConfig().getM_PoolHeatMode();
    }
}
