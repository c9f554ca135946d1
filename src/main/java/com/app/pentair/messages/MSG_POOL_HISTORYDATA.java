package com.app.pentair.messages;

/**
 * History data for the asked window, id 12502; the body layout and the series getters are in
 * MSG_POOL_GETHISTORYDATA.
 */
public class MSG_POOL_HISTORYDATA extends MSG_POOL_GETHISTORYDATA {

    public MSG_POOL_HISTORYDATA(HLMessage msg) {
        super(msg);
    }
}
