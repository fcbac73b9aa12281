/*
 * Timer listener that passes each tick and its user data to native code, tagged with the
 * identifier given at construction.
 */
package com.bradero.ghsdkads;

public class JNITimerListener implements Timer.TimerListener
{
    private long _identifier;

    public JNITimerListener(long identifier)
    {
        _identifier = identifier;
    }

    public void onTimerTick(Object userData)
    {
        timerTick(_identifier, userData);
    }

    private native void timerTick(long identifier, Object userData);
}
