/*
 * Holds an int that increment and decrement change by a given amount after starting the inherited
 * timer; the no-argument forms step by one. reset assigns a value without touching the timer.
 */
package com.app.pentair.System;

    public class ValueTrackerInteger extends ValueTracker
    {
        private int val = 0;


        public ValueTrackerInteger(int initValue)
        {
            val = initValue;
        }


        public void increment(int v)
        {
            startTimer();
            // Plain int arithmetic wraps on overflow: Integer.MAX_VALUE plus 1 gives
            // Integer.MIN_VALUE.
            val = val + v;
        }


        public void increment()
        {
            increment(1);
        }


        public void decrement(int v)
        {
            startTimer();
            val = val - v;
        }


        public void decrement()
        {
            decrement(1);
        }


        public int value()
        {
            return val;
        }


        public void reset(int newValue)
        {
            val = newValue;
        }
    }
