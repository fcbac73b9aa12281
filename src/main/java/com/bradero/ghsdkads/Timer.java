/*
 * One-shot or repeating timer driven by an Android Handler. start posts a runnable after the
 * interval. When it runs, a repeating timer re-posts itself, while a one-shot timer marks itself
 * invalid, and both then call the listener. invalidate cancels any pending post.
 * remaningTimeToFire counts down from the last start.
 */
package com.bradero.ghsdkads;

import android.os.Handler;

import java.util.Date;

public class Timer
{
    public static interface TimerListener
    {
         public void onTimerTick(Object userData);
    }

    private final long _intervalInMs;
    private final boolean _repeating;
    private final TimerListener _listener;
    private final Object _userData;

    private final Handler _handler;
    private boolean _isValid;
    private Date _startTime;

    /**
     * Re-posting before fire means the next interval starts at the tick, not after the listener
     * returns; a listener that calls invalidate still cancels that new post.
     */
    private Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            if(_repeating)
            {
                start();
            }
            else
            {
                _isValid = false;
            }

            fire();
        }
    };

    public static Timer create(int intervalInMs, boolean repeating, TimerListener listener)
    {
        return new Timer(intervalInMs, repeating, listener, null);
    }

    public static Timer create(int intervalInMs, boolean repeating, TimerListener listener, Object userData)
    {
        return new Timer(intervalInMs, repeating, listener, userData);
    }

    private Timer(int intervalInMs, boolean repeating, TimerListener listener, Object userData)
    {
        _intervalInMs = intervalInMs;
        _repeating = repeating;
        _listener = listener;
        _userData = userData;
        _isValid = true;

        // Handler() binds to the creating thread's Looper, so that thread must have one, and ticks
        // run on it.
        _handler = new Handler();
    }

    public void start()
    {
        _startTime = new Date();
        // Removing first keeps a single pending post, so calling start again restarts the
        // countdown.
        _handler.removeCallbacks(_runnable);
        _handler.postDelayed(_runnable, _intervalInMs);
    }

    /**
     * Calls the listener at once on the caller's thread and leaves the schedule unchanged.
     */
    public void fire()
    {
        _listener.onTimerTick(_userData);
    }

    public void invalidate()
    {
        _handler.removeCallbacks(_runnable);
        _isValid = false;
    }

    public long remaningTimeToFire()
    {
        // Needs start to have run, since _startTime is null before then; e.g. interval 1000 and
        // 300 ms elapsed gives 700, and anything past the interval gives 0.
        long diff = new Date().getTime() - _startTime.getTime();
        long value = _intervalInMs - diff;

        return value <= 0 ? 0 : value;
    }

    public boolean isValid()
    {
        return _isValid;
    }

}
