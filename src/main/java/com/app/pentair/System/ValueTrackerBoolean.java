/*
 * Holds a boolean that on and off set after starting the inherited timer. reset assigns a value
 * without starting the timer.
 */
package com.app.pentair.System;

    public class ValueTrackerBoolean extends ValueTracker
    {
        private boolean val = false;


        public ValueTrackerBoolean(boolean initialValue)
        {
            val = initialValue;
        }


        public void off()
        {
            startTimer();
            val = false;
        }


        public void on()
        {
            startTimer();
            val = true;
        }


        public void reset(boolean newValue)
        {
            val = newValue;
        }


        public boolean value()
        {
            return val;
        }
    }
